/*
 * Runs the two-player card game over a Bluetooth RFCOMM link, using the board fields and views
 * inherited from GameBase. Local taps and decide presses update the board and are mirrored to the
 * peer as newline-ended text words through writeMsg and SocketThread. The peer's reader thread
 * hands each received line to receiveBTMsg, which replays it on the UI thread, and a peer card
 * goes through the same decideHandleMulti path with isEnemyCard set. startGame(true) makes this
 * device player 0 and sends "start", and the peer runs startGame(false) as player 1. ClientThread
 * connects to a device and passes its socket to onConnected, and cleanThreads shuts both threads
 * and resets the shared GameManager state.
 */
package com.pridavik.blacknwhite.game;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.pridavik.blacknwhite.Main;
import com.pridavik.blacknwhite.R;
import com.pridavik.blacknwhite.bluetooth.BluetoothClient;
import com.pridavik.blacknwhite.common.GameManager;
import com.pridavik.blacknwhite.common.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Game2P extends GameBase {
    /**
     * Static handle to the running activity, set in onCreate. Background and callback code uses it
     * to show toasts.
     */
    public static Context mContext;

    private static final String TAG = "Game2P";

    /**
     * Set only while a client connection is being made or held. startClientThread and a failed
     * connect reset it to null.
     */
    public ClientThread mCThread = null;
    /**
     * The live link to the peer. While it is null, writeMsg sends nothing.
     */
    SocketThread mSocketThread = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        Log.d(TAG, "onCreated!!");
    }

    /**
     * The order matters: the listeners and the fresh board must exist before the turn shading is
     * drawn and before the peer is told to start.
     */
    public void startGame(boolean isServer) {
        super.startGame();
        setViewClickEvent();
        gameInitSetting(isServer);
        setTurnHelper();

        if (isServer) {
            writeMsg("start");
        }
    }

    /**
     * Resets every per-game value for a new match. The server becomes player 0 and the client
     * player 1, and the player number set here decides which side each later turn check treats as
     * local.
     */
    public void gameInitSetting(boolean isServer) {
        if (isServer) {
            GameManager.getInstance().setPlayerNum(0);
            iv_whoplayer.setImageResource(R.drawable.game_1player);
            iv_whoplayer_enemy.setImageResource(R.drawable.game_2player);
        } else {
            GameManager.getInstance().setPlayerNum(1);
            iv_whoplayer.setImageResource(R.drawable.game_2player);
            iv_whoplayer_enemy.setImageResource(R.drawable.game_1player);
        }

        // Turn 0 is the server, so the server always plays the first card of a new game.
        turn = 0;

        for (int i = 0; i <= 1; i++) {
            iv_onePlus[i].setAlpha(0f);
            iv_beforeCard[i].setAlpha(0f);

            score[i] = 0;
            count_black[i] = 0;
            count_white[i] = 0;
            isBlackBefore[i] = false;

            tv_showScore[i].setText("0");
        }

        tv_helpstart.setAlpha(0f);

        tv_blind.setLongClickable(false);
        tv_blind.setAlpha(0f);

        v_darkness.setAlpha(0f);
        v_darkness_enemy.setAlpha(0f);

        // step counts single card submissions from 1, and round counts pairs. Step 1 is round 1's
        // first card, step 2 its second, and step 3 round 2's first.
        step = 1;
        round = 1;

        tv_showRound.setText(round + "");

        // Slots 0 to 4 show the opponent's black backs and slots 5 to 8 the white backs, before
        // any card is hidden.
        for (int i = 0; i <= 4; i++)
            ib_cards_enemy[i].setImageResource(R.drawable.blackcardr);

        for (int i = 5; i <= 8; i++)
            ib_cards_enemy[i].setImageResource(R.drawable.whitecardr);

        iv_blank.setImageResource(R.drawable.blank);
        iv_blank_enemy.setImageResource(R.drawable.blank);

        // Only columns 0 and 1 exist here, since turn is 0 at this point. This clears both
        // players' used flags for all nine cards and their cards for rounds 1 to 9.
        for (int i = 0; i <= 8; i++) {
            ib_cards[i].setAlpha(1f);
            usedCard[i][turn] = false;
            usedCard[i][turn + 1] = false;

            card[i + 1][turn] = 0;
            card[i + 1][turn + 1] = 0;
        }

        Toast.makeText(Game2P.this, "게임을 시작합니다.", Toast.LENGTH_SHORT).show();
        // A dimmed decide button shows that no card has been picked yet.
        ib_decide.setAlpha(.3f);
    }

    /**
     * Dims the side that is waiting. When turn matches the local player number, the opponent's
     * half gets the 0.4 overlay; otherwise the local half does.
     */
    public void setTurnHelper() {
        v_darkness.setAlpha(0f);
        v_darkness_enemy.setAlpha(0f);

        if (turn == GameManager.getInstance().getPlayerNum()) {
            v_darkness_enemy.setAlpha(.4f);
        } else {
            v_darkness.setAlpha(.4f);
        }
    }

    @Override
    public void setViewClickEvent() {
        super.setViewClickEvent();

        // Each card button i shows drawable "n" + i. That id is looked up once here and captured
        // by the listener.
        for (int i = 0; i <= 8; i++) {
            String str = "n" + i;

            final int resDrawable = getResources().getIdentifier(str, "drawable", getPackageName());

            final int index = i;

            ib_cards[index].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While it is not this player's turn, a tap only warns and keeps an already
                    // used card dimmed. Nothing is selected or sent.
                    if (turn != GameManager.getInstance().getPlayerNum()) {
                        Toast.makeText(getApplicationContext(), "상대방의 차례 입니다.", Toast.LENGTH_SHORT).show();
                        if (usedCard[index][GameManager.getInstance().getPlayerNum()]) {
                            ib_cards[index].setAlpha(.3f);
                        }
                        return;
                    }

                    // Used flags are per player. Here turn equals the local player number, so this
                    // checks the local player's own cards.
                    if (usedCard[index][turn]) {
                        Toast.makeText(getApplicationContext(), "이미 냈던 카드입니다.", Toast.LENGTH_SHORT).show();
                        ib_cards[index].setAlpha(.3f);
                        return;
                    }

                    iv_blank.setImageResource(resDrawable);
                    selectedNum = index;
                    ib_decide.setAlpha(1f);
                    canDecide = true;

                    // Only the colour of the chosen card goes to the peer at this point. The card
                    // itself is sent when decide is pressed, so a player can change the pick
                    // before confirming.
                    writeMsg(Tools.getCardColorStr(index));
                }
            });
        }

        ib_decide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decideHandleMulti(false);
            }
        });
    }

    /**
     * Takes one submission, either local (isEnemyCard false) or received from the peer (true), for
     * the player in turn. It records the card with setCardInfoAfterSubmit(turn). On the second
     * card of a round it scores the round and hands the lead to the winner. It then redraws the
     * used cards, hides the opponent's spent cards, and advances step.
     */
    public void decideHandleMulti(boolean isEnemyCard) {
        // A card from the peer was already checked and sent on the other device, so it skips the
        // selection check and is not echoed back.
        if (!isEnemyCard) {
            if (!canDecide) {
                Toast.makeText(getApplicationContext(), "아직 카드를 선택하지 않았습니다.", Toast.LENGTH_SHORT).show();
                ib_decide.setAlpha(.3f);
                return;
            } else {
                writeMsg(Tools.convertCardIntToStr(selectedNum));
            }
        }
        /////////////////////////////////////////////////////
        // set card
        /////////////////////////////////////////////////////
        setCardInfoAfterSubmit(turn);

        // Odd steps are the first card of a round, so nobody can be scored yet. Even steps
        // complete the round.
        if (step % 2 == 1) {
            ib_decide.setAlpha(.3f);
        } else if (step % 2 == 0) {
            // getRoundWinner is read as player 0 or 1, or -1 for a draw, by the checks that
            // follow.
            roundWinner = getRoundWinner(card[round][0], card[round][1]);
            // Scored before the check below, so the result counts the last round too.
            if (roundWinner != -1) score[roundWinner]++;

            // Nine rounds of two cards end at step 18, which triggers the result screen.
            if (step >= 18) {
                this.result(false);
            }

            // round moves on only after both cards of the current round have been compared.
            round++;
            iv_blank_enemy.setImageResource(R.drawable.blank);
        }

        // The flag is set while turn still names the player who submitted, so it must come before
        // toggleTurn.
        usedCard[selectedNum][turn] = true;
        toggleTurn();

        // 한 라운드가 끝난경우 다음 턴 계산하고 화면에 출력
        if (step % 2 == 0) {
            iv_blank.setImageResource(R.drawable.blank);
            iv_onePlus[0].setAlpha(0f);
            iv_onePlus[1].setAlpha(0f);

            if (roundWinner == -1) {
                Toast.makeText(getApplicationContext(), "무승부!", Toast.LENGTH_SHORT).show();
            } else {
                // The round winner leads the next round and overrides the turn that toggleTurn
                // left. On a draw, that toggled turn stays.
                turn = roundWinner;

                iv_onePlus[roundWinner].setAlpha(1f);

                if (roundWinner == GameManager.getInstance().getPlayerNum()) {
                    Toast.makeText(getApplicationContext(), "당신이 이겼습니다. 선 차례입니다.", Toast.LENGTH_SHORT).show();
                    ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200);
                } else {
                    Toast.makeText(getApplicationContext(), "상대방이 이겼습니다.", Toast.LENGTH_SHORT).show();
                }
            }

            // Each player's last card is shown only by colour: qb when isBlackBefore is set for
            // that player, qw when it is not.
            if (isBlackBefore[0]) {
                iv_beforeCard[0].setImageResource(R.drawable.qb);
            } else {
                iv_beforeCard[0].setImageResource(R.drawable.qw);
            }

            if (isBlackBefore[1]) {
                iv_beforeCard[1].setImageResource(R.drawable.qb);
            } else {
                iv_beforeCard[1].setImageResource(R.drawable.qw);
            }

            iv_beforeCard[0].setAlpha(.6f);
            iv_beforeCard[1].setAlpha(.6f);
        }

        setTurnHelper();

        // 이미 사용한 카드 흐리게 하기
        for (int i = 0; i <= 8; i++) {
            // The local hand is redrawn from the used flags, so cards used by either a local or a
            // received submission are dimmed the same way.
            if (usedCard[i][GameManager.getInstance().getPlayerNum()]) {
                ib_cards[i].setAlpha(.3f);
            } else {
                ib_cards[i].setAlpha(1f);
            }
        }

        // The opponent's row is rebuilt in full each time before the hidden slots are blanked
        // again.
        for (int i = 0; i <= 4; i++) {
            ib_cards_enemy[i].setImageResource(R.drawable.blackcardr);
        }
        for (int i = 5; i <= 8; i++) {
            ib_cards_enemy[i].setImageResource(R.drawable.whitecardr);
        }

        // 상대편 카드 가리기
        int enemyNumber;
        // Any player number other than 0 maps the opponent to 0.
        enemyNumber = (GameManager.getInstance().getPlayerNum() == 0) ? 1 : 0;

        // Spent black cards are blanked from the left. For example, count_black 2 blanks slots 0
        // and 1 and leaves 2 to 4 showing. A count of 0, or one above 5, blanks nothing.
        if (count_black[enemyNumber] == 1) {
            ib_cards_enemy[0].setImageResource(R.drawable.blank);
        } else if (count_black[enemyNumber] == 2) {
            ib_cards_enemy[0].setImageResource(R.drawable.blank);
            ib_cards_enemy[1].setImageResource(R.drawable.blank);
        } else if (count_black[enemyNumber] == 3) {
            ib_cards_enemy[0].setImageResource(R.drawable.blank);
            ib_cards_enemy[1].setImageResource(R.drawable.blank);
            ib_cards_enemy[2].setImageResource(R.drawable.blank);
        } else if (count_black[enemyNumber] == 4) {
            for (int i = 0; i <= 3; i++)
                ib_cards_enemy[i].setImageResource(R.drawable.blank);
        } else if (count_black[enemyNumber] == 5) {
            for (int i = 0; i <= 4; i++)
                ib_cards_enemy[i].setImageResource(R.drawable.blank);
        }

        // Spent white cards are blanked from the right. For example, count_white 3 blanks slots 6,
        // 7 and 8, and count_white 4 blanks all of 5 to 8.
        if (count_white[enemyNumber] == 1) {
            ib_cards_enemy[8].setImageResource(R.drawable.blank);
        } else if (count_white[enemyNumber] == 2) {
            for (int i = 7; i <= 8; i++)
                ib_cards_enemy[i].setImageResource(R.drawable.blank);
        } else if (count_white[enemyNumber] == 3) {
            for (int i = 6; i <= 8; i++)
                ib_cards_enemy[i].setImageResource(R.drawable.blank);
        } else if (count_white[enemyNumber] == 4) {
            for (int i = 5; i <= 8; i++)
                ib_cards_enemy[i].setImageResource(R.drawable.blank);
        }

        ib_decide.setAlpha(.3f);
        // step advances only after all the parity checks above, so they see the step of the card
        // just handled.
        step++;
        canDecide = false;

        tv_showRound.setText(round + "");
        tv_showScore[0].setText(score[0] + "");
        tv_showScore[1].setText(score[1] + "");
    }

    /**
     * Sends nothing and reports nothing when there is no socket thread yet, so calls made before a
     * connection exists are quiet no-ops.
     */
    public void writeMsg(String str) {
        if (mSocketThread == null) {
            return;
        }
        Log.d("writeMsg: ", str);
        mSocketThread.write(str);
    }

    /**
     * Wraps the connected socket and starts its reader. ClientThread calls this from its own
     * thread once connect succeeds.
     */
    public void onConnected(BluetoothSocket bluetoothSocket) {
        Log.d(TAG, "Socket connected");
        Log.d(TAG, String.valueOf(bluetoothSocket));

        mSocketThread = new SocketThread(bluetoothSocket);
        Log.d(TAG, String.valueOf(mSocketThread));
        mSocketThread.start();
    }

    public void startClientThread(BluetoothDevice device) {
        mCThread = new ClientThread(device);
        // A socket that could not be made leaves nothing to connect, as a failed connect does.
        if (mCThread.mmCSocket == null) {
            mCThread = null;
            return;
        }
        mCThread.start();
    }

    /**
     * Called from the socket reader thread, so all handling is moved onto the UI thread. Each
     * message is matched on the whole string, one line of what was read.
     */
    public void receiveBTMsg(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Exact words are matched first. Anything else that Tools.convertCardStrToInt
                // accepts counts as the peer's confirmed card.
                if (msg.equals("black")) {
                    setEnemyCardSubmit(true);
                } else if (msg.equals("white")) {
                    setEnemyCardSubmit(false);
                } else if (msg.equals("start")) {
                    startGame(false);
                } else if (Tools.convertCardStrToInt(msg) != -1) {
                    selectedNum = Tools.convertCardStrToInt(msg);
                    decideHandleMulti(true);
                } else if (msg.equals("end")) {
                    Toast.makeText(mContext, "상대가 기권을 했습니다.", Toast.LENGTH_LONG).show();
                    Game2P.this.result(false);
                } else if (msg.equals("disconnect")) {
                    // Set before cleanThreads runs so that no "disconnect" is sent back to a peer
                    // that has already left.
                    receivedDisconnected = true;

                    Toast.makeText(mContext, "상대방과의 연결이 끊어졌습니다.", Toast.LENGTH_LONG).show();

                    if (GameManager.getInstance().getIsPlaying()) {
                        // The link is gone before the result is built, so it offers no new game;
                        // cleanThreads, which resets the player number, runs after it.
                        GameManager.getInstance().setBtState(0);
                        result(false);
                        cleanThreads();
                    } else {
                        // Outside a game there is no result to show, so the screen goes straight
                        // back to Main.
                        Intent intent = new Intent(Game2P.this, Main.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        });
    }

    /**
     * Back never leaves directly. It asks first, because leaving drops the link.
     */
    @Override
    public void onBackPressed() {
        showAlert();
    }

    /**
     * Choosing yes opens Main and finishes this activity. onDestroy then runs cleanThreads, which
     * tells the peer unless the peer disconnected first.
     */
    public void showAlert() {
        AlertDialog.Builder ad = new AlertDialog.Builder(Game2P.this);

        ad.setTitle("알림");
        ad.setMessage("상대방과 연결을 끊고\n메인화면으로 가시겠습니까?");

        ad.setPositiveButton("예", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Game2P.this, Main.class);
                startActivity(intent);
                finish();
            }
        });

        ad.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        ad.show();
    }

    @Override
    public void onDestroy() {
        // Tears down the link before the base class is destroyed, so the peer is told and the
        // sockets are closed.
        cleanThreads();
        super.onDestroy();
    }

    /**
     * Resets the shared Bluetooth state and sets the player number to -1. The peer is told only
     * when it did not start the disconnect itself; then the socket is closed, which ends the reader.
     */
    public void cleanThreads() {
        GameManager.getInstance().setBtState(0);
        GameManager.getInstance().setPlayerNum(-1);

        // writeMsg needs mSocketThread, so the farewell message must go out before the thread is
        // cancelled and cleared.
        if (mSocketThread != null) {
            if (!receivedDisconnected) {
                writeMsg("disconnect");
                Toast.makeText(mContext, "상대방과의 연결이 끊어졌습니다.", Toast.LENGTH_LONG).show();
            }
            mSocketThread.cancel();
            mSocketThread = null;
        }

        if (mCThread != null) {
            mCThread.cancel();
            mCThread = null;
        }
    }

    /**
     * The base result is always built with false. isWin only decides whether "end" is sent to the
     * peer.
     */
    @Override
    public void result(boolean isWin) {
        super.result(false);

        if (isWin) {
            writeMsg("end");
        }
    }

    /**
     * Owns the connected socket. run blocks on reads in its own thread, while write is called from
     * whatever thread sends.
     */
    private class SocketThread extends Thread {
        private final BluetoothSocket mmSocket;
        private InputStream mmInStream;
        private OutputStream mmOutStream;

        public SocketThread(BluetoothSocket socket) {
            mmSocket = socket;

            // If the streams cannot be obtained, only a log line records it, and both fields stay
            // null.
            try {
                mmInStream = socket.getInputStream();
                mmOutStream = socket.getOutputStream();
            } catch (IOException e) {
                Log.e(TAG, "SocketThread Get Stream Error");
            }
        }

        @Override
        public void run() {
            // One read delivers at most 1024 bytes. Each message is sent as one line, so messages
            // that arrive together in one read are handled one by one.
            byte[] mmBuffer = new byte[1024];
            int numBytes;

            // Loops until a read fails or reaches end of stream. The only exit is the break in the
            // catch.
            while (true) {
                try {
                    // read returns -1 at end of stream, when the peer has closed: that ends the
                    // connection through the catch below, as a lost socket does.
                    numBytes = mmInStream.read(mmBuffer);
                    if (numBytes == -1) throw new IOException("end of stream");
                    // The bytes are decoded with the platform default charset, the same one write
                    // uses to encode them.
                    String recv = new String(mmBuffer, 0, numBytes);
                    Log.d(TAG, "Receive: " + recv);

                    // "\n" matches the terminator that write appends. For example,
                    // "black\nwhite\n" gives two messages, and the trailing empty piece is dropped
                    // by split.
                    for (String msg : recv.split("\n")) {
                        receiveBTMsg(msg);
                    }

                    SystemClock.sleep(1);
                } catch (IOException e) {
                    Log.e(TAG, "Socket disconnected");
                    Log.e(TAG, String.valueOf(e));
                    // Marks the shared Bluetooth state as disconnected. Unlike a received
                    // "disconnect", nothing on screen changes here.
                    GameManager.getInstance().setBtState(0);
                    break;
                }
            }
        }


        /**
         * Appends the line terminator that run splits on. A failed write is only logged and the
         * message is lost.
         */
        public void write(String input) {
            try {
                byte[] bytes = (input + "\n").getBytes();
                mmOutStream.write(bytes);
                Log.d(TAG, "Send: " + input);
            } catch (IOException e) {
                Log.e(TAG, "Socket write error");
            }
        }

        /**
         * Closing the socket makes the blocked read in run fail, which ends that thread.
         */
        public void cancel() {
            try {
                Log.d(TAG, "SocketThread.cancel()");
                mmSocket.close();
            } catch (IOException e) {
                Log.d(TAG, "Socket close error");
            }
        }
    }

    /**
     * Makes the outgoing connection to the chosen device. connect blocks, so it runs on its own
     * thread.
     */
    public class ClientThread extends Thread {

        private BluetoothSocket mmCSocket;

        /**
         * The insecure RFCOMM socket targets the service record BLUE_UUID, so the other device
         * must be listening on that UUID.
         */
        public ClientThread(BluetoothDevice device) {
            try {
                // If creating the socket fails, mmCSocket stays null and startClientThread does not
                // start the thread.
                mmCSocket = device.createInsecureRfcommSocketToServiceRecord(BLUE_UUID);
            } catch (IOException e) {
                Log.e(TAG, "Create Client Socket error");
                Log.e(TAG, String.valueOf(e));
            }
        }

        @Override
        public void run() {
            // On failure the half-open socket is closed before the thread gives up.
            try {
                mmCSocket.connect();
            } catch (IOException e) {
                Log.e(TAG, "Connect to server error");
                Log.e(TAG, String.valueOf(e));
                try {
                    mmCSocket.close();
                } catch (IOException e2) {
                    Log.e(TAG, "Client Socket close error");
                    Log.e(TAG, String.valueOf(e2));
                }
                // No connection is in progress any more, so a later tap can try again.
                mCThread = null;
                return;
            }
            ((BluetoothClient) BluetoothClient.mContext).finish();
            // The client screen is finished first, and then this activity takes over the socket
            // for messaging.
            onConnected(mmCSocket);
        }

        /**
         * Closing the socket also aborts a connect that is still blocking in run, which then goes
         * through its error path.
         */
        public void cancel() {
            try {
                Log.d(TAG, "ClientThread.cancel()");
                mmCSocket.close();
            } catch (IOException e) {
                Log.d(TAG, "Client Socket close error");
            }
        }
    }
}
