/*
 * Builds PanoView for device 1001 under Robolectric and waits until the PanoramaView's private
 * latitude field holds the device's position; it reads that field by reflection through
 * HistoryTrackTest. The first test checks the map marker and the position stored by LocationDao,
 * then moves the device on the server and advances the looper 15 s to the next poll. The second
 * test calls the panorama listener from a separate thread and waits for the reload text to become
 * visible.
 */
package com.yw.lkgps2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.app.utils.PreferenceStore;
import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.lbsapi.panoramaview.PanoramaViewListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.concurrent.Callable;

import app.database.LocationDao;

/** PanoView: the device's position on the map and in the street view, polled every 15 s. */
public class PanoViewTest extends AppTestCase {

	@Test
	public void devicePositionIsShownAndRefreshedEvery15Seconds() throws Exception {
		signIn("358899051234567", "123456", 1);
		PreferenceStore.getInstance().putInt("SelectDeviceID", 1001);
		final PanoView screen = Robolectric.buildActivity(PanoView.class, new Intent().putExtra("lat", 22.0).putExtra("lng", 114.0)).setup().get();
		final PanoramaView pano = (PanoramaView) screen.findViewById(R.id.panoView_panoView_A);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The latitude is compared exactly, with no tolerance.
				return (Double) HistoryTrackTest.field(pano, "latitude") == 22.78499;
			}
		});
		assertEquals(114.37841, (Double) HistoryTrackTest.field(pano, "longitude"), 0);
		assertEquals(1, HistoryTrackTest.markers(screen.map, R.drawable.desc_95_24));
		// The received fix is also saved, and LocationDao returns it for device 1001.
		assertEquals(22.78499, new LocationDao().getLocation(1001).getLatitude(), 0);

		// the device moves; the next poll, 15 s later, shows it there
		JSONObject data = (JSONObject) HistoryTrackTest.field(server, "data");
		JSONArray track = data.getJSONArray("devices").getJSONObject(0).getJSONArray("track");
		// Element 1 of the last track point of the first device becomes 22.8, the latitude the
		// next poll should deliver.
		track.getJSONArray(track.length() - 1).put(1, 22.8);
		// Moving the looper's clock on by 15 s fires the next poll.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return (Double) HistoryTrackTest.field(pano, "latitude") == 22.8;
			}
		});
	}

	@Test
	public void loadErrorShowsTheReloadText() throws Exception {
		signIn("358899051234567", "123456", 1);
		final PanoView screen = Robolectric.buildActivity(PanoView.class).setup().get();
		// The listener that PanoView registered is read from the panorama view's listener field.
		final PanoramaViewListener listener = (PanoramaViewListener) HistoryTrackTest.field(screen.findViewById(R.id.panoView_panoView_A), "listener");
		// the SDK reports from its own thread
		Thread sdk = new Thread(new Runnable() {
			public void run() {
				listener.onLoadPanoramaError("no panorama");
			}
		});
		sdk.start();
		// join() makes sure the error callback has run before the visibility check starts.
		sdk.join();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return screen.findViewById(R.id.text_pano_view_reLoadPanoView).getVisibility() == View.VISIBLE;
			}
		});
	}
}
