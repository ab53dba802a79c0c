/*
 * Lets the user build a list of map points and send them over Bluetooth LE to a device as
 * hex-encoded frames. onCameraMove stores the first location fix in points[0]. Long presses,
 * chosen suggestions and, for mapType 2, info-window requests append further points, which are
 * drawn as numbered markers joined by a line or route. Connections start from initBluetooth, from
 * the device list result (through connectHandler), from showConnectPrompt or from the adapter-on
 * broadcast, and all of them share gattCallback. Those callbacks run off the main thread and pass
 * their UI work to messageHandler and stateHandler. Outgoing frames are hex strings made of 24, a
 * length byte, the device id, a command byte, the payload and 23, written by writeCommand; device
 * replies are dispatched by their third byte, where type 12 replies send the remaining points one
 * per reply and type 13 replies fill entries for an editable list.
 */
package com.yw.lkgps2.ble;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.search.sug.SuggestionResult;
import com.nostra13.universalimageloader.utils.L;
import com.yw.lkgps2.BaseFragmentActivity;
import com.yw.lkgps2.R;
import com.yw.maputils.MapSearchService;
import com.yw.maputils.YWMap;
import com.yw.model.StringPair;
import com.yw.model.YWLatLng;
import com.app.utils.CoordinateConverter;
import com.app.utils.PacketParser;
import com.app.utils.PreferenceStore;
import com.yw.views.LoadingDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * 蓝牙控制
 */
public class BluetoothControl extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * GATT service that holds both characteristics below; writeCommand and onServicesDiscovered
     * look it up by this UUID, so a device without it can connect but neither takes frames nor
     * sends replies.
     */
    public static final UUID SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * Characteristic that writeCommand fills with the frame bytes; onCharacteristicWrite forwards
     * callbacks only for this UUID.
     */
    public static final UUID WRITE_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"); //发送的写uuid
    /**
     * Only values from this characteristic reach messageHandler as device replies;
     * onServicesDiscovered turns on its notifications.
     */
    public static final UUID NOTIFY_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e"); //读uuid
    /**
     * Changed only through setConnected, which also updates the icon; the send button and
     * SendPointListener read it to choose between sending and showing the reconnect prompt.
     */
    boolean connected;
    private BluetoothDevice device = null;
    public BluetoothAdapter bluetoothAdapter = null;
    /**
     * Current GATT; null after disconnectGatt, and writeCommand then reports a failed write.
     * Inside gattCallback a parameter with the same name hides this field.
     */
    private BluetoothGatt gatt;
    private Thread connectThread;
    private BluetoothGattCallback gattCallback;
    /**
     * GATT objects by device address, so a later connect to an address can call connect() on the
     * existing object instead of opening another one; disconnectGatt takes out the one it closes.
     */
    private HashMap<String, BluetoothGatt> gattByAddress = new HashMap<String, BluetoothGatt>();
    /**
     * Address of the device last chosen or stored; set by the device list result, the reconnect
     * prompt, initBluetooth and the delayed reconnect, and read when Bluetooth is turned on again.
     * Null until one of those runs.
     */
    private String deviceAddress;
    private boolean receiverRegistered;
    /**
     * Rebuilt by showMarkerInfo on each info-window request and returned from the info window
     * adapter; infoText and the two buttons below point into the latest one.
     */
    private View infoView;
    private TextView infoText;
    private Button sendPointButton, deletePointButton;
    /**
     * Raw map coordinates of the most recent point added; showMarkerInfo shows them when an info
     * window is requested with a zero coordinate.
     */
    private double lastLat, lastLng;
    /** 全局点集合(自己添加的) */
    List<YWLatLng> points;
    /** 正在添加的点个数 */
    private int pointCount;
    /**
     * 2 when the default locale string contains "zh", otherwise 3; picks the search service and
     * whether coordinates go through bd09ToWgs84 before they are shown and sent.
     */
    int mapType;
    private MapSearchService mapSearchHelper;
    /**
     * Pairs from type 13 replies: deviceSubType and the decoded text. The send button clears it,
     * so each request starts a new list, and positions in the list dialog follow its order.
     */
    private ArrayList<StringPair> entries;
    LinearLayout inputLayout;
    EditText inputField;
    /**
     * Two-digit zero-based position picked in the list dialog; the OK handler turns it into the
     * one-based index sent to the device.
     */
    private String selectedIndex;
    /** 是否已获得第一个点(定位点) */
    private boolean firstPointSet;
    private ImageButton sendButton;
    private CheckBox trackCheckBox;
    private ImageButton locateButton;
    /** 搜索相关 */
    private ImageButton searchToggleButton;
    private LinearLayout searchPanel;
    private EditText searchInput;
    private ListView suggestionList;
    private ArrayAdapter<String> suggestionAdapter;
    /**
     * Flipped by the search button and again after a suggestion is picked, because that path hides
     * the panel by itself.
     */
    private boolean searchPanelVisible;
    /**
     * Geocoded results for mapType 3, drawn by redrawPoints as separate markers and included when
     * fitting the view; the send code reads only points, never this list.
     */
    private ArrayList<YWLatLng> searchedPoints;
    /**
     * For mapType 2, the coordinates of each suggestion in the same order as the names in the
     * list, so a list position indexes it.
     */
    private ArrayList<YWLatLng> suggestionPoints;
    /** 当前是否为卫星模式 */
    private boolean satelliteMode;
    private ImageButton satelliteButton;
    YWMap mapFragment;
    AlertDialog.Builder inputDialogBuilder;

    /**
     * 连接指定地址的蓝牙设备
     */
    private Handler connectHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            disconnectGatt();
            // Stays up until onConnectionStateChange calls dismissProgress, on success and on
            // failure alike.
            showProgress(getResources().getString(R.string.bluetooth_connect_prompt));
            resetConnection();

            device = bluetoothAdapter.getRemoteDevice(deviceAddress);

            // disconnectGatt has just removed the GATT it closed from the cache, so a hit here can
            // only be a GATT that was replaced in the field without being closed.
            if(gattByAddress.containsKey(deviceAddress)){
                gatt = gattByAddress.get(deviceAddress);
                gatt.connect();
            }else{
                // autoConnect false: a single direct attempt, not a background wait for the device
                // to appear.
                gatt = device.connectGatt(BluetoothControl.this, false, gattCallback);
                gattByAddress.put(deviceAddress, gatt);
            }
        }
    };

    /**
     * Swaps the connection icon on the main thread for setConnected, which GATT callbacks call off
     * that thread. For what 1 the connected icon is shown only if connected is still true when the
     * message is handled, so a quick connect and drop ends on the disconnected icon; any other
     * what shows the disconnected icon.
     */
    private Handler stateHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            try{
                super.handleMessage(msg);

                /**
                 * 此处通过发送的消息,更换蓝牙的状态图标
                 */
                if(msg.what == 1) {
                    // 显示连上的按钮
                    if(connected){
                        ((ImageView)findViewById(R.id.iv_connectState)).setImageResource(R.drawable.connected);
                    }
                } else {
                    ((ImageView)findViewById(R.id.iv_connectState)).setImageResource(R.drawable.disconnect);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_control2);
        // A locale string such as zh_CN selects 2 and en_US selects 3; the choice is also stored
        // under MapTypeInt.
        if(Locale.getDefault().toString().contains("zh")){
            PreferenceStore.getInstance().putInt("MapTypeInt", 2);
            mapType = 2;
        }else{
            PreferenceStore.getInstance().putInt("MapTypeInt", 3);
            mapType = 3;
        }
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_bleConnect).setOnClickListener(this);

        trackCheckBox = findViewById(R.id.cb_track);
        trackCheckBox.setOnClickListener(this);

        locateButton = findViewById(R.id.btn_locate);
        locateButton.setOnClickListener(this);

        searchToggleButton = findViewById(R.id.btn_search_toggle);
        searchToggleButton.setOnClickListener(this);

        satelliteButton = findViewById(R.id.btn_satellite);
        satelliteButton.setOnClickListener(this);

        sendButton = findViewById(R.id.btn_send);
        sendButton.setOnClickListener(this);

        searchPanel = findViewById(R.id.search_panel);
        suggestionList = findViewById(R.id.suggestion_list);
        searchInput = findViewById(R.id.et_search);
        // 请求权限
        BluetoothPermissions.requestPermissions(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
        // Once mapType is 3, nothing below runs before the first location fix; for the back
        // button, finish has already been called by then.
        if(mapType == 3){
            if(!firstPointSet){// 尚未获得定位点时不执行操作
                return;
            }
        }
        int id = v.getId();
        // The track checkbox is handled in the final else; every other id goes through the chain
        // below, and ids that match nothing do nothing.
        if (id != R.id.cb_track) {
            if (id == R.id.btn_send) {
                if (connected) {
                    // Drops replies from an earlier request, because type 13 replies append to
                    // entries and the dialog lists all of them.
                    entries.clear();
                    if (TextUtils.isEmpty(PreferenceStore.getInstance().getDeviceId())) {
                        Toast.makeText(BluetoothControl.this, getResources().getString(R.string.no_device_id), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The two digits after 24 only hold the place of the length byte, so the
                    // string already has the frame's final size. With a ten-digit device id: 4 +
                    // 10 + 4 = 18 characters = 9 bytes, minus 2 for the leading 24 and the length
                    // byte itself gives 7, sent as "07".
                    String lengthHex = Integer.toHexString(("2407" + PreferenceStore.getInstance().getDeviceId() + "1423").length() / 2 - 2);
                    String wholeHex = "24" + padLeft(lengthHex, 2) + PreferenceStore.getInstance().getDeviceId() + "1423";
                    L.e("下发的内容:" + wholeHex);
                    // False means the write was never started (no GATT, no service or
                    // characteristic, or the stack refused); what 0 makes messageHandler show the
                    // failure toast on the main thread.
                    boolean writeState = writeCommand(wholeHex);
                    if (!writeState) {
                        messageHandler.sendEmptyMessage(0);
                    }
                } else {
                    showConnectPrompt();
                }
            } else if (id == R.id.btn_locate && firstPointSet) {
                // 定位到起始点
                mapFragment.setZoom(5f);
                // points[0] is the location fix, so this centres on the user's position, not on an
                // added point. Before the first fix there is none, and the tap does nothing.
                mapFragment.moveTo(points.get(0).getLatitude(), points.get(0).getLongitude(), true);
            } else if (id == R.id.btn_search_toggle) {
                // 切换搜索显示
                searchPanelVisible = !searchPanelVisible;
                if (searchPanelVisible) {
                    searchPanel.setVisibility(View.VISIBLE);
                    searchToggleButton.setImageResource(R.drawable.ic_keyboard);
                } else {
                    searchPanel.setVisibility(View.GONE);
                    searchToggleButton.setImageResource(R.drawable.ic_search);
                }
                suggestionList.setVisibility(View.GONE);
                searchInput.setText("");
            } else if (id == R.id.iv_bleConnect) {
                // The adapter is fetched again because the state receiver sets it to null when
                // Bluetooth is turned off.
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                // 本机的设备并不支持蓝牙
                if (bluetoothAdapter == null) {
                    Toast.makeText(BluetoothControl.this, getResources().getString(R.string.no_find_bluetooth_device), Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                // 蓝牙未启用时先请求启用
                if (!bluetoothAdapter.isEnabled()) {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    // Request code 1: onActivityResult opens the device list only if the user
                    // turns Bluetooth on.
                    startActivityForResult(enableBtIntent, 1);
                } else {
                    // Request code 2: the list returns the chosen address, which onActivityResult
                    // hands to connectHandler.
                    startActivityForResult(new Intent(BluetoothControl.this, BleList.class), 2);
                }
            } else if (id == R.id.btn_satellite) {
                // 切换卫星模式
                satelliteMode = !satelliteMode;
                if (satelliteMode) {
                    mapFragment.setSatelliteMode(true);
                    satelliteButton.setImageResource(R.drawable.location);
                } else {
                    mapFragment.setSatelliteMode(false);
                    satelliteButton.setImageResource(R.drawable.no_location);
                }
            }
        } else {
            // Reads the checkbox after the click has already toggled it, so the map shows the
            // track exactly when the box is ticked.
            mapFragment.setTrackVisible(trackCheckBox.isChecked());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are passed to BluetoothPermissions, which also made the request in onCreate.
        BluetoothPermissions.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disconnectGatt();
        // Registered only once initBluetooth found an adapter.
        if (receiverRegistered) {
            unregisterReceiver(bluetoothStateReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Closes a keyboard left open, for instance by the search field or the edit dialog, when
        // the activity comes back.
        hideKeyboard();

        // Shown on every resume until the user accepts it once; its OK button stores the flag.
        if (!PreferenceStore.getInstance().isUseAppNote()) {
            showNoticeDialog();
        }

        // Worked out again on each resume, so a locale change made while the activity was in the
        // background switches the search service and coordinate handling.
        if (Locale.getDefault().toString().contains("zh")) {
            PreferenceStore.getInstance().putInt("MapTypeInt", 2);
            mapType = 2;
        } else {
            PreferenceStore.getInstance().putInt("MapTypeInt", 3);
            mapType = 3;
        }
    }

    /**
     * Returns false when there is no GATT (the connection was closed meanwhile) or the service or
     * write characteristic is missing.
     */
    final boolean writeCommand(String command) {
        if (gatt == null) {
            return false;
        }
        BluetoothGattService RxService = gatt.getService(SERVICE_UUID);
        if (RxService == null) {
            L.e("Rx service not found!");
            return false;
        }
        BluetoothGattCharacteristic TxChar = RxService.getCharacteristic(WRITE_UUID);
        if (TxChar == null) {
            L.e("Tx charateristic not found!");
            return false;
        }
        L.e("Send:" + command);

        // hexToBytes turns each pair of hex digits into one byte, so "2407" becomes 0x24, 0x07.
        TxChar.setValue(hexToBytes(command));
        // The boolean only says whether the write was started; the outcome arrives later in
        // onCharacteristicWrite.
        boolean writeState = gatt.writeCharacteristic(TxChar);
        L.e( "蓝牙写入状态=" + writeState);
        return writeState;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 1 is the enable-Bluetooth request and 2 the device list; any other code is only logged.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    Intent intent2 = new Intent(BluetoothControl.this, BleList.class);
                    startActivityForResult(intent2, 2);// 启动蓝牙设备列表
                }
                break;
            case 2:
                // A result without OK or without data, such as leaving the list with back, starts
                // no connection.
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    try{
                        intent.getStringExtra("bleConnectName");
                        // BleList returns the address under BluetoothDevice.EXTRA_DEVICE.
                        deviceAddress = intent.getStringExtra(BluetoothDevice.EXTRA_DEVICE);
                        // The connection is made in connectHandler, which closes the previous GATT
                        // first.
                        connectHandler.sendEmptyMessage(0);// 执行连接方法
                        L.e("状态code:" + resultCode + "; 地址是:" + deviceAddress);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
                break;
            default:
                L.e("错误code:" + resultCode);
                break;
        }
    }

    private IntentFilter createStateFilter() {
        // Only adapter on and off changes are delivered; bluetoothStateReceiver acts on STATE_OFF
        // and STATE_ON and ignores the states in between.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        return filter;
    }

    /**
     * Offers to reconnect to the stored address. The OK path closes a GATT still pending from an
     * earlier attempt, then always opens a new GATT and replaces the cached entry for that address.
     */
    final void showConnectPrompt() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_prompt);
        builder.setMessage(R.string.disconnect_with_device).setNegativeButton(getString(R.string.prompt_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,
                    int id) {
                dialog.dismiss();
            }
        }).setPositiveButton(getString(R.string.prompt_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,
                                int id) {
                // Nothing is attempted while Bluetooth is off (the state receiver then has dropped
                // the adapter) or no address has been stored.
                if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {// 打开
                    L.e("蓝牙已经开始启用了");
                    if (PreferenceStore.getInstance().getBleAddress() != null && PreferenceStore.getInstance().getBleAddress().length() > 0) {
                        disconnectGatt();
                        resetConnection();
                        deviceAddress = PreferenceStore.getInstance().getBleAddress();
                        device = bluetoothAdapter.getRemoteDevice(deviceAddress);
                        // autoConnect false: one direct attempt, whose outcome arrives in
                        // gattCallback.onConnectionStateChange.
                        gatt = device.connectGatt(BluetoothControl.this, false, gattCallback);
                        gattByAddress.put(deviceAddress, gatt);
                        L.e("aaa","正在连接范围内的该蓝牙");
                    }
                }
                dialog.dismiss();
            }
        });
        builder.create();
        builder.show();
    }

    private void initMap() {
        // Called once from setupListeners, before any listener is attached to mapFragment.
        mapFragment = new YWMap();
        getSupportFragmentManager().beginTransaction().add(R.id.mapContainer, mapFragment).commit();
    }

    private void dismissProgress() {
    	// Setting the field to null makes the next showProgress build a new dialog, which then
    	// gets its message set.
    	if(progressDialog!=null){
    		progressDialog.dismiss();
    		progressDialog=null;
    	}
    }

    private void showNoticeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_prompt);
        builder.setMessage(R.string.safe_notice).setPositiveButton(getString(R.string.prompt_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Stores acceptance so that onResume stops showing this notice.
                PreferenceStore.getInstance().setUseAppNote(true);
                dialog.dismiss();
            }
        });
        builder.create();
        builder.show();
    }

    private void showProgress(String strLoading) {
        try {
            // An existing dialog keeps the message it was built with; only a newly built one takes
            // strLoading.
            if (this.progressDialog == null) {
                this.progressDialog = LoadingDialog.create(this);
                this.progressDialog.setMessage(strLoading);
                this.progressDialog.setCancelable(true);
            }
            this.progressDialog.show();

        } catch (WindowManager.BadTokenException e) {
        }
    }

    /**
     * Reverses the byte order of the first eight hex digits: "015752a0" becomes "a0525701".
     * Shorter input makes substring throw, so callers pad to eight digits first.
     */
    final String toLittleEndian(String hexString) {
        return hexString.substring(6, 8) + hexString.substring(4, 6) + hexString.substring(2, 4) + hexString.substring(0, 2);
    }

    /**
     * Two digits per byte: "24a0" gives 0x24 and 0xA0, and byteValue keeps the low eight bits, so
     * 0xA0 is stored as -96. An odd last digit is ignored, and a non-hex digit makes
     * Integer.decode throw NumberFormatException.
     */
    public static byte[] hexToBytes(String hexString) {
        byte[] bytes = new byte[hexString.length() / 2];

        for (int i = 0; i < bytes.length; ++i) {
            bytes[i] = Integer.decode("0x" + hexString.substring(i * 2, i * 2 + 1) + hexString.substring(i * 2 + 1, i * 2 + 2)).byteValue();
        }

        return bytes;
    }

    /**
     * Sets the flag at once and posts the icon change to stateHandler, so it can be called from
     * GATT callbacks that run off the main thread.
     */
    private void setConnected(boolean conn) {
        this.connected = conn;
        if(conn){
            stateHandler.sendEmptyMessage(1);
        }else{
            stateHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Creates the lists, the map fragment and its listeners, then starts Bluetooth through
     * initBluetooth. It has to run before the click and result handlers that use entries,
     * mapFragment or points. Each call adds another map fragment and registers the state receiver
     * again.
     */
    void setupListeners() {
        entries = new ArrayList<StringPair>();

        searchedPoints = new ArrayList<YWLatLng>();
        suggestionPoints = new ArrayList<YWLatLng>();
        initMap();
        // Turns off the map's own location layer and turns on long presses, which add points.
        mapFragment.setMyLocationEnabled(false);
        mapFragment.setLongClickEnabled(true);
        // 搜索 初始化
        mapSearchHelper = new MapSearchService(this);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Blank or whitespace-only text empties and hides the suggestion list; otherwise
                // every change starts a new search with the trimmed text.
                if (!TextUtils.isEmpty(searchInput.getText()) && searchInput.getText().toString().trim().length() > 0) {
                            // mapType 2: the result carries coordinates, so names and points are
                            // collected together.
                            if(mapType == 2){
                                mapSearchHelper.searchSuggestions(searchInput.getText().toString().trim(), new MapSearchService.SearchCallback() {
                                    @Override
                                    public void onResult(Object result) {
                                        if(result != null){
                                            if(suggestionPoints != null){
                                                suggestionPoints.clear();
                                            }
                                            SuggestionResult suggestionResult = (SuggestionResult) result;
                                            List<String> suggestionNames = new ArrayList<String>();
                                            for (SuggestionResult.SuggestionInfo info : suggestionResult.getAllSuggestions()) {
                                                // Skips suggestions with no point, a zero coordinate
                                                // or no name, which keeps suggestionNames and
                                                // suggestionPoints the same length and order, so a
                                                // list position indexes both.
                                                if (info.pt != null && info.pt.longitude != 0 && info.pt.latitude != 0) {
                                                    if(info.key != null){
                                                        suggestionNames.add(info.key);
                                                        suggestionPoints.add(new YWLatLng(info.pt.latitude, info.pt.longitude));
                                                    }
                                                }
                                            }
                                            suggestionAdapter = new ArrayAdapter<String>(getApplicationContext(),R.layout.simple_dropdown_item_1line, R.id.text1, suggestionNames);
                                            suggestionList.setAdapter(suggestionAdapter);
                                            suggestionAdapter.notifyDataSetChanged();
                                            suggestionList.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });
                            }else if(mapType == 3){
                                // mapType 3: only names come back; the coordinate is looked up
                                // once a name is picked.
                                mapSearchHelper.requestSuggestions(searchInput.getText().toString().trim(), new MapSearchService.SuggestionCallback() {
                                    @Override
                                    public void onSuggestions(List<String> suggestions) {
                                        if (suggestions != null) {
                                            suggestionAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_dropdown_item_1line, R.id.text1, suggestions);
                                            suggestionList.setAdapter(suggestionAdapter);
                                            suggestionAdapter.notifyDataSetChanged();
                                            suggestionList.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });
                            }
                } else {
                    suggestionList.setAdapter(null);
                    suggestionList.setVisibility(View.GONE);
                }
            }
        });
        suggestionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                L.e("联想的名称是:" + suggestionAdapter.getItem(position));
                // mapType 2 adds the picked suggestion as a route point, the same way a long press
                // does; mapType 3 geocodes the name and shows the results as separate search
                // markers.
                if(mapType == 2){
                    try{
                        // Adds stop once points holds more than 50 entries, so it can reach 51:
                        // the location fix plus 50 added points.
                        if (points.size() > 50) {
                            Toast.makeText(BluetoothControl.this, getResources().getString(R.string.max_prompt), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if(mapType == 3){
                            if(!firstPointSet){// 尚未获得定位点时不执行操作
                                return;
                            }
                        }
                        lastLat = suggestionPoints.get(position).getLatitude();
                        lastLng = suggestionPoints.get(position).getLongitude();
                        YWLatLng latLng = new YWLatLng();
                        latLng.latitude = suggestionPoints.get(position).getLatitude();
                        latLng.longitude = suggestionPoints.get(position).getLongitude();
                        points.add(latLng);
                        ++pointCount;
                        // The first added point is joined to points[0] by a single line; from the
                        // second one on, the whole list is drawn as a route.
                        if (pointCount == 1) {
                            mapFragment.drawLine(new YWLatLng(points.get(0).getLatitude(), points.get(0).getLongitude()), new YWLatLng(suggestionPoints.get(position).getLatitude(), suggestionPoints.get(position).getLongitude()));

                        } else {
                            mapFragment.drawRoute(points, null);
                        }
                        // The marker title is the point's number, for example "3" for the third
                        // added point; showInfoWindow and hideInfoWindow find markers by that
                        // number.
                        mapFragment.addMarker(suggestionPoints.get(position).getLatitude(), suggestionPoints.get(position).getLongitude(),R.drawable.icon_addpoint,pointCount+"", false);
                        if(pointCount>1 && mapType==2){
                            // Only the newest point keeps its info window open.
                            mapFragment.hideInfoWindow(pointCount - 1);
                        }
                        mapFragment.showInfoWindow(pointCount);
                        searchToggleButton.setImageResource(R.drawable.ic_search);
                        // Fits the view to the added points and any search markers together.
                        ArrayList<YWLatLng> bounds = new ArrayList<YWLatLng>();
                        bounds.addAll(points);
                        bounds.addAll(searchedPoints);
                        mapFragment.fitBounds(bounds);
                        searchPanel.setVisibility(View.GONE);
                        suggestionList.setVisibility(View.GONE);
                        searchInput.setText("");
                        // The panel was open for this pick, so flipping the flag marks it closed,
                        // matching the panel just hidden.
                        searchPanelVisible = !searchPanelVisible;
                        searchInput.clearFocus();
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }else if(mapType == 3){
                    // Looks up coordinates for the picked name; the results replace searchedPoints
                    // and redrawPoints draws them as markers only, never adding them to points.
                    mapSearchHelper.searchLocation(suggestionAdapter.getItem(position), new MapSearchService.GeocodeCallback() {
                        @Override
                        public void onGeocoded(ArrayList<YWLatLng> searchedPoints2) {
                            try{
                                searchedPoints.clear();
                                searchedPoints.addAll(searchedPoints2);
                                redrawPoints(true);
                                searchToggleButton.setImageResource(R.drawable.ic_search);
                                ArrayList<YWLatLng> bounds = new ArrayList<YWLatLng>();
                                bounds.addAll(points);
                                bounds.addAll(searchedPoints2);
                                mapFragment.fitBounds(bounds);
                                searchPanel.setVisibility(View.GONE);
                                suggestionList.setVisibility(View.GONE);
                                searchInput.setText("");
                                searchPanelVisible = !searchPanelVisible;
                                searchInput.clearFocus();
                                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
        // The first camera callback supplies the location fix: it becomes a new entry in points
        // and the map zooms and moves to it. Later callbacks move that entry in place and, once
        // points have been added, redraw so the line from the fix follows it.
        mapFragment.setOnCameraMoveListener(new YWMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove(double lat, double lng) {
                if(!firstPointSet){
                    firstPointSet = true;
                    mapFragment.setZoom(5f);
                    YWLatLng latLng = new YWLatLng();
                    latLng.latitude = lat;
                    latLng.longitude = lng;
                    points.add(latLng);
                    mapFragment.moveTo(points.get(0).getLatitude(), points.get(0).getLongitude(),true);
                }else{
                    // Changing the entry in place keeps the numbers of the added points as they
                    // are.
                    points.get(0).setLatitude(lat);
                    points.get(0).setLongitude(lng);
                    mapFragment.refreshLocation();
                    if(points.size() > 1){
                        // false: redraws without fitting the view again, so the user's pan and
                        // zoom stay.
                        redrawPoints(false);
                    }
                }
            }

        });
        mapFragment.setOnMarkerClickListener(new YWMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(String title, boolean isBaidu) {
                return !isBaidu;
            }
        });
        // 使用自定义覆盖物弹出框
        mapFragment.setInfoWindowAdapter(new YWMap.OnInfoWindowAdapter() {
            @Override
            public View getInfoWindow(String str, double lat, double lng) {
                L.e("标题是:" + str + ",纬度:" + lat + ",经度:" + lng);
                if (TextUtils.isEmpty(str)) {
                    return null;
                }
                if (points.size() > 50) {
                    Toast.makeText(BluetoothControl.this, getResources().getString(R.string.max_prompt), Toast.LENGTH_SHORT).show();
                    return null;
                }
                // In mapType 2, a request with any non-zero coordinate also appends that
                // coordinate to points and redraws, fitting the view from the second added point
                // on; mapType 3 only shows the window.
                if(mapType == 2 && (lat != 0 || lng != 0)){
                    lastLat = lat;
                    lastLng = lng;
                    YWLatLng latLng = new YWLatLng();
                    latLng.latitude = lat;
                    latLng.longitude = lng;
                    points.add(latLng);
                    ++pointCount;
                    if (pointCount == 1) {
                        mapFragment.drawLine(new YWLatLng(points.get(0).getLatitude(), points.get(0).getLongitude()), new YWLatLng(lat, lng));

                    } else {
                        mapFragment.fitBounds(points);
                        mapFragment.drawRoute(points, null);
                    }
                }
                showMarkerInfo(str, lat, lng);
                return infoView;// 返回自定义覆盖物弹窗布局
            }

        });
        points = new ArrayList<YWLatLng>();
        mapFragment.setOnMapLongClickListener(new YWMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(double lat, double lng) {
                L.e("进入长按,监听:lat:" + lat + ", lng:" + lng);
                if (points.size() > 50) {
                    Toast.makeText(BluetoothControl.this, getResources().getString(R.string.max_prompt), Toast.LENGTH_SHORT).show();
                    return;
                }
                if(mapType == 3){
                    if(!firstPointSet){// 尚未获得定位点时不执行操作
                        return;
                    }
                }
                // Kept so showMarkerInfo can show this point when its window is requested with a
                // zero coordinate.
                lastLat = lat;
                lastLng = lng;
                YWLatLng latLng = new YWLatLng();
                latLng.latitude = lat;
                latLng.longitude = lng;
                points.add(latLng);
                ++pointCount;
                if (pointCount == 1) {
                    mapFragment.drawLine(new YWLatLng(points.get(0).getLatitude(), points.get(0).getLongitude()), new YWLatLng(lat, lng));

                } else {
                    mapFragment.drawRoute(points, null);
                }
                // Numbered marker for the new point, labelled with pointCount.
                mapFragment.addMarker(lat, lng,R.drawable.icon_addpoint,pointCount+"", false);
                if(pointCount>1 && mapType==2){
                    mapFragment.hideInfoWindow(pointCount - 1);
                }
                mapFragment.showInfoWindow( pointCount);
            }
        });
        initBluetooth();// 启动首页就要初始化蓝牙
    }

    /** 通过反射调用 BluetoothGatt.refresh() 刷新蓝牙缓存 */
    public boolean refreshGattCache() {
        // refresh is not public API, so it is looked up by reflection; when it is missing,
        // getMethod throws, the exception is logged and false is returned. False is also returned
        // when there is no GATT.
        if (this.gatt != null) {
            try {

                Method refreshMethod = this.gatt.getClass().getMethod(
                        "refresh", new Class[0]);
                if (refreshMethod != null) {
                    return ((Boolean) refreshMethod.invoke(
                            this.gatt, new Object[0])).booleanValue();
                }
            } catch (Exception e) {
                L.e("aaa", "刷新蓝牙缓存出现异常");
            }
        }
        return false;
    }

    /*
     * 隐藏键盘事件
     */
    protected void hideKeyboard() {
        // Uses the decor view's window token, so the keyboard is hidden whichever view has focus.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView()
                .getWindowToken(), 0);
    }

    /**
     * 地图上添加点后弹出的覆盖物，可以发送点和删除点
     *
     * @param str 点标题
     * @param lat 点坐标
     * @param lng 点坐标
     */
    private void showMarkerInfo(String str, double lat, double lng) {
        // A new view on each call; infoText, sendPointButton and deletePointButton then refer to
        // this view only.
        infoView = getLayoutInflater().inflate(R.layout.base_info, null);
        infoText = infoView.findViewById(R.id.info_text);
        View buttonDivideView = infoView.findViewById(R.id.view_divide_button);
        sendPointButton = infoView.findViewById(R.id.send_button);
        deletePointButton = infoView.findViewById(R.id.delete_button);
        // A coordinate is shown only when both values are non-zero; otherwise lastLat and lastLng
        // are shown.
        if (lat != 0 && lng != 0) {
            if (mapType == 2) {// 百度地图，转换坐标
                // Shows the WGS-84 values from convertCoordinate, the same values the send path
                // encodes; only mapType 2 keeps the send and delete buttons visible.
                YWLatLng wgsLatLng = convertCoordinate(lat, lng);
                infoText.setText(getResources().getString(R.string.ip_native_name) + ":" + str + "\n" + getResources().getString(R.string.latitude) + ":" + wgsLatLng.getLatitude() + "\n" + getResources().getString(R.string.longitude) + ":" + wgsLatLng.getLongitude());
            } else {// 不转换坐标
                sendPointButton.setVisibility(View.GONE);
                deletePointButton.setVisibility(View.GONE);
                buttonDivideView.setVisibility(View.GONE);
                infoText.setText(getResources().getString(R.string.ip_native_name) + ":" + str + "\n" + getResources().getString(R.string.latitude) + ":" + lat + "\n" + getResources().getString(R.string.longitude) + ":" + lng);
            }
        } else {
            if (mapType == 2) {// 使用最后记录的点坐标
                YWLatLng wgsLatLng = convertCoordinate(this.lastLat, this.lastLng);
                infoText.setText(getResources().getString(R.string.ip_native_name) + ":\n" + getResources().getString(R.string.latitude) + ":" + wgsLatLng.getLatitude() + "\n" + getResources().getString(R.string.longitude) + ":" + wgsLatLng.getLongitude());
            } else {
                sendPointButton.setVisibility(View.GONE);
                deletePointButton.setVisibility(View.GONE);
                buttonDivideView.setVisibility(View.GONE);
                infoText.setText(getResources().getString(R.string.ip_native_name) + ":\n" + getResources().getString(R.string.latitude) + ":" + lastLat + "\n" + getResources().getString(R.string.longitude) + ":" + lastLng);
            }
        }
        // The listener keeps the raw lat and lng; when both are zero, ConfirmSendListener sends
        // points[1] instead.
        sendPointButton.setOnClickListener(new SendPointListener(this, lat, lng));
        deletePointButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // Removes only the newest added point: its marker and window by number
                    // pointCount, then the last entry of points. With no added point left the
                    // route is cleared; otherwise everything is drawn again from points.
                    mapFragment.removeMarker(pointCount);
                    mapFragment.hideInfoWindow(pointCount);
                    --pointCount;
                    points.remove(points.size() - 1);
                    if (pointCount == 0) {
                        mapFragment.clearRoute();
                    } else {
                        redrawPoints(true);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /** 初始化蓝牙相关信息 */
    private void initBluetooth(){
        // Shows the disconnected icon, builds the GATT callback that every connect in this class
        // uses, connects to the stored address if Bluetooth is on, and registers the state
        // receiver.
        setConnected(false);
        gattCallback = new BluetoothGattCallback() {
            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                L.e("进入onCharacteristicChanged方法");
                // Runs off the main thread; the bytes go to messageHandler as hex text, and
                // parsing and UI work happen there.
                if (NOTIFY_UUID.equals(characteristic.getUuid())) {
                    String str = bytesToHex(characteristic.getValue());
                    L.e("接收的蓝牙状态数据text转换为:" + str);
                    Message msg = messageHandler.obtainMessage();
                    msg.obj = str;
                    // The third byte (hex characters 4 and 5) picks the handler: "12" gives what
                    // 12, and anything outside 10 to 14 gives -1, shown as an unknown-command
                    // toast. The value must hold at least three bytes, or substring throws.
                    String commandString = str.substring(4,6);
                    L.e("接收的指令是:" + commandString);
                    if("10".equals(commandString)){
                        msg.what = 10;
                    }else if("11".equals(commandString)){
                        msg.what = 11;
                    }else if("12".equals(commandString)){
                        msg.what = 12;
                    }else if("13".equals(commandString)){
                        msg.what = 13;
                    }else if("14".equals(commandString)){
                        msg.what = 14;
                    }else{
                        msg.what = -1;
                    }
                    messageHandler.sendMessage(msg);
                }
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt,
                                             BluetoothGattCharacteristic characteristic, int status) {
                L.e(gatt.getDevice().getName() + "进入读取蓝牙 "+ bytesToHex(characteristic.getValue()));
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    // Read results from the notify characteristic go to messageHandler as what 3.
                    if (NOTIFY_UUID.equals(characteristic.getUuid())) {
                        String str = bytesToHex(characteristic.getValue());
                        L.e("接收Read:" + str);
                        Message msg = messageHandler.obtainMessage();
                        msg.obj = str;
                        msg.what = 3;
                        messageHandler.sendMessage(msg);
                    }
                }
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt,
                                              BluetoothGattCharacteristic characteristic, int status) {
                L.e("进入onCharacteristicWrite方法");
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    L.e("写入蓝牙状态:写入成功");
                } else if (status == BluetoothGatt.GATT_FAILURE){
                    L.e("写入蓝牙状态:写入失败");
                }else if (status == BluetoothGatt.GATT_WRITE_NOT_PERMITTED){
                    L.e("写入蓝牙状态:没权限");
                }
                // Forwarded whatever the status, as what 2 with the bytes that were written.
                if (WRITE_UUID.equals(characteristic.getUuid())) {
                    String str = bytesToHex(characteristic.getValue());
                    L.e( "WriteChanged:" + str);
                    Message msg = messageHandler.obtainMessage();
                    msg.obj = str;
                    msg.what = 2;
                    messageHandler.sendMessage(msg);
                }
            }

            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                                int newState) {
                L.e("进入onConnectionStateChange方法,状态码是:"+status+",新状态是:"+newState);
                // The gatt parameter hides the field: discoverServices acts on the GATT that
                // reported, while disconnectGatt closes the one held in the field.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    if(newState == BluetoothProfile.STATE_CONNECTED) {
                        if(connectThread != null){
                            connectThread.interrupt();
                        }
                        // Services must be discovered before writeCommand or the notification
                        // setup can find SERVICE_UUID; onServicesDiscovered carries on from here.
                        gatt.discoverServices();
                            L.e("连接到蓝牙");
                        Message msg = messageHandler.obtainMessage();
                        msg.what = 5;
                        messageHandler.sendMessage(msg);
                        // connected is already true at this point; onServicesDiscovered sets it
                        // again once notifications are enabled.
                        setConnected(true);
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        L.e("蓝牙已断开");
                        disconnectGatt();
                        Message msg = messageHandler.obtainMessage();
                        // what 4 shows the connect-failure toast for a plain disconnect as well as
                        // for a failed status.
                        msg.what = 4;
                        messageHandler.sendMessage(msg);
                        setConnected(false);
                    }
                } else {// 连接失败
                    L.e("蓝牙已断开");
                    disconnectGatt();
                    // 发送断开连接信息
                    Message msg = messageHandler.obtainMessage();
                    msg.what = 4;
                    messageHandler.sendMessage(msg);
                    setConnected(false);
                }
                // Runs on every state change, so the progress shown while connecting closes on
                // success and failure alike.
                dismissProgress();
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt,
                                          BluetoothGattDescriptor descriptor, int status) {
                super.onDescriptorWrite(gatt, descriptor, status);
                L.e("进入了onDescriptorWrite方法");
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                L.e("进入蓝牙服务:" + gatt.getServices().toString()+", 状态:"+status);
                List<BluetoothGattService> gattServices = gatt.getServices();
                for (int i = 0; i < gattServices.size(); i++) {
                    L.e("所有的服务里UUID:" + gattServices.get(i).getUuid());

                    for(int j=0; j<gattServices.get(i).getCharacteristics().size(); j++){
                        L.e("服务里Characteristics的UUID和值:"+gattServices.get(i).getCharacteristics().get(j).getUuid()+",值是:"+gattServices.get(i).getCharacteristics().get(j).getValue());
                        for(int k=0; k<gattServices.get(i).getCharacteristics().get(j).getDescriptors().size(); k++){
                            L.e("Characteristicsz里最坑的UUID:"+gattServices.get(i).getCharacteristics().get(j).getDescriptors().get(k).getUuid());
                        }
                    }
                }
                // Only a successful discovery sets up notifications. A missing service leaves the
                // link up with no replies and makes writeCommand return false; a missing notify
                // characteristic only stops replies.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    BluetoothGattService RxService = gatt.getService(SERVICE_UUID);
                    if (RxService == null) {
                        L.e("Rx服务未找到!");
                        return;
                    }
                    L.e( "服务:" + RxService.getUuid());
                    BluetoothGattCharacteristic RxChar = RxService.getCharacteristic(NOTIFY_UUID);
                    if (RxChar == null) {
                        L.e("Rx charateristic 没有找到!");
                        return;
                    }
                    L.e("aaa","特征:"+RxChar.getUuid());

                    // 启动通知
                    gatt.setCharacteristicNotification(RxChar, true);
                    // 描述类型为Notification Descriptor
                    BluetoothGattDescriptor descriptor = RxChar
                            .getDescriptor(UUID
                                    .fromString("00002902-0000-1000-8000-00805f9b34fb"));
                    // setCharacteristicNotification only enables delivery on the phone; writing
                    // ENABLE_NOTIFICATION_VALUE to the standard 0x2902 client configuration
                    // descriptor asks the device to send them.
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(descriptor);// 写描述
                    L.e("设备连上了");
                    setConnected(true);

                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            timer.cancel();
                        }
                    }, 100);
                } else {
                    L.w( "服务发现收到: " + status);
                }
            }
        };

        // 获取手机本地的蓝牙适配器
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // 本机的设备并不支持蓝牙
        if (bluetoothAdapter == null) {
            Toast.makeText(BluetoothControl.this, R.string.no_find_bluetooth_device, Toast.LENGTH_LONG).show();
            return;
        }
        // With Bluetooth off or no stored address, no connection starts here; the user picks a
        // device through the connect button.
        if (bluetoothAdapter.isEnabled()) {// 打开
            L.e("蓝牙已经启用了");
            if (PreferenceStore.getInstance().getBleAddress() != null && PreferenceStore.getInstance().getBleAddress().length() > 0) {
                showProgress(getResources().getString(R.string.bluetooth_connect_prompt));
                resetConnection();
                deviceAddress = PreferenceStore.getInstance().getBleAddress();
                device = bluetoothAdapter.getRemoteDevice(deviceAddress);
                gatt = device.connectGatt(BluetoothControl.this, false, gattCallback);
                // connectGatt already starts the attempt; the GATT is cached only if connect()
                // also reports that the request was started.
                if(gatt.connect()){
                    gattByAddress.put(deviceAddress, gatt);
                }
                L.e("正在连接该蓝牙:" + PreferenceStore.getInstance().getBleAddress()+"状态是:"+gatt.connect());
            }
        }
        registerReceiver(bluetoothStateReceiver, createStateFilter());
        receiverRegistered = true;
    }

    /** 关闭当前的GATT连接 */
    public void disconnectGatt() {
        // refresh runs before close, while the object is still usable. The field is cleared, so
        // writeCommand needs a new connection afterwards; it is cleared first because the
        // disconnect callback may come back here. A closed GATT cannot connect again, so it also
        // leaves the cache. A closed GATT reports no disconnect afterwards, so the connection is
        // marked lost here.
        if (gatt != null) {
            refreshGattCache();
            BluetoothGatt closing = gatt;
            gatt = null;
            setConnected(false);
            gattByAddress.values().remove(closing);
            closing.disconnect();
            closing.close();
        }
    }

    /**
     * 地图重绘方法
     */
    private void redrawPoints(boolean drawWholeLine) {
        // Draws everything again from scratch: markers numbered 1 to n for points[1] onwards, then
        // search markers, then the line or route. With the fix and three added points, markers 1
        // to 3 are drawn, the route covers all four entries and the window of marker 3 opens.
        mapFragment.clearOverlays();
        for (int i = 1; i < points.size(); i++) {
            mapFragment.addMarker(points.get(i).latitude, points.get(i).longitude, R.drawable.icon_addpoint, i + "", false);
        }
        if (searchedPoints.size() > 0) {
            for (int i = 0; i < searchedPoints.size(); i++) {
                mapFragment.addMarker(searchedPoints.get(i).latitude, searchedPoints.get(i).longitude, R.drawable.mark, searchedPoints.get(i).label, false);
            }
            // drawWholeLine fits the view to points, but only when search markers exist.
            if (drawWholeLine) {
                mapFragment.fitBounds(points);
            }
        }
        if (points.size() > 1) {
            // pointCount, not points.size(), chooses between a single line and a route; with one
            // added point the line joins points[0] and points[1].
            if (pointCount == 1) {
                mapFragment.drawLine(new YWLatLng(points.get(0).getLatitude(), points.get(0).getLongitude()), new YWLatLng(points.get(1).latitude, points.get(1).longitude));
            } else {
                mapFragment.drawRoute(points, null);
            }
            mapFragment.showInfoWindow(pointCount);
        }
    }

    private void resetConnection() {
    }

    /**
     * Shared by type 10 and 14 replies: 0 shows the success toast, -1 the failure toast, and -2
     * the device_id_dispute message followed by closing the GATT. Other codes show nothing.
     */
    private void showResultToast(int code){
        if(code == 0){
            Toast.makeText(BluetoothControl.this, getResources().getString(R.string.send_success),Toast.LENGTH_SHORT).show();
        }else if(code == -1){
            Toast.makeText(BluetoothControl.this, getResources().getString(R.string.send_fail),Toast.LENGTH_SHORT).show();
        }else if(code == -2){
            Toast.makeText(BluetoothControl.this, getResources().getString(R.string.device_id_dispute),Toast.LENGTH_SHORT).show();
            disconnectGatt();
        }
    }

    /**
     * Runs on the main thread. It takes local results (0 failed write, 4 disconnect or failure, 5
     * connected) and device replies (10 to 14, or -1 for an unknown command), whose hex text is in
     * msg.obj; a what without a case does nothing.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String str = (String) msg.obj;
            switch (msg.what) {
                case -1:
                    Toast.makeText(BluetoothControl.this, getResources().getString(R.string.command_unknown),Toast.LENGTH_SHORT).show();
                    break;

                case 0:
                    Toast.makeText(BluetoothControl.this, getResources().getString(R.string.send_fail),Toast.LENGTH_SHORT).show();
                    break;

                case 4:
                    Toast.makeText(BluetoothControl.this, getResources().getString(R.string.connect_fail),Toast.LENGTH_SHORT).show();
                    break;

                case 5:
                    Toast.makeText(BluetoothControl.this, getResources().getString(R.string.device_connect_success),Toast.LENGTH_SHORT).show();
                    break;

                case 10:
                    int statusCode10 = PacketParser.parseTypeA(str);
                    showResultToast(statusCode10);
                    break;
                case 11:
                    int statusCode11 = PacketParser.parseTypeB(str);
                    if(statusCode11 == 0){
                        // A success toast only when the parsed moduleSubType is "00"; other
                        // successful replies show nothing.
                        if("00".equals(PacketParser.moduleSubType)){
                            Toast.makeText(BluetoothControl.this, getResources().getString(R.string.send_success),Toast.LENGTH_SHORT).show();
                        }
                    }else if(statusCode11 == -1){
                        Toast.makeText(BluetoothControl.this, getResources().getString(R.string.send_fail),Toast.LENGTH_SHORT).show();
                    }else if(statusCode11 == -2){
                        Toast.makeText(BluetoothControl.this, getResources().getString(R.string.device_id_dispute),Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 12:
                    int statusCode12 = PacketParser.parseModule(str);
                    if(statusCode12 == 0){
                        if("00".equals(PacketParser.statusFlag)){
                            // Upload goes on one point per reply. When extraB differs from extraA,
                            // extraB read as decimal n picks points[n + 1], which is sent with
                            // sequence n + 1. For example, after ConfirmSendListener sends
                            // sequence 01, a reply with extraB "01" sends points[2] as "02". Equal
                            // values end the upload with a success toast.
                            if(PacketParser.extraA.equals(PacketParser.extraB)){
                                Toast.makeText(BluetoothControl.this, getResources().getString(R.string.send_success),Toast.LENGTH_SHORT).show();
                            }else {
                                int nextSequenceInt = Integer.parseInt(PacketParser.extraB);
                                String nextSequence = padLeft(String.valueOf(nextSequenceInt + 1), 2);
                                // Converted like the first point: WGS-84 for mapType 2, raw values
                                // otherwise.
                                YWLatLng wgsLatLng = convertCoordinate(points.get(nextSequenceInt + 1).latitude, points.get(nextSequenceInt + 1).longitude);
                                // Degrees times 1,000,000, cut to an int and written as 8 hex
                                // digits: 22.5 gives 22500000, "015752a0". Negative values already
                                // come out as 8 digits in two's complement.
                                String latitudeHexStr = padLeft(Integer.toHexString((int) (wgsLatLng.getLatitude() * 1000000)), 8);
                                String longitudeHexStr = padLeft(Integer.toHexString((int) (wgsLatLng.getLongitude() * 1000000)), 8);
                                // 转小端
                                String latitude = toLittleEndian(latitudeHexStr);
                                String longitude = toLittleEndian(longitudeHexStr);
                                if (TextUtils.isEmpty(PreferenceStore.getInstance().getDeviceId())) {
                                    Toast.makeText(BluetoothControl.this, getResources().getString(R.string.no_device_id), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // The number of added points (points.size() - 1) as two decimal
                                // digits: three added points give "03".
                                String lastSequence = padLeft(String.valueOf(points.size() - 1), 2);
                                // Same length rule as the send button: the two digits after 24
                                // only hold the place of the length byte, so lastSequence,
                                // nextSequence and both coordinates are counted.
                                String lengthHex = Integer.toHexString(("2411" + PreferenceStore.getInstance().getDeviceId() + "12" + lastSequence + nextSequence + longitude + latitude + "23").length() / 2 - 2);
                                String wholeHex = "24" + padLeft(lengthHex, 2) + PreferenceStore.getInstance().getDeviceId() + "12" + lastSequence + nextSequence + longitude + latitude + "23";
                                L.e("下发的参数为:" + wholeHex);
                                boolean writeState = writeCommand(wholeHex);
                                if (!writeState) {
                                    Toast.makeText(BluetoothControl.this, getResources().getString(R.string.send_fail),Toast.LENGTH_SHORT).show();
                                }
                            }

                        } else {
                            Toast.makeText(BluetoothControl.this, getResources().getString(R.string.send_fail),Toast.LENGTH_SHORT).show();
                        }
                    }else if(statusCode12 == -1){
                        Toast.makeText(BluetoothControl.this, getResources().getString(R.string.send_fail),Toast.LENGTH_SHORT).show();
                    }else if(statusCode12 == -2){
                        Toast.makeText(BluetoothControl.this, getResources().getString(R.string.device_id_dispute),Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 13:
                    int statusCode13 = PacketParser.parseDevice(str);
                    if(statusCode13 == 0){
                        // A reply whose deviceType and deviceSubType differ is stored and answered
                        // with a request that names deviceType and that sub number (else branch
                        // below). A reply where they match is stored too and opens a dialog
                        // listing every stored entry for editing.
                        if(PacketParser.deviceType.equals(PacketParser.deviceSubType)){

                            // The payload holds four hex digits per character; hexToUnicode
                            // decodes it and all spaces are removed.
                            String courseName = hexToUnicode(PacketParser.payload).trim().replace(" ", "");
                            entries.add(new StringPair(PacketParser.deviceSubType, courseName));

                            LinearLayout parentView = new LinearLayout(BluetoothControl.this);
                            parentView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            parentView.setOrientation(LinearLayout.VERTICAL);
                            ListView courseListView = new ListView(BluetoothControl.this);
                            courseListView.setFadingEdgeLength(0);
                            List<Map<String, String>> data = new ArrayList<Map<String, String>>();
                            for (int i = 0; i < entries.size(); i++) {
                                Map<String, String> pairMap = new HashMap<String, String>();
                                pairMap.put("name", entries.get(i).getFirst());
                                pairMap.put("value", entries.get(i).getSecond());
                                data.add(pairMap);
                            }
                            courseListView.setAdapter(new SimpleAdapter(BluetoothControl.this, data, R.layout.list_item_editable, new String[]{"name", "value"}, new int[]{R.id.title, R.id.content}));
                            parentView.addView(courseListView);
                            ViewGroup.LayoutParams params = courseListView.getLayoutParams();
                            // A fixed list height of 400 pixels, so a long list scrolls inside the
                            // dialog.
                            params.height = 400;
                            courseListView.setLayoutParams(params);
                            final AlertDialog dialog = new AlertDialog.Builder(BluetoothControl.this).setTitle(getResources().getString(R.string.notify_free_course)).setView(parentView).setNegativeButton(R.string.prompt_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            }).create();
                            // A touch outside does not close the dialog; Cancel or picking an
                            // entry does.
                            dialog.setCanceledOnTouchOutside(false);
                            courseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    TextView titleText = view.findViewById(R.id.content);
                                    // Zero-based position as two digits, so 0 becomes "00".
                                    selectedIndex = padLeft(String.valueOf(position), 2);
                                    // The list dialog closes before the edit dialog opens; the
                                    // edit field starts with the entry's current text.
                                    dialog.cancel();
                                    inputLayout = new LinearLayout(BluetoothControl.this);
                                    inputLayout.setOrientation(LinearLayout.VERTICAL);

                                    inputField = new EditText(BluetoothControl.this);
                                    inputField.setFocusable(true);
                                    inputField.setText(titleText.getText().toString());
                                    inputField.setHint(getResources().getString(R.string.edit_hint));
                                    inputField.setSingleLine();
                                    inputField.setInputType(InputType.TYPE_CLASS_TEXT);
                                    inputField.setMaxLines(30);
                                    inputLayout.addView(inputField);

                                    inputDialogBuilder = new AlertDialog.Builder(BluetoothControl.this);
                                    inputDialogBuilder.setTitle(R.string.notify_free_course).setView(inputLayout).setNegativeButton(getString(R.string.prompt_cancel), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int id) {
                                            dialog.dismiss();
                                        }
                                    }).setPositiveButton(getString(R.string.prompt_ok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int id) {
                                            String courseName = toUnicodeEscape(inputField.getText().toString());
                                            courseName = courseName.replace("\\u", "");
                                            // The device index is one-based: list position 0 is
                                            // sent as "01".
                                            int index = Integer.parseInt(selectedIndex) + 1;
                                            selectedIndex = padLeft(String.valueOf(index), 2);
                                            // With a ten-digit device id, index "01" and text
                                            // "00410042": 4 + 10 + 2 + 2 + 8 + 2 = 28 characters =
                                            // 14 bytes, minus 2 gives 12, sent as "0c".
                                            String lengthHex = Integer.toHexString(("240E" + PreferenceStore.getInstance().getDeviceId() + "10" + selectedIndex + courseName + "23").length() / 2 - 2);
                                            String wholeHex = "24" + padLeft(lengthHex, 2) + PreferenceStore.getInstance().getDeviceId() + "10" + selectedIndex + courseName + "23";
                                            L.e("下发的参数为:" + wholeHex);
                                            boolean writeState = writeCommand(wholeHex);
                                            // Closes the edit field's keyboard after the send is
                                            // started.
                                            hideKeyboard();
                                            if (!writeState) {
                                                messageHandler.sendEmptyMessage(0);
                                            }
                                        }
                                    });
                                    inputDialogBuilder.create();
                                    inputDialogBuilder.show();
                                }
                            });
                            dialog.show();
                        }else {
                            // The entry is stored, and the reply is answered by sending deviceType
                            // and deviceSubType back after 1300.
                            String freeCourse = hexToUnicode(PacketParser.payload).trim().replace(" ", "");
                            entries.add(new StringPair(PacketParser.deviceSubType, freeCourse));
                            // deviceSubType is read as decimal and padded back to two digits, so
                            // "07" stays "07"; a value that is not decimal makes parseInt throw.
                            int subIndex = Integer.parseInt(PacketParser.deviceSubType);
                            String entryIndex = padLeft(String.valueOf(subIndex), 2);
                            String lengthHex = Integer.toHexString(("240A" + PreferenceStore.getInstance().getDeviceId() + "1300" + PacketParser.deviceType + entryIndex + "23").length() / 2 - 2);
                            String wholeHex = "24" + padLeft(lengthHex, 2) + PreferenceStore.getInstance().getDeviceId() + "1300" + PacketParser.deviceType + entryIndex + "23";
                            L.e("下发的参数为:" + wholeHex);
                            boolean writeState = writeCommand(wholeHex);
                            if (!writeState) {
                                Toast.makeText(BluetoothControl.this, getResources().getString(R.string.send_fail),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }

                    }else if(statusCode13 == -1){
                        Toast.makeText(BluetoothControl.this, getResources().getString(R.string.send_fail),Toast.LENGTH_SHORT).show();
                    }else if(statusCode13 == -2){
                        Toast.makeText(BluetoothControl.this, getResources().getString(R.string.device_id_dispute),Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 14:
                    int statusCode14 = PacketParser.parseVendor(str);
                    showResultToast(statusCode14);
                    break;
            }
        }
    };

    /**
     * For mapType 2 the map's coordinates go through bd09ToWgs84 before they are shown or sent;
     * otherwise the same values come back in a new object.
     */
    public YWLatLng convertCoordinate(double lat, double lng){
        if(mapType == 2){
            return CoordinateConverter.bd09ToWgs84(lat, lng);
        }else{
            return new YWLatLng(lat, lng);
        }
    }

    /**
     * @param bytes
     * @return 将二进制数据转换为十六进制字符串
     */
    public static String bytesToHex(byte[] bytes) {
        String result = "";
        String hex = "";
        for (int i = 0; i < bytes.length; i++) {

            hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            result += hex;
        }
        return result.trim();
    }

    /**
     * Adds zeros in front until the length is reached: padLeft("7", 2) is "07", and a string
     * already that long, such as "123", comes back unchanged.
     */
    public String padLeft(String sourceStr, int length) {
        while (sourceStr.length() < length) { // 当sourceStr的长度小于length时
            StringBuffer buffer = new StringBuffer();
            buffer.append("0").append(sourceStr);
            sourceStr = buffer.toString();
        }
        return sourceStr;
    }

    /**
     * 16进制转换成为string类型字符串
     */
    public static String hexToUnicode(String s) {
        // Reads four hex digits per character: "00410042" gives "AB". A length that is not a
        // multiple of four makes the last substring throw.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i += 4) {
            String buf = s.substring(i, i + 4);
            char b = (char) Integer.parseInt(buf, 16);
            sb.append(b);
        }
        return sb.toString();
    }

    public static String toUnicodeEscape(String string) {
        char[] utfBytes = string.toCharArray();
        String unicodeBytes = "";
        for (int byteIndex = 0; byteIndex < utfBytes.length; byteIndex++) {
            // Every character takes four digits.
            String hexB = String.format("%04x", (int) utfBytes[byteIndex]);
            unicodeBytes = unicodeBytes + "\\u" + hexB;
        }
        return (unicodeBytes);
    }

    void closeActivity() {
        this.finish();
    }

    /**
     * The one progress dialog used by showProgress and dismissProgress; null after
     * dismissProgress.
     */
    private LoadingDialog progressDialog = null;

    /**
     * Handles the adapter turning off and on. Off: closes the GATT and drops device and adapter,
     * which the reconnect prompt and the delayed reconnect check. On: closes any GATT, gets the
     * adapter again and, when an address is known, reconnects at once and again 10 seconds later
     * from the stored address.
     */
    private BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            switch(action){
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // A missing extra gives 0, which matches no case.
                    final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch(state){
                        case BluetoothAdapter.STATE_OFF:
                            // 先关闭GATT连接
                            disconnectGatt();
                            device = null;
                            bluetoothAdapter = null;
                            setConnected(false);
                            break;
                        case BluetoothAdapter.STATE_ON:
                            L.e("蓝牙重新启用了");
                            disconnectGatt();
                            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                            BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback(){
                                @Override
                                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                                }
                            };
                            // The scan callback does nothing; the scan is stopped at once when no
                            // address is known, and otherwise by the delayed reconnect.
                            bluetoothAdapter.startLeScan(scanCallback);
                            // Without an earlier connection there is no device to reconnect, nor a
                            // reason to scan: one is picked from the device list.
                            if (deviceAddress == null) {
                                bluetoothAdapter.stopLeScan(scanCallback);
                                break;
                            }

                            showProgress(getResources().getString(R.string.bluetooth_connect_prompt));
                            resetConnection();

                            device = bluetoothAdapter.getRemoteDevice(deviceAddress);

                            // The same reuse-or-open step as connectHandler, using the address
                            // from the last connection.
                            if(gattByAddress.containsKey(deviceAddress)){
                                gatt = gattByAddress.get(deviceAddress);
                                gatt.connect();
                            }else{
                                gatt = device.connectGatt(BluetoothControl.this, false, gattCallback);
                                gattByAddress.put(deviceAddress, gatt);
                            }

                            if(bluetoothAdapter.isEnabled()){// 打开
                                if(PreferenceStore.getInstance().getBleAddress() != null && PreferenceStore.getInstance().getBleAddress().length() > 0){
                                    Handler delayHandler = new Handler();
                                    // Runs 10 seconds later using the stored address, with the
                                    // same reconnect-or-open logic, and ends the scan started
                                    // above. Bluetooth turned off meanwhile has dropped the adapter
                                    // and ended the scan.
                                    delayHandler.postDelayed(new Runnable() {//延时10秒再连接
                                        @Override
                                        public void run() {
                                            if(bluetoothAdapter != null && PreferenceStore.getInstance().getBleAddress() != null && PreferenceStore.getInstance().getBleAddress().length() > 0){
                                                bluetoothAdapter.stopLeScan(scanCallback);
                                                deviceAddress = PreferenceStore.getInstance().getBleAddress();
                                                device = bluetoothAdapter.getRemoteDevice(deviceAddress);
                                                if(gattByAddress.containsKey(deviceAddress)){
                                                    gatt = gattByAddress.get(deviceAddress);
                                                    gatt.connect();
                                                }else{
                                                    gatt = device.connectGatt(BluetoothControl.this, false, gattCallback);
                                                    gattByAddress.put(deviceAddress, gatt);
                                                }
                                            }
                                        }
                                    }, 10000);
                                }
                            }
                            break;
                    }
                    break;

            }
        }
    };

}
