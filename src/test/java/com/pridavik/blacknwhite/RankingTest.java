/*
 * End-to-end tests of the ranking feature against a local HTTP server process that is started once
 * for the class. A finished game against the computer is registered under a name, the name is
 * remembered for the next form, and the record then appears in the fetched list with its time in
 * local form. Other tests cover a missing network, a stopped server, and how the list adapter
 * handles a bad record and a body that is not JSON. waitFor polls the main looper because the
 * requests finish on an AsyncTask thread.
 */
package com.pridavik.blacknwhite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pridavik.blacknwhite.common.GameManager;
import com.pridavik.blacknwhite.game.GameBase;
import com.pridavik.blacknwhite.game.GameTest;
import com.pridavik.blacknwhite.listview.ListViewRankingAdapter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;

@RunWith(RobolectricTestRunner.class)
public class RankingTest extends AppTest
{
    static Process server;

    /** Starts the ranking server stand-in on the port that the app's setting names. */
    @BeforeClass
    public static void startServer() throws Exception
    {
        // Needs python3 on the path and the project root as the working directory; the script's
        // error output is thrown away.
        server = new ProcessBuilder("python3", "stubs/ranking_server.py", "18090")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // Blocks until the script writes its first line of output, which the tests take as the
        // sign that it is ready, so no request is sent too early.
        new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
    }

    @AfterClass
    public static void stopServer() throws Exception
    {
        // Waiting for the process to exit frees its port before the no-server test starts it
        // again.
        server.destroy();
        server.waitFor();
    }

    /**
     * Opens the dialog from a fresh Main, checks that the spinner shows while loading, then polls
     * for up to about 5 s (200 times 25 ms) until it hides, which happens on success and on
     * failure alike.
     */
    static ListView openRanking() throws InterruptedException
    {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.ib_ranking).performClick();
        Dialog dialog = latestDialog();
        assertTrue(dialog instanceof DialogRanking && dialog.isShowing());
        View progressbar = dialog.findViewById(R.id.progressbar);
        assertEquals(View.VISIBLE, progressbar.getVisibility());
        waitFor(() -> progressbar.getVisibility() != View.VISIBLE);
        return dialog.findViewById(R.id.listview);
    }

    static String nameInRow(ListView listview, int position)
    {
        // Passing a null convertView inflates a new row, so rows that are not on screen can still
        // be read.
        View row = listview.getAdapter().getView(position, null, listview);
        return ((TextView) row.findViewById(R.id.tv_name)).getText().toString();
    }

    @Test
    public void registeredRecordShowsInTheRankingList() throws Exception
    {
        // Plays a whole game against the computer; its result dialog is kept in GameBase's static
        // field and read from there.
        GameTest.playAgainstComputer(R.id.btn_1player, 0);
        int gap = GameManager.getInstance().getResultData().getInt("gap");
        Dialog result = GameBase.dialogGameResult;
        result.findViewById(R.id.btn_regist_rank).performClick();
        Dialog regist = latestDialog();
        assertTrue(regist instanceof DialogRegistRecord && regist.isShowing());
        // Builds the expected text from the signed gap: 2 gives a two-point win, 0 a draw, and -3
        // a loss whose number keeps its minus sign.
        String margin = gap > 0 ? gap + "점 차 승리" : (gap == 0 ? "무승부" : gap + "점 차 패배");
        assertEquals(margin, ((TextView) regist.findViewById(R.id.tv_record)).getText().toString());

        ((EditText) regist.findViewById(R.id.et_name)).setText("철수");
        regist.findViewById(R.id.btn_regist).performClick();
        // The register button on the result hides as soon as the form is sent, before the server
        // answers.
        assertEquals(View.INVISIBLE, result.findViewById(R.id.btn_regist_rank).getVisibility());
        waitFor(() -> "철수님의 기록이 등록되었습니다.".equals(ShadowToast.getTextOfLatestToast()));

        // A new form already holds the last name used, so registering must have saved it.
        DialogRegistRecord next = new DialogRegistRecord(GameBase.mContext);
        next.setValue("0");
        assertEquals("철수", ((EditText) next.findViewById(R.id.et_name)).getText().toString());

        ListView listview = openRanking();
        int row = 0;
        while(!nameInRow(listview, row).equals("철수")) row++;
        View view = listview.getAdapter().getView(row, null, listview);
        // The server's ISO time is shown as local date and time.
        assertTrue(((TextView) view.findViewById(R.id.tv_regist_time)).getText().toString()
                .matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
    }

    @Test
    public void rankingWithoutNetworkOrServerEndsInAToast() throws Exception
    {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ConnectivityManager manager = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = manager.getActiveNetworkInfo();
        // With no active network the button only toasts and opens no dialog; the old network info
        // is kept so it can be restored.
        shadowOf(manager).setActiveNetworkInfo(null);
        main.findViewById(R.id.ib_ranking).performClick();
        assertEquals("네트워크 상태를 확인해주세요!", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof DialogRanking);

        shadowOf(manager).setActiveNetworkInfo(network);
        // With the network back but the server stopped, the connection is refused, doInBackground
        // returns null and the GET failure toast shows; finally restarts the server for later
        // tests even when an assertion fails.
        stopServer();
        try
        {
            openRanking();
            assertEquals("랭킹을 불러오지 못했습니다.", ShadowToast.getTextOfLatestToast());
        }
        finally
        {
            startServer();
        }
    }

    @Test
    public void adapterSkipsABadRecordAndRefusesABodyThatIsNotJson() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        ListViewRankingAdapter adapter = new ListViewRankingAdapter();
        // Renaming the name key spoils only the middle record: the adapter drops it, keeps the two
        // good ones and reports the error with the toast.
        String bad = RECORD.replace("\"name\"", "\"nickname\"");
        adapter.addItem(context, "{\"recordList\": [" + RECORD + "," + bad + "," + RECORD + "]}");
        assertEquals(2, adapter.getCount());
        assertEquals("데이터 처리 오류(err04)", ShadowToast.getTextOfLatestToast());

        // Position 1 holds the third input record and its rank reads 3, so the rank follows the
        // record's place in the input, not the adapter position.
        View row = adapter.getView(1, null, new android.widget.FrameLayout(context));
        assertEquals("3", ((TextView) row.findViewById(R.id.tv_rank)).getText().toString());
        assertEquals("1P", ((TextView) row.findViewById(R.id.tv_player1)).getText().toString());
        assertEquals("CPU", ((TextView) row.findViewById(R.id.tv_player2)).getText().toString());
        // Player 1's round-1 card is 8, which shows as the n8 image.
        assertEquals(R.drawable.n8, imageOf(row.findViewById(R.id.iv_score_r1_p1)));
        // Gold marks the round winner's card: round 1 (winner 0) golds player 1, round 5 (winner
        // -1, a draw) golds neither side, and round 9 (winner 1) golds player 2. Player 1's total,
        // 5 against 3, is gold as well.
        assertEquals(R.drawable.border_image_gold, background(row, R.id.iv_score_r1_p1));
        assertEquals(R.drawable.border_image, background(row, R.id.iv_score_r1_p2));
        assertEquals(R.drawable.border_image, background(row, R.id.iv_score_r5_p1));
        assertEquals(R.drawable.border_image_gold, background(row, R.id.iv_score_r9_p2));
        assertEquals(R.drawable.border_image_gold, background(row, R.id.tv_score_total_p1));

        ShadowToast.reset();
        // Parsing fails here, and the count drops from 2 to 0, so each addItem replaces the
        // earlier rows before it parses.
        adapter.addItem(context, "<html>not json</html>");
        assertEquals(0, adapter.getCount());
        assertEquals("데이터 처리 오류(err04)", ShadowToast.getTextOfLatestToast());
    }

    static int background(View row, int id)
    {
        // The resource id that the view's background drawable was created from.
        return shadowOf(row.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /**
     * One valid record in the server's shape: winner 0 is player 1, 1 is player 2 and -1 a draw,
     * as the assertions above read them, with each round holding both players' cards.
     */
    static final String RECORD = "{\"name\":\"영희\",\"regist_time\":\"2026-01-02T03:04:05Z\",\"gap\":2,\"player\":0,\"score_1p\":5,\"score_2p\":3,\"winner\":0,\"data\":{"
            + "\"round1\":{\"player1\":8,\"player2\":0,\"winner\":0},\"round2\":{\"player1\":7,\"player2\":1,\"winner\":0},"
            + "\"round3\":{\"player1\":6,\"player2\":2,\"winner\":0},\"round4\":{\"player1\":5,\"player2\":3,\"winner\":0},"
            + "\"round5\":{\"player1\":4,\"player2\":4,\"winner\":-1},\"round6\":{\"player1\":3,\"player2\":5,\"winner\":1},"
            + "\"round7\":{\"player1\":2,\"player2\":6,\"winner\":1},\"round8\":{\"player1\":1,\"player2\":7,\"winner\":1},"
            + "\"round9\":{\"player1\":0,\"player2\":8,\"winner\":1}}}";
}
