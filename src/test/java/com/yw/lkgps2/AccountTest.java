/*
 * Drives the account activities through Robolectric against the local tracker server that signIn
 * starts. Each test seeds PreferenceStore and the DAOs with the rows a finished login would leave,
 * builds the activity, clicks its views or dialogs, and then waits on the main looper for the
 * server's reply. Results are checked three ways: the text the screen shows, what the local
 * database now holds, and what the server returns when asked again through call, which sends the
 * same signed request the app does.
 */
package com.yw.lkgps2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.utils.App;
import com.app.utils.HttpRequest;
import com.app.utils.PreferenceStore;
import com.yw.model.DeviceInfo;
import com.yw.views.ActionSheetDialog;
import com.yw.views.ConfirmDialog2;
import com.yw.views.EditDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.concurrent.Callable;

import app.database.DeviceDao;
import app.database.UserDao;

/**
 * The account screens: UserInfo, EditInfo, ImageShow, AppInstructions, ChangePwd, StyleSwitch.
 */
public class AccountTest extends AppTestCase {

	@Test
	public void userInfoShowsTheServersDetailsAndSavesAnEditedField() throws Exception {
		// LoginMode 2 signs in as a user; the server must know this login and return the details
		// checked below.
		signIn("fleet", "fleet123", 2);
		// The stored name differs from the server's, so seeing the server's name proves the screen
		// refreshed from the reply.
		storeUser("Old name");
		UserInfo screen = Robolectric.buildActivity(UserInfo.class).setup().get();
		waitForText(screen, R.id.userinfo_name_view, "Fleet Admin");
		assertEquals("fleet", textOf(screen, R.id.userinfo_login_name_view));
		assertEquals("1 Harbour Road", textOf(screen, R.id.userinfo_address_view));
		editPhone(screen, "13911112222");
		waitForText(screen, R.id.userinfo_phone_view, "13911112222");
		// The edit has to reach both the local user row and the server, which is read back with a
		// fresh GetUserInfo call.
		assertEquals("13911112222", new UserDao().loadUser(1).getCellPhone());
		assertEquals("13911112222", call("GetUserInfo").getString("CellPhone"));
	}

	@Test
	public void userInfoAvatarTakesAPhotoCropsItAndUploadsIt() throws Exception {
		signIn("fleet", "fleet123", 2);
		storeUser("Fleet Admin");
		UserInfo screen = Robolectric.buildActivity(UserInfo.class).setup().get();
		// The avatar opens an action sheet; its first item starts the camera with request code 0.
		screen.findViewById(R.id.iv_userinfo_avater).performClick();
		((ActionSheetDialog) ShadowDialog.getLatestDialog()).firstItem.performClick();
		IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(0, camera.requestCode);
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera never runs here, so the test writes a small JPEG under external storage,
		// named after the last path segment of the EXTRA_OUTPUT URI.
		FileOutputStream photo = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), output.getLastPathSegment()));
		Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
		photo.close();
		// Returning the camera result must start the crop step under request code 2.
		shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
		IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(2, crop.requestCode);
		// The crop result carries its bitmap in the data extra; the screen has to upload it, after
		// which the server's HeadImg holds a photo path.
		shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return AccountTest.call("GetUserInfo").getString("HeadImg").contains("/photo/");
			}
		});
	}

	@Test
	public void userInfoKeepsItsValuesWhenTheServerRefuses() throws Exception {
		// A wrong password makes every server call fail, so both loading the details and saving
		// the edit are refused.
		signIn("fleet", "wrong", 2);
		storeUser("Fleet Admin");
		UserInfo screen = Robolectric.buildActivity(UserInfo.class).setup().get();
		waitForToast(R.string.get_userinfo_failed);
		editPhone(screen, "13911112222");
		waitForToast(R.string.update_userinfo_failed);
		// After the refused update, the screen still shows the phone number from the stored row.
		assertEquals("13800000001", textOf(screen, R.id.userinfo_phone_view));
	}

	@Test
	public void editInfoSendsTheEditedDeviceField() throws Exception {
		// LoginMode 1 signs in by IMEI; the screen then edits the device that SelectDeviceID
		// picks.
		signIn("358899051234567", "123456", 1);
		PreferenceStore.getInstance().putInt("SelectDeviceID", 1001);
		DeviceInfo device = new DeviceInfo();
		device.setDeviceID(1001);
		device.setDeviceName("Delivery Van");
		device.setCarNum("SZ-B1001");
		device.setCellPhone("13900001001");
		device.setCarUserName("Wang Wei");
		device.setPhoneNum("13700001001");
		new DeviceDao().saveDevice(device);
		// Only a Title extra is passed; it selects the device-name field, which is prefilled from
		// the stored device.
		final EditInfo screen = Robolectric.buildActivity(EditInfo.class, new Intent(RuntimeEnvironment.getApplication(), EditInfo.class)
				.putExtra("Title", R.string.device_name)).setup().get();
		EditText input = (EditText) screen.findViewById(R.id.et_input);
		assertEquals("Delivery Van", input.getText().toString());
		input.setText("Blue Van");
		screen.findViewById(R.id.bt_submit).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
		assertEquals("Blue Van", new DeviceDao().getDevice(1001).getDeviceName());
		// The server is read back with a GetDeviceInfo call that passes deviceId 0.
		assertEquals("Blue Van", call("GetDeviceInfo", "deviceId", "0").getString("DeviceName"));
	}

	@Test
	public void editInfoSendsNoUnchangedValueReportsARefusalAndAsksBeforeLeaving() throws Exception {
		signIn("fleet", "fleet123", 2);
		storeUser("Fleet Admin");
		// The same intent is used twice: once with the value left as it is, then with an edit.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditInfo.class).putExtra("Type", 2).putExtra("Title", R.string.my_name);
		EditInfo unchanged = Robolectric.buildActivity(EditInfo.class, intent).setup().get();
		// Submitting the prefilled value untouched finishes the screen at once, with no dialog
		// shown.
		unchanged.findViewById(R.id.bt_submit).performClick();
		assertTrue(unchanged.isFinishing());
		assertEquals(null, ShadowDialog.getLatestDialog());
		// With the wrong stored password, the next submit is refused by the server and reported
		// through the state_3 toast.
		PreferenceStore.getInstance().putString("LoginPwd", "wrong");
		EditInfo screen = Robolectric.buildActivity(EditInfo.class, intent).setup().get();
		((EditText) screen.findViewById(R.id.et_input)).setText("Head Office");
		screen.findViewById(R.id.bt_submit).performClick();
		waitForToast(R.string.state_3);
		assertFalse(screen.isFinishing());
		// After a refusal, Back asks for confirmation, and confirming closes the screen.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((ConfirmDialog2) ShadowDialog.getLatestDialog()).confirmButton.performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void changePwdRefusesAMismatchThenChangesThePasswordThatTheNextLoginUses() throws Exception {
		signIn("fleet", "fleet123", 2);
		PreferenceStore.getInstance().putString("LoginUser", "fleet");
		final ChangePwd screen = Robolectric.buildActivity(ChangePwd.class).setup().get();
		// The new and repeated passwords differ, so the refusal toast must already be there, with
		// no wait.
		submitPasswords(screen, "fleet123", "secret9", "secret8");
		assertToast(R.string.pwd_different);
		submitPasswords(screen, "fleet123", "secret9", "secret9");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
		assertToast(R.string.password_change_success);
		assertEquals("secret9", PreferenceStore.getInstance().getString("LoginUserPwd"));
		// A fresh Login call signed with the stored credentials must return Code 1.
		assertEquals(1, call("Login").getInt("Code"));
	}

	@Test
	public void changePwdRefusesEmptyFieldsAndAWrongOldPassword() throws Exception {
		signIn("fleet", "fleet123", 2);
		ChangePwd screen = Robolectric.buildActivity(ChangePwd.class).setup().get();
		// Each empty field is refused in field order with its own toast, checked at once with no
		// wait.
		submitPasswords(screen, "", "secret9", "secret9");
		assertToast(R.string.oldPassword_Null);
		submitPasswords(screen, "fleet123", "", "secret9");
		assertToast(R.string.pleas_input_newPassword);
		submitPasswords(screen, "fleet123", "secret9", "");
		assertToast(R.string.pleas_again_Password);
		// Only a wrong old password reaches the server; the refusal leaves the screen open and
		// LoginPwd unchanged.
		submitPasswords(screen, "wrong", "secret9", "secret9");
		waitForToast(R.string.alter_fail);
		assertFalse(screen.isFinishing());
		assertEquals("fleet123", PreferenceStore.getInstance().getString("LoginPwd"));
	}

	@Test
	public void styleSwitchChangesTheTitleBarOfTheNextScreen() throws Exception {
		StyleSwitch screen = Robolectric.buildActivity(StyleSwitch.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.lvStyle);
		// Twenty styles are listed; choosing position 1 closes the list and gives later screens
		// the bg_top_a title bar.
		assertEquals(20, list.getCount());
		shadowOf(list).performItemClick(1);
		assertTrue(screen.isFinishing());
		assertEquals(R.drawable.bg_top_a, titleBarOf(Robolectric.buildActivity(ChangePwd.class).setup().get()));
		// The choice outlives the app: a new start reads it from "StyleType"
		setStatic(App.class, "styleConfig", null);
		assertEquals(R.drawable.bg_top_a, titleBarOf(Robolectric.buildActivity(AppInstructions.class).setup().get()));
	}

	@Test
	public void appInstructionsLoadsTheHelpPageAndBackWalksItsHistory() throws Exception {
		AppInstructions screen = Robolectric.buildActivity(AppInstructions.class).setup().get();
		WebView web = (WebView) screen.findViewById(R.id.wvMain);
		// The first load is the help page, with a language query parameter.
		assertEquals("http://www.devicehelp.example/acsh2.html?language=en", shadowOf(web).getLastLoadedUrl());
		// Finishing the page load must hide the loading layout.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		assertEquals(View.GONE, screen.findViewById(R.id.loadingLayout).getVisibility());
		// A link stays in the WebView; Back returns to the page before it, then closes
		shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.devicehelp.example/faq.html");
		assertEquals("http://www.devicehelp.example/faq.html", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
		// With two history entries, the first Back must call goBack once and keep the screen; the
		// second must finish it.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(screen.isFinishing());
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void imageShowShowsTheImageAtItsUrl() throws Exception {
		signIn("fleet", "fleet123", 2);
		// The PNG is read by a path relative to the module directory, then uploaded as hex; the
		// server answers with the URL to show.
		byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/bg_top.png"));
		String url = call("UpdateUserHeadPhoto", "photo", HexFormat.of().formatHex(png)).getString("PhotoUrl");
		ImageShow screen = Robolectric.buildActivity(ImageShow.class,
				new Intent(RuntimeEnvironment.getApplication(), ImageShow.class).putExtra("url", url)).setup().get();
		final ImageView image = (ImageView) screen.findViewById(R.id.imageView);
		// 32 px wide as served; the fallback image is 48
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return image.getDrawable() instanceof BitmapDrawable
						&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 32;
			}
		});
		// A tap on the image closes the screen.
		image.performClick();
		assertTrue(screen.isFinishing());
	}

	/** The signed-in user's row as Login stores it, under a name of the test's choice. */
	private static void storeUser(String name) {
		// SelectUserID matches the row's ID 1, so the screen finds this user.
		PreferenceStore.getInstance().putInt("SelectUserID", 1);
		// Written in full because UserInfo in this package is the activity.
		com.yw.model.UserInfo user = new com.yw.model.UserInfo();
		user.setUserID(1);
		user.setUserName(name);
		user.setFirstName("Alex Chen");
		user.setCellPhone("13800000001");
		user.setPrimaryEmail("fleet@example.com");
		user.setAddress("1 Harbour Road");
		new UserDao().saveUser(user);
	}

	private static void editPhone(UserInfo screen, String phone) {
		screen.findViewById(R.id.userinfo_phone).performClick();
		// The phone row opens an EditDialog as the latest dialog, and its confirm button submits
		// the typed value.
		EditDialog dialog = (EditDialog) ShadowDialog.getLatestDialog();
		dialog.input.setText(phone);
		dialog.findViewById(R.id.dialog_confirm).performClick();
	}

	private static String textOf(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Polls rather than asserting once, because the text changes only after a worker thread's
	 * reply is posted to the main looper.
	 */
	private static void waitForText(final Activity screen, final int id, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(textOf(screen, id));
			}
		});
	}

	private static void submitPasswords(Activity screen, String oldPwd, String newPwd, String againPwd) {
		((EditText) screen.findViewById(R.id.etOldPwd)).setText(oldPwd);
		((EditText) screen.findViewById(R.id.etNewPwd)).setText(newPwd);
		((EditText) screen.findViewById(R.id.etAgainPwd)).setText(againPwd);
		screen.findViewById(R.id.update).performClick();
	}

	private static int titleBarOf(Activity screen) {
		// Returns the resource ID that the title bar's background drawable was created from, which
		// is what the style choice sets.
		return shadowOf(screen.findViewById(R.id.tlTitle).getBackground()).getCreatedFromResId();
	}

	/**
	 * Checks the latest toast at once, so it only suits refusals made before any request.
	 */
	private static void assertToast(int text) {
		assertEquals(RuntimeEnvironment.getApplication().getString(text), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The same polling for toasts that follow a server reply.
	 */
	private static void waitForToast(final int text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return RuntimeEnvironment.getApplication().getString(text).equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** One web-service call as the app makes it, signed with the stored login, plus name-value pairs; its JSON reply. */
	static JSONObject call(String service, String... more) throws Exception {
		// A one-slot array lets the anonymous listener store the reply in a final local.
		final String[] reply = new String[1];
		HttpRequest request = new HttpRequest(RuntimeEnvironment.getApplication(), 0, false, service);
		request.addListener(new HttpRequest.ResponseListener() {
			public void onResponse(String serviceName, int requestId, String response) {
				reply[0] = response;
			}
		});
		PreferenceStore prefs = PreferenceStore.getInstance();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("loginName", prefs.getString("LoginName"));
		params.put("password", prefs.getString("LoginPwd"));
		// loginType is sent as the int LoginMode.
		params.put("loginType", prefs.getInt("LoginMode"));
		// The extra arguments come in pairs, a name at an even index and its value after it; an
		// odd count throws on the missing last value.
		for (int i = 0; i < more.length; i += 2) {
			params.put(more[i], more[i + 1]);
		}
		request.executeAsync(params);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return reply[0] != null;
			}
		});
		// waitFor ends only on a non-null reply, so a request that fails makes the test time out
		// rather than parse null.
		return new JSONObject(reply[0]);
	}
}
