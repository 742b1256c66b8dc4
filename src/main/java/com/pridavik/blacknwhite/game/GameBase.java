/*
 * Runs the board screen of a two-player black-and-white card game. onCreate binds the views,
 * starts a Bluetooth server or client activity depending on GameManager's state, loads banner and
 * interstitial ads and sets long-press handlers. During play, the card index in selectedNum is
 * written into the static card table at [round][turn], each player's black and white counts are
 * updated, and turn flips between 0 and 1. The score, count and static round, card and dialog
 * fields are shared state. The click toasts read them, and so does result(), which ends play,
 * shows the result dialog, marks the winner and shows an interstitial.
 */
package com.pridavik.blacknwhite.game;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pridavik.blacknwhite.CoachMark;
import com.pridavik.blacknwhite.R;
import com.pridavik.blacknwhite.bluetooth.BluetoothClient;
import com.pridavik.blacknwhite.bluetooth.BluetoothServer;
import com.pridavik.blacknwhite.common.GameManager;
import com.pridavik.blacknwhite.common.Tools;
import com.pridavik.blacknwhite.dialogs.DialogGameMenu;
import com.pridavik.blacknwhite.dialogs.DialogGameResult;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.UUID;

public class GameBase  extends AppCompatActivity
{
    private static final String TAG = "GameBase";

    static final UUID BLUE_UUID = UUID.fromString("fa87c0d0-afac-11de-8a39-0800200c9a66");
    /**
     * Static, so these values are shared by every GameBase instance and outlive a single activity;
     * round starts at 1.
     */
    public static int step = 1;
    public static int round = 1;
    /**
     * Static so setRegistRankingVisible can reach the dialog that result() created; it stays null
     * until result() has run once.
     */
    public static DialogGameResult dialogGameResult;

    boolean receivedDisconnected = false;
    Animation startAnimation;

    //각 플레이어는 0번, 1번 인덱스를 사용한다.
    //구글 광고 객체

    private AdView mAdView;
    private InterstitialAd mInterstitialAd;

    /**
     * Holds the most recently created activity, set in onCreate; menu() builds its dialog with
     * this rather than with the current instance.
     */
    public static Context mContext;

    /**
     * Shows the interstitial only when one has finished loading; otherwise it just logs and
     * returns. No reload happens here, because the listener set in onCreate requests the next ad
     * after each close. mInterstitialAd is created in onCreate, so this must not run before it.
     */
    public void loadPopupAd()
    {
        Log.d(TAG, "loadPopupAd invoked!!");
        if(mInterstitialAd.isLoaded())
        {
            mInterstitialAd.show();
        }
        else
        {
            Log.d(TAG, "The interstitial wasn't loaded yet.");
        }
    }

    /**
     * Uses the same encoding as roundWinner: 0 when the first player has more points, 1 when the
     * second does, -1 on a tie. For example, (3, 5) returns 1 and (4, 4) returns -1.
     */
    public int getRoundWinner(int point1, int point2)
    {
        if(point1 > point2)
            return 0;
        else if(point1 < point2)
            return 1;
        else
            return -1;
    }

    public void setViewClickEvent()
    {
        tv_showRound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // round is read when the view is tapped, so the toast shows the current round
                // rather than the round when the listener was set.
                Toast.makeText(getApplicationContext(),(round) + "라운드",Toast.LENGTH_SHORT).show();
            }
        });
        iv_beforeCard[0].setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Toast.makeText(getApplicationContext(),"1player가 직전라운드에 낸 카드 색상",Toast.LENGTH_SHORT).show();
            }
        });
        iv_beforeCard[1].setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Toast.makeText(getApplicationContext(),"2player가 직전라운드에 낸 카드 색상",Toast.LENGTH_SHORT).show();
            }
        });

        tv_showScore[0].setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // score[0] is read at click time, so the toast reflects the latest score.
                Toast.makeText(getApplicationContext(),"(1player - " + score[0] + "점)", Toast.LENGTH_SHORT).show();
            }
        });

        tv_showScore[1].setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Toast.makeText(getApplicationContext(),"(2player - " + score[1] + "점)", Toast.LENGTH_SHORT).show();
            }
        });
        iv_onePlus[0].setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Toast.makeText(getApplicationContext(),"[직전라운드 1점 획득]", Toast.LENGTH_SHORT).show();
            }
        });
        iv_onePlus[1].setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Toast.makeText(getApplicationContext(),"[직전라운드 1점 획득]", Toast.LENGTH_SHORT).show();
            }
        });
        iv_blank.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Tapping the placed card takes it back: the slot shows the blank image again, and
                // the decide button is dimmed and disabled through canDecide.
                iv_blank.setImageResource(R.drawable.blank);
                ib_decide.setAlpha(0.3f);
                canDecide = false;
            }
        });
    }

    /**
     * Clears any previous result data and marks a game as in progress before play begins.
     */
    public void startGame()
    {
        GameManager.getInstance().setResultData(null);
        GameManager.getInstance().setIsPlaying(true);
        // A new game starts with no card chosen, as when the placed card is taken back.
        canDecide = false;
    }

    //누가 이겼는지 상단부에 표시하면서, 결과화면으로 이동
    public void getFinalWinner()
    {
        // Starts as player 0; the branch below changes it only when player 0 does not lead. For
        // example, scores {4, 4} give -1 and {2, 5} give 1.
        int user = 0;
        if(score[0] <= score[1])
        {
            if(score[0] == score[1])
            {
                //무승부
                user = -1;
            }
            else if(score[0] < score[1])
            {
                //2player 승리
                user = 1;
            }
        }
        else
        {
            //1player 승리
            user = 0;
        }

        //승자 여부 시각적으로 표시
        CoachMark coachMark = new CoachMark(this, user);
        coachMark.show();
    }

    /**
     * Only flips 0 to 1 and 1 to 0; any other value of turn is left unchanged.
     */
    public void toggleTurn()
    {
        if(turn == 0)
        {
            turn = 1;
        }
        else if(turn == 1)
        {
            turn = 0;
        }
    }
    /**
     * Records the current player's card and updates the colour statistics. The counts and
     * isBlackBefore are indexed by the enemy argument, not by turn, so the caller chooses which
     * player's tallies change. round must be 0 to 9 and turn 0 or 1 to fit the card table. If the
     * colour string is neither "black" nor "white", nothing is counted.
     */
    public void setCardInfoAfterSubmit(int enemy)
    {
        card[round][turn] = selectedNum;

        //내가 낸 카드 색상 조사
        if(Tools.getCardColorStr(card[round][turn]).equals("black"))
        {
            // Only in game mode 1 is the opponent's card slot updated with the colour of the
            // submitted card.
            if(GameManager.getInstance().getGameMode() == 1)
            {
                iv_blank_enemy.setImageResource(R.drawable.blackcardr);
            }

            count_black[enemy]++;
            isBlackBefore[enemy] = true;
        }
        else if(Tools.getCardColorStr(selectedNum).equals("white"))
        {
            if(GameManager.getInstance().getGameMode() == 1)
            {
                iv_blank_enemy.setImageResource(R.drawable.whitecardr);
            }

            count_white[enemy]++;
            isBlackBefore[enemy] = false;
        }
    }
    public void setEnemyCardSubmit(boolean isBlack)
    {
        if(isBlack)
            iv_blank_enemy.setImageResource(R.drawable.blackcardr);
        else
            iv_blank_enemy.setImageResource(R.drawable.whitecardr);
    }

    /**
     * The order matters. Play is marked over first, then the result dialog is created and kept in
     * the static field, and only then is the winner shown and an interstitial attempted. The help
     * text is made fully visible again for the next start.
     */
    public void result(boolean canRegist)
    {
        //결과화면으로 이동
        GameManager.getInstance().setIsPlaying(false);

        dialogGameResult = new DialogGameResult(this);
        dialogGameResult.setRegistRankingVisible(canRegist);
        dialogGameResult.show();

        tv_helpstart.setAlpha(1f);
        getFinalWinner();
        loadPopupAd();
    }
    /**
     * Works only after result() has created the dialog; before that dialogGameResult is null and
     * this throws.
     */
    public void setRegistRankingVisible(boolean visible)
    {
        dialogGameResult.setRegistRankingVisible(visible);
    }
    TextView tv_helpstart;
    TextView tv_showRound;
    ViewGroup ll_layout;
    ImageView iv_blank;
    ImageView iv_whoplayer;
    ImageView iv_whoplayer_enemy;

    //레이어
    View v_darkness;

    //블루투스 1player 레이어
    View v_darkness_enemy;

    //상대편 빈칸 이미지뷰
    ImageView iv_blank_enemy;

    ImageView[] iv_onePlus =        new ImageView[2];
    ImageView[] iv_beforeCard =  new ImageView[2];
    TextView[] tv_showScore =       new TextView[2];
    TextView tv_blind;
    ImageButton ib_cards[] =        new ImageButton[9];
    ImageButton ib_cards_enemy[] =  new ImageButton[9];

    ImageButton ib_decide;
    /**
     * Stays false until a card has been placed, and startGame and the blank-slot click reset it.
     */
    boolean canDecide = false;

    int selectedNum;    //각 유저가 선택한 카드의 번호를 저장함. 0~8

    /*1player는 로컬이라 메인플레이어고, 2player는 인터넷 상대.
     게임중엔 어떤 플레이어냐 중요하진 않다, 결과를 표시할때 중요하다.
      첫공개를 할때나, 각종 결과값을 계산할때 중요한 요소가 되는것.
    */

    //0번은 플레이어1(로컬), 1번은 플레이어2
    int[] score = new int[2];
    int[] count_black = new int[2];
    int[] count_white = new int[2];

    //카드 정보
    public static int[][] card = new int[10][2];

    /**
     * A Boolean array, so both entries start as null, which the comment below treats as wild.
     */
    Boolean[] isBlackBefore = new Boolean[2];
             //true : 블랙, false : 화이트, null : 와일드

    int turn = 0; //0은 플레이어1, 1은 플레이어2
    boolean[][] usedCard = new boolean[9][3]; //[]안의 인덱스 1 : 1카드 사용 여부, 2 : 2카드 사용 여부, 3 : 3카드 사용 여부 true면 사용된거
    boolean blindon = false;

    int roundWinner = -1; //0 = 1player, -1 = 무승부, 1 = 2player

    /**
     * On press, the view shrinks inward by 10 pixels of padding and fades to 0.55; on release,
     * padding and opacity are restored.
     */
    public View.OnTouchListener myOnTouchListener = new View.OnTouchListener()
    {   //모든 카드 버튼들의 터치 이벤트. 눌리면 그림자처럼 하얗게 보이는 그런거임.
        public boolean onTouch(View v, MotionEvent event)
        {
            if(event.getAction() == MotionEvent.ACTION_DOWN)
            {
                v.setPadding(10, 10, 10, 10);
                v.setAlpha(0.55f);
            }
            else if(event.getAction() == MotionEvent.ACTION_UP)
            {
                v.setPadding(0,0,0,0);
                v.setAlpha(1.0f);
            }

            // Returning false leaves the event unconsumed, so the views' own click listeners still
            // fire after this visual feedback.
            return false;
        }
    };

    public void initBtnTouchListener()
    {
        // Covers indices 0 to 8, matching the nine player card buttons. The opponent's buttons in
        // ib_cards_enemy get no touch feedback.
        for(int i=0; i<=8; i++)
        {
            ib_cards[i].setOnTouchListener(myOnTouchListener);
        }

        iv_blank.setOnTouchListener(myOnTouchListener);
        ib_decide.setOnTouchListener(myOnTouchListener);
    }
    /**
     * Sizes the menu dialog to half the screen in each dimension. For example, a 1080×1920 display
     * gives 540×960.
     */
    public void menu()
    {
        //화면 크기를 구한다.
        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        DialogGameMenu dialogGameMenu = new DialogGameMenu(mContext);

        //화면 크기의 절반으로 설정한다.
        WindowManager.LayoutParams wm = dialogGameMenu.getWindow().getAttributes();
        // wm is the window's own attributes object, so this copy is from itself; the width and
        // height are then written into that same object.
        wm.copyFrom(dialogGameMenu.getWindow().getAttributes());
        wm.width = width/2;
        wm.height = height/2;

        // The menu is set up before show() so its contents are in place when it appears.
        dialogGameMenu.setMenu();
        dialogGameMenu.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game);
        // Set early so menu() and any other code that reads the static context see this activity.
        mContext = this;

        //텍스트뷰 초기화 시작
        tv_helpstart = findViewById(R.id.tv_helpstart);
        tv_blind = findViewById(R.id.tv_blind);
        ll_layout = findViewById(R.id.ll_wrap);

        //iv관련
        iv_blank = findViewById(R.id.iv_blank);
        iv_blank_enemy = findViewById(R.id.iv_blank_enemy);
        iv_whoplayer = findViewById(R.id.iv_player);
        iv_whoplayer_enemy = findViewById(R.id.iv_player_enemy);
        tv_showRound = findViewById(R.id.tv_showround);
        {
            tv_showScore[0] = findViewById(R.id.tv_showscore1);
            tv_showScore[1] = findViewById(R.id.tv_showscore2);
            iv_onePlus[0] = findViewById(R.id.iv_oneplus1p);
            iv_onePlus[1] = findViewById(R.id.iv_oneplus2p);
            iv_beforeCard[0] = findViewById(R.id.iv_whatcard1p);
            iv_beforeCard[1] = findViewById(R.id.iv_whatcard2p);
            tv_blind = findViewById(R.id.tv_blind);
            ib_decide = findViewById(R.id.ib_decide);
            v_darkness = findViewById(R.id.v_darkness);

            //1player의 투명 레이어
            v_darkness_enemy = findViewById(R.id.v_darkness_enemy);
        }

        //버튼에 리소스id를 대입
        for(int i = 0; i <= 8; i++)
        {
            // The layout's card buttons are found by name: n0 to n8 for the player's buttons and
            // n0r to n8r for the opponent's. getIdentifier returns 0 when no such id exists, so
            // the layout must define all eighteen.
            String card = "n"+i;
            String cardr = "n"+i+"r";

            int resID = getResources().getIdentifier(card, "id", getPackageName());
            int resIDR = getResources().getIdentifier(cardr, "id", getPackageName());

            ib_cards[i] = findViewById(resID);
            ib_cards_enemy[i] = findViewById(resIDR);
        }

        //블루투스 세팅
        if(GameManager.getInstance().getBtState() == 1)
        {
            startActivity(new Intent(this, BluetoothServer.class));
        }
        else if(GameManager.getInstance().getBtState() == 2)
        {
            startActivity(new Intent(this, BluetoothClient.class));
        }

        //구글 애드몹
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        //전면광고
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // The first interstitial is requested here, so loadPopupAd can show one once loading
        // finishes.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // After each close, a new ad is requested so the next loadPopupAd call has one ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed()
            {
                // Load the next interstitial.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
        //상단 배너 광고
        mAdView = this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // The blinking help text keeps animating until other code changes it; result() sets its
        // opacity back to 1.
        startAnimation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.blink_animation);
        tv_helpstart.setAlpha(1.0f);
        tv_helpstart.startAnimation(startAnimation);
        // The blind overlay starts hidden and unclickable; the long-press handler below only
        // removes it while blindon is true. setOnLongClickListener makes the view long-clickable,
        // so it is made unclickable after the listener is set.
        blindon = false;
        tv_blind.setAlpha(0.0f);

        tv_blind.setOnLongClickListener(new View.OnLongClickListener()
        {   //블라인드가 켜져 있으면 길게 눌러 해제한다.
            @Override
            public boolean onLongClick(View v)
            {
                if(blindon)
                {
                    tv_blind.setLongClickable(false);
                    tv_blind.setAlpha(0.0f);
                    blindon = false;
                }
                // Returns true even when the blind is off, so the long press is always consumed by
                // this view.
                return true;
            }
        });
        tv_blind.setLongClickable(false);

        // A long press anywhere on the layout opens the half-screen menu and also tries to show an
        // interstitial.
        ll_layout.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View view)
            {
                menu();

                loadPopupAd();
                return true;
            }
        });

        // Runs last because it needs the card buttons, blank slot and decide button found above.
        initBtnTouchListener();
    }
}
