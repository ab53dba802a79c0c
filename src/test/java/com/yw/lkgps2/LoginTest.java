/*
 * Covers the path from start to the first screen: Login by account, IMEI and car plate against a
 * running TrackerServer, the automatic sign-in through Loading, the demo login from LoginMode, and
 * the scanner that fills Login's device field. Most tests start the server, type its address into
 * Login, and read the next started activity from the application's shadow with waitForStart. They
 * then check the preferences and the UserDao and DeviceDao records the login wrote. type,
 * autoLogin, open, waitForStart and waitForToast are static so that other test classes can share
 * them.
 */
package com.yw.lkgps2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.app.utils.PreferenceStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import app.database.DeviceDao;
import app.database.UserDao;
import server.TrackerServer;

/**
 * The start side: Loading's auto-login, LoginMode's demo login, Login by account, IMEI and car
 * plate, and ScanActivity, against the stand-in server.
 */
public class LoginTest extends AppTestCase {

	@Test
	public void loginByAccountRefusesAWrongPasswordThenLoadsTheUserAndItsDevicesAndOpensMainUser() throws Exception {
		// Port 0 is passed in and the real port is read back with getPort to build the server
		// address.
		server = TrackerServer.start(0);
		// 100 is no longer the account's: it leaves the selection as a whole entry
		PreferenceStore.getInstance().putIndexedString("SelectDevices", 1, "1001,100,1004");
		Activity login = openLogin(2);
		// The wrong password must produce the error toast before the right one is typed into the
		// same screen.
		type(login, "127.0.0.1:" + server.getPort(), "fleet", "wrong");
		waitForToast(R.string.user_or_password_error);
		type(login, "127.0.0.1:" + server.getPort(), "fleet", "fleet123");
		assertEquals(MainUser.class.getName(), waitForStart().getComponent().getClassName());
		assertEquals("http://127.0.0.1:" + server.getPort(), PreferenceStore.getInstance().getString("ServerPath"));
		assertEquals(1, PreferenceStore.getInstance().getInt("SelectUserID"));
		assertEquals("Fleet Admin", new UserDao().loadUser(1).getUserName());
		assertEquals("Delivery Van", new DeviceDao().getDevice(1001).getDeviceName());
		// After login the selection keeps only the ids the account still owns, so 100 is dropped.
		assertEquals("1001,1004", PreferenceStore.getInstance().getIndexedString("SelectDevices", 1));
		// "Remember me" was ticked: the next start signs in by itself
		assertTrue(PreferenceStore.getInstance().getBoolean("LoginAuto"));
		// the server check of each tap ends
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Scans every thread's stack for frames of Login's nested or anonymous classes,
				// named Login$.... The test ends only when none are running, so no check from a
				// tap can reach into the next test.
				for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
					for (StackTraceElement frame : stack) {
						if (frame.getClassName().startsWith(Login.class.getName() + "$")) {
							return false;
						}
					}
				}
				return true;
			}
		});
	}

	@Test
	public void loginByImeiOrCarPlateOpensTheScreenForTheDevicesModel() throws Exception {
		server = TrackerServer.start(0);
		// Each row holds the login mode, account, password and the screen expected for that
		// device's model; mode 3 is the car-plate login.
		String[][] logins = {{"1", "358899051234567", "123456", "MainDevice"}, {"3", "ABC123", "654321", "CarStatus"},
				{"1", "358899051234569", "111111", "MotorcycleStatus"}};
		for (String[] login : logins) {
			type(openLogin(Integer.parseInt(login[0])), "127.0.0.1:" + server.getPort(), login[1], login[2]);
			assertEquals("com.yw.lkgps2." + login[3], waitForStart().getComponent().getClassName());
		}
		// Each login replaces the selected device, so after the loop it is the last row's device.
		assertEquals(1003, PreferenceStore.getInstance().getInt("SelectDeviceID"));
	}

	@Test
	public void loginRefusesAnEmptyFieldAndAnUnknownPlate() throws Exception {
		server = TrackerServer.start(0);
		Activity login = openLogin(3);
		// An empty server field is refused before anything is sent, which is why the toast is read
		// without waiting.
		type(login, "", "ABC123", "654321");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tip_input_cannot_be_empty), ShadowToast.getTextOfLatestToast());
		// Clears the toast so that the next check cannot pass on the earlier one.
		ShadowToast.reset();
		type(login, "127.0.0.1:" + server.getPort(), "ABC123", "");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tip_input_cannot_be_empty), ShadowToast.getTextOfLatestToast());
		// An unknown plate is answered with device_does_not_exist, and no screen is started.
		type(login, "127.0.0.1:" + server.getPort(), "XYZ999", "654321");
		waitForToast(R.string.device_does_not_exist);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void autoLoginAtStartOpensTheMainScreenOfTheRememberedLogin() throws Exception {
		signIn("fleet", "fleet123", 2);
		// signIn leaves the login remembered; autoLogin then starts Loading, which opens MainUser
		// for the account and MainDevice for the IMEI login.
		assertEquals(MainUser.class.getName(), autoLogin().getComponent().getClassName());
		assertEquals("Fleet Admin", new UserDao().loadUser(1).getUserName());
		signIn("358899051234567", "123456", 1);
		assertEquals(MainDevice.class.getName(), autoLogin().getComponent().getClassName());
		assertEquals(1001, PreferenceStore.getInstance().getInt("SelectDeviceID"));
	}

	@Test
	public void autoLoginWithAPasswordChangedElsewhereReturnsToLoginMode() throws Exception {
		signIn("358899051234567", "changed", 1);
		// The remembered password no longer matches the server's. Auto-login therefore falls back
		// to LoginMode with err_invalid_pwd and turns LoginAuto off.
		assertEquals(LoginMode.class.getName(), autoLogin().getComponent().getClassName());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.err_invalid_pwd), ShadowToast.getTextOfLatestToast());
		assertFalse(PreferenceStore.getInstance().getBoolean("LoginAuto"));
	}

	@Test
	public void demoLoginFromLoginModesVisitorButtonOpensMainUser() throws Exception {
		signIn("", "", 0);
		Activity loginMode = Robolectric.buildActivity(LoginMode.class).setup().get();
		loginMode.findViewById(R.id.visitor).performClick();
		// The visitor button signs in as demo_user, and the selected user's record is Branch
		// Office.
		assertEquals(MainUser.class.getName(), waitForStart().getComponent().getClassName());
		assertEquals("demo_user", PreferenceStore.getInstance().getString("LoginName"));
		assertEquals("Branch Office", new UserDao().loadUser(PreferenceStore.getInstance().getInt("SelectUserID")).getUserName());
	}

	@Test
	public void scanActivityReturnsTheScannedCodeIntoLoginsDeviceField() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity login = openLogin(1);
		// The lookup button starts the scanner; the intent it started is used to build that
		// scanner.
		login.findViewById(R.id.btn_lookup_devicecode).performClick();
		Intent scan = waitForStart();
		ScanActivity scanner = (ScanActivity) open(scan);
		// Feeds the scan result in directly and expects the scanner to finish itself.
		scanner.onScanQRCodeSuccess("358899051234567");
		assertTrue(scanner.isFinishing());
		// Activity results are not passed between these built activities on their own, so the
		// scanner's result code and intent are handed to Login by hand.
		shadowOf(login).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		assertEquals("358899051234567", ((EditText) login.findViewById(R.id.edt_account)).getText().toString());
	}

	/** Login as LoginMode opens it for the mode. */
	private static Activity openLogin(int loginMode) throws Exception {
		// Builds Login through open from a full intent that carries loginMode.
		return open(new Intent(RuntimeEnvironment.getApplication(), Login.class).putExtra("loginMode", loginMode));
	}

	/** Types the server, account and password into Login and taps "sign in". */
	static void type(Activity login, String server, String account, String password) {
		((EditText) login.findViewById(R.id.txt_server)).setText(server);
		((EditText) login.findViewById(R.id.edt_account)).setText(account);
		((EditText) login.findViewById(R.id.edt_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
	}

	/** Starts the program with the login that signIn left remembered; the screen that it opens. */
	static Intent autoLogin() throws Exception {
		// Sets LoginAuto first, so Loading takes the remembered login whatever value signIn left
		// in that flag.
		PreferenceStore.getInstance().putBoolean("LoginAuto", true);
		Robolectric.buildActivity(Loading.class).setup();
		return waitForStart();
	}

	/** The screen that the intent names, created, started and resumed. */
	static Activity open(Intent intent) throws Exception {
		// Resolves the class from the intent's component, so the intent must be explicit; a null
		// component throws here.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
	}

	/** The next screen that the program starts; LoginMode's permission request names none. */
	static Intent waitForStart() throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Each poll takes one started intent off the queue. Intents without a component,
				// such as LoginMode's permission request, are skipped, and polling goes on.
				next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return next[0] != null && next[0].getComponent() != null;
			}
		});
		return next[0];
	}

	static void waitForToast(final int text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Compares only the latest toast, so a matching toast that was already replaced
				// does not count.
				return RuntimeEnvironment.getApplication().getString(text).equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}
}
