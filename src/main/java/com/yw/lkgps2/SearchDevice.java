/*
 * Searches the account's devices by keyword on the server and lists the matches with a status
 * label and a selection checkbox, keeping the selection in preferences. A search posts
 * GetAllDeviceByUserID with request id 0. onResponse rebuilds the shared devices list, writes each
 * device into the local DeviceDao table and refreshes DeviceAdapter, which reads that same field
 * on every call. Ticking a checkbox edits the per-user "SelectDevices" ID list through
 * updateSelection and may move "SelectDeviceID". Leaving with the refresh button compares the
 * selection with the snapshot taken in onCreate and reports a change to the caller as "ChangeID"
 * 1.
 */
package com.yw.lkgps2;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.database.DeviceDao;
import app.database.UserDao;

import com.yw.model.DeviceInfo;
import com.app.utils.App;
import com.app.utils.EllipsisHelper;
import com.app.utils.PreferenceStore;
import com.app.utils.HttpRequest;
import com.yw.views.DeviceDetailDialog;
import com.yw.views.MessageToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchDevice extends BaseActivity implements View.OnClickListener,HttpRequest.ResponseListener{

	private Activity activity;
	private EditText searchInput;
	private ListView deviceList;
	private DeviceDao deviceDb;
	private UserDao groupDb;
	/**
	 * Replaced rather than cleared on each successful response; the adapter looks this field up on
	 * every call, so the new list shows once it is notified.
	 */
	private List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
	private DeviceAdapter adapter;
	DeviceDetailDialog detailDialog;
	/**
	 * Snapshot of the selection preferences taken in onCreate; the refresh button compares the
	 * live values against these two fields to decide whether to report a change.
	 */
	private String selectedDevices;
	private int selectedDeviceId;
	/**
	 * Binds rows straight to the outer devices list by index; getItem returns the position itself,
	 * not the DeviceInfo.
	 */
	private class DeviceAdapter extends BaseAdapter{
		private Context context;
		public DeviceAdapter(Context context){
			this.context = context;
		}
		@Override
		public int getCount() {
			return devices.size();
		}
		
		@Override
		public Object getItem(int position) {
			return position;
		}
		
		@Override
		public long getItemId(int posistion) {
			return posistion;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Each call inflates a fresh row and does not reuse convertView, so the holder only
			// groups the three views of this one row.
			final DeviceViewHolder deviceViewHolder = new DeviceViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.device_list_item, parent, false);
			deviceViewHolder.nameText = (TextView) convertView.findViewById(R.id.deviceName);
			deviceViewHolder.serialText = (TextView) convertView.findViewById(R.id.deviceSerial);
			deviceViewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
			// A status outside the five known values leaves the label empty, giving empty
			// parentheses after the name, and keeps the layout's default text color.
			String carNowStatus="";
			if(devices.get(position).getCarNowStatus().equals("Offline")){//离线
				carNowStatus = getResources().getText(R.string.offline).toString();
				deviceViewHolder.nameText.setTextColor(getResources().getColor(R.color.gray));
			}
			else if(devices.get(position).getCarNowStatus().equals("Move")){//移动
				carNowStatus = getResources().getText(R.string.moving).toString();
				deviceViewHolder.nameText.setTextColor(getResources().getColor(R.color.black));
			}
			else if(devices.get(position).getCarNowStatus().equals("Stop")){//停车
				carNowStatus = getResources().getText(R.string.stop).toString();
				deviceViewHolder.nameText.setTextColor(Color.GREEN);
			}
			else if(devices.get(position).getCarNowStatus().equals("LoggedOff")){//注销
				carNowStatus = getResources().getText(R.string.logout).toString();
				deviceViewHolder.nameText.setTextColor(getResources().getColor(R.color.gray));
			}
			else if(devices.get(position).getCarNowStatus().equals("Arrears")){//欠费
				carNowStatus = getResources().getText(R.string.arrears).toString();
				deviceViewHolder.nameText.setTextColor(getResources().getColor(R.color.gray));
			}
			// The name passes through EllipsisHelper.ellipsize with 9, then the status label is
			// appended in parentheses.
			deviceViewHolder.nameText.setText(EllipsisHelper.ellipsize(9,devices.get(position).getDeviceName())+"("+carNowStatus+")");
			// Only a tap on the name opens the detail dialog; the rest of the row has no click
			// handler here.
			deviceViewHolder.nameText.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					showDeviceDetail(position);
				}
				
			});
			deviceViewHolder.serialText.setText(devices.get(position).getSerialNumber());
			// Only the exact string "1" counts as selected; any other value shows the box
			// unchecked.
			deviceViewHolder.checkBox.setChecked(devices.get(position).getIsSelected().equals("1"));
			deviceViewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The preference list is updated first. The DeviceInfo is then set to "1" or
					// "0" as well, so the box keeps its state when the row is rebuilt on scroll.
					updateSelection(devices.get(position).getDeviceID(),((CheckBox)v).isChecked());
					devices.get(position).setIsSelected((((CheckBox)v).isChecked() ? "1":"0"));
					// Checking makes this device the current one. Unchecking leaves
					// "SelectDeviceID" at whatever device it already held.
					if(((CheckBox)v).isChecked()){
						PreferenceStore.getInstance().putInt("SelectDeviceID", devices.get(position).getDeviceID());
					}
				}
			});
			return convertView;
		}
	}
	
	class DeviceViewHolder{
		TextView nameText;
		TextView serialText;
		CheckBox checkBox;
	}
		
	private void applyTheme(){
		findViewById(R.id.titleBar).setBackgroundResource(App.getInstance().getStyleConfig().getBarBackgroundRes());
		findViewById(R.id.searchBar).setBackgroundResource(App.getInstance().getStyleConfig().getBarBackgroundRes());
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.refreshBtn:
			// TextUtils.equals treats two nulls as equal. If either the per-user list or the
			// current device differs from the onCreate snapshot, RESULT_OK with "ChangeID" 1 is
			// set; otherwise the activity finishes with no result set.
			if(!TextUtils.equals(selectedDevices, PreferenceStore.getInstance().getIndexedString("SelectDevices", PreferenceStore.getInstance().getInt("SelectUserID")))
			||selectedDeviceId != PreferenceStore.getInstance().getInt("SelectDeviceID")){
				Intent intent = new Intent();
				intent.putExtra("ChangeID", 1);
				setResult(RESULT_OK,intent);
			}
			finish();
			break;
		case R.id.backBtn:
			finish();		
			break;
		case R.id.searchBtn:
			String key =searchInput.getText().toString().trim();
			// An empty keyword sends nothing and keeps the current list.
			if(!TextUtils.isEmpty(key)){
				searchDevices(0,key);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_device);
		App.getInstance().addActivity(this);
		activity = this;
		deviceDb = new DeviceDao();
		groupDb = new UserDao();
		findViewById(R.id.backBtn).setOnClickListener(this);
		findViewById(R.id.refreshBtn).setOnClickListener(this);
		findViewById(R.id.searchBtn).setOnClickListener(this);
		searchInput = (EditText) findViewById(R.id.searchInput);
		deviceList = (ListView) findViewById(R.id.resultList);
		adapter = new DeviceAdapter(activity);
		deviceList.setAdapter(adapter);
		// The list is stored under the current "SelectUserID", so each user has a separate
		// selection string.
		selectedDevices =PreferenceStore.getInstance().getIndexedString("SelectDevices", PreferenceStore.getInstance().getInt("SelectUserID"));
		selectedDeviceId = PreferenceStore.getInstance().getInt("SelectDeviceID");
		applyTheme();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * The only call passes maxDeviceId 0. It asks for at most 50 matches for the key and sends the
	 * current user's selected IDs as "deviceIds".
	 */
	private void searchDevices(int maxDeviceId,String key){
		// Request id 0 is the only id that onResponse handles.
		HttpRequest client = new HttpRequest(activity, 0, true, "GetAllDeviceByUserID");		
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("loginName",PreferenceStore.getInstance().getString("LoginName"));
		map.put("password", PreferenceStore.getInstance().getString("LoginPwd"));
		map.put("maxDeviceId", maxDeviceId);
		map.put("pageSize", "50");
		map.put("searchKey", key);
		map.put("deviceIds",PreferenceStore.getInstance().getIndexedString("SelectDevices", PreferenceStore.getInstance().getInt("SelectUserID")));
		client.addListener(this);		
		client.executeAsync(map);
	}

	@Override
	public void onResponse(String tag, int requestId, String content) {
		try {
			JSONObject json = new JSONObject(content);
			switch(requestId){
				case 0:					
					int code =json.getInt("Code");
					// Code 1 replaces the list. Code 2 changes nothing and shows nothing. Any
					// other code shows the failure toast and keeps the old list.
					if(code==1){
						JSONArray jsonArr = json.getJSONArray("DeviceList");
						devices = new ArrayList<DeviceInfo>();
						for(int i=0;i<jsonArr.length();i++){
							JSONObject result = jsonArr.getJSONObject(i);
							DeviceInfo deviceInfo = new DeviceInfo();
							deviceInfo.setDeviceID(result.getInt("DeviceId"));
							deviceInfo.setCellPhone(result.getString("CellPhone"));
							deviceInfo.setDeviceName(result.getString("DeviceName"));
							deviceInfo.setSerialNumber(result.getString("SerialNumber"));
							deviceInfo.setCarNowStatus(result.getString("CarNowStatus"));
							deviceInfo.setParentId(result.getString("ParentId"));
							deviceInfo.setIsSelected(result.getString("IsSelected"));
							// ParentId is parsed as an integer to load the parent user from
							// UserDao, and the device sits one level below it: a parent at level 2
							// gives level 3.
							deviceInfo.setLevel(groupDb.loadUser(Integer.valueOf(result.getString("ParentId")))
									.getLevel()+1);
							// A device already in DeviceDao is updated with only these six
							// columns, without DeviceID or Level; a new one is saved whole through
							// saveDevice.
							ContentValues values = new ContentValues();
							values.put("CellPhone", deviceInfo.getCellPhone());
							values.put("DeviceName", deviceInfo.getDeviceName());
							values.put("SerialNumber", deviceInfo.getSerialNumber());
							values.put("CarNowStatus", deviceInfo.getCarNowStatus());
							values.put("ParentId", deviceInfo.getParentId());
							values.put("IsSelected", deviceInfo.getIsSelected());						
							if(deviceDb.hasDevice(deviceInfo.getDeviceID())){
								deviceDb.updateDevice(deviceInfo.getDeviceID(), values);
							}
							else{
								deviceDb.saveDevice(deviceInfo);			
							}
							devices.add(deviceInfo);							
						}
						adapter.notifyDataSetChanged();
					}
					else if(code!=2){
						MessageToast.makeText(R.string.message_search_failed).show();
					}
					break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps the per-user "SelectDevices" preference as comma-separated IDs. Adding 9 to "3,7"
	 * gives "3,7,9". Removing 7 from "3,7,9" gives "3,9", and removing 3 gives "7,9". Removing
	 * from a single ID with no comma stores "". When the stored list is
	 * empty, either toggle stores just this ID.
	 */
	private void updateSelection(int deviceId,boolean add){
		String selectedIds = PreferenceStore.getInstance().getIndexedString("SelectDevices", PreferenceStore.getInstance().getInt("SelectUserID"));
		String newIds = "";
		if(!TextUtils.isEmpty(selectedIds)){
			if(add){
				// No duplicate check is made: adding 7 to "3,7" gives "3,7,7".
				newIds=selectedIds + "," + String.valueOf(deviceId);
			}
			else if(selectedIds.contains(",")){
				// Only the whole id goes: removing 12 from "5,123,12" leaves "5,123".
				newIds = ("," + selectedIds + ",").replace("," + deviceId + ",", ",").replaceAll("^,|,$", "");
			}
		}
		else{
			newIds = String.valueOf(deviceId);
		}

		// Written back under the current user index on every call, even when the string is
		// unchanged.
		PreferenceStore.getInstance().putIndexedString("SelectDevices", PreferenceStore.getInstance().getInt("SelectUserID"), newIds);
	}

	/**
	 * Cancels any detail dialog still open, so only one exists at a time. It then builds four
	 * "label: value" lines for name, serial number, status label and SIM number.
	 */
	private void showDeviceDetail(int position){
		if(detailDialog != null){
			detailDialog.cancel();
		}
		// Same status-to-label mapping as getView; an unknown status gives an empty value line.
		String carNowStatus="";
		if(devices.get(position).getCarNowStatus().equals("Offline")){//离线
			carNowStatus = getResources().getText(R.string.offline).toString();
		}
		else if(devices.get(position).getCarNowStatus().equals("Move")){//移动
			carNowStatus = getResources().getText(R.string.moving).toString();
		}
		else if(devices.get(position).getCarNowStatus().equals("Stop")){//停车
			carNowStatus = getResources().getText(R.string.stop).toString();
		}
		else if(devices.get(position).getCarNowStatus().equals("LoggedOff")){//注销
			carNowStatus = getResources().getText(R.string.logout).toString();
		}
		else if(devices.get(position).getCarNowStatus().equals("Arrears")){//欠费
			carNowStatus = getResources().getText(R.string.arrears).toString();
		}
		String deviceDetail = getResources().getString(R.string.label_device_name)+getResources().getString(R.string.colon)+
		devices.get(position).getDeviceName()+" \n"+getResources().getString(R.string.label_device_serial_number)+
		getResources().getString(R.string.colon)+devices.get(position).getSerialNumber()+" \n"+getResources().getString(R.string.label_device_information)+
		getResources().getString(R.string.colon)+carNowStatus+" \n"+getResources().getString(R.string.label_devcie_sim)+
		getResources().getString(R.string.colon)+devices.get(position).getCellPhone();
		
		detailDialog = new DeviceDetailDialog(activity,deviceDetail);
		detailDialog.show();
	}
}
