/*
 * Runs the joining side's screen, which lists bonded devices to connect to and also listens for an
 * incoming connection. onCreate binds the shared paired list to the ListView and checks Bluetooth.
 * When Bluetooth is on, it starts a ServerThread and loads the bonded devices; otherwise the list
 * is loaded in onActivityResult once the user enables it. A bond-state receiver refreshes the list
 * whenever a device becomes bonded, and the add button opens a search dialog once coarse location
 * permission is held. Tapping a device stops the listener and hands the device to Game2P's client
 * thread, while an accepted socket goes to Game2P.onConnected, so both paths need a live Game2P
 * behind Game2P.mContext.
 */
package com.pridavik.blacknwhite.bluetooth;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pridavik.blacknwhite.Main;
import com.pridavik.blacknwhite.R;
import com.pridavik.blacknwhite.dialogs.DialogBluetoothSearch;
import com.pridavik.blacknwhite.game.Game2P;

import java.io.IOException;
import java.util.ArrayList;

public class BluetoothClient extends Activity implements AdapterView.OnItemClickListener {
    final static String TAG = "BluetoothClient::";

    ServerThread mSThread = null;

    /**
     * Set to this activity in onCreate and used as the context for toasts and the search dialog.
     */
    public static Context mContext;

    Button btn_add;

    SimpleAdapter adapterPaired;
    ListView lv_bonded_devices;

    /**
     * Registered in onCreate and unregistered in onDestroy. It acts only when the broadcast device
     * has reached BOND_BONDED: it rereads the bonded devices and notifies the list adapter.
     * Bonding in progress and bond removal change nothing here.
     */
    BroadcastReceiver mBondChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case BluetoothDevice.ACTION_BOND_STATE_CHANGED :
                    BluetoothDevice bondDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    Log.d(TAG,"블루투스 BONE STATE 변경");
                    if (bondDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                        Toast.makeText(mContext, "추가 되었습니다.", Toast.LENGTH_SHORT).show();
                        Bluetooth.getBondedDeviceList();
                        syncBondedList();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bluetooth_client);

        mContext = this;

        btn_add = findViewById(R.id.btn_add);
        lv_bonded_devices = findViewById(R.id.lv_bonded_devices);

        // The list must be created before the adapter, because SimpleAdapter keeps this instance
        // and Bluetooth.getBondedDeviceList refills it in place. The "name" and "address" keys
        // fill text1 and text2 of each two-line row.
        Bluetooth.pairedDeviceList = new ArrayList<>();
        adapterPaired = new SimpleAdapter(this, Bluetooth.pairedDeviceList, android.R.layout.simple_list_item_2, new String[]{"name", "address"}, new int[]{android.R.id.text1, android.R.id.text2} );
        lv_bonded_devices.setAdapter(adapterPaired);
        lv_bonded_devices.setOnItemClickListener(this);

        // checkBTEnable also assigns Bluetooth.mBTAdapter, which ServerThread and
        // getBondedDeviceList need, so it has to come before both.
        if ( Bluetooth.checkBTEnable(this) ) {
            startServerThread();
            Bluetooth.getBondedDeviceList();
        }

        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkLocationPermission();
            }
        });

        IntentFilter fil = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        registerReceiver(mBondChangeReceiver, fil);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reacts only to the enable request made by checkBTEnable. A refusal closes the screen
        // because nothing here works without Bluetooth.
        if (requestCode == Bluetooth.REQUEST_ENABLE_BT) {
            if (resultCode != RESULT_OK) {
                Log.d(TAG,"Device can not use");
                Toast.makeText(this, "블루투스를 활성화해야 합니다.", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Log.d(TAG, "Device can use");
                Bluetooth.getBondedDeviceList();
                syncBondedList();
            }
        }
    }

    /**
     * Needed after every in-place refill of Bluetooth.pairedDeviceList so that the ListView
     * redraws its rows.
     */
    public void syncBondedList() {
        // 페어링된 리스트 반영
        adapterPaired.notifyDataSetChanged();
    }

    private void startServerThread() {
        if( mSThread != null ) return; // Server Accept 쓰레드가 있으면 그대로 사용

        mSThread = new ServerThread(); // 없으면 새로 만듦
        // No listening socket could be opened: the screen can still connect outbound.
        if( mSThread.mmSSocket == null ){
            mSThread = null;
            return;
        }
        // run blocks in accept, so it has to run on its own thread and not on the UI thread.
        mSThread.start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id){
        // position indexes the same list the adapter displays, so it maps straight to the tapped
        // row's address.
        String address = Bluetooth.pairedDeviceList.get(position).get("address");
        Log.d(TAG,"Selected Device "+address);

        // Closing the listening socket makes its blocked accept throw, which ends that thread
        // before this screen connects outward.
        if( mSThread != null ){
            mSThread.cancel();
            mSThread = null;
        }

        // If Game2P already has a client thread, the tap is ignored, so repeated taps start at
        // most one.
        if(((Game2P) Game2P.mContext).mCThread != null) return;
        BluetoothDevice device = Bluetooth.mBTAdapter.getRemoteDevice(address);
        ((Game2P) Game2P.mContext).startClientThread(device);
    }

    /**
     * Can be called from ServerThread, because obtaining and sending a Message does not require
     * the UI thread. The handler only logs the text again on the thread it was created on.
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

    /**
     * 102 is the request code that onRequestPermissionsResult matches. The search dialog opens
     * right away if the permission is already held, or later once it is granted.
     */
    protected void checkLocationPermission(){
        if( ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},102);
        }else{
            showBTSearchDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,int[] grantResults){
        if(requestCode == 102){
            // An empty result, as from a cancelled request, or a denial leaves the dialog
            // unopened.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                showBTSearchDialog();
            }
        }
    }

    /**
     * Uses the static mContext, which is this activity after onCreate. The window is stretched to
     * fill the screen in both directions.
     */
    public void showBTSearchDialog(){
        DialogBluetoothSearch dialog = new DialogBluetoothSearch(mContext);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);
        dialog.show();
    }

    @Override
    public void onBackPressed(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("알림");
        dialog.setMessage("연결을 하지않고\n메인화면으로 가시겠습니까?");

        dialog.setPositiveButton("예",new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which){
                Intent intent = new Intent(BluetoothClient.this, Main.class);
                startActivity(intent);

                ((Game2P) Game2P.mContext).finish();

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
    public void onDestroy(){
        super.onDestroy();

        unregisterReceiver(mBondChangeReceiver);

        if( mSThread != null ){
            mSThread.cancel();
            mSThread = null;
        }
    }

    /**
     * Owns one RFCOMM listening socket, opened without requiring an authenticated link. The
     * constructor opens the socket and run waits for a single incoming connection.
     */
    private class ServerThread extends Thread {
        private BluetoothServerSocket mmSSocket;

        public ServerThread(){
            try{
                // If this throws, mmSSocket stays null and startServerThread does not start the
                // thread.
                mmSSocket = Bluetooth.mBTAdapter.listenUsingInsecureRfcommWithServiceRecord(Bluetooth.BT_NAME, Bluetooth.BT_UUID);
            }catch (IOException e){
                showMessage("Get Server Socket Error");
            }
        }

        public void run(){
            BluetoothSocket clientSocket;
            try{
                // Blocks until a peer connects, or until cancel closes the socket, which makes
                // accept throw and ends the thread here.
                clientSocket = mmSSocket.accept();
            }catch (IOException e){
                showMessage("Socket Accept Error");
                return;
            }

            ((Game2P) Game2P.mContext).onConnected(clientSocket);

            // This is the enclosing activity's finish, called from this background thread, so the
            // screen closes once a connection is made.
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
