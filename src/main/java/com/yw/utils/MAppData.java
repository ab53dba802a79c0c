/*
 * Lazily created singleton that wraps the private "config" preferences store and exposes typed
 * get, set and increment helpers. Callers reach it through GetInstance, which takes a lock so that
 * at most one instance is built. Several overloads build the stored key from parts: a plain key,
 * key plus "ID" plus a number, key plus a raw suffix, or for the int overloads key plus the
 * current "LoginMode" value and an ID. Each write is committed right away, and a missing entry
 * reads as "", 0 or false.
 */
package com.yw.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.app.utils.App;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MAppData {
	private static MAppData _object = null;
	private static Lock lockHelper = new ReentrantLock();
	/**
	 * Field initializers run during construction, so App.getInstance() must already be available
	 * when GetInstance is first called.
	 */
	private Context content = App.getInstance().getApplicationContext();
	private SharedPreferences sp = content.getSharedPreferences(
			"config", Context.MODE_PRIVATE);
	public String PackageName;

	public static MAppData GetInstance() {
		lockHelper.lock();
		if (_object == null)
			_object = new MAppData();
		lockHelper.unlock();

		return _object;
	}

	public MAppData() {
		try {
			// If the lookup throws, PackageName stays null.
			PackageName = content.getPackageManager().getPackageInfo(
					content.getPackageName(), 0).packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public String getStringData(String key) {
		
		return sp.getString(key, "");

	}

	public void setStringData(String key, String value) {
		// commit() writes synchronously and waits for the result.
		sp.edit().putString(key, value).commit();

	}
	public String getStringData(String key,int ID) {
		
		// The key is key + "ID" + ID; for example ("Name", 5) reads "NameID5".
		return sp.getString(key+"ID"+String.valueOf(ID), "");

	}

	public void setStringData(String key,int ID,String value) {
		sp.edit().putString(key+"ID"+String.valueOf(ID), value).commit();

	}
	public String getStringData(String key,String Index) {
		
		// Key and suffix are joined with no separator, so ("a", "bc") and ("ab", "c") both address
		// "abc".
		return sp.getString(key+Index, "");

	}

	public void setStringData(String key,String Index,String value) {
		sp.edit().putString(key+Index, value).commit();

	}
	public int getIntData(String key) {
		return sp.getInt(key, 0);

	}
	/**
	 * Read-modify-write: a missing key reads as 0, so the first call stores 1.
	 */
	public void addIntData(String key) {
		int i=0;
		i=getIntData(key);
		i++;
		sp.edit().putInt(key, i).commit();

	}
	public void setIntData(String key, int value) {
		sp.edit().putInt(key, value).commit();

	}
	public int getIntData(String key,int ID) {
		// The current "LoginMode" is part of the key: key "Count", LoginMode 2 and ID 7 give
		// "CountLoginMode2ID7", so each login mode keeps its own values.
		return sp.getInt(key+"LoginMode"+String.valueOf(getIntData("LoginMode"))+"ID"+String.valueOf(ID), 0);

	}
	public void addIntData(String key,int ID) {
		int i=0;
		i=getIntData(key,ID);
		i++;
		sp.edit().putInt(key+"LoginMode"+String.valueOf(getIntData("LoginMode"))+"ID"+String.valueOf(ID), i).commit();

	}
	public void setIntData(String key,int ID, int value) {
		sp.edit().putInt(key+"LoginMode"+String.valueOf(getIntData("LoginMode"))+"ID"+String.valueOf(ID), value).commit();

	}
	public boolean getBooleanData(String key) {
		return sp.getBoolean(key, false);

	}

	public void setBooleanData(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();

	}

}
