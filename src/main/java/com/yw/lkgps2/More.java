/*
 * Shows a menu for one device that opens other screens for it and keeps the device's stored record
 * current. onCreate resolves deviceId, sends a GetDeviceInfo request and loads the stored
 * DeviceInfo through DeviceDao. It shows the settings item only when hasDeviceSet finds settings
 * for the device's model and locale. onResponse writes the reply into that same object, saves it
 * and re-checks the settings item. onClick reads the object's model to choose which screen to
 * open.
 */
package com.yw.lkgps2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import app.database.DeviceDao;

import com.app.utils.App;
import com.app.utils.PreferenceStore;
import com.app.utils.HttpRequest;
import com.yw.views.MessageToast;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class More extends BaseActivity implements View.OnClickListener,HttpRequest.ResponseListener{
	private Activity activity;
	private int deviceId;

	/**
	 * Loaded in onCreate and refilled by onResponse; onClick and hasDeviceSet read it.
	 */
	com.yw.model.DeviceInfo device;
	
	/**
	 * Looks up the DeviceSet preference under a suffix built from the model name and default
	 * locale, for example "ModelA1Languageen_US" for model name A1 in en_US. Returns whether its
	 * "set" array has at least one item. Any JSONException, including text that is not JSON or has
	 * no "set", yields false.
	 */
	private boolean hasDeviceSet(com.yw.model.DeviceInfo device){
		String data;
		try {
			data = PreferenceStore.getInstance().getStringWithSuffix("DeviceSet", "Model"+device.getModelName()+"Language"+Locale.getDefault().toString());
			JSONObject json = new JSONObject(data); 
			int length = json.getJSONArray("set").length();
			return length > 0;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		
	}
	
	private void requestDeviceInfo(){
		HttpRequest client=new HttpRequest(activity, 0, false, "GetDeviceInfo");
		HashMap<String,Object> params=new HashMap<String,Object>();
		params.put("loginName", PreferenceStore.getInstance().getString("LoginName"));
		params.put("password", PreferenceStore.getInstance().getString("LoginPwd"));
		// Only LoginMode 2 sends the real id; every other mode sends the text "0".
		if(PreferenceStore.getInstance().getInt("LoginMode")==2){
			params.put("deviceId", deviceId);
		}else{
			params.put("deviceId", "0");
		}
		params.put("loginType", PreferenceStore.getInstance().getInt("LoginMode"));
		client.addListener(this);
		client.executeAsync(params);
	}
	
	private void applyTheme(){
		findViewById(R.id.rl_top).setBackgroundResource(App.getInstance().getStyleConfig().getBarBackgroundRes());
		findViewById(R.id.ll_bottom).setBackgroundResource(App.getInstance().getStyleConfig().getBarBackgroundRes());
	}
	
	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.bt_back:
			finish();
			break;
		case R.id.ll_device_info: // info
			// For model 0 the choice falls back to the selected-device mode in PreferenceStore;
			// otherwise the device's own model decides. In both cases 301 and 302 open DeviceInfo2
			// and every other value opens DeviceInfo.
			if(device.getModel() == 0 ) {
				if(PreferenceStore.getInstance().getSelectDeviceMode() == 301
						|| PreferenceStore.getInstance().getSelectDeviceMode() == 302) {
					intent=new Intent(activity,DeviceInfo2.class);
					intent.putExtra("DeviceID",deviceId);
					startActivity(intent);
				}else{
					intent=new Intent(activity,DeviceInfo.class);
					intent.putExtra("DeviceID",deviceId);
					startActivity(intent);
				}
			} else {
				if(device.getModel() == 301
						|| device.getModel() == 302) {
					intent=new Intent(activity,DeviceInfo2.class);
					intent.putExtra("DeviceID",deviceId);
					startActivity(intent);
				}else{
					intent=new Intent(activity,DeviceInfo.class);
					intent.putExtra("DeviceID",deviceId);
					startActivity(intent);
				}
			}
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
			break;
		case R.id.ll_setting_menu: // setting
			intent=new Intent(activity,Command.class);
			intent.putExtra("DeviceID",deviceId);
			startActivity(intent);
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
			break;
		case R.id.ll_fence:
			intent=new Intent(activity,Fence.class);
			intent.putExtra("DeviceID",deviceId);
			startActivity(intent);
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
			break;
		case R.id.ll_msg:
			intent=new Intent(activity,MsgCenter.class);
			intent.putExtra("DeviceID",deviceId);
			startActivity(intent);
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
			break;
		case R.id.ll_terminal_instructions :
			intent=new Intent(activity,DeviceInstructions.class);
			intent.putExtra("DeviceID",deviceId);
			startActivity(intent);
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
			break;
		case R.id.ll_car_status :
			// Only models 77 and 76 have a status screen; any other model does nothing here.
			if(device.getModel() == 77){ // 摩托车
				intent=new Intent(activity,MotorcycleStatus.class);
				intent.putExtra("DeviceID",deviceId);
				startActivity(intent);
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
			}else if(device.getModel() == 76){ // 汽车
				intent=new Intent(activity,CarStatus.class);
				intent.putExtra("DeviceID",deviceId);
				startActivity(intent);
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
			}
			
			break;
		}
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		App.getInstance().addActivity(this);
		activity=this;
		deviceId=getIntent().getIntExtra("DeviceID", -1);
		
		findViewById(R.id.bt_back).setOnClickListener(this);
		findViewById(R.id.bt_refresh).setOnClickListener(this);
		findViewById(R.id.ll_setting_menu).setOnClickListener(this);
		findViewById(R.id.ll_fence).setOnClickListener(this);
		findViewById(R.id.ll_device_info).setOnClickListener(this);
		findViewById(R.id.ll_msg).setOnClickListener(this);
		findViewById(R.id.ll_terminal_instructions).setOnClickListener(this);
		findViewById(R.id.ll_car_status).setOnClickListener(this);
		// Without a DeviceID extra, the id falls back to the SelectDeviceID preference.
		if(deviceId==-1)
			deviceId=PreferenceStore.getInstance().getInt("SelectDeviceID");
		
		requestDeviceInfo();
		applyTheme();
		DeviceDao dao = new DeviceDao();
		// onResponse writes into device, so handling the reply relies on this assignment having
		// been made.
		device = dao.getDevice(deviceId);
		
		if(hasDeviceSet(device))
			findViewById(R.id.ll_setting_menu).setVisibility(View.VISIBLE);
		else
			findViewById(R.id.ll_setting_menu).setVisibility(View.GONE);
		
		// 隐藏汽车状态
		findViewById(R.id.ll_car_status).setVisibility(View.GONE);
		
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and returns true so the key is consumed.
		if (keyCode==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		}else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Code 1 fills the stored device, sets the settings item's visibility from it, and saves it
	 * through DeviceDao. Every key except ShowDW and icon is required: a missing one throws, and
	 * then nothing is saved and no toast is shown.
	 */
	@Override
	public void onResponse(String url, int requestId, String response) {
		try {
			JSONObject json = new JSONObject(response);
			switch (requestId) {
			case 0:
				int code = json.getInt("Code");
				if (code == 1) {//成功
					// The reply fills the copy loaded in onCreate, so the saved row keeps its place
					// in the user tree (ParentId, IsSelected, Level, CarNowStatus), and onClick
					// checks the fresh model.
					device.setDeviceID(json.getInt("DeviceId"));
					device.setCellPhone(json.getString("CellPhone"));
					device.setDeviceName(json.getString("DeviceName"));
					device.setSerialNumber(json.getString("SerialNumber"));
					device.setCarNum(json.getString("CarNum"));
					device.setHireExpireDate(json.getString("HireExpireDate"));
					device.setModelName(json.getString("ModelName"));
					device.setModel(json.getInt("Model"));
					if(json.has("ShowDW")){
						device.setShowDW(json.getInt("ShowDW"));
					}
					device.setPhoneNum(json.getString("PhoneNum"));
					device.setCarUserName(json.getString("CarUserName"));
					device.setIsSOS(json.getString("IsSOS"));
					device.setIsVibrate(json.getString("IsVibrate"));
					device.setIsOffLine(json.getString("IsOffLine"));
					device.setIsLowbat(json.getString("IsLowbat"));
					device.setIsPowerOff(json.getString("IsPowerOff"));
					device.setIsEnter(json.getString("IsEnter"));
					device.setIsExit(json.getString("IsExit"));
					device.setIsExpired(json.getString("IsExpired"));
					device.setIsOpen(json.getString("IsOpen"));
					device.setIsSound(json.getString("IsSound"));
					device.setIsShake(json.getString("IsShake"));
					if(json.has("icon")){
						device.setIcon(json.getInt("icon"));
					}
					
					// Outside LoginMode 2, the device's IsOpen, IsSound and IsShake flags become
					// the global notification preferences. Only the text "1" stores true.
					if(PreferenceStore.getInstance().getInt("LoginMode") != 2){
						PreferenceStore.getInstance().putBoolean("IsNoti", device.getIsOpen().equals("1"));
						PreferenceStore.getInstance().putBoolean("IsNotiSound", device.getIsSound().equals("1"));
						PreferenceStore.getInstance().putBoolean("IsNotiVibrate", device.getIsShake().equals("1"));
					}
					
					// Re-checked because the reply may have changed ModelName, which selects the
					// DeviceSet key.
					if(hasDeviceSet(device))
						findViewById(R.id.ll_setting_menu).setVisibility(View.VISIBLE);
					else
						findViewById(R.id.ll_setting_menu).setVisibility(View.GONE);
	
					DeviceDao dao = new DeviceDao();
					dao.saveDevice(device);
				} else {
					// Any code other than 1 leaves device and the stored row unchanged.
					MessageToast.makeText(R.string.getdatafailed).show();
				}
				break;
			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
