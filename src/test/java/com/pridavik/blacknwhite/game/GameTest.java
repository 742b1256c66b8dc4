/*
 * Robolectric tests that play the game through its views: each starts from the title screen with
 * startMenu, opens the in-game menu by a long press on the board, plays cards by clicking one and
 * then the decide button, and reads the outcome back from toasts, dialogs and fields. The per-game
 * values score and turn sit on the activity, while step, round, card and dialogGameResult are read
 * and set through GameBase itself and outlive one activity. That is why the tests set card
 * directly and check that a later game ignores it. A game must be started from the menu before
 * cards are submitted, and the computer's moves are driven by advancing the main looper's clock.
 */
package com.pridavik.blacknwhite.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.pridavik.blacknwhite.AppTest;
import com.pridavik.blacknwhite.CoachMark;
import com.pridavik.blacknwhite.Main;
import com.pridavik.blacknwhite.R;
import com.pridavik.blacknwhite.common.GameManager;
import com.pridavik.blacknwhite.dialogs.DialogGameMenu;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GameTest extends AppTest
{
    /**
     * Long-presses the board as a finger does: a touch held on the window, low in the player's
     * half.
     */
    public static Dialog menu(GameBase game)
    {
        // The window position of v_darkness gives a point 4 px inside its bottom-left corner. Both
        // events share the same down time. The main looper is idled one second between them, so
        // work posted for a held touch runs before the finger lifts. The call fails unless the
        // newest dialog is a showing DialogGameMenu.
        int[] xy = new int[2];
        game.v_darkness.getLocationInWindow(xy);
        float x = xy[0] + 4, y = xy[1] + game.v_darkness.getHeight() - 4;
        long down = SystemClock.uptimeMillis();
        game.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        game.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
        Dialog menu = latestDialog();
        assertTrue(menu instanceof DialogGameMenu && menu.isShowing());
        return menu;
    }

    /**
     * Plays one move: the click selects the card and decide submits it. Decide without a selection
     * only shows a toast and leaves step unchanged.
     */
    static void submit(GameBase game, int card)
    {
        game.ib_cards[card].performClick();
        game.ib_decide.performClick();
    }

    @Test
    public void onePlayerGameOfNineRoundsEndsInResultDialogAndCoachMark()
    {
        // Choosing one-device play from the title opens Game1P and finishes the title activity.
        Main main = startMenu(R.id.btn_1player);
        Game1P game = started(main, Game1P.class);
        assertTrue(main.isFinishing());
        menu(game).findViewById(R.id.btn_new_game).performClick();

        // Each player plays the next card of its own order whenever it is that player's turn.
        int[][] order = {{8, 7, 6, 5, 4, 3, 2, 1, 0}, {0, 1, 2, 3, 5, 4, 6, 7, 8}};
        // One index per player into its own order, because the player who leads changes after
        // round 5; each player plays the next card of its order whenever its turn comes.
        int[] next = new int[2];
        // 18 submissions are nine rounds of two. The long press on tv_blind after each one lifts
        // the blind that a submission raises.
        for(int i = 0; i < 18; i++)
        {
            int player = game.turn;
            submit(game, order[player][next[player]++]);
            game.tv_blind.performLongClick();
        }

        // 8:0, 7:1, 6:2 and 5:3 go to 1P; 4:5 to 2P, who then leads and wins the rest.
        assertEquals(4, game.score[0]);
        assertEquals(5, game.score[1]);
        Dialog result = GameBase.dialogGameResult;
        assertTrue(result.isShowing());
        // Rank registration stays hidden in one-device play but is shown against the computer.
        assertEquals(View.INVISIBLE, result.findViewById(R.id.btn_regist_rank).getVisibility());
        // Round 1 was 8 against 0, won by 1P; round 9 was 0 against 8, won by 2P.
        assertEquals(R.drawable.n8, imageOf(result, R.id.r1_1card));
        assertEquals(R.drawable.n0, imageOf(result, R.id.r1_2card));
        assertEquals(R.drawable.game_win, imageOf(result, R.id.r1_1win));
        assertEquals(R.drawable.blank, imageOf(result, R.id.r1_2win));
        assertEquals(R.drawable.n0, imageOf(result, R.id.r9_1card));
        assertEquals(R.drawable.n8, imageOf(result, R.id.r9_2card));
        assertEquals(R.drawable.game_win, imageOf(result, R.id.r9_2win));
        // The coach mark opens after the result dialog, so it is the newest dialog.
        Dialog coachMark = latestDialog();
        assertTrue(coachMark instanceof CoachMark);
        assertEquals(R.drawable.coach_win_2p, imageOf(coachMark, R.id.iv));

        // A new game from the result dialog closes it, clears the scores and sets step back to 1.
        result.findViewById(R.id.btn_new_game).performClick();
        assertFalse(result.isShowing());
        assertEquals(0, game.score[1]);
        assertEquals(1, GameBase.step);
        assertTrue(GameManager.getInstance().getIsPlaying());
    }

    @Test
    public void onePlayerPassesTurnsBlindsTheBoardAndRefusesUsedCards()
    {
        Game1P game = started(startMenu(R.id.btn_1player), Game1P.class);
        menu(game).findViewById(R.id.btn_new_game).performClick();

        // A card picked before a new game is not chosen in it.
        game.ib_cards[7].performClick();
        menu(game).findViewById(R.id.btn_new_game).performClick();
        game.ib_decide.performClick();
        // The new game dropped the earlier selection of card 7, so decide only shows this toast.
        assertEquals("아직 카드를 선택하지 않았습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, GameBase.step);

        // 1P plays 3. Because both play on one device, the turn passes and the blind stays opaque
        // until a long press lifts it.
        submit(game, 3);
        assertEquals(1, game.turn);
        assertEquals(R.drawable.game_2player, imageOf(game.iv_whoplayer));
        assertEquals(1f, game.tv_blind.getAlpha(), 0f);
        game.tv_blind.performLongClick();
        assertEquals(0f, game.tv_blind.getAlpha(), 0f);

        // 2P answers 2 and loses: 1P scores and leads again.
        submit(game, 2);
        game.tv_blind.performLongClick();
        assertEquals(0, game.turn);
        assertEquals(1, game.score[0]);
        assertEquals(R.drawable.game_1player, imageOf(game.iv_whoplayer));

        // Card 3 was played in round 1. It is refused with a toast and is not selected, so decide
        // does nothing and step stays at 3.
        game.ib_cards[3].performClick();
        assertEquals("이미 냈던 카드입니다.", ShadowToast.getTextOfLatestToast());
        game.ib_decide.performClick();
        assertEquals(3, GameBase.step);

        // A draw scores for nobody, and the turn comes back to the player who led.
        submit(game, 5);
        game.tv_blind.performLongClick();
        submit(game, 5);
        assertEquals("무승부!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, game.turn);
        assertEquals(1, game.score[0] + game.score[1]);
        assertEquals(3, GameBase.round);
    }

    /**
     * Plays a whole game against the computer, the local player always taking its lowest unused
     * card, and checks the result data against the rules.
     */
    public static GameAI playAgainstComputer(int sideButton, int me) throws Exception
    {
        // sideButton picks which side the local player takes; me is that side's index, 0 for the
        // first player and 1 for the second.
        Main main = startMenu(R.id.btn_ai, sideButton);
        GameAI game = started(main, GameAI.class);
        menu(game).findViewById(R.id.btn_new_game).performClick();
        assertEquals(me, GameManager.getInstance().getPlayerNum());

        // Holds the shadow clock's time of the player's last submission. That clock moves only
        // when the looper is idled, so an equal reading later means the computer has not yet had
        // time to answer.
        long answerFrom = -1;
        // Forty passes are a margin over the 18 moves of a game. The loop ends as soon as the game
        // stops playing.
        for(int i = 0; i < 40 && GameManager.getInstance().getIsPlaying(); i++)
        {
            int step = GameBase.step;
            if(game.turn == me)
            {
                int card = 0;
                while(game.usedCard[card][me]) card++;
                submit(game, card);
                answerFrom = SystemClock.uptimeMillis();
            }
            else if(answerFrom == SystemClock.uptimeMillis())
            {
                // The computer answers the player's card three to four seconds later.
                ShadowLooper.idleMainLooper(2990, TimeUnit.MILLISECONDS);
                // After 2990 ms of idling the computer has not moved. With 1010 ms more, 4000 in
                // all, it has.
                assertEquals(step, GameBase.step);
                ShadowLooper.idleMainLooper(1010, TimeUnit.MILLISECONDS);
            }
            else
            {
                // The computer leads here, and four seconds are enough for its move.
                ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
            }
            // Every pass adds exactly one move, unless that move ended the game.
            assertTrue(GameBase.step == step + 1 || !GameManager.getInstance().getIsPlaying());
        }
        assertFalse(GameManager.getInstance().getIsPlaying());

        JSONObject resultData = GameManager.getInstance().getResultData();
        assertEquals(me, resultData.getInt("player"));
        int[] wins = new int[2];
        Set<Integer> cards1 = new HashSet<>(), cards2 = new HashSet<>();
        for(int round = 1; round <= 9; round++)
        {
            // Rounds are stored under round1 to round9. Each holds both players' cards and a
            // winner of 0, 1 or -1 for a draw.
            JSONObject data = resultData.getJSONObject("data").getJSONObject("round" + round);
            int p1 = data.getInt("player1"), p2 = data.getInt("player2");
            cards1.add(p1);
            cards2.add(p2);
            int winner = p1 > p2 ? 0 : (p1 < p2 ? 1 : -1);
            assertEquals(winner, data.getInt("winner"));
            if(winner != -1) wins[winner]++;
        }
        // Each side plays nine different cards, one per round.
        assertEquals(9, cards1.size());
        assertEquals(9, cards2.size());
        assertEquals(wins[0], resultData.getInt("score_1p"));
        assertEquals(wins[1], resultData.getInt("score_2p"));
        int winner = wins[0] > wins[1] ? 0 : (wins[0] < wins[1] ? 1 : -1);
        assertEquals(winner, resultData.getInt("winner"));
        // gap is counted from the local player's side: for me = 1 with 3 wins against 6, it is 6 -
        // 3 = 3.
        assertEquals(wins[me] - wins[1 - me], resultData.getInt("gap"));

        assertEquals(View.VISIBLE, GameBase.dialogGameResult.findViewById(R.id.btn_regist_rank).getVisibility());
        // Coach marks against the computer speak to the local player: win, lose or draw, not 1P or
        // 2P.
        int coach = winner == -1 ? R.drawable.coach_draw : (winner == me ? R.drawable.coach_win : R.drawable.coach_lose);
        assertEquals(coach, imageOf(latestDialog(), R.id.iv));
        return game;
    }

    @Test
    public void computerAnswersAfterADelayWhenThePlayerPlaysFirst() throws Exception
    {
        playAgainstComputer(R.id.btn_1player, 0);
    }

    @Test
    public void computerLeadsWhenThePlayerPlaysSecond() throws Exception
    {
        GameAI game = playAgainstComputer(R.id.btn_2player, 1);
        // The game is checked to end at step 18. Slot [1][0], the first player's round-1 card,
        // holds a card rather than -1, so the computer took the first move.
        assertEquals(18, GameBase.step);
        assertNotEquals(-1, GameBase.card[1][0]);
    }

    @Test
    public void computerDropsItsPendingMoveWithTheGameItWasMadeIn()
    {
        Main main = startMenu(R.id.btn_ai, R.id.btn_2player);
        // The activity is built from the intent the title screen sent, and its controller is kept
        // so the test can destroy it later.
        ActivityController<GameAI> controller = Robolectric.buildActivity(GameAI.class, assertStarted(main, GameAI.class)).setup();
        GameAI game = controller.get();

        // A new game while the computer thinks: only the new game's computer leads.
        menu(game).findViewById(R.id.btn_new_game).performClick();
        // A second new game is started before the first game's computer move comes due. After four
        // seconds step is 2, so only one computer move was made.
        menu(game).findViewById(R.id.btn_new_game).performClick();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(2, GameBase.step);

        // Giving up while it thinks: the result stands.
        submit(game, 0);
        menu(game).findViewById(R.id.btn_giveup).performClick();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(3, GameBase.step);

        // Leaving while it thinks: a game on one device afterwards is left alone.
        GameBase.dialogGameResult.findViewById(R.id.btn_new_game).performClick();
        menu(game).findViewById(R.id.btn_go_title).performClick();
        // The computer game is destroyed while its move is pending. The one-device game started
        // next stays at step 1 after four seconds.
        controller.pause().stop().destroy();
        Game1P game1P = started(startMenu(R.id.btn_1player), Game1P.class);
        menu(game1P).findViewById(R.id.btn_new_game).performClick();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(1, GameBase.step);
    }

    static void menuNewGameGiveUpAndTitle(GameBase game, boolean onOneDevice)
    {
        // As a finished game leaves its last round.
        GameBase.card[9][0] = 8;
        GameBase.card[9][1] = 3;
        menu(game).findViewById(R.id.btn_new_game).performClick();
        submit(game, 8);
        if(onOneDevice) submit(game, 0);
        else ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        // Either the second player or the computer has answered, so one round is done.
        assertEquals(3, GameBase.step);

        // On one device the blind is up: a long press lifts it before the next opens the menu.
        game.tv_blind.performLongClick();
        menu(game).findViewById(R.id.btn_new_game).performClick();
        // A new game mid-game resets step, round and both scores.
        assertEquals(1, GameBase.step);
        assertEquals(1, GameBase.round);
        assertEquals(0, game.score[0] + game.score[1]);

        Dialog menu = menu(game);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.btn_giveup).getVisibility());
        menu.findViewById(R.id.btn_giveup).performClick();
        assertTrue(GameBase.dialogGameResult.isShowing());
        // Round 9 was never played in this game: its slots keep the blank image.
        assertEquals(R.drawable.blank, imageOf(GameBase.dialogGameResult, R.id.r9_1card));
        assertEquals(R.drawable.blank, imageOf(GameBase.dialogGameResult, R.id.r9_2card));
        assertFalse(GameManager.getInstance().getIsPlaying());

        menu(game).findViewById(R.id.btn_go_title).performClick();
        // Going to the title starts Main and finishes the game activity.
        assertStarted(game, Main.class);
        assertTrue(game.isFinishing());
    }

    @Test
    public void menuStartsANewGameGivesUpAndGoesToTheTitleInEachMode()
    {
        menuNewGameGiveUpAndTitle(started(startMenu(R.id.btn_1player), Game1P.class), true);
        menuNewGameGiveUpAndTitle(started(startMenu(R.id.btn_ai, R.id.btn_1player), GameAI.class), false);
    }

    @Test
    public void backKeyGoesToTheTitleOnASecondPressOrAfterAsking()
    {
        Game1P game1P = started(startMenu(R.id.btn_1player), Game1P.class);
        // On one device the first back press only shows a toast; the second leaves for the title.
        game1P.onBackPressed();
        assertEquals("한 번 더 누르면 타이틀로 갑니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(game1P.isFinishing());
        game1P.onBackPressed();
        assertTrue(game1P.isFinishing());
        assertStarted(game1P, Main.class);

        GameAI gameAI = started(startMenu(R.id.btn_ai, R.id.btn_1player), GameAI.class);
        // Against the computer, back asks in a dialog: the negative answer stays, the positive one
        // leaves.
        answerBack(gameAI, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(gameAI.isFinishing());
        answerBack(gameAI, DialogInterface.BUTTON_POSITIVE);
        assertTrue(gameAI.isFinishing());
        assertStarted(gameAI, Main.class);
    }

    static void assertCoachMark(GameBase game, int score1, int score2, int image)
    {
        // The scores are set directly, and getFinalWinner shows the coach mark for them.
        game.score[0] = score1;
        game.score[1] = score2;
        game.getFinalWinner();
        assertEquals(image, imageOf(latestDialog(), R.id.iv));
    }

    @Test
    public void coachMarkShowsTheFinalWinnerByMode()
    {
        Game1P game1P = started(startMenu(R.id.btn_1player), Game1P.class);
        // One-device play names the winning side, 1P or 2P, or a draw.
        assertCoachMark(game1P, 5, 4, R.drawable.coach_win_1p);
        assertCoachMark(game1P, 4, 5, R.drawable.coach_win_2p);
        assertCoachMark(game1P, 4, 4, R.drawable.coach_draw);

        // Against the computer as the second player: 2P's win is the local player's.
        GameAI gameAI = started(startMenu(R.id.btn_ai, R.id.btn_2player), GameAI.class);
        assertCoachMark(gameAI, 3, 5, R.drawable.coach_win);
        assertCoachMark(gameAI, 5, 3, R.drawable.coach_lose);
    }
}
