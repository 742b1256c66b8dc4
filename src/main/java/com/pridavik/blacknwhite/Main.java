/*
 * Main menu activity. It starts background music and wires buttons to the how-to-play screen, the
 * start dialog, the ranking dialog and two external channel links. It stores itself in the static
 * mContext so that DialogRegistRecord can call requestToServerPostRankData. Opening the ranking
 * checks the network, shows the shared ranking dialog with its progress bar, then starts a GET
 * request that is handed that dialog. isMusicOn is set only by the music toggle and decides
 * whether onResume restarts playback. Back must be pressed twice within two seconds to exit.
 */
package com.pridavik.blacknwhite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pridavik.blacknwhite.common.MediaHandler;
import com.pridavik.blacknwhite.common.RequestToServerAsync;
import com.pridavik.blacknwhite.dialogs.DialogMainStart;
import com.pridavik.blacknwhite.howtoplay.HowToPlay;

import org.json.JSONObject;

public class Main extends AppCompatActivity
{
    public static Context mContext;
    Button btn_start, btn_howplay, btn_howplay_video;
    ImageButton ib_music, ib_kakao, ib_instagram, ib_ranking;
    long pressedTime;
    MediaHandler mediaHandler;
    DialogRanking dialogRanking;

    boolean isMusicOn = true;
    final String kakaoUrl = "http://pf.kakao.com/_examplechannel";
    final String instagramUrl = "https://www.instagram.com/example_dev";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        mContext = this;
        // A single ranking dialog is created here and reused each time the ranking is opened, and
        // it is the one the GET request receives.
        dialogRanking = new DialogRanking(this);

        btn_howplay = findViewById(R.id.btn_howplay);
        btn_start = findViewById(R.id.btn_start);
        ib_music = findViewById(R.id.ib_music);
        ib_kakao = findViewById(R.id.ib_kakao);
        ib_ranking = findViewById(R.id.ib_ranking);
        ib_instagram = findViewById(R.id.ib_instagram);

        MediaHandler.start(mContext);

        ib_music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This toggle is the only place that changes isMusicOn, so onResume restarts music
                // only if the user did not turn it off.
                if(isMusicOn)
                {
                    isMusicOn = false;
                    MediaHandler.pause();
                    ib_music.setImageResource(R.drawable.ic_music_off);
                }
                else
                {
                    isMusicOn = true;
                    MediaHandler.start(mContext);
                    ib_music.setImageResource(R.drawable.ic_music_on);
                }
            }
        });

        btn_howplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent (mContext, HowToPlay.class);
                startActivity(intent);
            }
        });

        ib_ranking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When there is no active network, isNetworkConnected has already shown a toast.
                if(!isNetworkConnected())
                    return;

                dialogRanking.show();
                dialogRanking.setProgresYn(true);
                requestToServerGetRankData();
            }
        });

        // Declared final so the click listener can capture it; the same start dialog instance is
        // shown on every tap.
        final DialogMainStart dialogMainStart = new DialogMainStart(this);
        btn_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogMainStart.show();
            }
        });

        ib_kakao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRediractAlert(kakaoUrl);
            }
        });

        ib_instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRediractAlert(instagramUrl);
            }
        });
    }

    public void requestToServerGetRankData()
    {
        new RequestToServerAsync("GET", dialogRanking).execute();
    }

    /**
     * The mContext parameter shadows the static field; it is the caller's context (the
     * registration dialog's), not this activity.
     */
    public void requestToServerPostRankData(String name, JSONObject resultData, Context mContext)
    {
        new RequestToServerAsync("POST", name, resultData, mContext).execute();
    }

    /**
     * The positive button opens the given URL with an ACTION_VIEW intent. The negative button has
     * an empty handler and only closes the alert.
     */
    void showRediractAlert(final String _url)
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(Main.this);
        alertDialog.setTitle("개발자 채널을 보시겠습니까?");
        alertDialog.setMessage("'흑과 백' 게임을\n사랑해주셔서 감사합니다.\n\n혹시 불편하신 사항이나\n개선점이 있다면 알려주세요!\n\n모든 의견 감사히 받겠습니다\n감사합니다!!");
        alertDialog.setPositiveButton("예", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(_url));
                startActivity(intent);
            }
        });
        alertDialog.setNegativeButton("아니오", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {

            }
        });
        alertDialog.show();
    }

    public boolean isNetworkConnected()
    {
        ConnectivityManager manager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // A null active network means there is no default network at all. A non-null one is
        // accepted without checking whether it is actually connected.
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        if (activeNetwork == null)
        {
            Toast.makeText(getApplicationContext(), "네트워크 상태를 확인해주세요!", Toast.LENGTH_SHORT).show();
        }

        return activeNetwork != null;
    }

    @Override
    protected void onUserLeaveHint() {
        // Music is paused when the user leaves the activity, and onResume starts it again only
        // while isMusicOn is true.
        MediaHandler.pause();
        super.onUserLeaveHint();
    }

    @Override
    public void onResume() {
        // Starts the music on resume unless the toggle has turned it off.
        if(isMusicOn)
            MediaHandler.start(mContext);
        super.onResume();
    }

    @Override
    public void onDestroy() {
        MediaHandler.stop();
        super.onDestroy ();
    }

    @Override
    public void onBackPressed()
    {
        // pressedTime stays 0 until the first back press, so that press only warns and starts the
        // two-second window.
        if(pressedTime == 0)
        {
            Toast.makeText(Main.this, "한 번 더 누르면 종료됩니다.", Toast.LENGTH_LONG).show();
            pressedTime = System.currentTimeMillis();
        }
        else
        {
            // For example, presses at t and t + 1500 ms give 1500, which is at most 2000, so the
            // activity finishes. A second press at t + 2500 ms shows the warning again and
            // restarts the window from that press.
            int elapsedMillis = (int) (System.currentTimeMillis() - pressedTime);

            if (elapsedMillis > 2000)
            {
                Toast.makeText(Main.this, "한 번 더 누르면 종료됩니다.", Toast.LENGTH_LONG).show();
                pressedTime = System.currentTimeMillis();
            }
            else
            {
                finish();
            }
        }
    }
}
