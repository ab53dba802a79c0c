/*
 * Checks YWMap's distance and visibility rules. Distance needs no host. The visibility test hosts
 * the map in a plain activity and moves the camera before asking.
 */
package com.yw.maputils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.FrameLayout;

import com.yw.lkgps2.AppTestCase;
import com.yw.lkgps2.BaseFragmentActivity;
import com.yw.model.YWLatLng;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The map rules the screens rest on: the distance text (MainUser, MainDevice) and the
 * follow-the-device check (HistoryTrack, MainUser).
 */
public class YWMapTest extends AppTestCase {

	@Test
	public void distanceIsMetresOnTheEarth() {
		// one degree of longitude on the equator
		assertEquals(111319.5, new YWMap().getDistance(new YWLatLng(0, 0), new YWLatLng(0, 1)), 1);
	}

	@Test
	public void pointIsInViewOnlyNearTheCamera() {
		BaseFragmentActivity activity = Robolectric.buildActivity(BaseFragmentActivity.class).setup().get();
		FrameLayout container = new FrameLayout(activity);
		container.setId(1);
		activity.setContentView(container);
		YWMap map = new YWMap();
		// commitNow attaches the fragment at once, and idle lets the map's queued setup run before
		// the camera moves.
		activity.getSupportFragmentManager().beginTransaction().add(1, map).commitNow();
		shadowOf(Looper.getMainLooper()).idle();

		map.moveTo(22.54, 114.05, true);
		// 0.001 degree away, roughly 100 m, which lies inside the view around the camera.
		assertTrue(map.isPointInView(22.541, 114.051, container));
		// about 11 km away, far off screen at street level
		assertFalse(map.isPointInView(22.64, 114.05, container));
	}
}
