/*
 * Robolectric tests of the two-player Bluetooth game: hosting, joining, sockets that fail, the
 * text protocol and back-key confirmations. Robolectric's shadow sockets replace the radio link,
 * and Peer writes lines into the socket's input feeder and reads what the game wrote from its
 * output sink. Messages are newline-terminated lines: start, end, disconnect, a color word or a
 * card digit, and the tests check both directions. Shadows installed with Config make connect,
 * listening or socket creation throw IOException to reach the failure paths. Private threads and
 * sockets are reached by reflection, so those field names must stay as they are.
 */
package com.pridavik.blacknwhite.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pridavik.blacknwhite.AppTest;
import com.pridavik.blacknwhite.Main;
import com.pridavik.blacknwhite.R;
import com.pridavik.blacknwhite.bluetooth.BluetoothClient;
import com.pridavik.blacknwhite.bluetooth.BluetoothServer;
import com.pridavik.blacknwhite.common.GameManager;
import com.pridavik.blacknwhite.dialogs.DialogBluetoothSearch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothServerSocket;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class Game2PTest extends AppTest
{
    /** The other device, played through the far end of the socket. */
    static class Peer
    {
        /**
         * socket is the game's own end; bytes written to feeder are what the game reads, and sink
         * collects what the game writes.
         */
        final BluetoothSocket socket;
        final PipedOutputStream feeder;
        final PipedInputStream sink;

        Peer(BluetoothSocket socket)
        {
            this.socket = socket;
            feeder = shadowOf(socket).getInputStreamFeeder();
            sink = shadowOf(socket).getOutputStreamSink();
        }

        /** Sends the messages in one write, a line each, and waits until the game has handled them. */
        void send(String... msgs) throws Exception
        {
            // All messages go in one write, so the game's reader may receive them in a single read
            // and has to split them on newlines.
            feeder.write((String.join("\n", msgs) + "\n").getBytes());
            InputStream in = socket.getInputStream();
            // Polls every 10 ms, for at most 2 s, until the game's reader has drained the input;
            // then waits 100 ms more and idles the main looper so the handling that the reader
            // queued runs before any assertion.
            for(int i = 0; i < 200 && in.available() > 0; i++) Thread.sleep(10);
            Thread.sleep(100);
            idle();
        }

        String received() throws Exception
        {
            byte[] buffer = new byte[1024];
            // Blocks until the game writes; one read returns what has arrived, which the tests
            // expect to be exactly one line, such as "black\n".
            return new String(buffer, 0, sink.read(buffer));
        }
    }

    /** A socket whose connect is refused while the host is not waiting yet. */
    @Implements(BluetoothSocket.class)
    public static class ShadowRefusingSocket extends ShadowBluetoothSocket
    {
        /**
         * volatile because the connect runs on the game's connecting thread while the test thread
         * changes the flag.
         */
        static volatile boolean hostWaiting;

        @Override
        @Implementation
        protected void connect() throws IOException
        {
            // Throwing before delegating means the shadow's normal connect runs only once the flag
            // is set.
            if(!hostWaiting) throw new IOException("no host is waiting");
            super.connect();
        }
    }

    /** An adapter that can't open a listening socket, as when Bluetooth is turned off meanwhile. */
    @Implements(BluetoothAdapter.class)
    public static class ShadowRefusingAdapter extends ShadowBluetoothAdapter
    {
        /**
         * methodName binds this to the platform's listen method even though the Java name differs,
         * so every listen attempt fails.
         */
        @Implementation(methodName = "listenUsingInsecureRfcommWithServiceRecord")
        protected BluetoothServerSocket refuseToListen(String name, UUID uuid) throws IOException
        {
            throw new IOException("Bluetooth is off");
        }
    }

    /** A device that gives no socket. */
    @Implements(BluetoothDevice.class)
    public static class ShadowRefusingDevice extends ShadowBluetoothDevice
    {
        /**
         * Every request for a socket from a device fails, so the joining side never gets anything
         * to connect.
         */
        @Implementation(methodName = "createInsecureRfcommSocketToServiceRecord")
        protected BluetoothSocket refuseSocket(UUID uuid) throws IOException
        {
            throw new IOException("Bluetooth is off");
        }
    }

    static BluetoothAdapter adapter(boolean enabled)
    {
        // The default adapter is shared within the test, so each test sets its enabled state
        // first.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(enabled);
        return adapter;
    }

    /** Checks that Bluetooth is asked for, then turns it on as the user would. */
    static void enableWhenAsked(Activity activity, BluetoothAdapter adapter)
    {
        // Takes the pending for-result request, then turns the adapter on before delivering
        // RESULT_OK, so the activity finds Bluetooth on when it handles the result.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        shadowOf(adapter).setEnabled(true);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        idle();
    }

    @Test
    public void hostWaitsForOnePeerAndPlaysOverTheSocket() throws Exception
    {
        BluetoothAdapter adapter = adapter(false);
        // The menu's two-player and host buttons start Game2P, which in turn starts the
        // BluetoothServer waiting screen.
        ActivityController<Game2P> controller = Robolectric.buildActivity(Game2P.class,
                assertStarted(startMenu(R.id.btn_2player, R.id.btn_server), Game2P.class)).setup();
        Game2P game = controller.get();
        BluetoothServer server = started(game, BluetoothServer.class);
        enableWhenAsked(server, adapter);
        // Only after Bluetooth is on does the host ask to become discoverable.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, shadowOf(server).getNextStartedActivity().getAction());

        // The waiting thread holds the listening socket; deviceConnected makes its accept return a
        // socket for that address, and that socket becomes the peer.
        Thread waiting = ReflectionHelpers.getField(server, "mSThread");
        BluetoothServerSocket serverSocket = ReflectionHelpers.getField(waiting, "mmSSocket");
        ShadowBluetoothServerSocket shadowServerSocket = Shadow.extract(serverSocket);
        Peer peer = new Peer(shadowServerSocket.deviceConnected(ShadowBluetoothDevice.newInstance("00:11:22:33:44:55")));
        // Once accept has returned, the thread ends and the waiting screen finishes.
        waiting.join(5000);
        assertTrue(server.isFinishing());

        // A new game sends "start"; picking card 4 sends its color, black because 4 is even, and
        // deciding sends the digit and gives the turn to the peer (turn 1).
        GameTest.menu(game).findViewById(R.id.btn_new_game).performClick();
        assertEquals("start\n", peer.received());
        game.ib_cards[4].performClick();
        assertEquals("black\n", peer.received());
        game.ib_decide.performClick();
        assertEquals("4\n", peer.received());
        assertEquals(1, game.turn);

        // The peer's color shows as a face-down white card; its card 3 loses to this side's 4, so
        // score[0] becomes 1 and the turn returns to 0.
        peer.send("white");
        assertEquals(R.drawable.whitecardr, imageOf(game.iv_blank_enemy));
        peer.send("3");
        assertEquals(1, game.score[0]);
        assertEquals(0, game.turn);
        assertEquals(3, GameBase.step);

        // Giving up sends "end" and shows the shared result dialog.
        GameTest.menu(game).findViewById(R.id.btn_giveup).performClick();
        assertEquals("end\n", peer.received());
        assertTrue(GameBase.dialogGameResult.isShowing());

        // The peer closes the connection: the reader ends and the Bluetooth state is reset.
        Thread reader = ReflectionHelpers.getField(game, "mSocketThread");
        // Closing the feeder gives the reader end of stream.
        peer.feeder.close();
        reader.join(5000);
        assertFalse(reader.isAlive());
        assertEquals(0, GameManager.getInstance().getBtState());

        // Leaving the game tells the peer and closes the socket, which then can't connect again.
        controller.destroy();
        // Destroying the game sends "disconnect" before it closes the socket.
        assertEquals("disconnect\n", peer.received());
        assertThrows(IOException.class, peer.socket::connect);
    }

    @Test
    @Config(shadows = {ShadowRefusingAdapter.class, ShadowRefusingDevice.class})
    public void socketsThatCannotBeOpenedStartNoThread() throws Exception
    {
        // With the refusing shadows Bluetooth is already on, so no enable request comes; one
        // bonded device gives the join list a row to tap.
        BluetoothAdapter adapter = adapter(true);
        BluetoothDevice friend = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singletonList(friend)));

        // The host can't listen: it is told, and the waiting screen closes.
        Game2P hosting = started(startMenu(R.id.btn_2player, R.id.btn_server), Game2P.class);
        BluetoothServer server = started(hosting, BluetoothServer.class);
        // A listen that fails only toasts and closes the waiting screen, starting no thread.
        assertEquals("블루투스를 활성화해야 합니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(server.isFinishing());

        // The joining side can't listen either, and the tapped device gives no socket: nothing
        // waits or connects, and the screen stays.
        Game2P joining = started(startMenu(R.id.btn_2player, R.id.btn_client), Game2P.class);
        BluetoothClient client = started(joining, BluetoothClient.class);
        ((ListView) client.findViewById(R.id.lv_bonded_devices)).performItemClick(null, 0, 0);
        assertNull(joining.mCThread);
        assertFalse(client.isFinishing());
    }

    @Test
    @Config(shadows = ShadowRefusingSocket.class)
    public void joinListsBondedDevicesAddsAFoundOneAndConnects() throws Exception
    {
        // Bluetooth starts off here so that the join screen has to ask for it; the friend is
        // already bonded.
        BluetoothAdapter adapter = adapter(false);
        BluetoothDevice friend = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(friend).setName("친구폰");
        shadowOf(friend).setBondState(BluetoothDevice.BOND_BONDED);
        Set<BluetoothDevice> bonded = new HashSet<>();
        bonded.add(friend);
        shadowOf(adapter).setBondedDevices(bonded);

        Game2P game = started(startMenu(R.id.btn_2player, R.id.btn_client), Game2P.class);
        BluetoothClient client = started(game, BluetoothClient.class);
        enableWhenAsked(client, adapter);
        ListView list = client.findViewById(R.id.lv_bonded_devices);
        // One bonded device gives one row, labelled with its name.
        assertEquals(1, list.getChildCount());
        assertEquals("친구폰", ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());

        // Add: location permission first, then the devices that discovery finds and are not bonded.
        client.findViewById(R.id.btn_add).performClick();
        // The Add button asks for coarse location with request code 102; the test grants it and
        // calls the result callback by hand with the same code.
        assertEquals(102, shadowOf(client).getLastRequestedPermission().requestCode);
        shadowOf(client.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        client.onRequestPermissionsResult(102, new String[] {Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        Dialog search = latestDialog();
        // Permission granted, the search dialog opens and discovery is running.
        assertTrue(search instanceof DialogBluetoothSearch && search.isShowing());
        assertTrue(adapter.isDiscovering());

        BluetoothDevice stranger = ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB");
        shadowOf(stranger).setName("새폰");
        // The receiver skips the already bonded friend found again, so only the stranger is
        // listed.
        client.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        client.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, friend));
        client.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, stranger));
        client.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        idle();
        ListView found = search.findViewById(R.id.lv_list);
        assertEquals(1, found.getAdapter().getCount());
        // setCreatedBond(true) lets the bond request succeed; tapping the stranger closes the
        // search dialog.
        shadowOf(stranger).setCreatedBond(true);
        found.performItemClick(null, 0, 0);
        assertFalse(search.isShowing());

        // The system bonds the device: the list shows it.
        shadowOf(stranger).setBondState(BluetoothDevice.BOND_BONDED);
        // Adding to the same set the adapter returns makes the list rebuilt after the bond-state
        // broadcast include the new device.
        bonded.add(stranger);
        client.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, stranger));
        idle();
        assertEquals("추가 되었습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, list.getChildCount());

        // Rows are found by the address in their map item, because HashSet order makes the
        // positions unpredictable.
        int position = 0;
        while(!((Map<?, ?>) list.getAdapter().getItem(position)).get("address").equals(friend.getAddress())) position++;
        // Tapped before the host waits, the connect fails; tapped again once it waits, it connects.
        ShadowRefusingSocket.hostWaiting = false;
        // The refused connect ends the connecting thread, which clears mCThread, and the join
        // screen stays open for another try.
        list.performItemClick(list.getChildAt(position), position, position);
        waitFor(() -> game.mCThread == null);
        assertFalse(client.isFinishing());
        ShadowRefusingSocket.hostWaiting = true;
        list.performItemClick(list.getChildAt(position), position, position);
        // Once the host waits, the connect succeeds and the join screen finishes; the connected
        // socket is then taken from the thread to play the peer.
        game.mCThread.join(5000);
        assertTrue(client.isFinishing());
        Peer peer = new Peer(ReflectionHelpers.getField(game.mCThread, "mmCSocket"));

        // Receiving "start" makes the joining side player number 1 and marks the game as playing.
        peer.send("start");
        assertTrue(GameManager.getInstance().getIsPlaying());
        assertEquals(1, GameManager.getInstance().getPlayerNum());
        // Two messages that arrive in one read are both handled.
        peer.send("black", "6");
        // The peer's black card shows face down and the turn comes to this side (turn 1).
        assertEquals(R.drawable.blackcardr, imageOf(game.iv_blank_enemy));
        assertEquals(1, game.turn);
        // Card 7 is odd, so "white" goes out first and the digit follows on decide; 7 beats the
        // peer's 6, so score[1] rises to 1.
        game.ib_cards[7].performClick();
        assertEquals("white\n", peer.received());
        game.ib_decide.performClick();
        assertEquals("7\n", peer.received());
        assertEquals(1, game.score[1]);
        assertEquals("당신이 이겼습니다. 선 차례입니다.", ShadowToast.getTextOfLatestToast());
        // Each score row names its player with a word, and neither badge stands in it.
        for(int i = 0; i < 2; i++)
        {
            // The score text's parent is its row, whose first child is the "1P" or "2P" label.
            ViewGroup row = (ViewGroup) game.tv_showScore[i].getParent();
            assertEquals((i + 1) + "P", ((TextView) row.getChildAt(0)).getText().toString());
            assertTrue(row != game.iv_whoplayer.getParent() && row != game.iv_whoplayer_enemy.getParent());
        }

        // A disconnect during play toasts, ends the game with the result dialog, and resets
        // btState to 0 and playerNum to -1.
        peer.send("disconnect");
        assertEquals("상대방과의 연결이 끊어졌습니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(GameBase.dialogGameResult.isShowing());
        // With no peer left the result offers no new game; the coach mark still reads this side.
        assertEquals(View.GONE, GameBase.dialogGameResult.findViewById(R.id.btn_new_game).getVisibility());
        // The latest dialog is the coach mark, which shows the win image for this side.
        assertEquals(R.drawable.coach_win, imageOf(latestDialog(), R.id.iv));
        assertEquals(0, GameManager.getInstance().getBtState());
        assertEquals(-1, GameManager.getInstance().getPlayerNum());
    }

    @Test
    public void peerMessagesStartEndAndDisconnectAGame()
    {
        adapter(false);
        Game2P game = started(startMenu(R.id.btn_2player, R.id.btn_server), Game2P.class);

        // An unknown word changes nothing; idle runs whatever the handling queued on the main
        // looper before the check.
        game.receiveBTMsg("blackwhite");
        idle();
        assertFalse(GameManager.getInstance().getIsPlaying());

        // "start" begins play, and a following "end" counts as the peer giving up: a toast, the
        // result dialog, and play stops.
        game.receiveBTMsg("start");
        idle();
        assertTrue(GameManager.getInstance().getIsPlaying());
        game.receiveBTMsg("end");
        idle();
        assertEquals("상대가 기권을 했습니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(GameBase.dialogGameResult.isShowing());
        assertFalse(GameManager.getInstance().getIsPlaying());

        // Outside a game, a disconnect goes back to Main.
        game.receiveBTMsg("disconnect");
        idle();
        assertStarted(game, Main.class);
        assertTrue(game.isFinishing());
    }

    @Test
    public void backKeysAskBeforeGoingToMain()
    {
        adapter(false);
        Game2P hosting = started(startMenu(R.id.btn_2player, R.id.btn_server), Game2P.class);
        BluetoothServer server = started(hosting, BluetoothServer.class);
        // The negative answer keeps the waiting screen; the positive one finishes it and the game
        // behind it and starts Main.
        answerBack(server, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(server.isFinishing());
        answerBack(server, DialogInterface.BUTTON_POSITIVE);
        assertTrue(server.isFinishing() && hosting.isFinishing());
        assertStarted(server, Main.class);

        Game2P joining = started(startMenu(R.id.btn_2player, R.id.btn_client), Game2P.class);
        BluetoothClient client = started(joining, BluetoothClient.class);
        // The join screen answers a positive back the same way.
        answerBack(client, DialogInterface.BUTTON_POSITIVE);
        assertTrue(client.isFinishing() && joining.isFinishing());
        assertStarted(client, Main.class);

        Game2P game = started(startMenu(R.id.btn_2player, R.id.btn_server), Game2P.class);
        // Inside the game the back key asks the same question before going to Main.
        answerBack(game, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(game.isFinishing());
        answerBack(game, DialogInterface.BUTTON_POSITIVE);
        assertTrue(game.isFinishing());
        assertStarted(game, Main.class);
    }
}
