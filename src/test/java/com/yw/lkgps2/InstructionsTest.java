/*
 * Tests Instructions, the list of commands for a device's model, using CommandTest's helpers to
 * register the device, open the screen, find dialogs and wait for rows and toasts. Each test signs
 * in first. openInstructions then saves the device as model 301 with command set PET301 and waits
 * for the row count expected for that login. The tests cover sending with confirmation, renaming
 * with trimmed input, a form whose hour field is range-checked, refused loads, and a command entry
 * missing its config.
 */
package com.yw.lkgps2;

import static com.yw.lkgps2.CommandTest.dialogWith;
import static com.yw.lkgps2.CommandTest.input;
import static com.yw.lkgps2.CommandTest.open;
import static com.yw.lkgps2.CommandTest.saveDevice;
import static com.yw.lkgps2.CommandTest.waitForCount;
import static com.yw.lkgps2.CommandTest.waitForToast;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.utils.App;
import com.app.utils.PreferenceStore;
import com.yw.views.ConfirmDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import server.TrackerServer;

/** Instructions: the device's own command set, sent by type, renamed by a long press. */
public class InstructionsTest extends AppTestCase {

	/**
	 * count must match the rows the server gives that login, for example 3 for the fleet account
	 * and 5 for the IMEI login of device 1001.
	 */
	private ListView openInstructions(int deviceId, int count) throws Exception {
		saveDevice(deviceId, 301, "PET301");
		ListView list = (ListView) open(Instructions.class, deviceId).findViewById(R.id.lv);
		waitForCount(list, count);
		return list;
	}

	private static String name(ListView list, int position) {
		// Builds a fresh row view from the adapter instead of reading the list's children, so it
		// works whether or not the list has been laid out.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.instruction_item_title)).getText().toString();
	}

	@Test
	public void listsSendsAndRenamesTheDevicesCommands() throws Exception {
		signIn("fleet", "fleet123", 2);
		final ListView list = openInstructions(1004, 3);
		assertEquals("Find pet", name(list, 0));
		// A plain tap asks for confirmation before the command is sent.
		list.performItemClick(null, 0, 0);
		((ConfirmDialog) dialogWith(R.id.dialog_message)).confirmButton.performClick();
		waitForToast(R.string.send_successed);

		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		Dialog rename = dialogWith(R.id.et_name);
		assertEquals("Find pet", ((EditText) rename.findViewById(R.id.et_name)).getText().toString());
		((EditText) rename.findViewById(R.id.et_name)).setText(" Ring the collar ");
		// The new name was typed with a space at each end; the wait below expects it stored
		// trimmed.
		rename.findViewById(R.id.dialog_confirm_btn).performClick();
		waitForToast(R.string.rename_successed);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return name(list, 0).equals("Ring the collar");
			}
		});
	}

	@Test
	public void theFormRefusesAnHourOutOfRangeAndSendsAValidOne() throws Exception {
		signIn("fleet", "fleet123", 2);
		ListView list = openInstructions(1004, 3);
		list.performItemClick(null, 2, 2);
		Dialog form = dialogWith(R.id.form_layout);
		// The toast is checked without waiting because an hour of 30 is refused at once. The value
		// 7 is then accepted and sent.
		input(form, R.id.form_layout, 0).setText("30");
		form.findViewById(R.id.ok_btn).performClick();
		assertEquals(App.getInstance().getString(R.string.data_error), ShadowToast.getTextOfLatestToast());
		input(form, R.id.form_layout, 0).setText("7");
		form.findViewById(R.id.ok_btn).performClick();
		waitForToast(R.string.send_successed);
		// reopened, the form shows what was sent
		list.performItemClick(null, 2, 2);
		assertEquals("7", input(dialogWith(R.id.form_layout), R.id.form_layout, 0).getText().toString());
	}

	@Test
	public void aDeviceLoginGetsItsOwnSetAndARefusedLoadSaysSo() throws Exception {
		signIn("358899051234567", "123456", 1);
		// The device login sees 5 commands for 1001, where the fleet account saw 3 for 1004.
		openInstructions(1001, 5);

		// A wrong stored password makes the server refuse the next load.
		PreferenceStore.getInstance().putString("LoginPwd", "wrong");
		open(Instructions.class, 1001);
		waitForToast(R.string.load_failed);
	}

	@Test
	public void aRefusedReloadAfterASendLeavesNoOldRows() throws Exception {
		signIn("fleet", "fleet123", 2);
		ListView list = openInstructions(1004, 3);
		list.performItemClick(null, 0, 0);
		((ConfirmDialog) dialogWith(R.id.dialog_message)).confirmButton.performClick();
		// the send goes out signed in; the reload after it is refused
		PreferenceStore.getInstance().putString("LoginPwd", "wrong");
		// The refused reload leaves the list empty instead of keeping the rows that were loaded
		// before the send.
		waitForToast(R.string.load_failed);
		assertEquals(0, list.getCount());
	}

	@Test
	public void aCommandWithAMissingFieldEndsTheListAndSaysSo() throws Exception {
		signIn("fleet", "fleet123", 2);
		// Reaches into the server's private data and removes config from the third PET301 command
		// before the screen opens.
		Field data = TrackerServer.class.getDeclaredField("data");
		data.setAccessible(true);
		((JSONObject) data.get(server)).getJSONObject("commandSets").getJSONArray("PET301").getJSONObject(2).remove("config");
		saveDevice(1004, 301, "PET301");
		ListView list = (ListView) open(Instructions.class, 1004).findViewById(R.id.lv);
		waitForToast(R.string.load_failed);
		// The two commands before the broken entry are kept, the list ends there, and the failure
		// is reported.
		assertEquals(2, list.getCount());
	}
}
