/*
 * Drives the CommandRecord screen in Robolectric against the local HTTP server that AppTestCase
 * exposes as server. Each test signs in, seeds sent commands by posting them to that server, opens
 * the screen for a device id, and then polls the ListView's count through
 * CommandTest.waitForCount. The count includes one pull header row and one load-more footer row,
 * so 32 means 30 commands are shown. drag and scroll produce the gestures that trigger a load more
 * at the bottom and a pull refresh at the top. field and loadMoreShown read rows by building them
 * from the adapter rather than from visible children.
 */
package com.yw.lkgps2;

import static com.yw.lkgps2.CommandTest.open;
import static com.yw.lkgps2.CommandTest.waitForCount;
import static com.yw.lkgps2.CommandTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.utils.PreferenceStore;

import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

/** CommandRecord: a device's sent commands, 30 a page, newer ones on a pull, older on load more. */
public class CommandRecordTest extends AppTestCase {

	/** Commands sent to the stand-in from elsewhere, as from another phone. */
	private void sendCommands(String type, int count) throws Exception {
		// Each iteration opens its own connection, and getInputStream completes the request, so
		// every post has been answered before the next one starts.
		for (int i = 0; i < count; i++) {
			HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/SendCommand").openConnection();
			post.setDoOutput(true);
			post.getOutputStream().write(("loginName=fleet&password=fleet123&loginType=2&deviceId=1001&commandType=" + type + "&key=YOUR_API_KEY").getBytes());
			post.getInputStream().close();
		}
	}

	/** A finger drawn from one height to another over the list. */
	private static void drag(ListView list, float from, float to) {
		// Sends a down, one move and an up at x 10, all stamped with the same time, so the whole
		// distance is covered in a single move event.
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, from, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, to, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, to, 0));
	}

	/** Scrolls the list to its end (1) or its top (-1). */
	private static void scroll(ListView list, int direction) {
		// 40 steps of 300 pixels move the list 12000 pixels, which these tests rely on to reach
		// either end of a list of a few dozen rows.
		for (int i = 0; i < 40; i++) {
			list.scrollListBy(direction * 300);
		}
	}

	/**
	 * Builds the row afresh with no convert view, so rows scrolled off screen can be read;
	 * positions count the header, so row 1 is the first command.
	 */
	private static String field(ListView list, int row, int id) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	/** The footer's load-more hint shows while more pages may come. */
	private static boolean loadMoreShown(ListView list) {
		// The last adapter position is the footer, because the adapter the list returns wraps the
		// header and footer around the command rows.
		return list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(R.id.footer_hint).getVisibility() == View.VISIBLE;
	}

	@Test
	public void pagesOlderCommandsOnLoadMoreAndNewerOnPull() throws Exception {
		signIn("fleet", "fleet123", 2);
		// 31 commands against a page of 30: the first load shows 30 rows plus header and footer,
		// which makes 32, and more remain.
		sendCommands("CR", 31);
		ListView list = (ListView) open(CommandRecord.class, 1001).findViewById(R.id.list_view);
		// Rows sit between the pull header and the load-more footer.
		waitForCount(list, 32);
		assertTrue(loadMoreShown(list));
		assertEquals("Locate now", field(list, 1, R.id.command_name));
		assertEquals("Sent", field(list, 1, R.id.send_result));
		assertEquals("Answered", field(list, 1, R.id.result_state));
		assertTrue(field(list, 1, R.id.send_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

		// At the end of the list an upward drag asks for the next page; 36 rows means 34 commands,
		// so the page adds four, the last one an Upload interval, and with nothing older left the
		// hint hides.
		scroll(list, 1);
		drag(list, 400, 100);
		waitForCount(list, 36);
		assertEquals("Upload interval", field(list, 34, R.id.command_name));
		assertTrue(!loadMoreShown(list));

		// A TIMER posted after loading shows up only after a downward drag at the top, as the new
		// first row, 37 in all.
		sendCommands("TIMER", 1);
		scroll(list, -1);
		drag(list, 100, 400);
		waitForCount(list, 37);
		assertEquals("Upload interval", field(list, 1, R.id.command_name));
	}

	@Test
	public void aPullOfAFewNewerCommandsStillLoadsOlderPages() throws Exception {
		signIn("fleet", "fleet123", 2);
		sendCommands("CR", 31);
		ListView list = (ListView) open(CommandRecord.class, 1001).findViewById(R.id.list_view);
		waitForCount(list, 32);
		// Pulling in one newer command adds a row, but the hint must stay, since older pages after
		// the first 30 are still unloaded.
		sendCommands("TIMER", 1);
		drag(list, 100, 400);
		waitForCount(list, 33);
		assertTrue(loadMoreShown(list));
	}

	@Test
	public void theListScrollsWhileAReloadIsUnderway() throws Exception {
		signIn("fleet", "fleet123", 2);
		sendCommands("CR", 31);
		ListView list = (ListView) open(CommandRecord.class, 1001).findViewById(R.id.list_view);
		waitForCount(list, 32);
		// btn_recent_info starts a reload; scrolling to the end while it runs must not leave the
		// list at anything other than 32 rows.
		list.getRootView().findViewById(R.id.btn_recent_info).performClick();
		scroll(list, 1);
		waitForCount(list, 32);
	}

	@Test
	public void aDeviceWithoutCommandsListsNoneAndARefusedCallSaysSo() throws Exception {
		signIn("fleet", "fleet123", 2);
		final ListView list = (ListView) open(CommandRecord.class, 1002).findViewById(R.id.list_view);
		// Device 1002 has no commands; the load is taken as finished once CommandRecordRefreshTime
		// is non-empty, and then only the header and footer remain, 2 rows.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return PreferenceStore.getInstance().getString("CommandRecordRefreshTime").length() > 0;
			}
		});
		assertEquals(2, list.getCount());

		// A wrong stored LoginPwd makes the next call be refused, and the screen reports that with
		// text_request_fail.
		PreferenceStore.getInstance().putString("LoginPwd", "wrong");
		open(CommandRecord.class, 1001);
		waitForToast(R.string.text_request_fail);
	}
}
