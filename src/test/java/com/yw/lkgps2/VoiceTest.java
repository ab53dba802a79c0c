/*
 * Tests the voice screens Audio, Audio2 and VoiceComm against a TrackerServer. start signs in as
 * the fleet account unless a test already did, then builds the screen with a DeviceID extra; open
 * also waits for the list's first row. rows turns the VoiceRecordAdapter, reached under the list's
 * HeaderViewListAdapter, into "id side" pairs, so order and direction are checked in one string.
 * record fakes a recording by writing the recorder's file while the button is held. post calls the
 * server directly, as another client would, to add clips or delete one out from under the screen.
 */
package com.yw.lkgps2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.app.utils.VoiceRecordAdapter;
import com.yw.model.ContentEntry;
import com.yw.views.ActionSheetDialog;
import com.yw.views.ConfirmDialog2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The voice screens Audio, Audio2 and VoiceComm against the stand-in server. */
public class VoiceTest extends AppTestCase {

	@Test
	public void audioListsTheClipsOldestFirstWithTheDevicesOnTheOtherSide() throws Exception {
		// Device 1004's three clips come oldest first; clip 2 is the one this user sent.
		ActivityController<Audio> audio = open(Audio.class, 1004, R.id.voiceList);
		VoiceRecordAdapter adapter = adapter(audio.get(), R.id.voiceList);

		assertEquals("[1 device, 2 mine, 3 device]", rows(adapter));
	}

	@Test
	public void aPullLoadsTheOlderPageAndAnEmptyPageEndsIt() throws Exception {
		signIn("fleet", "fleet123", 2);
		// The 30 extra clips for 1001 make the first page 30 rows. One pull adds one older clip,
		// id 4, at the top. The next pull finds none, shows audio_error and keeps 31 rows.
		for (int i = 0; i < 30; i++) {
			post("SendVoice", "DeviceID=1001&Voice=2321414d520a&Length=2");
		}
		Audio audio = open(Audio.class, 1001, R.id.voiceList).get();
		VoiceRecordAdapter adapter = adapter(audio, R.id.voiceList);
		ListView list = (ListView) audio.findViewById(R.id.voiceList);
		assertEquals(30, adapter.getCount());

		pull(list);
		waitFor(hasRows(adapter, 31));
		assertEquals("4", ((ContentEntry) adapter.getItem(0)).getVoiceId());

		pull(list);
		waitForToast(R.string.audio_error);
		assertEquals(31, adapter.getCount());
	}

	@Test
	public void theRecordButtonAsksTheDeviceToRecordAndThePollBringsTheClip() throws Exception {
		ActivityController<Audio> audio = open(Audio.class, 1001, R.id.voiceList);
		VoiceRecordAdapter adapter = adapter(audio.get(), R.id.voiceList);

		// The button asks the device to record; after the pause and resume, the device's new clip,
		// of length "10", must appear as row 1.
		audio.get().findViewById(R.id.global_recording).performClick();
		waitForToast(R.string.photograph_dispatch_success);
		audio.pause().resume();
		waitFor(hasRows(adapter, 2));
		assertFalse(((ContentEntry) adapter.getItem(1)).isMine());
		assertEquals("10", ((ContentEntry) adapter.getItem(1)).getLength());
	}

	@Test
	public void aTapDownloadsThePathsClipAndPlaysIt() throws Exception {
		// Each MediaPlayer the screen creates is captured, so the first one's state can be
		// checked.
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(shadow);
			}
		});
		final File clip = new File(RuntimeEnvironment.getApplication().getFilesDir(), "TestRecord/3.amr");
		// Media info for the path the clip will be downloaded to, 3000 ms long with no preparation
		// delay, so the shadow player can prepare and start it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		ActivityController<Audio> audio = open(Audio.class, 1004, R.id.voiceList);

		// Row 2 is clip 3; tapping its bubble must download it to TestRecord/3.amr and start
		// playing it.
		row(audio.get(), R.id.voiceList, 2).findViewById(R.id.rl_bubble).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return players.get(0).getState() == ShadowMediaPlayer.State.STARTED;
			}
		});
		// The downloaded file must begin with the AMR header.
		assertTrue(new String(Files.readAllBytes(clip.toPath()), StandardCharsets.US_ASCII).startsWith("#!AMR\n"));
	}

	@Test
	public void aLongPressDeletesTheClipOnceConfirmedUnlessTheServerRefuses() throws Exception {
		Audio audio = open(Audio.class, 1004, R.id.voiceList).get();
		VoiceRecordAdapter adapter = adapter(audio, R.id.voiceList);

		// A long press and confirm delete clip 3, leaving clips 1 and 2.
		row(audio, R.id.voiceList, 2).findViewById(R.id.rl_bubble).performLongClick();
		((ConfirmDialog2) ShadowDialog.getLatestDialog()).confirmButton.performClick();
		waitForToast(R.string.delete_success);
		assertEquals("[1 device, 2 mine]", rows(adapter));

		// Clip 2 is first deleted on the server itself, so the screen's own delete fails: del_fail
		// shows and both rows stay.
		post("DelDeviceVoice", "VoiceID=2");
		row(audio, R.id.voiceList, 1).findViewById(R.id.rl_bubble).performLongClick();
		((ConfirmDialog2) ShadowDialog.getLatestDialog()).confirmButton.performClick();
		waitForToast(R.string.del_fail);
		assertEquals("[1 device, 2 mine]", rows(adapter));
	}

	@Test
	public void anEmptyListStillPollsAndAnOfflineDeviceIsToldApart() throws Exception {
		// Device 1002 has no clips, so audio_error shows, yet recording can still be requested and
		// a later poll brings one row; for device 1003 the request reports offline instead.
		ActivityController<Audio> sedan = start(Audio.class, 1002);
		waitForToast(R.string.audio_error);
		sedan.get().findViewById(R.id.global_recording).performClick();
		waitForToast(R.string.photograph_dispatch_success);
		sedan.pause().resume();
		waitFor(hasRows(adapter(sedan.get(), R.id.voiceList), 1));

		Audio motorbike = start(Audio.class, 1003).get();
		motorbike.findViewById(R.id.global_recording).performClick();
		waitForToast(R.string.photograph_dispatch_offline);
	}

	@Test
	public void audio2ListsTheSameSidesAndAHeldButtonSendsTheRecording() throws Exception {
		Audio2 audio2 = open(Audio2.class, 1004, R.id.listview).get();
		VoiceRecordAdapter adapter = adapter(audio2, R.id.listview);
		assertEquals("[1 device, 2 mine, 3 device]", rows(adapter));

		// Holding the audio button sends the recording. Row 1001 must follow as mine, with a path
		// ending in /1001.amr whose download gives back exactly the recorded bytes.
		byte[] recording = record(audio2.findViewById(R.id.audio));
		waitFor(hasRows(adapter, 4));
		assertEquals("[1 device, 2 mine, 3 device, 1001 mine]", rows(adapter));
		String path = ((ContentEntry) adapter.getItem(3)).getPath();
		assertTrue(path.endsWith("/1001.amr"));
		assertTrue(Arrays.equals(recording, get(path)));
	}

	@Test
	public void aRecordingTheServerRefusesIsReported() throws Exception {
		// For device 9999 the server refuses the send and send_voice_failed shows.
		Audio2 audio2 = start(Audio2.class, 9999).get();

		record(audio2.findViewById(R.id.audio));
		waitForToast(R.string.send_voice_failed);
	}

	@Test
	public void voiceCommSendsARecordingAndItsRowShows() throws Exception {
		VoiceComm voiceComm = open(VoiceComm.class, 1005, R.id.messagesList).get();
		VoiceRecordAdapter adapter = adapter(voiceComm, R.id.messagesList);
		assertEquals("[5 device]", rows(adapter));

		record(voiceComm.findViewById(R.id.recordButton));
		waitFor(hasRows(adapter, 2));
		assertEquals("[5 device, 1001 mine]", rows(adapter));
		// Building the sent row must not throw.
		row(voiceComm, R.id.messagesList, 1);
	}

	@Test
	public void voiceCommAsksForACommandsAnswerAgainWithoutHoldingTheScreen() throws Exception {
		VoiceComm voiceComm = start(VoiceComm.class, 1005).get();
		long before = System.currentTimeMillis();

		// An unanswered GetResponse reply (isResponse 0) is passed straight in; the call must
		// return within a second, so asking again must not block the main thread.
		voiceComm.onResponse("GetResponse", 6, "{\"state\":0,\"isResponse\":0}");

		assertTrue(System.currentTimeMillis() - before < 1000);
	}

	@Test
	public void voiceCommSendsAPickedAndCroppedPhoto() throws Exception {
		VoiceComm voiceComm = open(VoiceComm.class, 1005, R.id.messagesList).get();
		VoiceRecordAdapter adapter = adapter(voiceComm, R.id.messagesList);

		voiceComm.findViewById(R.id.picButton).performClick();
		((ActionSheetDialog) ShadowDialog.getLatestDialog()).secondItem.performClick();
		Intent pick = shadowOf(voiceComm).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(voiceComm).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
		Intent crop = shadowOf(voiceComm).getNextStartedActivityForResult().intent;
		Bitmap photo = Bitmap.createBitmap(19, 32, Bitmap.Config.ARGB_8888);
		OutputStream out = new FileOutputStream(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(voiceComm).receiveResult(crop, Activity.RESULT_OK, new Intent());

		waitFor(hasRows(adapter, 2));
		ContentEntry sent = (ContentEntry) adapter.getItem(1);
		assertTrue(sent.isMine());
		// Bytes 1 to 3 of any PNG file spell PNG, so the file the server stored must still be a
		// PNG.
		assertEquals("PNG", new String(get(sent.getPath()), 1, 3, StandardCharsets.US_ASCII));
	}

	// ---- helpers ------------------------------------------------------------------------------

	/** Signs in if the test did not, then opens the screen as its callers do, with the device's id. */
	private <T extends Activity> ActivityController<T> start(Class<T> screen, int deviceId) throws Exception {
		// server stays null until something signs in, so a test that signed in with its own
		// account keeps it.
		if (server == null) {
			signIn("fleet", "fleet123", 2);
		}
		return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("DeviceID", deviceId)).setup();
	}

	/** The screen once its first page has come. */
	private <T extends Activity> ActivityController<T> open(Class<T> screen, int deviceId, final int listId) throws Exception {
		final ActivityController<T> controller = start(screen, deviceId);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return adapter(controller.get(), listId).getCount() > 0;
			}
		});
		return controller;
	}

	private static VoiceRecordAdapter adapter(Activity screen, int listId) {
		// The list holds the VoiceRecordAdapter inside a HeaderViewListAdapter, and
		// getWrappedAdapter reaches it.
		return (VoiceRecordAdapter) ((HeaderViewListAdapter) ((ListView) screen.findViewById(listId)).getAdapter()).getWrappedAdapter();
	}

	/** The row as the list builds it. */
	private static View row(Activity screen, int listId, int position) {
		ListView list = (ListView) screen.findViewById(listId);
		// A null convertView builds a fresh row for the position, so tests can click inside it
		// without layout.
		return adapter(screen, listId).getView(position, null, list);
	}

	/** Each row as its clip id and side. */
	private static String rows(VoiceRecordAdapter adapter) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			ContentEntry entry = (ContentEntry) adapter.getItem(i);
			// Clip 2 that this user sent becomes "2 mine".
			rows.add(entry.getVoiceId() + (entry.isMine() ? " mine" : " device"));
		}
		return rows.toString();
	}

	/** A finger drawn down the list from its top. */
	private static void pull(ListView list) {
		// After scrolling to the top, one down at y 10, moves every 20 px from 30 to 390, and an
		// up at 400, all with the same event time, give a 390 px downward drag.
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y = 30; y < 400; y += 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 400, 0));
	}

	/**
	 * showedToast looks at every toast shown so far, not only the latest.
	 */
	private static void waitForToast(final int text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(text));
			}
		});
	}

	/** Holds the record button for a second and a half; the recorder's file is what the microphone gave. */
	private static byte[] record(View button) throws Exception {
		long now = SystemClock.uptimeMillis();
		// The press starts recording. While the button is held, the test writes the file the
		// recorder would leave behind. It then holds for 1.5 s of real time before the release.
		// The bytes are returned so callers can compare them with what the server stores.
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		byte[] recording = "#!AMR\n|||||".getBytes(StandardCharsets.US_ASCII);
		OutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getFilesDir(), "TestRecord/SendVoice.amr"));
		out.write(recording);
		out.close();
		Thread.sleep(1500);
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		return recording;
	}

	/**
	 * True only at exactly count rows, so a list that grows past it keeps the wait going.
	 */
	private static Callable<Boolean> hasRows(final VoiceRecordAdapter adapter, final int count) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return adapter.getCount() == count;
			}
		};
	}

	private static byte[] get(String url) throws Exception {
		// Reads the whole body at the URL, used to fetch a stored clip or photo back from the
		// server.
		InputStream in = new URL(url).openStream();
		byte[] bytes = in.readAllBytes();
		in.close();
		return bytes;
	}

	/** A service call made straight to the stand-in, as another client would. */
	private String post(String service, String form) throws Exception {
		// Writing output makes HttpURLConnection send a POST to /service on the server's port.
		// Every form gets the key field first, and the reply body comes back as UTF-8 text.
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/" + service).openConnection();
		connection.setDoOutput(true);
		OutputStream out = connection.getOutputStream();
		out.write(("key=YOUR_API_KEY&" + form).getBytes(StandardCharsets.UTF_8));
		out.close();
		InputStream in = connection.getInputStream();
		String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		in.close();
		return reply;
	}
}
