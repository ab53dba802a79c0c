/*
 * Holds process-wide state for the app. onCreate stores the singleton, starts the map SDK and map
 * engine, sets up the shared image loader and notification channels, and records whether the build
 * is debuggable. Static caches for the user tree and the style mapper are built on first request
 * from PreferenceStore values and kept until cleared or replaced. Activities register themselves
 * so finishAllActivities can close every one still open. getInstance returns null until onCreate
 * has run.
 */
package com.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;
import android.widget.Toast;

import androidx.multidex.MultiDexApplication;

import com.baidu.lbsapi.BMapManager;
import com.baidu.lbsapi.MKGeneralListener;
import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import app.database.DeviceDao;
import app.database.UserDao;
import com.yw.model.TreeNode;
import com.yw.lkgps2.R;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

public class App extends MultiDexApplication {

	/**
	 * Set only in onCreate.
	 */
	private static App instance;

	public static int sSessionFlag;

	public String mUserId;

	public double mLatitude;

	public double mLongitude;

	public BMapManager mapManager = null;

	private Context appContext;

	/**
	 * Activities in the order addActivity received them; finishAllActivities walks this list.
	 */
	private List<Activity> activities = new ArrayList<Activity>();

	/**
	 * Null means not built yet or dropped by clearUserCache; getUserList rebuilds it on the next
	 * call.
	 */
	private static List<TreeNode> cachedUsers;
	private static ResourceMapper styleConfig;

	private boolean mReady;

	public static boolean isDebuggable(Context ctx) {
		boolean debuggable = false;

		// If reading the flags throws, the result stays false.
		try {
			if ((ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
				debuggable = true;
			}
		} catch (Exception e) {
		}

		return debuggable;
	}

	public static void clearUserCache() {
		App.cachedUsers = null;
	}

	public static App getInstance() {
		return instance;
	}

	public static List<TreeNode> getUserList() {
		// Order is the selected user first, marked loaded, then its child users, then its devices.
		// A later change to "SelectUserID" has no effect until clearUserCache empties the cache.
		if (App.cachedUsers == null) {
			App.cachedUsers = new ArrayList<TreeNode>();
			UserDao userDao = new UserDao();
			DeviceDao deviceDao = new DeviceDao();

			//add current user
			TreeNode currentLevel = userDao.loadUserItem(PreferenceStore.getInstance().getInt("SelectUserID"));
			currentLevel.mUserModel.setIsLoad(true);
			App.cachedUsers.add(currentLevel);

			App.cachedUsers.addAll(userDao.loadChildItems(PreferenceStore.getInstance().getInt("SelectUserID")));
			App.cachedUsers.addAll(deviceDao.getDevicesByParent(PreferenceStore.getInstance().getInt("SelectUserID")));
		}
		return App.cachedUsers;
	}

	public void initMapEngine(Context context) {
		if (mapManager == null) {
			mapManager = new BMapManager(context);
		}

		// init runs on every call, even when the manager already exists. A false result only shows
		// a long toast, and the manager is kept.
		if (!mapManager.init(new PermissionListener())) {
			Toast.makeText(App.getInstance().getApplicationContext(), "BMapManager  初始化错误!", Toast.LENGTH_LONG).show();
		}
		Log.d("ljx", "initEngineManager");
	}

	public ResourceMapper getStyleConfig() {
		// Built once from "StyleType". A later change to that preference takes effect only through
		// setStyleConfig.
		if (App.styleConfig == null) {
			App.styleConfig = new ResourceMapper(PreferenceStore.getInstance().getInt("StyleType"));
		}
		return App.styleConfig;
	}

	public boolean isReady() {
		return mReady;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first because code run below, such as the toast in initMapEngine, reaches the app
		// through getInstance.
		instance = this;

		appContext = getApplicationContext();
		SDKInitializer.initialize(appContext);
		initMapEngine(this);
		// placeholder image for empty or failed loads
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.header)
				.showImageOnFail(R.drawable.header)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();

		// Disk cache is capped at 50 * 1024 * 1024 = 52,428,800 bytes and 100 files.
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(getApplicationContext()).defaultDisplayImageOptions(defaultOptions).discCacheSize(50 * 1024 * 1024).discCacheFileCount(100).writeDebugLogs().build();
		ImageLoader.getInstance().init(configuration);
		NetworkUtils.getNetworkType(this);
		AppFlags.debuggable = isDebuggable(this);
		NotificationHelper.createNotificationChannels(this);
	}

	public Context getContext() {
		return appContext;
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void finishAllActivities() {
		try {
			for (Activity activity : activities) {
				// After a restart, activities that are already finishing are skipped rather than
				// finished twice.
				if (!activity.isFinishing())
					activity.finish();
			}
		} catch (ConcurrentModificationException e) {
			// The list changed while iterating, so start over.
			finishAllActivities();
		}
	}

	public void setReady(boolean ready) {
		this.mReady = ready;
	}

	public void setStyleConfig(ResourceMapper resourceMapper) {
		App.styleConfig = resourceMapper;
	}

	static class PermissionListener implements MKGeneralListener {

		@Override
		public void onGetPermissionState(int iError) {
		}
	}

}
