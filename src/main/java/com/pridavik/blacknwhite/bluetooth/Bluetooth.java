/*
 * Keeps the Bluetooth state shared by the client and server screens: the default adapter, the name
 * and UUID they listen under, and the list of bonded devices shown for selection. checkBTEnable
 * must run first, because it assigns mBTAdapter and every other method dereferences that field.
 * getBondedDeviceList refills pairedDeviceList in place, so a list adapter built on that same
 * instance sees each update.
 */
package com.pridavik.blacknwhite.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Bluetooth{
    final static String TAG = "Bluetooth::";

    static final String BT_NAME = "BluetoothBnW";
    /**
     * Both ServerThread classes open their listening socket under this name and UUID.
     */
    static final UUID BT_UUID = UUID.fromString("fa87c0d0-afac-11de-8a39-0800200c9a66");

    static BluetoothAdapter mBTAdapter;
    /**
     * Created by BluetoothClient.onCreate. It must exist before getBondedDeviceList runs, because
     * that method clears it instead of replacing it.
     */
    static List<Map<String,String>> pairedDeviceList;
    static final int REQUEST_ENABLE_BT = 101;

    public static boolean checkBTEnable(Activity _activity){
        mBTAdapter = BluetoothAdapter.getDefaultAdapter();

        if( mBTAdapter == null ){
            Log.d(TAG,"Device not found");
            return false;
        }else{
            Log.d(TAG,"Device is exist");
            if( mBTAdapter.isEnabled() ){
                Log.d(TAG,"Device can use");
                return true;
            }else{
                // Returns false while the system prompt is open. The caller gets the user's answer
                // in onActivityResult under REQUEST_ENABLE_BT.
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                _activity.startActivityForResult(intent, REQUEST_ENABLE_BT);
                return false;
            }
        }
    }

    public static void setDiscoverable(Activity _activity){
        if (mBTAdapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
            Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0);
            _activity.startActivity(discoverableIntent);
        }
    }

    public static void startFindDevice(){
        // Cancelling any discovery that is already running means each call begins a fresh scan.
        stopFindDevice();
        mBTAdapter.startDiscovery();
    }
    public static void stopFindDevice(){
        if( mBTAdapter.isDiscovering() ){
            mBTAdapter.cancelDiscovery();
        }
    }

    public static List<Map<String,String>> getBondedDeviceList(){
        Set<BluetoothDevice> devices = mBTAdapter.getBondedDevices();
        // Each entry holds the device's name and address under the keys "name" and "address",
        // which the client screen's SimpleAdapter reads.
        pairedDeviceList.clear();
        if(devices.size()>0){
            for(BluetoothDevice device : devices){
                Map<String, String> pairedDevices = new HashMap<String,String>();
                pairedDevices.put("name", device.getName());
                pairedDevices.put("address", device.getAddress());
                pairedDeviceList.add(pairedDevices);
            }
        }

        return pairedDeviceList;
    }

}
