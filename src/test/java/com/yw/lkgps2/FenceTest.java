/*
 * Tests the Fence list and the FenceEdit screen that it starts for a result. openFences signs in,
 * stores SelectDeviceID 1001, opens Fence and waits for the adapter count. openEdit builds
 * FenceEdit from the intent that Fence started. save presses save, waits for FenceEdit to finish
 * with RESULT_OK, and passes the result back to Fence through receiveResult, since the two
 * activities are built separately. Rows are read by building each adapter view afresh.
 */
package com.yw.lkgps2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.utils.App;
import com.app.utils.PreferenceStore;
import com.yw.model.Geofence;
import com.yw.views.ConfirmDialog2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Fence and FenceEdit: a device's geofences listed, deleted, added and changed. */
public class FenceTest extends AppTestCase {

	private Fence openFences(String login, String password, int mode, int count) throws Exception {
		signIn(login, password, mode);
		// Set before the activity is built, so it is in place when setup runs the first load.
		PreferenceStore.getInstance().putInt("SelectDeviceID", 1001);
		Fence screen = Robolectric.buildActivity(Fence.class, new Intent().putExtra("DeviceID", 1001)).setup().get();
		waitForRows(screen, count);
		return screen;
	}

	private static void waitForRows(Fence screen, final int count) throws Exception {
		final ListView list = (ListView) screen.findViewById(R.id.lv_fences);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Polls because the list fills only after the server replies.
				return list.getAdapter().getCount() == count;
			}
		});
	}

	private static String name(Fence screen, int row) {
		ListView list = (ListView) screen.findViewById(R.id.lv_fences);
		View view = list.getAdapter().getView(row, null, list);
		return ((TextView) view.findViewById(R.id.tv_name)).getText().toString();
	}

	/** Opens the FenceEdit that the Fence screen started, as the system would. */
	private static FenceEdit openEdit(Fence screen) {
		// getNextStartedActivityForResult consumes the recorded start, so each call returns the
		// next one Fence made.
		Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(FenceEdit.class, intent).setup().get();
	}

	/** Saves, waits for FenceEdit to close with OK, and hands its result to Fence. */
	private static void save(Fence screen, final FenceEdit edit) throws Exception {
		edit.findViewById(R.id.bt_save).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return edit.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		// The intent identifies the request Fence made, so Fence gets the result for its own
		// request; no data intent comes back.
		shadowOf(screen).receiveResult(edit.getIntent(), Activity.RESULT_OK, null);
	}

	private static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up comes 50 ms after the down at the same point, so the view sees no movement
		// between them.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void fenceIsDeletedAfterConfirming() throws Exception {
		Fence screen = openFences("fleet", "fleet123", 2, 2);
		assertEquals("Depot", name(screen, 0));
		ListView list = (ListView) screen.findViewById(R.id.lv_fences);
		// The listener is called directly with a null view on row 0, the Depot fence; confirming
		// the ConfirmDialog2 deletes it and leaves Port area.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ConfirmDialog2 dialog = (ConfirmDialog2) ShadowDialog.getLatestDialog();
		dialog.confirmButton.performClick();
		waitForRows(screen, 1);
		assertEquals("Port area", name(screen, 0));
		assertEquals(App.getInstance().getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fenceIsAddedAtTheTappedPointAndChanged() throws Exception {
		// a device login: the list and the save name no device ("0")
		Fence screen = openFences("358899051234567", "123456", 1, 2);
		// bt_submit starts FenceEdit for a new fence, with the AddElectronFence title.
		screen.findViewById(R.id.bt_submit).performClick();
		FenceEdit edit = openEdit(screen);
		assertEquals(App.getInstance().getString(R.string.AddElectronFence), ((TextView) edit.findViewById(R.id.tv_title)).getText().toString());
		((EditText) edit.findViewById(R.id.et_name)).setText("Yard");
		((CheckBox) edit.findViewById(R.id.cb_entry)).setChecked(true);
		// The map view is the first sibling of map_info_window inside fl_map, and tapping it at
		// 10, 10 sets the fence centre.
		View mapView = ((ViewGroup) edit.findViewById(R.id.fl_map).findViewById(R.id.map_info_window).getParent()).getChildAt(0);
		tap(mapView, 10, 10);
		save(screen, edit);
		waitForRows(screen, 3);
		assertEquals("Yard", name(screen, 2));

		ListView list = (ListView) screen.findViewById(R.id.lv_fences);
		// Clicking a row starts FenceEdit with that fence as the FenceModel extra, saved with
		// radius 500, entry on and exit off.
		list.performItemClick(null, 2, 2);
		edit = openEdit(screen);
		Geofence yard = (Geofence) edit.getIntent().getSerializableExtra("FenceModel");
		// the tapped point lies up and left of the map's centre, 0, 0
		assertTrue(yard.getLatitude() > 0 && yard.getLongitude() < 0);
		assertEquals(500, yard.getRadius());
		assertEquals("1", yard.getEntry());
		assertEquals("0", yard.getExit());
		assertEquals(App.getInstance().getString(R.string.changeElectronFence), ((TextView) edit.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("Yard", ((EditText) edit.findViewById(R.id.et_name)).getText().toString());
		((EditText) edit.findViewById(R.id.et_name)).setText("Yard 2");
		save(screen, edit);
		waitForRows(screen, 3);
		assertEquals("Yard 2", name(screen, 2));
	}

	@Test
	public void fenceWithoutNameIsRefused() throws Exception {
		Fence screen = openFences("fleet", "fleet123", 2, 2);
		screen.findViewById(R.id.bt_submit).performClick();
		FenceEdit edit = openEdit(screen);
		((EditText) edit.findViewById(R.id.et_name)).setText("  ");
		edit.findViewById(R.id.bt_save).performClick();
		assertEquals(App.getInstance().getString(R.string.fence_name_nil), ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
	}
}
