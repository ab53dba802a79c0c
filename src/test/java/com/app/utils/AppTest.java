/*
 * Robolectric tests of App and the helpers beside it: the startup state, the tree list App builds
 * from saved users and devices, the coordinate converter, photo compression on a missing file, and
 * the merge of stored device entries. Each list test saves rows through UserDao and DeviceDao,
 * marks a user as selected in PreferenceStore and then reads App.getUserList. AppTestCase resets
 * the singletons between tests, so rows saved here never leak into the next test.
 */
package com.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.yw.lkgps2.AppTestCase;
import com.yw.model.DeviceInfo;
import com.yw.model.TreeNode;
import com.yw.model.UserInfo;
import com.yw.model.YWLatLng;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import app.database.DeviceDao;
import app.database.UserDao;

public class AppTest extends AppTestCase {

	@Test
	public void applicationStartsWithImageLoaderAndChannels() {
		App app = (App) RuntimeEnvironment.getApplication();
		assertSame(app, App.getInstance());
		assertTrue(ImageLoader.getInstance().isInited());
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(4, manager.getNotificationChannels().size());
	}

	@Test
	public void userListHoldsSelectedUserThenChildUsersThenDevices() {
		new UserDao().saveUser(user(10, "Parent", null));
		new UserDao().saveUser(user(11, "Child", "10"));
		new DeviceDao().saveDevice(device(21, "Car", "10"));
		new DeviceDao().saveDevice(device(22, "Bike", "11"));
		// User 10 becomes the root through this preference; device 22 hangs under user 11, so it
		// is not among the three entries expected.
		PreferenceStore.getInstance().putInt("SelectUserID", 10);

		List<TreeNode> list = App.getUserList();

		assertEquals(3, list.size());
		assertEquals(10, list.get(0).mUserModel.getUserID());
		// Only the root entry's loaded flag is checked; it must come back set.
		assertTrue(list.get(0).mUserModel.isLoad());
		assertEquals(11, list.get(1).mUserModel.getUserID());
		assertEquals(21, list.get(2).mDeviceModel.getDeviceID());
	}

	@Test
	public void usersAndDevicesSavedWithoutASelectionFlagAreListedUnselected() {
		UserInfo parent = user(10, "Parent", null);
		UserInfo child = user(11, "Child", "10");
		DeviceInfo car = device(21, "Car", "10");
		// The case under test is a null flag rather than "1": the rows must still be listed, only
		// unselected.
		parent.setIsSelected(null);
		child.setIsSelected(null);
		car.setIsSelected(null);
		new UserDao().saveUser(parent);
		new UserDao().saveUser(child);
		new DeviceDao().saveDevice(car);
		PreferenceStore.getInstance().putInt("SelectUserID", 10);

		List<TreeNode> list = App.getUserList();

		assertEquals(3, list.size());
		assertFalse(list.get(0).IsSelect || list.get(1).IsSelect || list.get(2).IsSelect);
	}

	@Test
	public void aBd09PointTurnsIntoItsGcj02Point() {
		// The expected values are checked to within 0.00001 of a degree on each axis.
		YWLatLng gcj = CoordinateConverter.bd09ToGcj02(39.915065342, 116.403871956);

		assertEquals(39.908722, gcj.getLatitude(), 0.00001);
		assertEquals(116.397499, gcj.getLongitude(), 0.00001);
	}

	@Test
	public void compressAndSaveLeavesAMissingPhotoMissing() {
		// Only a file name is passed; the call must not throw, and no file of that name may appear
		// under external storage afterwards.
		BitmapUtils.compressAndSave("missing.png");

		assertFalse(new File(Environment.getExternalStorageDirectory(), "missing.png").exists());
	}

	@Test
	public void mergeDevicesKeepsTheLaterCopyOfEachDevice() throws Exception {
		// Device 1 appears twice in the input; the merge keeps one entry per DeviceId, the later
		// copy, placed after device 2, so the output has two items with device 2 first and "new
		// name" second.
		JSONArray merged = PreferenceStore.mergeDevices(new JSONArray()
				.put(entry(1, "old name")).put(entry(2, "other")).put(entry(1, "new name")));

		assertEquals(2, merged.length());
		assertEquals("2", merged.getJSONObject(0).getString("DeviceId"));
		assertEquals("new name", merged.getJSONObject(1).getString("DeviceName"));
	}

	/**
	 * Users and devices are saved with IsSelected "1" unless a test clears it; the parent ID is a
	 * string, null for a root.
	 */
	private static UserInfo user(int id, String name, String parent) {
		UserInfo user = new UserInfo();
		user.setUserID(id);
		user.setUserName(name);
		user.setParentID(parent);
		user.setIsSelected("1");
		return user;
	}

	private static DeviceInfo device(int id, String name, String parent) {
		DeviceInfo device = new DeviceInfo();
		device.setDeviceID(id);
		device.setDeviceName(name);
		device.setParentId(parent);
		device.setIsSelected("1");
		return device;
	}

	/**
	 * Builds a device entry with a fixed set of keys; only DeviceId and DeviceName differ between
	 * calls.
	 */
	private static JSONObject entry(int id, String name) throws Exception {
		JSONObject o = new JSONObject();
		o.put("DeviceId", id).put("ParentId", 1).put("CellPhone", "").put("DeviceName", name).put("ShowDW", 0)
				.put("Model", 1).put("ModelName", "M").put("SerialNumber", "S").put("IsSelected", "1")
				.put("CarNowStatus", "").put("icon", "");
		return o;
	}
}
