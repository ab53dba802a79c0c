/*
 * Shows eleven alarm switches for the selected device or user, fills them from a local store and
 * sends any change to the server. The LoginMode preference picks the source: mode 2 reads and
 * writes the user record under SelectUserID, and any other mode uses the device record under
 * SelectDeviceID. initCheckBoxes records the switches as a dash-joined string, and
 * saveAlarmSetting sends a request only when the current string differs from it. On a success
 * reply, onResponse writes the switches back to the same store, starts or stops MService when the
 * open switch flipped, copies three switches into preferences and closes the screen.
 */
package com.yw.lkgps2;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;

import app.database.DeviceDao;
import app.database.UserDao;

import com.yw.lkgps2.service.MService;
import com.yw.model.DeviceInfo;
import com.yw.model.UserInfo;
import com.app.utils.App;
import com.app.utils.PreferenceStore;
import com.app.utils.HttpRequest;
import com.yw.views.MessageToast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmSetting extends BaseActivity implements View.OnClickListener,
		HttpRequest.ResponseListener {
	/**
	 * Each switch maps to one "1"/"0" column in the stored record and to one fixed position in
	 * alarmSetText.
	 */
	private CheckBox sosCheck, vibrateCheck, offlineCheck, lowBatteryCheck,
			powerOffCheck, enterCheck, exitCheck, expiredCheck, openCheck,
			soundCheck, shakeCheck;
	/**
	 * Only one of the two stores is created, in the LoginMode branch of initCheckBoxes, and
	 * onResponse takes the same branch to reuse it.
	 */
	private DeviceDao deviceAlarmStore;
	private UserDao userAlarmStore;
	/**
	 * Snapshot taken at load; onResponse compares its IsOpen value with the open switch to decide
	 * whether MService changes state.
	 */
	private DeviceInfo deviceSetting;
	private UserInfo userSetting;
	/**
	 * Baseline for saveAlarmSetting: equal text means nothing changed and no request is sent.
	 */
	private String loadedAlarmSet;
	private Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_setting);
		App.getInstance().addActivity(this);
		activity = this;
		findViewById(R.id.global_back).setOnClickListener(this);
		findViewById(R.id.update).setOnClickListener(this);
		sosCheck = (CheckBox) findViewById(R.id.cbSOS);
		vibrateCheck = (CheckBox) findViewById(R.id.cbVibrate);
		offlineCheck = (CheckBox) findViewById(R.id.cbOffLine);
		lowBatteryCheck = (CheckBox) findViewById(R.id.cbLowbat);
		powerOffCheck = (CheckBox) findViewById(R.id.cbPowerOff);
		enterCheck = (CheckBox) findViewById(R.id.cbEnter);
		exitCheck = (CheckBox) findViewById(R.id.cbExit);
		expiredCheck = (CheckBox) findViewById(R.id.cbExpired);
		openCheck = (CheckBox) findViewById(R.id.cbOpen);
		soundCheck = (CheckBox) findViewById(R.id.cbSound);
		shakeCheck = (CheckBox) findViewById(R.id.cbShake);
		// Runs after every checkbox is bound, because it both sets them and reads them back for
		// the baseline.
		initCheckBoxes();
	}

	private void initCheckBoxes() {
		findViewById(R.id.tlTitle).setBackgroundResource(
				App.getInstance().getStyleConfig().getBarBackgroundRes());
		findViewById(R.id.tl_bg).setBackgroundResource(
				App.getInstance().getStyleConfig().getBackgroundRes());
		if (PreferenceStore.getInstance().getInt("LoginMode") != 2) {
			deviceAlarmStore = new DeviceDao();
			deviceSetting = deviceAlarmStore.getDevice(PreferenceStore.getInstance()
					.getInt("SelectDeviceID"));
			// A box is checked only when the stored value is exactly "1"; any other text, such as
			// "0" or "", leaves it unchecked. The stored value must not be null, since equals is
			// called on it.
			sosCheck.setChecked(deviceSetting.getIsSOS().equals("1"));
			vibrateCheck.setChecked(deviceSetting.getIsVibrate().equals("1"));
			offlineCheck.setChecked(deviceSetting.getIsOffLine().equals("1"));
			lowBatteryCheck.setChecked(deviceSetting.getIsLowbat().equals("1"));
			powerOffCheck.setChecked(deviceSetting.getIsPowerOff().equals("1"));
			enterCheck.setChecked(deviceSetting.getIsEnter().equals("1"));
			exitCheck.setChecked(deviceSetting.getIsExit().equals("1"));
			expiredCheck.setChecked(deviceSetting.getIsExpired().equals("1"));
			openCheck.setChecked(deviceSetting.getIsOpen().equals("1"));
			soundCheck.setChecked(deviceSetting.getIsSound().equals("1"));
			shakeCheck.setChecked(deviceSetting.getIsShake().equals("1"));
		} else {
			userAlarmStore = new UserDao();
			userSetting = userAlarmStore.loadUser(PreferenceStore.getInstance().getInt(
					"SelectUserID"));
			sosCheck.setChecked(userSetting.getIsSOS().equals("1"));
			vibrateCheck.setChecked(userSetting.getIsVibrate().equals("1"));
			offlineCheck.setChecked(userSetting.getIsOffLine().equals("1"));
			lowBatteryCheck.setChecked(userSetting.getIsLowbat().equals("1"));
			powerOffCheck.setChecked(userSetting.getIsPowerOff().equals("1"));
			enterCheck.setChecked(userSetting.getIsEnter().equals("1"));
			exitCheck.setChecked(userSetting.getIsExit().equals("1"));
			expiredCheck.setChecked(userSetting.getIsExpired().equals("1"));
			openCheck.setChecked(userSetting.getIsOpen().equals("1"));
			soundCheck.setChecked(userSetting.getIsSound().equals("1"));
			shakeCheck.setChecked(userSetting.getIsShake().equals("1"));
		}
		// Taken after all boxes are set, so an untouched screen compares equal and saving does
		// nothing.
		loadedAlarmSet = alarmSetText();
	}

	@Override
	public void onResponse(String url, int requestid, String response) {
		JSONObject json;
		try {
			json = new JSONObject(response);
			// Only request id 0 is handled, which is the id saveAlarmSetting sends with.
			if (requestid == 0) {
				int code = json.getInt("Code");
				// Any Code other than 1 shows an error toast and keeps the screen open with the
				// user's choices. A reply that is not JSON or lacks Code is printed and nothing is
				// stored.
				if (code == 1) {
					// Column names match the getters read in initCheckBoxes, so the next load
					// shows these values.
					ContentValues values = new ContentValues();
					values.put("IsSOS", this.sosCheck.isChecked() ? "1" : "0");
					values.put("IsVibrate", this.vibrateCheck.isChecked() ? "1"
							: "0");
					values.put("IsOffLine", this.offlineCheck.isChecked() ? "1"
							: "0");
					values.put("IsLowbat", this.lowBatteryCheck.isChecked() ? "1"
							: "0");
					values.put("IsPowerOff", this.powerOffCheck.isChecked() ? "1"
							: "0");
					values.put("IsEnter", this.enterCheck.isChecked() ? "1"
							: "0");
					values.put("IsExit", this.exitCheck.isChecked() ? "1" : "0");
					values.put("IsExpired", this.expiredCheck.isChecked() ? "1"
							: "0");
					values.put("IsOpen", openCheck.isChecked() ? "1" : "0");
					values.put("IsSound", soundCheck.isChecked() ? "1" : "0");
					values.put("IsShake", shakeCheck.isChecked() ? "1" : "0");
					if (PreferenceStore.getInstance().getInt("LoginMode") != 2) {
						deviceAlarmStore.updateDevice(
								PreferenceStore.getInstance().getInt("SelectDeviceID"), values);
						// Compares against the value read at load, not the one just written: off
						// to on starts MService, on to off stops it, and no change leaves it
						// alone.
						if (openCheck.isChecked()
								&& deviceSetting.getIsOpen().equals("0")) {
							startService(new Intent(this, MService.class));
						} else if (!openCheck.isChecked()
								&& deviceSetting.getIsOpen().equals("1")) {
							stopService(new Intent(this, MService.class));
						}
					} else {
						userAlarmStore.updateUserValues(PreferenceStore.getInstance()
								.getInt("SelectUserID"), values);
						if (openCheck.isChecked()
								&& userSetting.getIsOpen().equals("0")) {
							startService(new Intent(this, MService.class));
						} else if (!openCheck.isChecked()
								&& userSetting.getIsOpen().equals("1")) {
							stopService(new Intent(this, MService.class));
						}
					}
					// Three switches are also kept as preference flags, outside the store.
					PreferenceStore.getInstance().putBoolean("IsNoti", openCheck.isChecked());
					PreferenceStore.getInstance().putBoolean("IsNotiSound", soundCheck.isChecked());
					PreferenceStore.getInstance().putBoolean("IsNotiVibrate",
							shakeCheck.isChecked());
					// The screen closes only after the server confirms, so a failed update can be
					// retried with the update button.
					finishWithAnimation(R.anim.activity_close_in, R.anim.activity_close_out);
				} else {
					MessageToast.makeText(R.string.alarm_setting_error).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.global_back:
			// Back sends the change and closes at once without waiting for the reply, while update
			// stays open until onResponse closes it on success.
			saveAlarmSetting();
			finishWithAnimation(R.anim.activity_close_in, R.anim.activity_close_out);
			break;
		case R.id.update:
			saveAlarmSetting();
			break;
		}
	}

	private void saveAlarmSetting() {
		// Nothing to send when no switch has changed
		if (alarmSetText().equals(loadedAlarmSet)) {
			return;
		}
		// Request id 0 routes the reply to the only branch of onResponse.
		HttpRequest updateAlarmSet = new HttpRequest(activity, 0,
				true, "UpdateDeviceAlarmSet");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("loginName", PreferenceStore.getInstance().getString("LoginName"));
		params.put("password", PreferenceStore.getInstance().getString("LoginPwd"));
		// deviceId carries SelectDeviceID only in LoginMode 2 and the string "0" otherwise; TypeId
		// is 0 in mode 2 and 1 otherwise.
		params.put("deviceId", PreferenceStore.getInstance().getInt("LoginMode") == 2 ? PreferenceStore
				.getInstance().getInt("SelectDeviceID") : "0");
		params.put("loginType", PreferenceStore.getInstance().getInt("LoginMode"));
		params.put("TypeId", PreferenceStore.getInstance().getInt("LoginMode") == 2 ? 0 : 1);
		// Recomputed at send time, so it carries the switches as they are now, not as they were
		// loaded.
		params.put("alarmSet", alarmSetText());
		updateAlarmSet.addListener(this);
		updateAlarmSet.executeAsync(params);
	}

	/**
	 * Builds thirteen fields joined by "-": eleven switches in a fixed order that differs from the
	 * field order, then two constant "1"s. Example: every switch on except sound gives
	 * "1-0-1-1-1-1-1-1-1-1-1-1-1".
	 */
	private String alarmSetText() {
		StringBuilder alarmSet = new StringBuilder();
		alarmSet.append(openCheck.isChecked() ? "1" : "0").append("-")
				.append(soundCheck.isChecked() ? "1" : "0").append("-")
				.append(shakeCheck.isChecked() ? "1" : "0").append("-")
				.append(sosCheck.isChecked() ? "1" : "0").append("-")
				.append(offlineCheck.isChecked() ? "1" : "0").append("-")
				.append(lowBatteryCheck.isChecked() ? "1" : "0").append("-")
				.append(enterCheck.isChecked() ? "1" : "0").append("-")
				.append(exitCheck.isChecked() ? "1" : "0").append("-")
				.append(powerOffCheck.isChecked() ? "1" : "0").append("-")
				.append(expiredCheck.isChecked() ? "1" : "0").append("-")
				.append(vibrateCheck.isChecked() ? "1" : "0").append("-1-1");
		return alarmSet.toString();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back saves like the back button and returns true, so the
		// default back handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			saveAlarmSetting();
			finishWithAnimation(R.anim.activity_close_in, R.anim.activity_close_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
