/*
 * Tests two device-detail screens against the test server. DeviceInfo reads the device from the
 * server when nothing is stored and saves edits into DeviceDao. DeviceInfo2 loads and saves pet
 * details and the map icon through the server. The helpers store a device in DeviceDao, open a
 * screen with a DeviceID extra, type into the EditDialog a row opens, and poll a TextView, the
 * latest toast or the stored device array until the asynchronous calls finish. Every test signs in
 * first; a wrong stored LoginPwd makes the later calls fail.
 */
package com.yw.lkgps2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.app.utils.PreferenceStore;
import com.yw.model.DeviceInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import app.database.DeviceDao;

/**
 * DeviceInfo edits the device kept on the phone; DeviceInfo2 the pet device as the server holds it.
 */
public class DeviceInfoTest extends AppTestCase {

	/** What More stores before it opens either screen with the device's id. */
	private static void storeDevice(int id, int model, String name) {
		// Sets every field the tests read back, including the device name that must survive a
		// refused edit.
		DeviceInfo device = new DeviceInfo();
		device.setDeviceID(id);
		device.setModel(model);
		device.setDeviceName(name);
		device.setCarNum("SZ-B1001");
		device.setPhoneNum("13700001001");
		device.setCarUserName("Wang Wei");
		device.setCellPhone("13900001001");
		new DeviceDao().saveDevice(device);
	}

	/**
	 * Like CommandTest.open, but it returns a plain Activity, so both DeviceInfo and DeviceInfo2
	 * can be passed.
	 */
	private static Activity open(Class<? extends Activity> screen, int deviceId) {
		return Robolectric.buildActivity(screen, new Intent().putExtra("DeviceID", deviceId)).setup().get();
	}

	private static void waitForText(final Activity activity, final int viewId, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Polls because the screens fill their views only after the server replies.
				return text.equals(((TextView) activity.findViewById(viewId)).getText().toString());
			}
		});
	}

	/** Types into the EditDialog that a row opened and presses OK. */
	private static void edit(Activity activity, int rowId, String text) {
		activity.findViewById(rowId).performClick();
		// Takes the latest dialog, so the row click must open its EditDialog at once, before this
		// line runs.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.dialog_input)).setText(text);
		dialog.findViewById(R.id.dialog_confirm).performClick();
	}

	@Test
	public void deviceInfoShowsTheServersDeviceAndSavesAnEdit() throws Exception {
		signIn("fleet", "fleet123", 2);
		// nothing stored yet: the screen asks the server
		Activity activity = open(com.yw.lkgps2.DeviceInfo.class, 1001);
		waitForText(activity, R.id.textview_car_num, "SZ-B1001");
		assertEquals("Wang Wei", ((TextView) activity.findViewById(R.id.textview_car_user_name)).getText().toString());

		// The edit must show on screen and also be written to the DeviceDao row for 1001.
		edit(activity, R.id.btn_set_car_num, "SZ-X9");
		waitForText(activity, R.id.textview_car_num, "SZ-X9");
		assertEquals("SZ-X9", new DeviceDao().getDevice(1001).getCarNum());
	}

	@Test
	public void deviceInfo2LoadsThePetAndSavesEditsAndTheBirthday() throws Exception {
		signIn("fleet", "fleet123", 2);
		storeDevice(1004, 301, "Rex");
		// Model 301 opens the pet layout, whose first label is txt_main_name and whose birthday
		// comes from the server.
		Activity activity = open(DeviceInfo2.class, 1004);
		waitForText(activity, R.id.petBirthday, "2021-05-01");
		assertEquals(activity.getString(R.string.txt_main_name), ((TextView) activity.findViewById(R.id.deviceinfo_firstLabel)).getText().toString());

		edit(activity, R.id.deviceinfo_petWeight, "13");
		waitForText(activity, R.id.petWeight, "13");
		activity.findViewById(R.id.deviceinfo_petBirthday).performClick();
		// The date dialog's content holds the DatePicker at index 0 and a button bar at index 1,
		// whose second child sets the date; month 0 is January, so 2020, 0, 2 shows as 2020-01-02.
		ViewGroup picker = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		((DatePicker) picker.getChildAt(0)).updateDate(2020, 0, 2);
		((ViewGroup) picker.getChildAt(1)).getChildAt(1).performClick();
		waitForText(activity, R.id.petBirthday, "2020-01-02");

		// the server keeps both
		Activity again = open(DeviceInfo2.class, 1004);
		waitForText(again, R.id.petBirthday, "2020-01-02");
		assertEquals("13", ((TextView) again.findViewById(R.id.petWeight)).getText().toString());
	}

	@Test
	public void theIconFlipsBackAndOtherEditsKeepIt() throws Exception {
		signIn("fleet", "fleet123", 2);
		storeDevice(1004, 301, "Rex");
		// the device list MainUser keeps
		PreferenceStore.getInstance().setDeviceArr("[{\"DeviceId\":1004,\"icon\":31}]");
		Activity activity = open(DeviceInfo2.class, 1004);
		waitForText(activity, R.id.deviceName, "Rex");

		// Checking 30 and then 31 stores each value in turn, so the icon can switch back to its
		// first value.
		activity.findViewById(R.id.deviceinfo_checkbox30).performClick();
		waitFor(iconStored("30"));
		activity.findViewById(R.id.deviceinfo_checkbox31).performClick();
		waitFor(iconStored("31"));
		// A later pet-type edit must keep icon 31, and a freshly opened screen shows that box
		// checked.
		edit(activity, R.id.deviceinfo_petType, "Cat");
		waitForText(activity, R.id.petType, "Cat");

		Activity again = open(DeviceInfo2.class, 1004);
		waitForText(again, R.id.petType, "Cat");
		assertTrue(((CheckBox) again.findViewById(R.id.deviceinfo_checkbox31)).isChecked());
	}

	private static Callable<Boolean> iconStored(final String icon) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Matches only the quoted form, so the array's initial numeric 31 does not satisfy
				// iconStored("31") before a click.
				return PreferenceStore.getInstance().getDeviceArr().contains("\"icon\":\"" + icon + "\"");
			}
		};
	}

	@Test
	public void refusedCallsLeaveTheDeviceAsItWas() throws Exception {
		signIn("fleet", "fleet123", 2);
		// LoginPwd is changed after sign-in, so the stored session is in place but every call is
		// refused.
		PreferenceStore.getInstance().putString("LoginPwd", "wrong");
		storeDevice(1001, 102, "Delivery Van");
		Activity activity = open(com.yw.lkgps2.DeviceInfo.class, 1001);
		// Loading fails with MSG_FAILED_REQUEST and the edit with MSG_FAILED_UPDATE, and the
		// stored name keeps its old value.
		waitFor(toast(activity.getString(R.string.MSG_FAILED_REQUEST)));
		edit(activity, R.id.btn_set_device_name, "Truck");
		waitFor(toast(activity.getString(R.string.MSG_FAILED_UPDATE)));
		assertEquals("Delivery Van", new DeviceDao().getDevice(1001).getDeviceName());

		open(DeviceInfo2.class, 1001);
		// DeviceInfo2 reports its failed load as txt_get_error.
		waitFor(toast(activity.getString(R.string.txt_get_error)));
	}

	private static Callable<Boolean> toast(final String text) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Works like CommandTest.waitForToast, but takes text that has already been
				// resolved.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}
}
