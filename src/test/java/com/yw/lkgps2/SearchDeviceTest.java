/*
 * Tests the device search screens and the place search against the TrackerServer data that signIn
 * loads. search types a key, clicks search and waits until the list adapter has rows, then builds
 * row 0 the way the list would. The tests tick or untick that row and read back the
 * comma-separated id list that PreferenceStore keeps under SelectDevices at index 1. assertChanged
 * checks the result a screen must finish with once that list has changed.
 */
package com.yw.lkgps2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.utils.PreferenceStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

/**
 * The device searches that MainUser opens (SearchDevice, and its twin SearchActivity) and the
 * place search (SearchAddress).
 */
public class SearchDeviceTest extends AppTestCase {

	private static PreferenceStore prefs() {
		return PreferenceStore.getInstance();
	}

	/** Types the key, presses search and returns the first row of the results. */
	private static View search(Activity activity, int inputId, int buttonId, final int listId, String key) throws Exception {
		((EditText) activity.findViewById(inputId)).setText(key);
		// The wait ends as soon as the adapter has at least one row.
		activity.findViewById(buttonId).performClick();
		final ListView list = (ListView) activity.findViewById(listId);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() > 0;
			}
		});
		// A null convertView makes the adapter build a fresh row, so its views can be read and
		// clicked without the list being laid out.
		return list.getAdapter().getView(0, null, list);
	}

	/**
	 * The default of 0 makes a missing ChangeID extra fail, just as a wrong value would.
	 */
	private static void assertChanged(Activity activity) {
		ShadowActivity shadow = shadowOf(activity);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals(1, shadow.getResultIntent().getIntExtra("ChangeID", 0));
	}

	@Test
	public void searchDeviceTicksAFoundDeviceAndReportsTheChange() throws Exception {
		signIn("fleet", "fleet123", 2);
		prefs().putInt("SelectUserID", 1);
		// 1001 is already ticked, so ticking Rex, device 1004, must append it as "1001,1004" and
		// make 1004 the selected device.
		prefs().putIndexedString("SelectDevices", 1, "1001");
		Activity activity = Robolectric.buildActivity(SearchDevice.class).setup().get();
		View row = search(activity, R.id.searchInput, R.id.searchBtn, R.id.resultList, "rex");
		// The row shows the name with the R.string.stop status in brackets.
		assertEquals("Rex(" + activity.getString(R.string.stop) + ")", ((TextView) row.findViewById(R.id.deviceName)).getText().toString());

		row.findViewById(R.id.checkBox).performClick();
		assertEquals("1001,1004", prefs().getIndexedString("SelectDevices", 1));
		assertEquals(1004, prefs().getInt("SelectDeviceID"));
		activity.findViewById(R.id.refreshBtn).performClick();
		assertChanged(activity);
	}

	@Test
	public void searchDeviceUnticksOnlyThatDevice() throws Exception {
		signIn("fleet", "fleet123", 2);
		prefs().putInt("SelectUserID", 1);
		// 10041 begins with 1004, so unticking Rex must drop only the exact entry 1004:
		// "1004,1001,10041" becomes "1001,10041".
		prefs().putIndexedString("SelectDevices", 1, "1004,1001,10041");
		Activity activity = Robolectric.buildActivity(SearchDevice.class).setup().get();
		View row = search(activity, R.id.searchInput, R.id.searchBtn, R.id.resultList, "rex");

		row.findViewById(R.id.checkBox).performClick();
		assertEquals("1001,10041", prefs().getIndexedString("SelectDevices", 1));
	}

	@Test
	public void searchActivityUnticksOnlyThatDeviceAndSaves() throws Exception {
		signIn("fleet", "fleet123", 2);
		prefs().putInt("SelectUserID", 1);
		// The same exact-match rule is checked on SearchActivity, whose ids differ; its save
		// button must then report the change.
		prefs().putIndexedString("SelectDevices", 1, "1004,1001,10041");
		Activity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
		View row = search(activity, R.id.editText_header, R.id.button_header_right, R.id.lv_content, "rex");

		row.findViewById(R.id.cb_item).performClick();
		assertEquals("1001,10041", prefs().getIndexedString("SelectDevices", 1));
		activity.findViewById(R.id.savebtn).performClick();
		assertChanged(activity);
	}

	@Test
	public void leavingWithTheSelectionUnchangedReportsNothing() throws Exception {
		// Here there is no signIn and the selection sits at index 0; leaving either screen without
		// a tick must keep the default RESULT_CANCELED.
		prefs().putIndexedString("SelectDevices", 0, "1001");
		Activity device = Robolectric.buildActivity(SearchDevice.class).setup().get();
		device.findViewById(R.id.refreshBtn).performClick();
		Activity twin = Robolectric.buildActivity(SearchActivity.class).setup().get();
		twin.findViewById(R.id.savebtn).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(device).getResultCode());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(twin).getResultCode());
	}

	@Test
	public void searchAddressSuggestsAndReturnsThePlaces() throws Exception {
		// Typing alone must show the suggestion list; pressing search must then finish with
		// RESULT_OK and a YWLatLngList extra.
		final Activity activity = Robolectric.buildActivity(SearchAddress.class).setup().get();
		((EditText) activity.findViewById(R.id.searchInput)).setText("Harbour Road");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.findViewById(R.id.resultList).getVisibility() == View.VISIBLE;
			}
		});
		activity.findViewById(R.id.searchBtn).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(shadowOf(activity).getResultIntent().getParcelableArrayListExtra("YWLatLngList") != null);
	}
}
