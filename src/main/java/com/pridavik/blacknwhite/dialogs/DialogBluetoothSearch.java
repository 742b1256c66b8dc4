/*
 * Runs a Bluetooth scan in a dialog, lists nearby devices that are not yet paired, and starts
 * pairing with the one the user taps. onCreate builds the list and its adapter, then
 * proceedDiscovery registers a receiver for scan-start, device-found and scan-finish broadcasts
 * before starting the scan. The receiver fills two parallel lists: name/address maps shown by the
 * adapter, and BluetoothDevice objects that share the same row positions. onStop stops the scan
 * and unregisters the receiver.
 */
package com.pridavik.blacknwhite.dialogs;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.pridavik.blacknwhite.R;
import com.pridavik.blacknwhite.bluetooth.Bluetooth;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DialogBluetoothSearch extends Dialog {

    static final String TAG = "DialogBluetoothSearch::";

    TextView tv_title;
    ListView lv_list;
    ProgressBar progressBar;

    /**
     * Entry i here describes entry i of bluetoothDevices, so a clicked row position picks the
     * matching device.
     */
    List<Map<String, String>> deviceList;
    List<BluetoothDevice> bluetoothDevices;
    SimpleAdapter adapterSearched;
    /**
     * Holds -1 until a row is tapped and its bond request is invoked without an exception.
     */
    int selectDevice;

    private Context mContext;

    BroadcastReceiver mBluetoothSearchReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            BluetoothDevice device;

            String action = intent.getAction();
            Log.i(TAG, action);
            switch (action) {
                case BluetoothAdapter.ACTION_DISCOVERY_STARTED: // 블루투스 검색 시작
                    Log.d(TAG, "블루투스 검색 시작");
                    tv_title.setText("주변 기기 검색중...");
                    progressBar.setVisibility(View.VISIBLE);

                    // Both lists are cleared together on each scan start, so they keep the same
                    // length and order.
                    deviceList.clear();
                    bluetoothDevices.clear();
                    break;

                case BluetoothDevice.ACTION_FOUND: // 블루투스 디바이스 찾음
                    device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // Devices that are already bonded are skipped, so only unpaired devices are
                    // listed.
                    if(device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    	addDeviceToList(device);
                    }
                    break;

                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED: // 블루투스 검색 종료
                    Log.d(TAG, "블루투스 검색 종료");
					tv_title.setText("검색된 주변 기기");
					progressBar.setVisibility(View.GONE);
                    break;
            }


        }
    };

    public DialogBluetoothSearch(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_bluetooth_search);

        lv_list = findViewById(R.id.lv_list);
		progressBar = findViewById(R.id.progressbar);
		tv_title = findViewById(R.id.tv_title);

        deviceList = new ArrayList<Map<String, String>>();
        bluetoothDevices = new ArrayList<BluetoothDevice>();
        selectDevice = -1;

        // The keys "name" and "address" feed text1 and text2 of the two-line row, and must match
        // the keys written in addDeviceToList.
        adapterSearched = new SimpleAdapter(mContext, deviceList, android.R.layout.simple_list_item_2,
				new String[] {"name", "address"}, new int[] {android.R.id.text1, android.R.id.text2});
	    lv_list.setAdapter(adapterSearched);

		// The lists and adapter must exist before discovery starts, because the receiver writes
		// into them.
		proceedDiscovery(); //Add found devices to list

		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BluetoothDevice device = bluetoothDevices.get(position);
				try {
					// createBond is looked up and called with no arguments through reflection; if
					// either step throws, the stack trace is printed and the dialog stays open
					// with selectDevice unchanged.
					Method m = device.getClass().getMethod("createBond", (Class[]) null);
					m.invoke(device, (Object[]) null);
					selectDevice = position;
					dismiss();
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
		});

    }

    protected void proceedDiscovery() {
        //검색 필터 생성 및 브로드캐스트 리시버 등록
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

        // The receiver is registered before the scan starts, so the scan-start broadcast can reach
        // it.
        mContext.registerReceiver(mBluetoothSearchReceiver, filter);

        //주변 기기 검색 시작
        Bluetooth.startFindDevice();
    }

    /**
     * Appends to both lists in the same order, which keeps row positions aligned with devices.
     */
    public void addDeviceToList(BluetoothDevice device) {
        Map<String, String> item = new HashMap<String, String>();
        item.put("name", device.getName());
        item.put("address", device.getAddress());
        deviceList.add(item);
        bluetoothDevices.add(device);
		Log.d(TAG, "device = " + device.toString());

        // Tells the ListView to redraw with the new row.
        adapterSearched.notifyDataSetChanged();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Bluetooth.stopFindDevice();
        // Pairs with the registration in proceedDiscovery.
        mContext.unregisterReceiver(mBluetoothSearchReceiver);
    }
}
