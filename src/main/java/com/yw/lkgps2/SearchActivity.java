/*
 * Lets the user search their devices by keyword and tick which ones are selected. A search sends
 * GetAllDeviceByUserID, and onResponse rebuilds the list, writes each device into the local device
 * table and refreshes the adapter. Ticking a checkbox rewrites, at once, the comma-separated
 * selection stored per user in PreferenceStore. The save button compares that stored state with
 * the snapshot taken in onCreate. It returns RESULT_OK with ChangeID 1 only if the selection or
 * the current device changed.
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

public class SearchActivity extends BaseActivity implements View.OnClickListener,
		HttpRequest.ResponseListener {

	private Activity activity;
	//设备列表
	private List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
	//搜索输入框
	private EditText searchInput;
	//listview
	private ListView deviceListView;
	//设备适配器
	private DeviceAdapter adapter;
	//设备deviceDAO
	private DeviceDao deviceDao;
	//用户userDAO
	private UserDao userDao;
	//被选中设备id所在的String
	private String selectedDeviceIds;
	//被选中的设备
	private int selectedDeviceId;
	
	//设备详情dialog
	DeviceDetailDialog detailDialog;
	
	//设置页面样式
	private void applyTheme() {
		// set header and footer background
		this.findViewById(R.id.relativeLayout_header).setBackgroundResource(
				App.getInstance().getStyleConfig().getBarBackgroundRes());
		this.findViewById(R.id.relativeLayout_footer).setBackgroundResource(
				App.getInstance().getStyleConfig().getBarBackgroundRes());
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_header_left:
			finish();
			break;
		case R.id.button_header_right:
			// A blank or whitespace-only keyword sends no request.
			String searchKey = searchInput.getText().toString().trim();
			if (!TextUtils.isEmpty(searchKey)) {
				// Always passes 0 as maxDeviceId, so no later page is ever requested from this
				// screen.
				loadDevices(0, searchKey);
			}
			break;
		case R.id.savebtn:
			// Checkbox clicks have already written new values to PreferenceStore, so any
			// difference from the onCreate snapshot means something changed here. Example:
			// snapshot "3,7", ticking device 9 stores "3,7,9", and the button returns ChangeID 1.
			if (!TextUtils.equals(selectedDeviceIds, PreferenceStore.getInstance()
					.getIndexedString(
							"SelectDevices",
							PreferenceStore.getInstance().getInt(
									"SelectUserID")))
					|| selectedDeviceId != PreferenceStore.getInstance()
							.getInt("SelectDeviceID")) {
				// refresh map,only when the device was changed
				Intent intent = new Intent();
				intent.putExtra("ChangeID", 1);
				setResult(RESULT_OK, intent);
			}
			// Without a change no result is set, so the caller gets the default RESULT_CANCELED.
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intellsearch);
		App.getInstance().addActivity(this);
		activity = this;
		deviceDao = new DeviceDao();
		userDao = new UserDao();
		//设置返回按钮的监听
		findViewById(R.id.button_header_left).setOnClickListener(this);
		//设置搜索图标的监听
		findViewById(R.id.button_header_right).setOnClickListener(this);
		findViewById(R.id.savebtn).setOnClickListener(this);
		//搜索输入框
		searchInput = (EditText) findViewById(R.id.editText_header);
		//设备列表
		deviceListView = (ListView) findViewById(R.id.lv_content);
		//设置适配器
		adapter = new DeviceAdapter(activity);
		deviceListView.setAdapter(adapter);
		// Snapshot of the selection and current device taken once at creation; only the save
		// button reads these two fields.
		selectedDeviceIds = PreferenceStore.getInstance().getIndexedString(
				"SelectDevices",
				PreferenceStore.getInstance().getInt("SelectUserID"));
		selectedDeviceId = PreferenceStore.getInstance().getInt(
				"SelectDeviceID");
		applyTheme();
	}
	
	//点击返回键监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	//请求设备，根据关键词
	private void loadDevices(int maxDeviceId, String searchKey) {
		HttpRequest client = new HttpRequest(activity,
				0, true,
				"GetAllDeviceByUserID");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("loginName",
				PreferenceStore.getInstance().getString("LoginName"));
		map.put("password",
				PreferenceStore.getInstance().getString("LoginPwd"));
		map.put("maxDeviceId", maxDeviceId);
		map.put("pageSize", "50");
		map.put("searchKey", searchKey);
		// The selection is read fresh from PreferenceStore, so ticks made since the screen opened
		// are sent with the search.
		map.put("deviceIds", PreferenceStore.getInstance().getIndexedString(
				"SelectDevices",
				PreferenceStore.getInstance().getInt("SelectUserID")));
		client.addListener(this);
		client.executeAsync(map);
	}
	
	//请求后的响应
	@Override
	public void onResponse(String serviceName, int requestId, String result) {
		try {
			JSONObject object = new JSONObject(result);
			// 0 is the request id loadDevices uses.
			if (requestId == 0) {
				int code = object.getInt("Code");
				if (code == 1) {
					//设备列表
					JSONArray list = object.getJSONArray("DeviceList");
					// A new list replaces the old one, so each search shows only its own results.
					// The adapter reads this field on every call, so it picks up the new list
					// after notifyDataSetChanged.
					devices = new ArrayList<DeviceInfo>();
					for (int i = 0; i < list.length(); i++) {
						JSONObject jsonDevice = list.getJSONObject(i);
						DeviceInfo device = new DeviceInfo();
						device.setDeviceID(jsonDevice.getInt("DeviceId"));
						device.setCellPhone(jsonDevice.getString("CellPhone"));
						device.setDeviceName(jsonDevice
								.getString("DeviceName"));
						device.setSerialNumber(jsonDevice
								.getString("SerialNumber"));
						device.setCarNowStatus(jsonDevice
								.getString("CarNowStatus"));
						device.setParentId(jsonDevice.getString("ParentId"));
						device.setIsSelected(jsonDevice
								.getString("IsSelected"));
						// The device's level is one more than its parent user's level. That user
						// is loaded from the local user table by the ParentId string parsed as an
						// integer.
						device.setLevel(userDao.loadUser(Integer.valueOf(jsonDevice.getString("ParentId"))).getLevel()+1);
						
						// For a device already stored, only these columns are updated; a device
						// not yet stored is saved whole.
						ContentValues values = new ContentValues();
						values.put("CellPhone", device.getCellPhone());
						values.put("DeviceName", device.getDeviceName());
						values.put("SerialNumber", device.getSerialNumber());
						values.put("CarNowStatus", device.getCarNowStatus());
						values.put("ParentId", device.getParentId());
						values.put("IsSelected", device.getIsSelected());

						if (deviceDao.hasDevice(device.getDeviceID())) {
							deviceDao.updateDevice(device.getDeviceID(), values);
						} else {
							deviceDao.saveDevice(device);
						}

						devices.add(device);
					}
					adapter.notifyDataSetChanged();

				} else if (code != 2) {
					MessageToast.makeText(R.string.device_load_failed).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	//改变被选中设备
	private void updateSelectedDevices(int deviceId, boolean isSelect) {
		// The selection is a comma-separated id string. Selecting appends ",id", and selecting
		// into an empty list stores just the id. Deselecting removes that whole id. For example,
		// from "3,7,9", removing 7 gives "3,9" and removing 3 gives "7,9".
		// Deselecting from a list with no comma stores an empty string.
		String selectedDevices = PreferenceStore.getInstance().getIndexedString(
				"SelectDevices",
				PreferenceStore.getInstance().getInt("SelectUserID"));
		String result = "";
		if (!TextUtils.isEmpty(selectedDevices)) {
			if (isSelect) {
				result = selectedDevices + "," + String.valueOf(deviceId);
			} else {
				if (selectedDevices.contains(",")) {
					// Wrapping the list in commas lets ids at either end match, and matching
					// ",id," keeps 7 from matching inside 17. Removing 9 from "3,7,9" gives
					// ",3,7," and then "3,7".
					result = ("," + selectedDevices + ",").replace(
							"," + deviceId + ",", ",").replaceAll("^,|,$", "");
				}
			}
		} else {
			result = String.valueOf(deviceId);
		}

		PreferenceStore.getInstance().putIndexedString(
				"SelectDevices",
				PreferenceStore.getInstance().getInt("SelectUserID"),
				result);
	}
	
	//显示设备详细信息dialog
	private void showDeviceDetail(int position) {
		// Only one detail dialog is open at a time; any previous one is cancelled first.
		if (detailDialog != null) {
			detailDialog.cancel();
		}

		String statusStr = "";
		// Known status words map to localized text; any other status leaves the status line empty.
		if (devices.get(position).getCarNowStatus().equals("Offline")) {
			statusStr = getResources().getText(R.string.dialog_leixing0).toString();
		} else if (devices.get(position).getCarNowStatus().equals("Move")) {
			statusStr = getResources().getText(R.string.dialog_leixing1).toString();
		} else if (devices.get(position).getCarNowStatus().equals("Stop")) {
			statusStr = getResources().getText(R.string.dialog_leixing2).toString();
		} else if (devices.get(position).getCarNowStatus().equals("LoggedOff")) {
			statusStr = getResources().getText(R.string.dialog_leixing3).toString();
		} else if (devices.get(position).getCarNowStatus().equals("Arrears")) {
			statusStr = getResources().getText(R.string.dialog_leixing4).toString();
		}
		String content = getResources().getString(R.string.loading_info_found)
				+ getResources().getString(R.string.colon)
				+ devices.get(position).getDeviceName()
				+ " \n"
				+ getResources().getString(R.string.deviceSN)
				+ getResources().getString(R.string.colon)
				+ devices.get(position).getSerialNumber()
				+ " \n"
				+ getResources().getString(R.string.carstatus)
				+ getResources().getString(R.string.colon)
				+ statusStr
				+ " \n"
				+ getResources().getString(R.string.simNo)
				+ getResources().getString(R.string.colon)
				+ devices.get(position).getCellPhone();
		detailDialog = new DeviceDetailDialog(activity, content);
		detailDialog.show();
	}

	//设备适配器
	private class DeviceAdapter extends BaseAdapter {

		private Context context;

		public DeviceAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return devices.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the device object.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is never reused, so the holder
			// only groups this one row's views.
			ViewHolder holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listview_item_checkbox, parent, false);
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
			holder.serialText = (TextView) convertView
					.findViewById(R.id.tv_description);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_item);
			String status = "";
			// Offline, LoggedOff and Arrears names show gray, Move black and Stop green. Other
			// statuses keep the layout's color and an empty status label.
			if (devices.get(position).getCarNowStatus()
					.equals("Offline")) {
				status = getResources().getText(R.string.dialog_leixing0)
						.toString();
				holder.nameText.setTextColor(getResources().getColor(R.color.gray));
			} else if (devices.get(position).getCarNowStatus()
					.equals("Move")) {
				status = getResources().getText(R.string.dialog_leixing1)
						.toString();
				holder.nameText.setTextColor(getResources().getColor(R.color.black));
			} else if (devices.get(position).getCarNowStatus()
					.equals("Stop")) {
				status = getResources().getText(R.string.dialog_leixing2)
						.toString();
				holder.nameText.setTextColor(Color.GREEN);
			} else if (devices.get(position).getCarNowStatus()
					.equals("LoggedOff")) {
				status = getResources().getText(R.string.dialog_leixing3)
						.toString();
				holder.nameText.setTextColor(getResources().getColor(R.color.gray));
			} else if (devices.get(position).getCarNowStatus()
					.equals("Arrears")) {
				status = getResources().getText(R.string.dialog_leixing4)
						.toString();
				holder.nameText.setTextColor(getResources().getColor(R.color.gray));
			}
			// The name is shortened with EllipsisHelper using 9 before the status is appended in
			// parentheses.
			holder.nameText.setText(EllipsisHelper.ellipsize(9, devices.get(
					position).getDeviceName())
					+ "(" + status + ")");
			holder.nameText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDeviceDetail(position);
				}
			});
			holder.serialText
					.setText(devices.get(position).getSerialNumber());
			// The box is ticked when the server or an earlier click marked the device "1".
			holder.checkBox.setChecked(devices.get(position).getIsSelected()
					.equals("1"));
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The click has already toggled the box, so isChecked is the new state. The
					// stored selection is updated first, then the in-memory flag, so a later
					// redraw keeps the tick.
					updateSelectedDevices(devices.get(position).getDeviceID(), ((CheckBox) v).isChecked());
					devices.get(position).setIsSelected(((CheckBox) v).isChecked() ? "1" : "0");
					// Ticking also makes this device the current one; unticking leaves
					// SelectDeviceID unchanged.
					if (((CheckBox) v).isChecked())
						PreferenceStore.getInstance().putInt(
								"SelectDeviceID", devices.get(position).getDeviceID());
				}
			});
			return convertView;
		}

	}
	
	//viewHolder,listview缓存
	class ViewHolder {
		TextView nameText;
		TextView serialText;
		CheckBox checkBox;
	};

}
