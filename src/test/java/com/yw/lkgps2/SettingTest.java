/*
 * Checks Setting's buttons and logout, AlarmSetting's loading and saving of alarm flags, and the
 * alarm polling of MService, each after signIn against a TrackerServer. The tests read only
 * effects the code leaves behind. These are the next started activity from LoginTest.waitForStart,
 * toasts, the latest dialog, PreferenceStore values, the DeviceDao and UserDao rows, and the
 * server's own answer through AccountTest.call. In both logout tests, whether the user confirms it
 * or the service forces it, Loading is started, the open Setting finishes and LoginAuto is
 * cleared.
 */
package com.yw.lkgps2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.app.utils.PreferenceStore;
import com.yw.lkgps2.service.MService;
import com.yw.views.ConfirmDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import app.database.DeviceDao;
import app.database.UserDao;

/**
 * Setting, AlarmSetting and the alarm service MService, against the stand-in server.
 */
public class SettingTest extends AppTestCase {

	@Test
	public void settingOpensItsScreensAndOffersTheNewerVersion() throws Exception {
		signIn("fleet", "fleet123", 2);
		final Activity setting = Robolectric.buildActivity(Setting.class).setup().get();
		// Waiting for msgIcon lets the version check answer before updateBtn is pressed.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return setting.findViewById(R.id.msgIcon).getVisibility() == View.VISIBLE;
			}
		});
		int[] buttons = {R.id.userInfoBtn, R.id.alarmSetBtn, R.id.changePwdBtn, R.id.changeStyleBtn, R.id.instructionBtn};
		Class<?>[] screens = {UserInfo.class, AlarmSetting.class, ChangePwd.class, StyleSwitch.class, AppInstructions.class};
		// buttons and screens run in step: the i-th button must start the i-th class.
		for (int i = 0; i < buttons.length; i++) {
			setting.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), LoginTest.waitForStart().getComponent().getClassName());
		}
		setting.findViewById(R.id.updateBtn).performClick();
		ConfirmDialog update = (ConfirmDialog) ShadowDialog.getLatestDialog();
		assertEquals(setting.getString(R.string.upgrade_now), update.confirmButton.getText().toString());
		assertEquals(setting.getString(R.string.later), update.cancelButton.getText().toString());
		// no app here opens the update's link
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		update.confirmButton.performClick();
		assertEquals(setting.getString(R.string.update_open_failed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settingLogsOutAfterConfirmingBackToLoading() throws Exception {
		signIn("fleet", "fleet123", 2);
		// The selection and LoginAuto are set first so that logout can be seen clearing them: the
		// list becomes "" and LoginAuto false.
		PreferenceStore.getInstance().putInt("SelectUserID", 1);
		PreferenceStore.getInstance().putIndexedString("SelectDevices", 1, "1001,1002");
		PreferenceStore.getInstance().putBoolean("LoginAuto", true);
		Activity setting = Robolectric.buildActivity(Setting.class).setup().get();
		setting.findViewById(R.id.logoutBtn).performClick();
		((ConfirmDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
		assertEquals(Loading.class.getName(), LoginTest.waitForStart().getComponent().getClassName());
		assertTrue(setting.isFinishing());
		assertFalse(PreferenceStore.getInstance().getBoolean("LoginAuto"));
		assertEquals("", PreferenceStore.getInstance().getIndexedString("SelectDevices", 1));
	}

	@Test
	public void alarmSettingShowsTheDevicesFlagsAndSavesAChangedSwitch() throws Exception {
		// The car-plate login hides userInfoBtn in Setting, and its AlarmSetting shows device
		// 1002's flags.
		signIn("ABC123", "654321", 3);
		LoginTest.autoLogin();
		Activity setting = Robolectric.buildActivity(Setting.class).setup().get();
		assertEquals(View.GONE, setting.findViewById(R.id.userInfoBtn).getVisibility());
		setting.findViewById(R.id.alarmSetBtn).performClick();
		final Activity alarms = LoginTest.open(LoginTest.waitForStart());
		// device 1002's flags: SOS on, entry alarm and phone vibration off
		assertTrue(((CheckBox) alarms.findViewById(R.id.cbSOS)).isChecked());
		assertFalse(((CheckBox) alarms.findViewById(R.id.cbShake)).isChecked());
		CheckBox entry = (CheckBox) alarms.findViewById(R.id.cbEnter);
		assertFalse(entry.isChecked());
		// Ticking entry and pressing update must finish the screen once the server accepts,
		// storing "1" both in the local row for 1002 and in the server's GetDeviceInfo answer.
		entry.performClick();
		alarms.findViewById(R.id.update).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return alarms.isFinishing();
			}
		});
		assertEquals("1", new DeviceDao().getDevice(1002).getIsEnter());
		assertEquals("1", AccountTest.call("GetDeviceInfo", "deviceId", "0").getString("IsEnter"));
	}

	@Test
	public void alarmSettingSendsNothingUnchangedAndKeepsTheUsersFlagsWhenRefused() throws Exception {
		signIn("fleet", "fleet123", 2);
		LoginTest.autoLogin();
		Activity unchanged = Robolectric.buildActivity(AlarmSetting.class).setup().get();
		// Saving with nothing changed must send nothing and open no dialog.
		unchanged.findViewById(R.id.update).performClick();
		assertEquals(null, ShadowDialog.getLatestDialog());
		// With the stored LoginPwd changed the save is refused: alarm_setting_error shows, the
		// screen stays open, and user 1 keeps IsSOS "1".
		PreferenceStore.getInstance().putString("LoginPwd", "changed");
		Activity alarms = Robolectric.buildActivity(AlarmSetting.class).setup().get();
		alarms.findViewById(R.id.cbSOS).performClick();
		alarms.findViewById(R.id.update).performClick();
		LoginTest.waitForToast(R.string.alarm_setting_error);
		assertFalse(alarms.isFinishing());
		assertEquals("1", new UserDao().loadUser(1).getIsSOS());
	}

	@Test
	public void mServicePostsANewAlarmWhoseNotificationOpensTheMessageCentre() throws Exception {
		signIn("fleet", "fleet123", 2);
		LoginTest.autoLogin();
		// startCommand(0, 1) runs onStartCommand with flags 0 and start id 1.
		ServiceController<MService> service = Robolectric.buildService(MService.class).create().startCommand(0, 1);
		final NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		final Notification[] alarm = new Notification[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Notification notification : shadowOf(notifications).getAllNotifications()) {
					// A content intent that carries a type extra marks the alarm notification; the
					// service's other notifications are passed over.
					if (notification.contentIntent != null && shadowOf(notification.contentIntent).getSavedIntent().hasExtra("type")) {
						alarm[0] = notification;
					}
				}
				return alarm[0] != null;
			}
		});
		service.destroy();
		// MaxMsgID must have risen above 0 once the alarm was fetched.
		assertTrue(PreferenceStore.getInstance().getLoginModeInt("MaxMsgID", 1) > 0);
		// Starting the saved content intent must lead on to MsgCenter.
		LoginTest.open(shadowOf(alarm[0].contentIntent).getSavedIntent());
		assertEquals(MsgCenter.class.getName(), LoginTest.waitForStart().getComponent().getClassName());
	}

	@Test
	public void mServiceLogsOutWhenTheServerAnswersCode4() throws Exception {
		// A wrong password makes the server answer code 4 to the service's poll; the service must
		// toast logined_on_another_device and log out.
		signIn("fleet", "changed", 2);
		PreferenceStore.getInstance().putBoolean("LoginAuto", true);
		Activity setting = Robolectric.buildActivity(Setting.class).setup().get();
		ServiceController<MService> service = Robolectric.buildService(MService.class).create().startCommand(0, 1);
		LoginTest.waitForToast(R.string.logined_on_another_device);
		service.destroy();
		assertEquals(Loading.class.getName(), LoginTest.waitForStart().getComponent().getClassName());
		assertTrue(setting.isFinishing());
		assertFalse(PreferenceStore.getInstance().getBoolean("LoginAuto"));
	}
}
