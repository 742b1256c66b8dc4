/*
 * Builds the end-of-game summary dialog. At construction it copies the step counter and the
 * per-round card values from GameBase's static fields, draws each player's card for rounds 1 to 9,
 * and marks the higher card of each round with a win image. Its three buttons act on whichever
 * game activity GameManager's mode selects (1 Game1P, 2 Game2P, 3 GameAI), reached through that
 * activity's static mContext: restart it, finish it after opening Main, or open DialogRegistRecord
 * with the "gap" value from GameManager's result data. setRegistRankingVisible lets the caller
 * show or hide the ranking button afterwards.
 */
package com.pridavik.blacknwhite.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.pridavik.blacknwhite.DialogRegistRecord;
import com.pridavik.blacknwhite.Main;
import com.pridavik.blacknwhite.R;
import com.pridavik.blacknwhite.common.GameManager;
import com.pridavik.blacknwhite.game.Game1P;
import com.pridavik.blacknwhite.game.Game2P;
import com.pridavik.blacknwhite.game.GameAI;
import com.pridavik.blacknwhite.game.GameBase;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogGameResult extends Dialog{
    final static String TAG = "DialogGameResult::";
    /**
     * Static, so each new instance overwrites it with its own context and it outlives the dialog.
     */
    public static Context mContext;
    GameBase game;
    /**
     * Snapshot of GameBase.step taken in the constructor; it is compared with thresholds 1 to 18
     * to decide whether a zero card slot gets the blank image.
     */
    int step;
    /**
     * Rows 1 to 9 are rounds and row 0 is never filled; column 0 pairs with the layout's "_1"
     * views and column 1 with the "_2" views.
     */
    int card[][] = new int[10][2];

    /**
     * Only rows 1 to 9 are bound to views, so row 0 of both view arrays stays null.
     */
    ImageView iv_round_winner[][]   = new ImageView[10][2];
    ImageView iv_round_card[][]     = new ImageView[10][2];

    Button btn_new_game, btn_go_title, btn_regist_rank;

    DialogRegistRecord dialogRegistRecord;

    public DialogGameResult(final Context context) {
        super(context);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_game_result);
        btn_new_game = findViewById(R.id.btn_new_game);
        btn_go_title = findViewById(R.id.btn_go_title);
        btn_regist_rank = findViewById(R.id.btn_regist_rank);

        Log.d(TAG,"DialogGameResult >>> getGameMode="+ GameManager.getInstance().getGameMode()
                +", getBtState=" + GameManager.getInstance().getBtState());

        /* 2인용 블루투스 게임의 새 게임 버튼 처리 */
        if(GameManager.getInstance().getGameMode() == 2 &&
                GameManager.getInstance().getBtState() == 0 ){
            btn_new_game.setVisibility(View.GONE);
        }
        else{
            btn_new_game.setVisibility(View.VISIBLE);
        }

        iv_round_winner[1][0] = findViewById( R.id.r1_1win );
        iv_round_winner[2][0] = findViewById( R.id.r2_1win );
        iv_round_winner[3][0] = findViewById( R.id.r3_1win );
        iv_round_winner[4][0] = findViewById( R.id.r4_1win );
        iv_round_winner[5][0] = findViewById( R.id.r5_1win );
        iv_round_winner[6][0] = findViewById( R.id.r6_1win );
        iv_round_winner[7][0] = findViewById( R.id.r7_1win );
        iv_round_winner[8][0] = findViewById( R.id.r8_1win );
        iv_round_winner[9][0] = findViewById( R.id.r9_1win );
        iv_round_winner[1][1] = findViewById( R.id.r1_2win );
        iv_round_winner[2][1] = findViewById( R.id.r2_2win );
        iv_round_winner[3][1] = findViewById( R.id.r3_2win );
        iv_round_winner[4][1] = findViewById( R.id.r4_2win );
        iv_round_winner[5][1] = findViewById( R.id.r5_2win );
        iv_round_winner[6][1] = findViewById( R.id.r6_2win );
        iv_round_winner[7][1] = findViewById( R.id.r7_2win );
        iv_round_winner[8][1] = findViewById( R.id.r8_2win );
        iv_round_winner[9][1] = findViewById( R.id.r9_2win );

        iv_round_card[1][0] = findViewById( R.id.r1_1card );
        iv_round_card[2][0] = findViewById( R.id.r2_1card );
        iv_round_card[3][0] = findViewById( R.id.r3_1card );
        iv_round_card[4][0] = findViewById( R.id.r4_1card );
        iv_round_card[5][0] = findViewById( R.id.r5_1card );
        iv_round_card[6][0] = findViewById( R.id.r6_1card );
        iv_round_card[7][0] = findViewById( R.id.r7_1card );
        iv_round_card[8][0] = findViewById( R.id.r8_1card );
        iv_round_card[9][0] = findViewById( R.id.r9_1card );
        iv_round_card[1][1] = findViewById( R.id.r1_2card );
        iv_round_card[2][1] = findViewById( R.id.r2_2card );
        iv_round_card[3][1] = findViewById( R.id.r3_2card );
        iv_round_card[4][1] = findViewById( R.id.r4_2card );
        iv_round_card[5][1] = findViewById( R.id.r5_2card );
        iv_round_card[6][1] = findViewById( R.id.r6_2card );
        iv_round_card[7][1] = findViewById( R.id.r7_2card );
        iv_round_card[8][1] = findViewById( R.id.r8_2card );
        iv_round_card[9][1] = findViewById( R.id.r9_2card );


        // The values are copied into this dialog's own fields, so later changes to GameBase's
        // static step and card array do not alter what was drawn here.
        step = GameBase.step;

        // Starts at 1 to match the round rows; row 0 is left at its default of 0.
        for(int i = 1; i <= 9; i++  ) {
            card[i][0] = GameBase.card[i][0];
            card[i][1] = GameBase.card[i][1];
        }

        btn_new_game.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Restarts the running game activity through its static context cast to its
                // concrete class; a mode other than 1, 2 or 3 only dismisses the dialog.
                if(GameManager.getInstance().getGameMode()==1)
                    ((Game1P)Game1P.mContext).startGame();
                else if(GameManager.getInstance().getGameMode()==2)
                    ((Game2P)Game2P.mContext).startGame(true);
                else if(GameManager.getInstance().getGameMode()==3)
                    ((GameAI)GameAI.mContext).startGame();

                // Dismissed after the restart call, so the summary does not stay over the fresh
                // game.
                dismiss();
            }
        });

        btn_go_title.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Main is launched first and the game activity is finished next, so the title
                // screen replaces the game instead of stacking on top of it.
                Intent intent = new Intent(context, Main.class);
                context.startActivity(intent);

                if(GameManager.getInstance().getGameMode()==1)
                    ((Game1P)Game1P.mContext).finish();
                else if(GameManager.getInstance().getGameMode()==2)
                    ((Game2P)Game2P.mContext).finish();
                else if(GameManager.getInstance().getGameMode()==3)
                    ((GameAI)GameAI.mContext).finish();

                dismiss();
            }
        });

        // Created once per result dialog and reused on every ranking click.
        dialogRegistRecord = new DialogRegistRecord(context);
        btn_regist_rank.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                /* 네트워크 정상 여부 체크 */
                if(!((Main)Main.mContext).isNetworkConnected()){
                    return;
                }

                // If "gap" is missing, get throws JSONException before show is reached, so the
                // registration dialog stays closed and only the error toast appears.
                JSONObject resultData = GameManager.getInstance().getResultData();
                String gap = "";
                try {
                    gap = resultData.get("gap").toString();

                    // The dialog is shown before setValue receives the gap string.
                    dialogRegistRecord.show();
                    dialogRegistRecord.setValue( gap);

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context,"데이터 처리 오류(err04)", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Each slot follows the same rule: a nonzero card is always drawn, and a zero card gets
        // the blank n0 image only when step has reached that slot's turn number, 2*round-1 for
        // column 0 and 2*round for column 1. For example, with step 5 a zero in round 3 column 0
        // (needs 5) becomes n0, while a zero in round 3 column 1 (needs 6) keeps the layout's own
        // image.
        if(card[1][0]==0)
        {
            if(step>=1)
                iv_round_card[1][0].setImageResource(R.drawable.n0);
        }
        else
        {
            setCardImage(card[1][0], iv_round_card[1][0]);
        }

        if(card[1][1]==0)
        {
            if(step>=2)
                iv_round_card[1][1].setImageResource(R.drawable.n0);
        }
        else
        {
            setCardImage(card[1][1], iv_round_card[1][1]);
        }

        if(card[2][0]==0)
        {
            if(step>=3)
                iv_round_card[2][0].setImageResource(R.drawable.n0);
        }
        else
        {
            setCardImage(card[2][0], iv_round_card[2][0]);
        }

        if(card[2][1]==0)
        {
            if(step>=4)
                iv_round_card[2][1].setImageResource(R.drawable.n0);
        }
        else
        {
            setCardImage(card[2][1], iv_round_card[2][1]);
        }

        if(card[3][0]==0)
        {
            if(step>=5)
                iv_round_card[3][0].setImageResource(R.drawable.n0);
        }
        else
        {
            setCardImage(card[3][0], iv_round_card[3][0]);
        }

        if(card[3][1]==0)
        {
            if(step>=6)
                iv_round_card[3][1].setImageResource(R.drawable.n0);
        }
        else
        {
            setCardImage(card[3][1], iv_round_card[3][1]);
        }

        if(card[4][0]==0)
        {
            if(step>=7)
                iv_round_card[4][0].setImageResource(R.drawable.n0);
        }
        else
        {
            setCardImage(card[4][0], iv_round_card[4][0]);
        }

        if(card[4][1]==0)
        {
            if(step>=8)
                iv_round_card[4][1].setImageResource(R.drawable.n0);
        }
        else
        {
            setCardImage(card[4][1], iv_round_card[4][1]);
        }

        if(card[5][0]==0)
        {
            if(step>=9)
                iv_round_card[5][0].setImageResource(R.drawable.n0);
        }
        else
        {
            setCardImage(card[5][0], iv_round_card[5][0]);
        }

        if(card[5][1]==0)
        {
            if(step>=10)
                iv_round_card[5][1].setImageResource(R.drawable.n0);
        }
        else
        {
            setCardImage(card[5][1], iv_round_card[5][1]);
        }

        if(card[6][0]==0)
        {
            if(step>=11)
                iv_round_card[6][0].setImageResource(R.drawable.n0);
        }
        else
        {
            setCardImage(card[6][0], iv_round_card[6][0]);
        }

        if(card[6][1]==0)
        {
            if(step>=12)
                iv_round_card[6][1].setImageResource(R.drawable.n0);
        }
        else
        {
            setCardImage(card[6][1], iv_round_card[6][1]);
        }

        if(card[7][0]==0)
        {
            if(step>=13)
                iv_round_card[7][0].setImageResource(R.drawable.n0);
        }
        else
        {
            setCardImage(card[7][0], iv_round_card[7][0]);
        }

        if(card[7][1]==0)
        {
            if(step>=14)
                iv_round_card[7][1].setImageResource(R.drawable.n0);
        }
        else
        {
            setCardImage(card[7][1], iv_round_card[7][1]);
        }

        if(card[8][0]==0)
        {
            if(step>=15)
                iv_round_card[8][0].setImageResource(R.drawable.n0);
        }
        else
        {
            setCardImage(card[8][0], iv_round_card[8][0]);
        }

        if(card[8][1]==0)
        {
            if(step>=16)
                iv_round_card[8][1].setImageResource(R.drawable.n0);
        }
        else
        {
            setCardImage(card[8][1], iv_round_card[8][1]);
        }

        if(card[9][0]==0)
        {
            if(step>=17)
                iv_round_card[9][0].setImageResource(R.drawable.n0);
        }
        else
        {
            setCardImage(card[9][0], iv_round_card[9][0]);
        }

        if(card[9][1]==0)
        {
            if(step>=18)
                iv_round_card[9][1].setImageResource(R.drawable.n0);
        }
        else
        {
            setCardImage(card[9][1], iv_round_card[9][1]);
        }

        // The higher value wins the round. For example, card[1] = {5, 3} marks the column 0 view.
        // Equal values, including two zeros for unplayed rounds, mark neither side.
        if(card[1][0] > card[1][1])
            iv_round_winner[1][0].setImageResource( R.drawable.game_win );
        else if(card[1][0] < card[1][1])
            iv_round_winner[1][1].setImageResource( R.drawable.game_win );
        if(card[2][0] > card[2][1])
            iv_round_winner[2][0].setImageResource( R.drawable.game_win );
        else if(card[2][0] < card[2][1])
            iv_round_winner[2][1].setImageResource( R.drawable.game_win );
        if(card[3][0] > card[3][1])
            iv_round_winner[3][0].setImageResource( R.drawable.game_win );
        else if(card[3][0] < card[3][1])
            iv_round_winner[3][1].setImageResource( R.drawable.game_win );
        if(card[4][0] > card[4][1])
            iv_round_winner[4][0].setImageResource( R.drawable.game_win );
        else if(card[4][0] < card[4][1])
            iv_round_winner[4][1].setImageResource( R.drawable.game_win );
        if(card[5][0] > card[5][1])
            iv_round_winner[5][0].setImageResource( R.drawable.game_win );
        else if(card[5][0] < card[5][1])
            iv_round_winner[5][1].setImageResource( R.drawable.game_win );
        if(card[6][0] > card[6][1])
            iv_round_winner[6][0].setImageResource( R.drawable.game_win );
        else if(card[6][0] < card[6][1])
            iv_round_winner[6][1].setImageResource( R.drawable.game_win );
        if(card[7][0] > card[7][1])
            iv_round_winner[7][0].setImageResource( R.drawable.game_win );
        else if(card[7][0] < card[7][1])
            iv_round_winner[7][1].setImageResource( R.drawable.game_win );
        if(card[8][0] > card[8][1])
            iv_round_winner[8][0].setImageResource( R.drawable.game_win );
        else if(card[8][0] < card[8][1])
            iv_round_winner[8][1].setImageResource( R.drawable.game_win );
        if(card[9][0] > card[9][1])
            iv_round_winner[9][0].setImageResource( R.drawable.game_win );
        else if(card[9][0] < card[9][1])
            iv_round_winner[9][1].setImageResource( R.drawable.game_win );


    }

    /**
     * Maps values 0 to 8 to drawables n0 to n8; any other value leaves the view's current image
     * untouched.
     */
    private void setCardImage(int player_card, ImageView iv_round_card) {
        if (player_card == 0)
            iv_round_card.setImageResource(R.drawable.n0);
        else if (player_card == 1)
            iv_round_card.setImageResource(R.drawable.n1);
        else if (player_card == 2)
            iv_round_card.setImageResource(R.drawable.n2);
        else if (player_card == 3)
            iv_round_card.setImageResource(R.drawable.n3);
        else if (player_card == 4)
            iv_round_card.setImageResource(R.drawable.n4);
        else if (player_card == 5)
            iv_round_card.setImageResource(R.drawable.n5);
        else if (player_card == 6)
            iv_round_card.setImageResource(R.drawable.n6);
        else if (player_card == 7)
            iv_round_card.setImageResource(R.drawable.n7);
        else if (player_card == 8)
            iv_round_card.setImageResource(R.drawable.n8);
    }

    /**
     * INVISIBLE rather than GONE, so a hidden ranking button still keeps its space in the layout
     * and the other buttons do not shift.
     */
    public void setRegistRankingVisible(boolean isVisible){

        int visibleType = View.INVISIBLE;

        if(isVisible){
            visibleType = View.VISIBLE;
        }

        btn_regist_rank.setVisibility( visibleType );
    }

}
