/*
 * Runs the hosting side's waiting screen: it shows a loading animation, opens an RFCOMM listening
 * socket, asks for the device to be discoverable and hands the first accepted connection to
 * Game2P. If checkBTEnable reports Bluetooth on, listening starts in onCreate; otherwise
 * startSThread runs from onActivityResult after the user enables it. The on-screen back button and
 * the back key both ask for confirmation. Confirming returns to Main and finishes the game
 * activity that matches the current game mode.
 */
package com.pridavik.blacknwhite.bluetooth;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.pridavik.blacknwhite.Main;
import com.pridavik.blacknwhite.R;
import com.pridavik.blacknwhite.common.GameManager;
import com.pridavik.blacknwhite.game.Game1P;
import com.pridavik.blacknwhite.game.Game2P;
import com.bumptech.glide.Glide;

import java.io.IOException;

public class BluetoothServer extends Activity {
    private final static String TAG = "BluetoothServer::";

    /**
     * There is at most one listener: startSThread returns early while this field is set, and
     * onDestroy cancels it and clears it.
     */
    ServerThread mSThread = null;

    ImageButton ib_back;
    ImageView iv_loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bluetooth_server);

        ib_back = findViewById(R.id.back);
        iv_loading = findViewById(R.id.iv_loading);

        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlert();
            }
        });

        // Glide loads the loading drawable into the image view.
        Glide.with(this)
                .load(R.drawable.loading)
                .into(iv_loading);

        // checkBTEnable assigns Bluetooth.mBTAdapter, which the ServerThread constructor needs.
        // When it returns false, listening starts later from onActivityResult.
        if( Bluetooth.checkBTEnable(this) ){
            startSThread();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // Reacts only to the enable request made by checkBTEnable. A refusal closes the screen
        // because hosting needs Bluetooth.
        if( requestCode == Bluetooth.REQUEST_ENABLE_BT ){
            if( resultCode != RESULT_OK ){
                Log.d(TAG,"Device can not use");
                Toast.makeText(this, "블루투스를 활성화해야 합니다.", Toast.LENGTH_SHORT).show();
                finish();
            }else{
                Log.d(TAG,"Device can use");
                startSThread();
            }
        }
    }

    public void startSThread(){
        // A repeated call keeps the listener that is already running and does not open a second
        // socket.
        if( mSThread != null ) return;

        mSThread = new ServerThread();
        // No listening socket could be opened, so there is nothing to wait on.
        if( mSThread.mmSSocket == null ){
            mSThread = null;
            Toast.makeText(this, "블루투스를 활성화해야 합니다.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Discoverability is requested only after the socket is listening. setDiscoverable does
        // nothing if the device is already connectable and discoverable.
        mSThread.start();

        // Discoverable mode
        Bluetooth.setDiscoverable(this);
    }

    /**
     * Can be called from ServerThread. The handler only logs the text again on the UI thread it
     * was created on.
     */
    public void showMessage(String msg){
        Message text = Message.obtain(mHandler, 0, msg);
        mHandler.sendMessage(text);

        Log.d(TAG, msg);
    }

    Handler mHandler = new Handler(){
        public void handleMessage(Message msg){
            if(msg.what == 0){
                String text = (String)msg.obj;
                Log.d(TAG,text);
            }
        }
    };

    @Override
    public void onDestroy(){
        super.onDestroy();

        // Closing the listening socket makes the blocked accept throw, so the thread ends and does
        // not outlive the screen.
        if( mSThread != null ){
            mSThread.cancel();
            mSThread = null;
        }
    }

    void showAlert(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("알림");
        dialog.setMessage("기다리기를 종료하고\n메인화면으로 가시겠습니까?");

        dialog.setPositiveButton("예",new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which){
                Intent intent = new Intent(BluetoothServer.this, Main.class);
                startActivity(intent);

                // Game mode 1 finishes the Game1P instance, and any other mode finishes the Game2P
                // one. Each is reached through its static mContext, so that activity must still
                // exist.
                if(GameManager.getInstance().getGameMode() == 1) ((Game1P) Game1P.mContext).finish();
                else ((Game2P) Game2P.mContext).finish();

                finish();
            }
        });

        dialog.setNegativeButton("아니오", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.show();
    }

    @Override
    public void onBackPressed(){
        // The back key goes through the same confirmation as the on-screen back button.
        showAlert();
    }

    /**
     * Works like the listener in BluetoothClient: the constructor opens the socket and run waits
     * for a single connection.
     */
    private class ServerThread extends Thread {
        private BluetoothServerSocket mmSSocket;

        public ServerThread(){
            try{
                // If this throws, mmSSocket stays null and startSThread does not start the thread.
                mmSSocket = Bluetooth.mBTAdapter.listenUsingInsecureRfcommWithServiceRecord(Bluetooth.BT_NAME, Bluetooth.BT_UUID);
            }catch (IOException e){
                showMessage("Get Server Socket Error");
            }
        }

        public void run(){
            BluetoothSocket clientSocket;
            try{
                // Blocks until a peer connects, or until cancel closes the socket, which makes
                // accept throw and ends the thread.
                clientSocket = mmSSocket.accept();
            }catch (IOException e){
                showMessage("Socket Accept Error");
                return;
            }

            ((Game2P) Game2P.mContext).onConnected(clientSocket);

            // Calls the enclosing activity's finish from this background thread, closing the
            // waiting screen once Game2P holds the connection.
            finish();
        }

        public void cancel(){
            try{
                Log.d(TAG,"ServerThread.cancel()");
                mmSSocket.close();
            }catch (IOException e){
                showMessage("Server Socket close error");
                Log.d(TAG,"Server Socket close error");
            }
        }
    }
}
