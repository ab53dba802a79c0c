/*
 * Tests the Command screen, which lists the commands of a device's model, and provides helpers
 * that the other screen tests import statically. saveDevice seeds a DeviceInfo through DeviceDao,
 * open builds an activity with a DeviceID extra, waitForCount and waitForToast poll through
 * AppTestCase.waitFor, and dialogWith and input find shown dialogs and their form fields. Each
 * test signs in, saves a device with a model and model name, opens the list, and clicks rows by
 * position. A row leads to a confirm dialog, a parameter form, an SMS prompt or another screen,
 * and the test checks the started Intent through the activity's shadow.
 */
package com.yw.lkgps2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.app.utils.App;
import com.app.utils.PreferenceStore;
import com.yw.model.DeviceInfo;
import com.yw.views.ConfirmDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import app.database.DeviceDao;

/** Command: the command list of a device's model, each command sent or opened by its type. */
public class CommandTest extends AppTestCase {

	/** Stores a device as the device list of the main screen does, so a screen finds its model. */
	static void saveDevice(int id, int model, String modelName) {
		// Only the id, the model and the model name are set; every other field keeps DeviceInfo's
		// default.
		DeviceInfo device = new DeviceInfo();
		device.setDeviceID(id);
		device.setModel(model);
		device.setModelName(modelName);
		new DeviceDao().saveDevice(device);
	}

	static <T extends Activity> T open(Class<T> screen, int deviceId) {
		// setup() takes the activity through create, start and resume, so its views exist and its
		// first load has begun when the caller gets it.
		return Robolectric.buildActivity(screen, new Intent().putExtra("DeviceID", deviceId)).setup().get();
	}

	static void waitForCount(final ListView list, final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The condition is exact equality, so a list that skips past count to another
				// value never satisfies it.
				return list.getCount() == count;
			}
		});
	}

	static void waitForToast(int text) throws Exception {
		final String expected = App.getInstance().getString(text);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Only the latest toast is compared, so a matching toast that a later one replaced
				// does not count.
				return expected.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** The last dialog shown that holds the view. */
	static Dialog dialogWith(int viewId) {
		// Searches newest first because dialogs from earlier clicks stay in getShownDialogs;
		// returns null when no dialog holds the view.
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (dialogs.get(i).findViewById(viewId) != null) {
				return dialogs.get(i);
			}
		}
		return null;
	}

	/** The i-th input of a command's parameter form (each input follows its label). */
	static EditText input(Dialog dialog, int panel, int i) {
		// The panel's first child holds label and input pairs, so input i is child 2i+1: input 0
		// is child 1 and input 1 is child 3.
		return (EditText) ((ViewGroup) ((ViewGroup) dialog.findViewById(panel)).getChildAt(0)).getChildAt(2 * i + 1);
	}

	private ListView openCommands(int deviceId, int count) throws Exception {
		Command command = open(Command.class, deviceId);
		ListView list = (ListView) command.findViewById(R.id.list_view);
		// The rows appear only after the model's command set has loaded, so callers pass the count
		// they expect for that model.
		waitForCount(list, count);
		return list;
	}

	@Test
	public void listsTheModelsCommandsFromTheServerThenFromTheStoredSetAndOpensTheirScreens() throws Exception {
		signIn("fleet", "fleet123", 2);
		saveDevice(1001, 102, "GT06");
		// Device 1001 with model GT06 lists six commands after the download.
		openCommands(1001, 6);
		// The stored set needs no download: the list is there at once, and a refused call changes nothing.
		PreferenceStore.getInstance().putString("LoginPwd", "wrong");
		Command command = open(Command.class, 1001);
		ListView list = (ListView) command.findViewById(R.id.list_view);
		assertEquals(6, list.getCount());

		// Row 4 opens CommandWeb, which loads the instructions page from the test server with the
		// model name as modelType.
		list.performItemClick(null, 4, 4);
		Intent web = shadowOf(command).getNextStartedActivity();
		assertEquals(CommandWeb.class.getName(), web.getComponent().getClassName());
		WebView page = (WebView) Robolectric.buildActivity(CommandWeb.class, web).setup().get().findViewById(R.id.web_view);
		assertEquals("http://127.0.0.1:" + server.getPort() + "/instructions.aspx?modelType=GT06", shadowOf(page).getLastLoadedUrl());

		// Row 5 starts Audio, found by class name, and passes the same DeviceID on.
		list.performItemClick(null, 5, 5);
		Intent audio = shadowOf(command).getNextStartedActivity();
		assertEquals("com.yw.lkgps2.Audio", audio.getComponent().getClassName());
		assertEquals(1001, audio.getIntExtra("DeviceID", 0));

		// btn_recent_info opens CommandRecord for the same device.
		command.findViewById(R.id.btn_recent_info).performClick();
		Intent record = shadowOf(command).getNextStartedActivity();
		assertEquals(CommandRecord.class.getName(), record.getComponent().getClassName());
		assertEquals(1001, record.getIntExtra("DeviceID", 0));
	}

	@Test
	public void aConfirmedCommandIsSentAndAnOfflineDeviceRefusesIt() throws Exception {
		signIn("fleet", "fleet123", 2);
		saveDevice(1001, 102, "GT06");
		saveDevice(1003, 77, "TPMS-M");
		// Row 0 asks for confirmation first; confirming posts the command and text_command_add_ok
		// reports that it was accepted.
		openCommands(1001, 6).performItemClick(null, 0, 0);
		ConfirmDialog confirm = (ConfirmDialog) dialogWith(R.id.dialog_message);
		assertEquals("Ask the device for its position now?", confirm.message.getText().toString());
		confirm.confirmButton.performClick();
		waitForToast(R.string.text_command_add_ok);

		// Device 1003, model 77, lists three commands; confirming row 1 is refused with
		// text_privilege_not_enough.
		openCommands(1003, 3).performItemClick(null, 1, 1);
		((ConfirmDialog) dialogWith(R.id.dialog_message)).confirmButton.performClick();
		waitForToast(R.string.text_privilege_not_enough);
	}

	@Test
	public void aFormRefusesValuesOutOfItsRulesAndSendsTheRestJoinedByBars() throws Exception {
		signIn("fleet", "fleet123", 2);
		saveDevice(1001, 102, "GT06");
		ListView list = openCommands(1001, 6);
		// Row 1 opens a form in R.id.panel; 5 is outside the field's range, so OK shows
		// text_input_range and leaves the form open.
		list.performItemClick(null, 1, 1);
		Dialog form = dialogWith(R.id.panel);
		input(form, R.id.panel, 0).setText("5");
		form.findViewById(R.id.btn_confirm).performClick();
		assertEquals(App.getInstance().getString(R.string.text_input_range), ShadowToast.getTextOfLatestToast());
		assertTrue(form.isShowing());

		list.performItemClick(null, 2, 2);
		form = dialogWith(R.id.panel);
		// 21 digits break the field's rule and give text_input_rule; then 111 with an empty second
		// field passes and is sent.
		input(form, R.id.panel, 0).setText("123456789012345678901");
		form.findViewById(R.id.btn_confirm).performClick();
		assertEquals(App.getInstance().getString(R.string.text_input_rule), ShadowToast.getTextOfLatestToast());
		input(form, R.id.panel, 0).setText("111");
		input(form, R.id.panel, 1).setText("");
		form.findViewById(R.id.btn_confirm).performClick();
		waitForToast(R.string.text_command_add_ok);

		// The values come back from GetCommandSet into the next form, the empty last one too.
		final ListView commands = list;
		// Reopens the form on every poll, since a form shows the values known when it opened;
		// dialogWith picks the newest of the stacked forms.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				commands.performItemClick(null, 2, 2);
				return input(dialogWith(R.id.panel), R.id.panel, 0).getText().toString().equals("111");
			}
		});
		assertEquals("", input(dialogWith(R.id.panel), R.id.panel, 1).getText().toString());
	}

	@Test
	public void offlineActivationTextsTheTypedNumberAndKeepsIt() throws Exception {
		signIn("fleet", "fleet123", 2);
		saveDevice(1003, 77, "TPMS-M");
		ListView list = openCommands(1003, 3);
		// Row 2 on device 1003 asks for a phone number, and confirming with the field empty gives
		// text_phone_number_cannot_be_empty.
		list.performItemClick(null, 2, 2);
		dialogWith(R.id.dialog_input).findViewById(R.id.dialog_confirm).performClick();
		assertEquals(App.getInstance().getString(R.string.text_phone_number_cannot_be_empty), ShadowToast.getTextOfLatestToast());

		list.performItemClick(null, 2, 2);
		Dialog dialog = dialogWith(R.id.dialog_input);
		((EditText) dialog.findViewById(R.id.dialog_input)).setText("13900000003");
		// With a number typed, the command text goes by SmsManager to that number, and the number
		// is kept under a key made from ALAPhone and the device id, which fills the next dialog.
		dialog.findViewById(R.id.dialog_confirm).performClick();
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("13900000003", sms.getDestinationAddress());
		assertEquals("LMT,0#", sms.getText());
		assertEquals("13900000003", PreferenceStore.getInstance().getString("ALAPhone DeviceID1003"));

		list.performItemClick(null, 2, 2);
		assertEquals("13900000003", ((EditText) dialogWith(R.id.dialog_input).findViewById(R.id.dialog_input)).getText().toString());
	}
}
