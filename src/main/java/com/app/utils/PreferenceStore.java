/*
 * Process-wide key-value settings held in a private SharedPreferences file named config.
 * getInstance lazily builds one instance under a lock, using the application context from App, so
 * App must exist first. Every setter commits synchronously, and every getter returns an empty
 * string, 0 or false for an absent key unless a default is passed. Some keys are composed from
 * parts, and mergeDevices is a static helper that deduplicates a device JSON array by DeviceId.
 */
package com.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保存配置
 */
public class PreferenceStore {
	/**
	 * Created on the first getInstance call and never cleared afterwards.
	 */
	private static PreferenceStore instance;
	private static Lock lock = new ReentrantLock();

	private SharedPreferences prefs;
	private Context appContext;

	/**
	 * Avatar directory and file under external storage, fixed when the class loads.
	 */
	public static String avatarDirectory = Environment.getExternalStorageDirectory() + File.separator + "LKGPS2" + File.separator + "AvatarPath";
	public static String avatarFilePath = Environment.getExternalStorageDirectory() + File.separator + "LKGPS2" + File.separator + "AvatarPath" + File.separator + "HeadPortrait.jpeg";

	public PreferenceStore() {
		super();
		appContext = App.getInstance().getApplicationContext();
		prefs = appContext.getSharedPreferences("config", Context.MODE_PRIVATE);
		try {
			String packageName = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static PreferenceStore getInstance() {
		// The lock makes concurrent first calls create only one instance; later calls still take
		// the lock briefly.
		lock.lock();
		if (instance == null)
			instance = new PreferenceStore();
		lock.unlock();
		return instance;
	}
	
	public void putInt(String key, int value) {
		// commit writes to disk before returning and blocks the caller; its boolean result is
		// discarded.
		prefs.edit().putInt(key, value).commit();
	}
	
	public void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}
	
	public void putString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}
	
	public String getString(String key) {
		// An absent key reads as an empty string, the same as a stored empty value.
		return prefs.getString(key, "");
	}
	
	public int getInt(String key) {
		return prefs.getInt(key, 0);
	}

	public boolean getBoolean(String key)
	{
		return prefs.getBoolean(key, false);
	}

	public boolean getBooleanOr(String key, boolean defaultVal) {
		return prefs.getBoolean(key, defaultVal);
	}

	/**
	 * 是否首次启动系统
	 */
	public boolean isFirstStartup() {
		// Defaults to false, so a fresh install reads as not first startup until
		// setFirstStartup(true) is called.
		return prefs.getBoolean("firstStartup", false);
	}

	public void setFirstStartup(boolean value) {
		prefs.edit().putBoolean("firstStartup", value).commit();
	}

	public String getDeviceId() {
		return prefs.getString("DeviceID", "");
	}

	public void setDeviceId(String deviceId) {
		prefs.edit().putString("DeviceID", deviceId).commit();
	}

	public boolean isUseAppNote() {
		return prefs.getBoolean("useAppNote", false);
	}
	public void setUseAppNote(boolean UseAppNote) {
		prefs.edit().putBoolean("useAppNote", UseAppNote).commit();
	}

	public String getBleAddress() {
		return prefs.getString("BleAddress", "");
	}

	public void setBleAddress(String bleAddress) {
		prefs.edit().putString("BleAddress", bleAddress).commit();
	}

	public void setBleName(String bleName) {
		prefs.edit().putString("BleName", bleName).commit();
	}

	public boolean isHeadPortraitSet() {
		return prefs.getBoolean("headPortrait", false);
	}
	public void setHeadPortrait(boolean value) {
		prefs.edit().putBoolean("headPortrait", value).commit();
	}

	public void setVoiceShowDevice(int voiceShowDevice) {
		prefs.edit().putInt("VoiceShowDevice", voiceShowDevice).commit();
	}

	public void setIcon(String icon) {
		prefs.edit().putString("icon", icon).commit();
	}

	public String getIcon() {
		return prefs.getString("icon", "");
	}

	public int getSelectDeviceMode() {
		return  prefs.getInt("selectDeviceMode", 0);
	}

	public void setSelectDeviceMode(int value) {
		prefs.edit().putInt("selectDeviceMode", value).commit();
	}

	public void setSelectUserId(int selectUserId) {
		prefs.edit().putInt("selectUserID", selectUserId).commit();
	}

	public void setSelectDevices(String selectDevices) {
		prefs.edit().putString("selectDevices", selectDevices).commit();
	}

	public void setDeviceArr(String deviceArr) {
		prefs.edit().putString("deviceArr", deviceArr).commit();
	}

	public String getDeviceArr() {
		return prefs.getString("deviceArr", "");
	}

	public void setExperience(Boolean value)
	{prefs.edit().putBoolean("experience", value).commit();}
	public Boolean getExperience(){ return  prefs.getBoolean("experience", false);}

		// false为不被勾选  true为勾选
	public void setPrivacy(boolean value)
	{prefs.edit().putBoolean("privacy", value).commit();}
	public boolean isPrivacy(){ return  prefs.getBoolean("privacy", false);}

	public void setOldInstallCode(int oldInstallCode) {
		prefs.edit().putInt("old_install_Code", oldInstallCode).commit();
	}

	public int getOldInstallCode() {
		return prefs.getInt("old_install_Code", 0);
	}

	public void setNoHaveLog(boolean value) {
		prefs.edit().putBoolean("noHaveLog", value).commit();
	}

	public boolean isNoHaveLog() {
		return prefs.getBoolean("noHaveLog", false);}
	
	public void putSuffixedString(String key, String suffix, String value)
	{
		// The key is key and suffix joined directly, e.g. "Name" and "_2" give "Name_2"; the
		// getter must use the same pair.
		prefs.edit().putString(key + suffix, value).commit();
	}
	
	public String getStringWithSuffix(String key, String suffix)
	{
		return prefs.getString(key + suffix, "");
	}
	
	public int getLoginModeInt(String key, int loginMode)
	{
		// The key folds in the stored LoginMode value: key "Pwd", stored LoginMode 2 and loginMode
		// 5 give "PwdLoginMode2ID5", so changing LoginMode switches to a different set of values.
		return prefs.getInt(key + "LoginMode" + getInt("LoginMode") + "ID" + loginMode, 0);
	}
	
	public void putLoginModeInt(String key, int loginMode, int value)
	{
		prefs.edit().putInt(key + "LoginMode" + getInt("LoginMode") + "ID" + loginMode, value).commit();
	}
	
	public void putIndexedString(String key, int index, String value)
	{
		// Stored under key, "ID" and the index, e.g. "Phone" and 3 give "PhoneID3".
		prefs.edit().putString(key + "ID" + String.valueOf(index), value).commit();
	}
	
	public String getIndexedString(String key, int index)
	{
		return prefs.getString(key + "ID" + String.valueOf(index), "");
	}
	
	/**
	 * Returns a new array holding one object per DeviceId; a later duplicate removes the earlier
	 * entry and is appended at the end as a rebuilt object with its eleven fields as strings. For
	 * ids A, B, A the result is B followed by the second A.
	 */
	public static JSONArray mergeDevices(JSONArray jsonArr) {
		JSONObject obj = null;
		final JSONArray result = new JSONArray();

		for (int i = 0, length = jsonArr.length(), count = 0; i < length; i++) {
			try {
				// The first element is copied without reading its fields; every later one is
				// compared against each entry already in result.
				if (count != 0) {
					for (int j = 0, length1 = result.length(), count1 = 0; j < length1; j++) {
						obj = (JSONObject) jsonArr.get(i);
						// get throws JSONException when any of the eleven keys is missing, so such
						// an element is skipped and nothing of it is added.
						String id = obj.get("DeviceId").toString();
						String parentId = obj.get("ParentId").toString();
						String cellPhone = obj.get("CellPhone").toString();
						String deviceName = obj.get("DeviceName").toString();
						String showDW = obj.get("ShowDW").toString();
						String model = obj.get("Model").toString();
						String modelName = obj.get("ModelName").toString();
						String serialNumber = obj.get("SerialNumber").toString();
						String isSelected = obj.get("IsSelected").toString();
						String carNowStatus = obj.get("CarNowStatus").toString();
						String icon = obj.get("icon").toString();
						JSONObject existing = (JSONObject) result.get(j);
						String existingId = existing.get("DeviceId").toString();
						if (id.equals(existingId)) {
							// The break ends the scan right after the matched entry moves to the
							// end.
							result.remove(j);

							obj = new JSONObject();
							obj.put("DeviceId", id);
							obj.put("ParentId", parentId);
							obj.put("CellPhone", cellPhone);
							obj.put("DeviceName", deviceName);
							obj.put("ShowDW", showDW);
							obj.put("Model", model);
							obj.put("ModelName", modelName);
							obj.put("SerialNumber", serialNumber);
							obj.put("IsSelected", isSelected);
							obj.put("CarNowStatus", carNowStatus);
							obj.put("icon", icon);
							result.put(obj);

							break;
						} else {
							count1++;
							// count1 equals j + 1 here, so this fires only at the last entry,
							// after no id matched; the original object is then appended unchanged.
							if (count1 - 1 == result.length() - 1) {
								result.put(jsonArr.get(i));
							}
						}
					}
				} else {
					result.put(jsonArr.get(i));
				}
				count++;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return result;
	}
}
