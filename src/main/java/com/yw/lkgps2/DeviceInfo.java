/*
 * Shows one tracked device's details and lets the user edit five of its text fields. On create it
 * resolves the device id from the intent or the stored selection, fills the views from the local
 * DeviceDao row, then sends a GetDeviceInfo request whose reply overwrites the model, saves it
 * locally and redraws the screen. Each edit opens an EditDialog, and its confirmed text goes to
 * updateDeviceField, which sends all five editable fields with the changed one replaced. On
 * success it writes only that column locally and refreshes its view. The shared deviceInfo model
 * is loaded in onCreate before any click or response reads it.
 */
package com.yw.lkgps2;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import app.database.DeviceDao;

import com.app.utils.App;
import com.app.utils.PreferenceStore;
import com.app.utils.HttpRequest;
import com.app.utils.EllipsisHelper;
import com.yw.views.EditDialog;
import com.yw.views.MessageToast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener and as the listener for the GetDeviceInfo reply (request code
 * 0), while edits use a separate anonymous listener matched on request code 1.
 */
public class DeviceInfo extends BaseActivity implements View.OnClickListener, HttpRequest.ResponseListener {

	private Activity activity;
	/**
	 * Holds -1 when the intent has no DeviceID extra, in which case onCreate replaces it with the
	 * stored SelectDeviceID.
	 */
	private int deviceId;
	DeviceDao deviceDao = new DeviceDao();
	/**
	 * One model instance shared by the views, the edit dialogs and both response handlers; both
	 * responses change it in place.
	 */
	private com.yw.model.DeviceInfo deviceInfo;
	private TextView deviceNameView;
	private TextView serialNumberView;
	private TextView hireExpireView;
	private TextView carNumView;
	private TextView modelNameView;
	private TextView phoneNumView;
	private TextView carUserNameView;
	private TextView cellPhoneView;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_set_device_name: {
			// The dialog is prefilled with the current value so the user edits rather than retypes
			// it.
			EditDialog dialog = new EditDialog(activity, R.string.device_name, 1);
			dialog.setText(deviceInfo.getDeviceName());
			dialog.setOnETClickListener(new EditDialog.OnEditConfirmListener() {
				@Override
				public void onConfirm(String data) {
					// Empty input is dropped here, so a field can never be cleared through this
					// dialog and updateDeviceField never receives an empty or null value.
					if( !TextUtils.isEmpty(data) )
					{
						// The current value is passed as oldValue so updateDeviceField can skip
						// input that did not change.
						updateDeviceField(R.string.device_name, data, deviceInfo.getDeviceName());
					}
				} 
			});
			dialog.show();
			break;
		}
		case R.id.btn_set_car_num: {
			EditDialog dialog = new EditDialog(activity, R.string.car_num, 1);
			dialog.setText(deviceInfo.getCarNum());
			dialog.setOnETClickListener(new EditDialog.OnEditConfirmListener() {
				@Override
				public void onConfirm(String data) {
					if( !TextUtils.isEmpty(data) )
					{
						updateDeviceField(R.string.car_num, data, deviceInfo.getCarNum());
					}
				} 
			});
			dialog.show();
			break;
		}
		case R.id.btn_set_car_user_name: {
			EditDialog dialog = new EditDialog(activity, R.string.car_user_name, 1);
			dialog.setText(deviceInfo.getCarUserName());
			dialog.setOnETClickListener(new EditDialog.OnEditConfirmListener() {
				@Override
				public void onConfirm(String data) {
					if( !TextUtils.isEmpty(data) )
					{
						updateDeviceField(R.string.car_user_name, data, deviceInfo.getCarUserName());
					}
				} 
			});
			dialog.show();
			break;
		}
		case R.id.btn_set_phone_num: {
			EditDialog dialog = new EditDialog(activity, R.string.phone_num, 3);
			dialog.setText(deviceInfo.getPhoneNum());
			dialog.setOnETClickListener(new EditDialog.OnEditConfirmListener() {
				@Override
				public void onConfirm(String data) {
					if( !TextUtils.isEmpty(data) )
					{
						updateDeviceField(R.string.phone_num, data, deviceInfo.getPhoneNum());
					}
				} 
			});
			dialog.show();
			break;
		}
		case R.id.btn_set_cell_phone: {
			EditDialog dialog = new EditDialog(activity, R.string.cell_phone, 3);
			dialog.setText(deviceInfo.getCellPhone());
			dialog.setOnETClickListener(new EditDialog.OnEditConfirmListener() {
				@Override
				public void onConfirm(String data) {
					if( !TextUtils.isEmpty(data) )
					{
						updateDeviceField(R.string.cell_phone, data, deviceInfo.getCellPhone());
					}
				} 
			});
			dialog.show();
			break;
		}
		// Both this button and the hardware back key finish with the same animation pair.
		case R.id.btn_back:
			this.finishWithAnimation(R.anim.next_in, R.anim.next_out);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_info);
		App.getInstance().addActivity(this);
		activity = this;
		// -1 marks a missing extra and is checked below.
		deviceId = getIntent().getIntExtra("DeviceID", -1);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_device_fence).setOnClickListener(this);
		findViewById(R.id.btn_set_device_name).setOnClickListener(this);
		findViewById(R.id.btn_update_device).setOnClickListener(this);
		findViewById(R.id.btn_del_device).setOnClickListener(this);
		findViewById(R.id.btn_set_car_num).setOnClickListener(this);
		findViewById(R.id.btn_device_maintain).setOnClickListener(this);
		findViewById(R.id.btn_set_phone_num).setOnClickListener(this);
		findViewById(R.id.btn_set_car_user_name).setOnClickListener(this);
		findViewById(R.id.btn_set_cell_phone).setOnClickListener(this);

		deviceNameView = (TextView) findViewById(R.id.textview_device_name);
		serialNumberView = (TextView) findViewById(R.id.textview_serial_number);
		hireExpireView = (TextView) findViewById(R.id.textview_hire_expire_date);
		carNumView = (TextView) findViewById(R.id.textview_car_num);
		modelNameView = (TextView) findViewById(R.id.textview_model_name);
		phoneNumView = (TextView) findViewById(R.id.textview_phone_num);
		carUserNameView = (TextView) findViewById(R.id.textview_car_user_name);
		cellPhoneView = (TextView) findViewById(R.id.textview_cell_phone);

		if(deviceId == -1)
		{
			deviceId = PreferenceStore.getInstance().getInt("SelectDeviceID");
		}
		
		// The local row is drawn first so the screen has content and deviceInfo is not null before
		// the asynchronous reply arrives and changes it.
		loadDeviceInfo(true);
		applyThemeBackground();
		requestDeviceInfo();
	}

	/** Asks for the device as More does; onResponse fills the screen with the reply. */
	private void requestDeviceInfo() {
		HttpRequest request = new HttpRequest(activity, 0, false, "GetDeviceInfo");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("loginName", PreferenceStore.getInstance().getString("LoginName"));
		params.put("password", PreferenceStore.getInstance().getString("LoginPwd"));
		// A real device id is sent only when LoginMode is 2; every other mode sends the string
		// "0".
		params.put("deviceId", PreferenceStore.getInstance().getInt("LoginMode") == 2 ? String.valueOf(deviceId) : "0");
		params.put("loginType", PreferenceStore.getInstance().getInt("LoginMode"));
		request.addListener(this);
		request.executeAsync(params);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the key-down event is handled and consumed, so the activity finishes once per press
		// rather than on both down and up.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			this.finishWithAnimation(R.anim.next_in, R.anim.next_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * With updateObj true the model is reread from DeviceDao; with false the views are only
	 * redrawn from the in-memory model after onResponse has filled it.
	 */
	private void loadDeviceInfo(boolean updateObj) {
		if(updateObj)
		{
			deviceInfo = deviceDao.getDevice(deviceId);
		}
		// The device name is shortened to 12 characters by EllipsisHelper, while the other fields
		// are shown in full.
		deviceNameView.setText(EllipsisHelper.ellipsize(12, deviceInfo.getDeviceName()));
		serialNumberView.setText(deviceInfo.getSerialNumber());
		hireExpireView.setText(deviceInfo.getHireExpireDate());
		carNumView.setText(deviceInfo.getCarNum());
		modelNameView.setText(deviceInfo.getModelName());
		cellPhoneView.setText(deviceInfo.getCellPhone());
		carUserNameView.setText(deviceInfo.getCarUserName());
		phoneNumView.setText(deviceInfo.getPhoneNum());
	}
	
	private void applyThemeBackground()
	{ 
		// The header takes the style's bar background and the bottom layout takes its general
		// background.
		findViewById(R.id.layout_header).setBackgroundResource(App.getInstance().getStyleConfig().getBarBackgroundRes());
		findViewById(R.id.layout_bottom).setBackgroundResource(App.getInstance().getStyleConfig().getBackgroundRes());
	}
	
	private void updateDeviceField(final int fieldResId, final String newValue, final String oldValue)
	{
		// Unchanged input sends nothing: re-entering a car number of "B123" over "B123" returns
		// here with no request.
		if( newValue.equals(oldValue) ) return;
		// Request code 1 is what the anonymous listener below switches on; any other code is
		// ignored there.
		HttpRequest request = new HttpRequest(activity, 1, true, "UpdateDeviveInfo");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("loginName", PreferenceStore.getInstance().getString("LoginName"));
		params.put("password", PreferenceStore.getInstance().getString("LoginPwd"));
		params.put("deviceId", deviceId);
		params.put("loginType", PreferenceStore.getInstance().getInt("LoginMode"));
		// Every update request carries all five fields. Editing the car number to "B123" sends
		// carNum "B123" plus deviceName, phoneNum, carUserName and cellPhone taken unchanged from
		// the current model.
		if(fieldResId == R.string.device_name)
		{
			params.put("deviceName", newValue);
		}
		else
		{
			params.put("deviceName", deviceInfo.getDeviceName());
		}
		if(fieldResId == R.string.car_num)
		{
			params.put("carNum", newValue);
		}
		else
		{
			params.put("carNum", deviceInfo.getCarNum());
		}
		if(fieldResId == R.string.phone_num)
		{
			params.put("phoneNum", newValue);
		}
		else
		{
			params.put("phoneNum", deviceInfo.getPhoneNum());
		}
		if(fieldResId == R.string.car_user_name)
		{
			params.put("carUserName", newValue);
		}
		else
		{
			params.put("carUserName", deviceInfo.getCarUserName());
		}
		if(fieldResId == R.string.cell_phone)
		{
			params.put("cellPhone", newValue);
		}
		else
		{
			params.put("cellPhone", deviceInfo.getCellPhone());
		}
		request.addListener(new HttpRequest.ResponseListener() {
			@Override
			public void onResponse(String url, int requestCode, String response) {
				try {
	
					JSONObject jsonResult = new JSONObject(response);
					switch (requestCode) {
					case 1: {
						int Code = jsonResult.getInt("Code");
						// Only Code 1 changes the model, the view and the local row, so a rejected
						// update leaves the old value on screen.
						if (Code == 1) {
							ContentValues values = new ContentValues();
							if(fieldResId == R.string.device_name)
							{
								values.put("DeviceName",newValue);
								deviceInfo.setDeviceName(newValue);
								deviceNameView.setText(EllipsisHelper.ellipsize(12, deviceInfo.getDeviceName()));
							}
							if(fieldResId == R.string.car_num)
							{
								values.put("CarNum",newValue);
								deviceInfo.setCarNum(newValue);
								carNumView.setText(deviceInfo.getCarNum());
							}
							if(fieldResId == R.string.phone_num)
							{
								values.put("PhoneNum",newValue);
								deviceInfo.setPhoneNum(newValue);
								phoneNumView.setText(deviceInfo.getPhoneNum());
							}
							if(fieldResId == R.string.car_user_name)
							{
								values.put("CarUserName",newValue);
								deviceInfo.setCarUserName(newValue);
								carUserNameView.setText(deviceInfo.getCarUserName());
							}
							if(fieldResId == R.string.cell_phone)
							{
								values.put("CellPhone",newValue);
								deviceInfo.setCellPhone(newValue);
								cellPhoneView.setText(deviceInfo.getCellPhone());
							}
							// The ContentValues holds just the one changed column, keyed by
							// DeviceDao column names, and is written through a new DeviceDao
							// instance.
							new DeviceDao().updateDevice(deviceInfo.getDeviceID(),
									values);
						} else if(Code == 12) {
							// Code 12 gets a device timeout message; any other non-1 code gets the
							// general update failure message.
							MessageToast.makeText(R.string.MSG_INFO_DEVICE_TIMEOUT).show();
						} else{
							MessageToast.makeText(R.string.MSG_FAILED_UPDATE).show();
						}
						break;
					}
	
					default:
						break;
					}
				} catch (JSONException e) {
					// Unparsable text or a missing Code key is only logged, and the user sees no
					// message.
					e.printStackTrace();
				}
			}
		});
		request.executeAsync(params); 
	}

	/**
	 * Handles only the GetDeviceInfo reply; other request codes fall through unused.
	 */
	@Override
	public void onResponse(String url, int requestCode, String response) {
		try {

			JSONObject jsonResult = new JSONObject(response);
			switch (requestCode) {
			case 0: {
				int Code = jsonResult.getInt("Code");
				if (Code == 1) {
					// Each getInt or getString throws on a missing key. One absent required key
					// therefore stops the fill midway, leaving earlier setters applied in memory
					// while saveDevice and the redraw are skipped.
					deviceInfo.setDeviceID(jsonResult.getInt("DeviceId"));
					deviceInfo.setCellPhone(jsonResult.getString("CellPhone"));
					deviceInfo.setDeviceName(jsonResult.getString("DeviceName"));
					deviceInfo.setSerialNumber(jsonResult.getString("SerialNumber"));
					deviceInfo.setCarNum(jsonResult.getString("CarNum"));
					deviceInfo.setHireExpireDate(jsonResult.getString("HireExpireDate"));
					deviceInfo.setModelName(jsonResult.getString("ModelName"));
					deviceInfo.setModel(jsonResult.getInt("Model"));
					// ShowDW and icon are optional, and the model keeps its previous values when
					// the reply lacks them.
					if(jsonResult.has("ShowDW"))
					{
						deviceInfo.setShowDW(jsonResult.getInt("ShowDW"));
					}
					deviceInfo.setPhoneNum(jsonResult.getString("PhoneNum"));	
					deviceInfo.setCarUserName(jsonResult.getString("CarUserName"));
					deviceInfo.setIsSOS(jsonResult.getString("IsSOS"));	
					deviceInfo.setIsVibrate(jsonResult.getString("IsVibrate"));	
					deviceInfo.setIsOffLine(jsonResult.getString("IsOffLine"));	
					deviceInfo.setIsLowbat(jsonResult.getString("IsLowbat"));	
					deviceInfo.setIsPowerOff(jsonResult.getString("IsPowerOff"));	
					deviceInfo.setIsEnter(jsonResult.getString("IsEnter"));	
					deviceInfo.setIsExit(jsonResult.getString("IsExit"));	
					deviceInfo.setIsExpired(jsonResult.getString("IsExpired"));	
					deviceInfo.setIsOpen(jsonResult.getString("IsOpen"));	
					deviceInfo.setIsSound(jsonResult.getString("IsSound"));	
					deviceInfo.setIsShake(jsonResult.getString("IsShake"));	
					if(jsonResult.has("icon"))
					{
						deviceInfo.setIcon(jsonResult.getInt("icon"));
					}
					// In any mode other than 2, the notification preferences mirror the device
					// flags, true only where IsOpen, IsSound or IsShake equals "1".
					if(PreferenceStore.getInstance().getInt("LoginMode") != 2)
					{ 
						PreferenceStore.getInstance().putBoolean("IsNoti", deviceInfo.getIsOpen().equals("1"));
						PreferenceStore.getInstance().putBoolean("IsNotiSound", deviceInfo.getIsSound().equals("1"));
						PreferenceStore.getInstance().putBoolean("IsNotiVibrate", deviceInfo.getIsShake().equals("1"));						
					}
					// The whole model is saved, then the views are redrawn from memory without
					// rereading the database.
					deviceDao.saveDevice(deviceInfo);			
					//更新界面
					loadDeviceInfo(false);
				}
				else
				{
					// Any Code other than 1 shows a general request failure and leaves the locally
					// loaded values on screen.
					MessageToast.makeText(R.string.MSG_FAILED_REQUEST).show();
				}
				break;
			}

			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
