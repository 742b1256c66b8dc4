/*
 * Runs a game of one human player against a computer opponent that plays random unused cards after
 * random delays. startGame wires the card and submit buttons and resets the board through
 * gameInitSetting. Each submission, human or computer, goes through decideHandleAI: it marks the
 * card used and flips the turn. On every second step it also scores the round, gives the lead to
 * the winner and redraws both hands, then schedules processAITurn whenever the computer is to
 * move. The computer's moves wait as delayed callbacks on one shared handler, which
 * gameInitSetting, result and onDestroy clear. After step 18, the ninth round's second card,
 * result packs the scores and cards per round into JSON for GameManager.
 */
package com.pridavik.blacknwhite.game;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.pridavik.blacknwhite.Main;
import com.pridavik.blacknwhite.R;
import com.pridavik.blacknwhite.common.GameManager;
import com.pridavik.blacknwhite.common.Tools;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class GameAI extends GameBase {

	private static final String TAG = "GameAI";
	/**
	 * Holds the running activity, assigned in onCreate.
	 */
	public static Context mContext;
	// Carries the computer's pending move; a new game, the result and leaving the screen drop it.
	private final Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		
		Log.d(TAG,"onCreated!!");
	}

	@Override
	public void startGame(){
		super.startGame();
		setViewClickEvent();
		gameInitSetting();
		
		// 턴표시
		setTurnHelper();
		
	}

	@Override
	public void setViewClickEvent() {
		super.setViewClickEvent();
		
		// Binds the nine hand cards, indexes 0 to 8. Each listener keeps its own drawable id for
		// the face shown in the submit slot.
		for (int i = 0; i <= 8; i++) {
			String imgName = "n" + i;
			final int imgRes = getResources().getIdentifier(imgName,"drawable", getPackageName());
			final int index = i;
			ib_cards[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// A click out of turn selects nothing. During the computer's turn this keeps
					// canDecide false, so the submit button does nothing until the computer's
					// callback sets it.
					if (turn != GameManager.getInstance().getPlayerNum()) {
						Toast.makeText(getApplicationContext(),
								"상대방의 차례 입니다.", Toast.LENGTH_SHORT).show();
						if (usedCard[index][GameManager.getInstance().getPlayerNum()])
							ib_cards[index].setAlpha(0.3f);
						return;
					}
					if (usedCard[index][turn]) {
						Toast.makeText(getApplicationContext(),"이미 냈던 카드입니다.", Toast.LENGTH_SHORT).show();
						ib_cards[index].setAlpha(0.3f);
						return;
					}
					// Only previews the choice; the card is committed when the submit button
					// reaches decideHandleAI with canDecide true.
					iv_blank.setImageResource(imgRes);
					selectedNum = index;
					ib_decide.setAlpha(1.0f);
					canDecide = true;
				}
			});
		}

		ib_decide.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				decideHandleAI();
			}
		});
		
		
	}

	public void gameInitSetting() {
		handler.removeCallbacksAndMessages(null);
		if (GameManager.getInstance().getPlayerNum() == 0) {
			iv_whoplayer.setImageResource(R.drawable.game_1player);
			iv_whoplayer_enemy.setImageResource(R.drawable.game_2player);
		}
		else {
			iv_whoplayer.setImageResource(R.drawable.game_2player);
			iv_whoplayer_enemy.setImageResource(R.drawable.game_1player);
		}

		// Side 0 always leads round one, so when the human is player 1 the check at the end of
		// this method starts the computer at once.
		turn = 0;

		for (int i = 0; i <= 1; i++) {
			iv_onePlus[i].setAlpha(0.0f);
			iv_beforeCard[i].setAlpha(0.0f);
			score[i] = 0;
			count_black[i] = 0;
			count_white[i] = 0;
			isBlackBefore[i] = false;
			tv_showScore[i].setText("0");
		}

		tv_helpstart.setAlpha(0);

		tv_blind.setLongClickable(false);
		tv_blind.setAlpha(0.0f);
		v_darkness.setAlpha(0.0f);
		v_darkness_enemy.setAlpha(0.0f);

		// step counts submissions from 1. An odd step is a round's first card and an even step its
		// second, so steps 5 and 6 make round 3.
		step = 1;
		round = 1;
		tv_showRound.setText("" + round);

		for (int i = 0; i <= 4; i++) {
			ib_cards_enemy[i].setImageResource(R.drawable.blackcardr); // 흑카드
		}
		for (int i = 5; i <= 8; i++) {
			ib_cards_enemy[i].setImageResource(R.drawable.whitecardr); // 백카드
		}

		iv_blank.setImageResource(R.drawable.blank);
		iv_blank_enemy.setImageResource(R.drawable.blank);

		for (int i = 0; i <= 8; i++) {
			ib_cards[i].setAlpha(1.0f);
			// -1 marks a round (1 to 9) whose cards were never played; makeResultJSONData writes
			// winner -1 for such rounds.
			usedCard[i][0] = usedCard[i][1] = false;
			card[i + 1][0] = card[i + 1][1] = -1;
		}

		Toast.makeText(this, "게임을 시작합니다.", Toast.LENGTH_SHORT).show();
		ib_decide.setAlpha(0.3f);
		
		// AI 턴 하기
		if (turn != GameManager.getInstance().getPlayerNum()) {
			processAITurn();
		}

	}
	
	/**
	 * AI 턴 로직을 진행한다.
	 */
	private void processAITurn() {
		Log.d(TAG, "processAITurn Started >>>");
		
		Random random = new Random();

		try {
			// 먼저 카드를 랜덤하게 선택
			int nextCard = 0;

			do {
				// Redraws until it hits a card this side has not used, so it relies on at least
				// one card being left for the side to move.
				nextCard = random.nextInt(9);
				Log.d(TAG, "usedCard="+usedCard[nextCard][turn]); 
				Log.d(TAG, "nextCard="+nextCard); 
				
			} while (usedCard[nextCard][turn]);
			
			// 처리를 위해 선택카드번호를 설정
			selectedNum = nextCard;

			// 카드 선택완료 표시
			int waitMilliSec = random.nextInt(1000) + 1000; // 1,000~1,999 ms
			
			// After 1 to 2 seconds, shows a face-down card of the chosen card's colour in the
			// opponent's slot.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (Tools.getCardColorStr(selectedNum).equals("black"))
						iv_blank_enemy.setImageResource(R.drawable.blackcardr);
					else if (Tools.getCardColorStr(selectedNum).equals("white"))
						iv_blank_enemy.setImageResource(R.drawable.whitecardr);
				}
			}, waitMilliSec);
			
			// 카드내기 결정
			waitMilliSec = random.nextInt(1000) + 3000; // 3,000~3,999 ms
			
			// After 3 to 4 seconds, forces canDecide and submits through the same path the human
			// uses, with turn still set to the computer.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// 무조건 처리토록
					canDecide = true;
					
					decideHandleAI();
				}
			}, waitMilliSec);

		}catch(Exception e) {
			Log.e(TAG, "processAITurn Exception! >> "+e.toString());
		}
		Log.d(TAG, "processAITurn Ended >>>");
	}

	/**
	 * 플레이어가 내는 카드를 처리합니다.
	 */
	public void decideHandleAI() {
		// Shared by the human's submit button and the computer's delayed callback; turn decides
		// whose card is processed.
		if (canDecide == false) {
			Toast.makeText(getApplicationContext(),
					"아직 카드를 선택하지 않았습니다.", Toast.LENGTH_SHORT).show();
			ib_decide.setAlpha(0.3f);
		} else {
			Log.d(TAG, "decideHandleAI Started >>> round=" + round + ", turn="
					+ turn + ", selectedNum=" + selectedNum + ", step=" + step);

			// 카드정보
			setCardInfoAfterSubmit(turn);
			// Marked before toggleTurn so the side that just played gets the flag.
			usedCard[selectedNum][turn] = true;
			
			// 턴변경
			toggleTurn();

			if (step % 2 == 1) { // 카드 한 개만 나온 상태
				ib_decide.setAlpha(0.3f);
				
			} else if (step % 2 == 0) { // 카드 두 개 다 나온 상태
				// 라운드 승자 판별
				roundWinner = getRoundWinner(card[round][0], card[round][1]);
				if (roundWinner != -1) score[roundWinner]++;
				
				/**
				 * 마지막 라운드(step 18)가 끝나면 결과를 처리한다.
				 */
				if (step >= 18) {	
					// Step 18 ends the game. The return skips the round increment and the board
					// refresh below.
					result();
					return;
				}

				// 라운드 카운트 계산
				round++;

				/**
				 * 나온 카드를 치움.
				 */
				iv_blank_enemy.setImageResource(R.drawable.blank);
				iv_blank.setImageResource(R.drawable.blank); 

				iv_onePlus[0].setAlpha(0.0f);
				iv_onePlus[1].setAlpha(0.0f);

				if (roundWinner == -1) {
					Toast.makeText(getApplicationContext(), "무승부!", Toast.LENGTH_SHORT).show();
				}
				else {
					// The round winner leads the next round. On a tie, turn stays as toggleTurn
					// left it.
					turn = roundWinner;
					iv_onePlus[roundWinner].setAlpha(1.0f);
					if (roundWinner == GameManager.getInstance().getPlayerNum()) {
						Toast.makeText(getApplicationContext(),"당신이 이겼습니다. 선 차례입니다.", Toast.LENGTH_SHORT).show();
						
						Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE); 
                        vibe.vibrate(200); //진동시간 (0.2초)
					} else
						Toast.makeText(getApplicationContext(), "상대방이 이겼습니다.", Toast.LENGTH_SHORT).show();
				}

				/**
				 * 이전 카드의 색(흑/백)을 표시하는 부분.
				 */
				if (isBlackBefore[0])
					iv_beforeCard[0].setImageResource(R.drawable.qb);
				else
					iv_beforeCard[0].setImageResource(R.drawable.qw);
				// Shows each side's last card colour as a hint, read from isBlackBefore.
				if (isBlackBefore[1])
					iv_beforeCard[1].setImageResource(R.drawable.qb);
				else
					iv_beforeCard[1].setImageResource(R.drawable.qw);
				iv_beforeCard[0].setAlpha(0.6f);
				iv_beforeCard[1].setAlpha(0.6f);

			} // 카드 두 개 다 나옴 표시

			// 게임 턴 도움말 설정
			setTurnHelper();
			
			/**
			 * 사용한 카드는 사용 불가 처리, 나머지 카드들은 사용 가능 처리.
			 */
			for (int i = 0; i <= 8; i++) {
				// Dims the human's used cards and restores the rest after every submission.
				if (usedCard[i][GameManager.getInstance().getPlayerNum()])
					ib_cards[i].setAlpha(0.3f);
				else
					ib_cards[i].setAlpha(1.0f);
			}

			/**
			 * 상대 카드 표시를 모두 흑과 백으로 초기화
			 */
			for (int i = 0; i <= 4; i++) {
				ib_cards_enemy[i].setImageResource(R.drawable.blackcardr); // 흑카드
			}
			for (int i = 5; i <= 8; i++) {
				ib_cards_enemy[i].setImageResource(R.drawable.whitecardr); // 백카드
			}

			// 지워진 카드(상대==남)를 표시해주는 부분.
			int enemyNumber = GameManager.getInstance().getPlayerNum() == 0 ? 1 : 0;
			// For example, 3 black cards played blanks indexes 0 to 2. A count outside 1 to 5
			// blanks none.
			if (count_black[enemyNumber] == 1) {
				ib_cards_enemy[0].setImageResource(R.drawable.blank);
			} else if (count_black[enemyNumber] == 2) {
				for (int i = 0; i <= 1; i++)
					ib_cards_enemy[i].setImageResource(R.drawable.blank);
			} else if (count_black[enemyNumber] == 3) {
				for (int i = 0; i <= 2; i++)
					ib_cards_enemy[i].setImageResource(R.drawable.blank);
			} else if (count_black[enemyNumber] == 4) {
				for (int i = 0; i <= 3; i++)
					ib_cards_enemy[i].setImageResource(R.drawable.blank);
			} else if (count_black[enemyNumber] == 5) {
				for (int i = 0; i <= 4; i++)
					ib_cards_enemy[i].setImageResource(R.drawable.blank);
			}

			// 지워진 백카드(상대==남)를 표시해주는 부분.
			if (count_white[enemyNumber] == 1) {
				ib_cards_enemy[8].setImageResource(R.drawable.blank);
			} else if (count_white[enemyNumber] == 2) {
				for (int i = 8; i >= 7; i--)
					ib_cards_enemy[i].setImageResource(R.drawable.blank);
			} else if (count_white[enemyNumber] == 3) {
				for (int i = 8; i >= 6; i--)
					ib_cards_enemy[i].setImageResource(R.drawable.blank);
			} else if (count_white[enemyNumber] == 4) {
				for (int i = 8; i >= 5; i--)
					ib_cards_enemy[i].setImageResource(R.drawable.blank);
			}

			ib_decide.setAlpha(0.3f);
			// Advanced only after scoring, so the parity test on the next call sees the next
			// submission.
			step++;
			canDecide = false;

			// 라운드 & 점수 표시
			tv_showRound.setText("" + round);
			tv_showScore[0].setText("" + score[0]);
			tv_showScore[1].setText("" + score[1]);

			// 턴이 상대방이면 AI 처리
			if (turn != GameManager.getInstance().getPlayerNum()) {
				processAITurn();
			} 

		} // 카드 내기 버튼 클릭 이벤트 영역
	}
	
	
	/**
	 * Dims the side that is waiting at 0.4 after clearing both overlays.
	 */
	public void setTurnHelper() {
		// 현재 턴이 아닌 쪽을 어둡게 표시
		v_darkness.setAlpha(0.0f);
		v_darkness_enemy.setAlpha(0.0f);
		
		if (turn == GameManager.getInstance().getPlayerNum()) {
			v_darkness_enemy.setAlpha(0.4f);
		}
		else {
			v_darkness.setAlpha(0.4f);
		}
	}

	@Override
	protected void onDestroy() {
		// Drops pending computer moves so their callbacks do not run after the activity is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * 뒤로가기 버튼 눌렀을때 호출되는 메소드
	 */
	@Override
	public void onBackPressed() {
		showAlert(); // 게임 종료 확인 dialog 팝업
	}
	
	// 뒤로가기 -> 메인화면 이동하기
	public void showAlert() {
		// alert 만들기
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("알림");

		builder.setMessage("게임을 종료하고\n메인화면으로 가시겠습니까?");

		builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// "Yes" opens Main and finishes this game; "No" just closes the dialog.
				Intent intent = new Intent(GameAI.this, Main.class);
				startActivity(intent);
				finish();
			}
		});

		builder.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 아니오 클릭
				// 창닫기
			}
		});

		builder.show();
	}
	
	public void result(){
		// Clears any pending computer move before the results are stored.
		handler.removeCallbacksAndMessages(null);
		// JSON 데이터 만들기
		JSONObject resultData =  makeResultJSONData();
		
		// 결과 데이터 저장하기
		GameManager.getInstance().setResultData(resultData);
		
		super.result(true);
	}
	
	private JSONObject makeResultJSONData(){
		JSONObject parentObj = new JSONObject();
		
		// For example, scores 5 to 3 give 0, and 4 to 4 give -1.
		int winner = score[0] > score[1] ? 0 : (score[0] < score[1] ? 1 : -1);
		int myPlayerNum = GameManager.getInstance().getPlayerNum();
		int enemyPlayerNum = myPlayerNum == 0 ? 1 : 0;

		try {
			parentObj.put("player", GameManager.getInstance().getPlayerNum());
			parentObj.put("score_1p", score[0]);
			parentObj.put("score_2p", score[1]);
			parentObj.put("winner", winner);
			// Measured from the human's side. As player 1 with scores 3 and 5, the gap is 5 - 3 =
			// 2.
			parentObj.put("gap", score[myPlayerNum] - score[enemyPlayerNum]);

			JSONObject cardData = new JSONObject();
			for(int i=1; i<=9; i++){
				String key = "round" + i;
				JSONObject subObj = new JSONObject();
				int p1 = card[i][0];
				int p2 = card[i][1];
				
				subObj.put("player1", p1);
				subObj.put("player2", p2);
				
				// A round with a -1 card has winner -1. Otherwise the higher card value wins, and
				// equal values give -1.
				boolean isValidCard = p1 != -1 && p2 != -1;
				if( isValidCard ){
					if(card[i][0] > card[i][1])
						subObj.put("winner", 0);
					else if(card[i][0] < card[i][1])
						subObj.put("winner", 1);
					else
						subObj.put("winner", -1);
				}else{
					subObj.put("winner", -1);
				}

				cardData.put(key, subObj);
			}
			parentObj.put("data", cardData);
			
			Log.d(TAG, "makeResultJSONData >> parentObj="+parentObj.toString());
			return parentObj;
			
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d(TAG, e.getMessage());
			// Hands null to result, which stores it as the result data.
			return null;
		}
	}
	

}
