/*
 * Runs a two-player, one-device match of a black-and-white numbered card game as an Android
 * activity, building on GameBase's views and shared state (turn, step, round, score, usedCard,
 * card, count_black, count_white, isBlackBefore). startGame wires the listeners and then resets
 * the match. Tapping one of nine cards previews it, and the decide button calls
 * decideHandleSingle. On every second step, decideHandleSingle scores the round and advances
 * round, then passes the turn, redraws the hand for the player now on turn and blanks the
 * opponent's card backs by that player's counts.
 */
package com.pridavik.blacknwhite.game;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.pridavik.blacknwhite.Main;
import com.pridavik.blacknwhite.R;
import com.pridavik.blacknwhite.common.GameManager;
import com.pridavik.blacknwhite.common.Tools;

public class Game1P extends GameBase {

    private static final String TAG = "Game1P";
    /**
     * Time of the first back press in milliseconds; 0 means no exit press is pending.
     */
    long pressedTime;
    /**
     * Static reference to this activity, set in onCreate.
     */
    public static Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        Log.d(TAG,"onCreated!!");
    }


    @Override
    public void startGame()
    {
        //부모
        super.startGame();
        // Listeners are wired before the reset, and the reset runs after the base startGame, so
        // its values are the ones left in place.
        setViewClickEvent();
        gameInitSetting();
    }

    public void gameInitSetting()
    {
        // The match always restarts with player 0 on turn, step 1 and round 1.
        GameManager.getInstance().setPlayerNum(0);
        iv_whoplayer.setImageResource(R.drawable.game_1player);
        turn = 0;
        int i;
        // Indices 0 and 1 are the two players.
        for(i = 0; i<=1; i++)
        {
            iv_onePlus[i].setAlpha(0.0f);
            iv_beforeCard[i].setAlpha(0.0f);
            score[i] =0;
            count_black[i] = 0;
            count_white[i] =0;
            isBlackBefore[i] = false;
            tv_showScore[i].setText("0");
        }

        tv_helpstart.setAlpha(0.0f);

        tv_blind.setLongClickable(false);
        tv_blind.setAlpha(0.0f);

        v_darkness.setAlpha(0.0f);
        v_darkness_enemy.setAlpha(0.0f);
        step = 1; round = 1;
        tv_showRound.setText(round+"");


        // The enemy row holds five black backs (0–4) and four white backs (5–8), matching the
        // blanking limits in decideHandleSingle.
        for (i = 0; i<=4; i++)
        {
            ib_cards_enemy[i].setImageResource(R.drawable.blackcardr);
        }

        for (i = 5; i<=8; i++)
        {
            ib_cards_enemy[i].setImageResource(R.drawable.whitecardr);
        }
        iv_blank.setImageResource(R.drawable.blank);
        iv_blank_enemy.setImageResource(R.drawable.blank);

        // usedCard is indexed by card (0–8) and player, while card is indexed by round, which
        // starts at 1, so rows 1 to 9 are cleared with i + 1.
        for(i = 0; i<=8 ; i++)
        {
            ib_cards[i].setAlpha(1.0f);
            usedCard[i][0] = false;
            usedCard[i][1] = false;
            card[i + 1][0] = 0;
            card[i + 1][1] = 0;
        }
        ///////카드정보 초기화 끝

        Toast.makeText(this,"게임을 시작합니다.",Toast.LENGTH_SHORT).show();
        // The decide button stays dimmed until a card is picked.
        ib_decide.setAlpha(0.3f);

    }

    @Override
    public void setViewClickEvent()
    {
        super.setViewClickEvent();
        int i;
        for(i = 0; i <=8; i++)
        {
            final int cardIndex = i;
            final String str = "n"+i; //drawable 리소스명
            // The image id is looked up by the names "n0" to "n8" once per card and captured for
            // its listener.
            final int resDrawable = getResources().getIdentifier(str, "drawable", getPackageName());



            ib_cards[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A card the player on turn has already used only gets dimmed, and selectedNum
                    // and canDecide keep their old values.
                    if (usedCard[cardIndex][turn] == true) {
                        Toast.makeText(getApplicationContext(), "이미 냈던 카드입니다.", Toast.LENGTH_SHORT).show();
                        ib_cards[cardIndex].setAlpha(0.3f);
                    } else {
                        // Picking another card before deciding just overwrites the preview and
                        // selectedNum.
                        iv_blank.setImageResource(resDrawable);
                        selectedNum = cardIndex;
                        ib_decide.setAlpha(1.0f);
                        canDecide = true;
                    }
                }
            });


        }



        ib_decide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decideHandleSingle();
            }
        });
    }




    public void decideHandleSingle() {
        // Without a selection since the last submit, nothing is recorded and step does not
        // advance.
        if (canDecide == false) {
            Toast.makeText(getApplicationContext(), "아직 카드를 선택하지 않았습니다.", Toast.LENGTH_SHORT).show();
            ib_decide.setAlpha(0.3f);
            return;
        }
        else {
            iv_blank.setImageResource(R.drawable.blank);
            // Called with turn before it flips and before usedCard is set, so it sees the
            // submitting player.
            setCardInfoAfterSubmit(turn);
            int res = 0;
            // Odd steps are the first submission of a round, even steps the second, which
            // completes the round.
            if (step % 2 == 1) { // 홀수 선이후
                //소모한 카드들은 alpha 0.3f 로 설정하기 위한 처리가 필요.
                ib_decide.setAlpha(0.3f);
            } else if (step % 2 == 0) { // 짝수 후선
                // For example, step 6 is the second submission of round 3, so card[3][0] is
                // compared with card[3][1]; -1 is a draw, otherwise the winner's index.
                res = getRoundWinner(card[round][0], card[round][1]); //한판이 끝난 후 -1 무승부, 0 1 승자
                // The round is scored before the check, so the result counts the last round too.
                if (res != -1) score[res]++;
                // Since step starts at 1 and adds one per submission, step 18 is the second
                // submission of round 9; the method does not return after result(false), so round
                // still increments and the updates below still run.
                if (step >= 18) //게임끝인지 체크
                {
                    result(false);
                }
                round++;
                iv_blank_enemy.setImageResource(R.drawable.blank);
            }

            // Recorded for the player who just submitted, before the turn flips.
            usedCard[selectedNum][turn] = true;


            // After this call, turn names the other player unless a round winner overrides it
            // below.
            toggleTurn();


            if (step % 2 == 0) { // 짝수선 후선
                 /*그림 처리*/

                iv_onePlus[0].setAlpha(0.0f);
                iv_onePlus[1].setAlpha(0.0f);
                if (res == -1) {
                    Toast.makeText(getApplicationContext(), "무승부!", Toast.LENGTH_SHORT).show();
                } else {
                    // The round winner leads the next round. For example, if player 1 submitted
                    // second, the toggle gives 0, but a win by 1 sets turn back to 1; on a draw
                    // the toggled turn stands.
                    turn = res;
                    iv_onePlus[res].setAlpha(1.0f);
                    Toast.makeText(getApplicationContext(), Tools.getPlayerStr(res) + " 승!", Toast.LENGTH_SHORT).show();
                    if (res == 0) {
                        iv_whoplayer.setImageResource(R.drawable.game_1player);
                    } else if (res == 1){
                        iv_whoplayer.setImageResource(R.drawable.game_2player);
                    }
                }

                // Each player's last-card marker shows qb or qw depending on isBlackBefore.
                if (isBlackBefore[0] == true) {
                    iv_beforeCard[0].setImageResource(R.drawable.qb);
                } else {
                    iv_beforeCard[0].setImageResource(R.drawable.qw);
                }
                if (isBlackBefore[1] == true) {
                    iv_beforeCard[1].setImageResource(R.drawable.qb);
                } else {
                    iv_beforeCard[1].setImageResource(R.drawable.qw);
                }


                iv_beforeCard[0].setAlpha(0.6f);
                iv_beforeCard[1].setAlpha(0.6f);

                /*그림 처리용*/
            }

            //오브젝트 alpha값 설정시 reset 상태값에 의존하면 안되고 반드시 usedCard를 기준으로 할것.
            int i;



            // The hand is redrawn from usedCard of the player now on turn, so each player sees
            // only their own used cards dimmed.
            for (i = 0; i <= 8; i++) {

                if (usedCard[i][turn] == true) {
                    ib_cards[i].setAlpha(0.3f);
                } else {
                    ib_cards[i].setAlpha(1.0f);
                }
            }
            // The enemy row is reset to full before blanking, so blanks from the previous player's
            // view do not carry over.
            for (i = 0; i <= 4; i++) {
                    ib_cards_enemy[i].setImageResource(R.drawable.blackcardr);
            }

            for (i = 5; i<=8; i++)
            {
                ib_cards_enemy[i].setImageResource(R.drawable.whitecardr);
            }

            int enemyNumber;
            // Always the player opposite turn, whose hand is shown as the enemy row.
            if (turn == 0) //turn 을 0으로 토글한 상태, enemy는 1
            {
                enemyNumber = 1;
            }
            else // turn을 1으로 토글한 상태, enemy 는 0
            {
                enemyNumber =0;
            }

            // Black backs are blanked from the left. For example, a count of 3 blanks indices 0 to
            // 2; counts outside 1–5 leave all black backs shown.
            if (count_black[enemyNumber] == 1) //opposite turn
            {
                ib_cards_enemy[0].setImageResource(R.drawable.blank);
            }
            else if (count_black[enemyNumber] == 2) {
                ib_cards_enemy[0].setImageResource(R.drawable.blank);
                ib_cards_enemy[1].setImageResource(R.drawable.blank);
            }
            else if (count_black[enemyNumber] == 3) {
                ib_cards_enemy[0].setImageResource(R.drawable.blank);
                ib_cards_enemy[1].setImageResource(R.drawable.blank);
                ib_cards_enemy[2].setImageResource(R.drawable.blank);
            }
            else if (count_black[enemyNumber] == 4) {
                ib_cards_enemy[0].setImageResource(R.drawable.blank);
                ib_cards_enemy[1].setImageResource(R.drawable.blank);
                ib_cards_enemy[2].setImageResource(R.drawable.blank);
                ib_cards_enemy[3].setImageResource(R.drawable.blank);
            }
            else if (count_black[enemyNumber] == 5) {
                ib_cards_enemy[0].setImageResource(R.drawable.blank);
                ib_cards_enemy[1].setImageResource(R.drawable.blank);
                ib_cards_enemy[2].setImageResource(R.drawable.blank);
                ib_cards_enemy[3].setImageResource(R.drawable.blank);
                ib_cards_enemy[4].setImageResource(R.drawable.blank);
            }
            // White backs are blanked from the right end. For example, a count of 2 blanks indices
            // 8 and 7; counts outside 1–4 blank none.
            if(count_white[enemyNumber] == 1)
            {
                ib_cards_enemy[8].setImageResource(R.drawable.blank);
            }
            else if(count_white[enemyNumber] == 2)
            {
                ib_cards_enemy[8].setImageResource(R.drawable.blank);
                ib_cards_enemy[7].setImageResource(R.drawable.blank);
            }
            else if(count_white[enemyNumber] == 3)
            {
                ib_cards_enemy[8].setImageResource(R.drawable.blank);
                ib_cards_enemy[7].setImageResource(R.drawable.blank);
                ib_cards_enemy[6].setImageResource(R.drawable.blank);
            }
            else if(count_white[enemyNumber] == 4)
            {
                ib_cards_enemy[8].setImageResource(R.drawable.blank);
                ib_cards_enemy[7].setImageResource(R.drawable.blank);
                ib_cards_enemy[6].setImageResource(R.drawable.blank);
                ib_cards_enemy[5].setImageResource(R.drawable.blank);
            }

            // Shows tv_blind, makes it long-clickable and sets blindon after every submission.
            blindon = true;
            tv_blind.setLongClickable(true);
            tv_blind.setAlpha(1.0f);
            ib_decide.setAlpha(0.3f);



            // Step advances only after all parity checks above have used the old value. Clearing
            // canDecide forces a new selection before the next submit.
            step++;
            canDecide = false;
            tv_showRound.setText(round+"");
            tv_showScore[0].setText(score[0]+"");
            tv_showScore[1].setText(score[1]+"");
        }
    }



    @Override
    public void onBackPressed() {

        if(pressedTime == 0){
            Toast.makeText(this,"한 번 더 누르면 타이틀로 갑니다.",Toast.LENGTH_SHORT).show();
            pressedTime = System.currentTimeMillis();
        }
        else{
            // For example, a press at 0 ms arms the exit, and one at 1500 ms exits. One at 3000 ms
            // instead resets pressedTime to 0, so the next press only re-arms the exit and a
            // further press is needed.
            int elapsedMillis = (int) (System.currentTimeMillis() - pressedTime);

            if(elapsedMillis > 2000){
                Toast.makeText(this,"한 번 더 누르면 타이틀로 갑니다.",Toast.LENGTH_SHORT).show();
                pressedTime = 0;
            }
            else{			// 종료
                // Returns to Main and finishes this activity.
                super.onBackPressed();
                startActivity(new Intent(Game1P.this, Main.class));
                finish();
            }
        }
    }




    /**
     * Overload without an argument that passes false to the base result.
     */
    public void result() {
        super.result(false);
    }
    @Override
    public void toggleTurn()
    {
        // The indicator image is chosen from the turn value after the base toggle has flipped it,
        // so it shows the player who moves next.
        super.toggleTurn();
        //턴 표시 교체
        if (turn == 0) {
            iv_whoplayer.setImageResource(R.drawable.game_1player);
        } else if (turn == 1) {
            iv_whoplayer.setImageResource(R.drawable.game_2player);
        }
    }


}
