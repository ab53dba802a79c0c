/*
 * Scans for Bluetooth LE devices, lists each distinct device with its latest signal strength, and
 * returns the chosen device to the caller. Scan results arrive through DeviceScanCallback, which
 * posts a DeviceFoundTask and then a UiUpdateTask onto the UI thread, so addDevice changes devices
 * and rssiByAddress only on that thread. Tapping a row opens a numeric ID dialog. Confirming stops
 * the scan, stores the ID, name and address in PreferenceStore, and finishes with RESULT_OK and an
 * Intent carrying the name and address. Scanning starts from onCreate through initView and stops
 * in onPause, onStop and onDestroy.
 */
package com.yw.lkgps2.ble;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.yw.lkgps2.R;
import com.app.utils.PreferenceStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class BleList extends Activity {
	// 蓝牙
	private BluetoothAdapter bluetoothAdapter;
	private DeviceListAdapter listAdapter;
	/**
	 * One callback instance is kept for the activity's whole life because stopLeScan must receive
	 * the same object that startLeScan was given.
	 */
	private BluetoothAdapter.LeScanCallback scanCallback = new DeviceScanCallback(this);

	/**
	 * Set only by setScanning; the scan button reads it to choose between starting a scan and
	 * finishing the activity.
	 */
	private boolean scanning;	// 是否在查找
	private TextView statusView;

	/**
	 * The adapter holds this same list instance, so additions appear once notifyDataSetChanged is
	 * called.
	 */
	List<BluetoothDevice> devices;  // 蓝牙设备列表
	/**
	 * Keyed by MAC address. Every scan result overwrites the entry, so a row shows the newest RSSI
	 * even though the device is listed once.
	 */
	Map<String, Integer> rssiByAddress; // 蓝牙RSSI相关的MAP
	LinearLayout inputLayout;
	EditText deviceIdInput;
	AlertDialog.Builder dialogBuilder;

	/**
	 * Builds a fresh dialog on every tap; position is captured as final so the confirm handler
	 * reads that index from devices when pressed.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			inputLayout = new LinearLayout(BleList.this);
			inputLayout.setOrientation(LinearLayout.VERTICAL);
			deviceIdInput = new EditText(BleList.this);
			deviceIdInput.setFocusable(true);    // 获取焦点
			deviceIdInput.setInputType(InputType.TYPE_CLASS_NUMBER);
			deviceIdInput.setHint(getResources().getString(R.string.please_input_id));
			deviceIdInput.setSingleLine();
			deviceIdInput.setMaxLines(10);
			inputLayout.addView(deviceIdInput);
			dialogBuilder = new AlertDialog.Builder(BleList.this);
			dialogBuilder.setTitle(R.string.connect_ble)
					.setView(inputLayout)
					.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							dialogInterface.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.commit), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							// The scan is stopped first so the adapter stops delivering results to
							// an activity that is finishing.
							stopScan();
							hideKeyboard();
							Bundle bundle = new Bundle();
							bundle.putString("bleConnectName", devices.get(position).getName());
							// The address goes under BluetoothDevice.EXTRA_DEVICE as a String, not
							// as the device object.
							bundle.putString(BluetoothDevice.EXTRA_DEVICE, devices.get(position).getAddress());
							// The typed ID is trimmed, and an empty field is saved as an empty
							// string; name and address are persisted as well as returned.
							PreferenceStore.getInstance().setDeviceId(deviceIdInput.getText().toString().trim());
							PreferenceStore.getInstance().setBleName(devices.get(position).getName());
							PreferenceStore.getInstance().setBleAddress(devices.get(position).getAddress());
							Intent intent = new Intent();
							intent.putExtras(bundle);
							setResult(RESULT_OK, intent);
							finish();
						}
					});
			dialogBuilder.create();
			dialogBuilder.show();
		}
	};

	private void startScan() {
		bluetoothAdapter.startLeScan(scanCallback);
	}

	/**
	 * The null checks let onStop and onDestroy call this even when onCreate finished early and
	 * bluetoothAdapter was never set.
	 */
	private void stopScan() {
		if (bluetoothAdapter != null && scanCallback != null) {
			bluetoothAdapter.stopLeScan(scanCallback);
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ble_list);
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		new Handler();
		// 检查是否可以使用蓝牙相关的业务
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(this, R.string.no_ble, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		// 蓝牙操作必须使用BluetoothAdapter,通过系统获取BluetoothManager，然后通过BluetoothManager获取BluetoothAdapter。
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		bluetoothAdapter = bluetoothManager.getAdapter();
		// getAdapter returns null when the hardware has no Bluetooth, which is handled the same
		// way as missing LE support.
		if (bluetoothAdapter == null) {
			Toast.makeText(this, R.string.no_ble, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		initView(); // 初始化View
		// Assigned after initView has already started scanning. This holds because scan results
		// are posted to the UI thread and cannot reach addDevice before onCreate returns.
		statusView = (TextView) findViewById(R.id.scanStatus);   // 查找状态

		Button startAndStopbutton = (Button) findViewById(R.id.scanButton);
		startAndStopbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While idle the button starts a scan. While scanning it closes the activity
				// without setting a result, so the caller gets RESULT_CANCELED.
				if (!scanning)
					setScanning(true);
				else {
					finish();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopScan(); // 结束蓝牙查找
	}

	@Override
	protected void onPause() {   // onPause事件的引发是在onStop之前。
		super.onPause();
		// Pausing stops the scan and resets the label; within this class only the scan button
		// starts it again.
		setScanning(false);
	}

	@Override
	public void onStart() {
		super.onStart();

		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);    // 发现设备
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);   // 设备搜索结束
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);    // 适配器状态改变
	}

	@Override
	public void onStop() {   // onStop事件在onPause之后引发。
		super.onStop();
		stopScan(); // 在主线程中停止搜索
	}

	// 初始化视图
	private void initView() {
		// The adapter keeps this exact instance, so replacing the list later would leave the list
		// view showing stale data.
		devices = new ArrayList<BluetoothDevice>();
		listAdapter = new DeviceListAdapter(this,devices);
		rssiByAddress = new HashMap<String, Integer>();
		ListView listView = (ListView) findViewById(R.id.listViewDevice);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(itemClickListener); // 设置列表项监听事件
		setScanning(true);  // 设置是否扫描
	}

	/**
	 * Keeps the flag, the adapter scan and the button label in step: the label reads cancel while
	 * scanning and start scan otherwise.
	 */
	private void setScanning(boolean scanning) {
		Button startAndStopbutton = (Button) findViewById(R.id.scanButton);
		if (scanning) {
			this.scanning = true;
			startScan();
			startAndStopbutton.setText(R.string.cancel);
		} else {
			this.scanning = false;
			stopScan(); // 结束蓝牙查找
			startAndStopbutton.setText(R.string.start_scan);
		}
	}

	// 设备列表适配器
	class DeviceListAdapter extends BaseAdapter {
		LayoutInflater inflater;
		List<BluetoothDevice> devices;

		public DeviceListAdapter(Context context, List<BluetoothDevice> devices) {
			inflater = LayoutInflater.from(context);
			this.devices = devices;
		}

		public int getCount() {
			return devices.size();
		}

		public Object getItem(int position) {
			return devices.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		// View是屏幕上的部件，ViewGroup可以装ViewGroup&View
		public View getView(int position, View view, ViewGroup viewGroup) {

			// Reuses the recycled row when one is passed in, and inflates a new one otherwise.
			ViewGroup groupView;
			if (view == null) {
				groupView = (ViewGroup) inflater.inflate(R.layout.device_list_row, null);
			} else {
				groupView = (ViewGroup) view;
			}

			BluetoothDevice device = devices.get(position);

			TextView address = (TextView) groupView.findViewById(R.id.address);
			TextView name = (TextView) groupView.findViewById(R.id.name);
			TextView bondStatus = (TextView) groupView.findViewById(R.id.bondStatus);
			TextView statusRssi = (TextView) groupView.findViewById(R.id.statusRssi);

			statusRssi.setVisibility(View.VISIBLE);

			// Reads the RSSI that addDevice stored for this address and narrows it to a byte.
			// Typical readings such as -67 are kept as is; a value of 0 leaves the label text
			// unchanged.
			byte rssi = (byte) rssiByAddress.get(device.getAddress()).intValue();
			if (rssi != 0) {
				statusRssi.setText("Rssi = " + String.valueOf(rssi));
			}

			name.setText(device.getName());
			address.setText(device.getAddress());
			// Bonded devices get a grey bonded label. Other devices hide it with GONE so a
			// recycled row does not keep it.
			if (device.getBondState() == BluetoothDevice.BOND_BONDED) {  // 已经配对
				name.setTextColor(Color.BLACK);
				address.setTextColor(Color.BLACK);
				bondStatus.setTextColor(Color.GRAY);
				bondStatus.setVisibility(View.VISIBLE);
				bondStatus.setText(R.string.bonded);
				statusRssi.setVisibility(View.VISIBLE);
				statusRssi.setTextColor(Color.BLACK);
			} else {
				name.setTextColor(Color.BLACK);
				address.setTextColor(Color.BLACK);
				bondStatus.setVisibility(View.GONE);
				statusRssi.setVisibility(View.VISIBLE);
				statusRssi.setTextColor(Color.BLACK);
			}

			return groupView;
		}
	}

	/**
	 * Runs on the UI thread through UiUpdateTask. A linear scan compares MAC addresses, so
	 * repeated advertisements from one device only refresh its RSSI. A new address appends the
	 * device, hides the status text and redraws the list.
	 */
	final void addDevice(BluetoothDevice device, int rssi) {
		boolean deviceFound = false;
		for (BluetoothDevice listDevice : devices) {
			if (listDevice.getAddress().equals(device.getAddress())) {
				deviceFound = true;
				break;
			}
		}

		// Stored for known devices too, but the list is redrawn only for new ones, so a changed
		// reading shows at the next redraw.
		rssiByAddress.put(device.getAddress(), rssi);   //  配置RSSI : MAC Address
		if (!deviceFound) {
			devices.add(device);    // 添加设备
			statusView.setVisibility(View.GONE);    // 配置信息不显示
			listAdapter.notifyDataSetChanged(); // 更新列表
		}
	}

	/**
	 * 隐藏系统软键盘
	 */
	protected void hideKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
		// peekDecorView returns null when the window has no decor yet; in that case nothing is
		// hidden.
		View view = this.getWindow().peekDecorView();
		if (view != null) {
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
