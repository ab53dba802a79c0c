/*
 * Drives the Healthy screen for one device and checks what it shows and what it opens. Each test
 * signs in, stores the device id and builds the activity with the same id in its intent. It then
 * waits for a heart-rate text or a toast before asserting, because the readings arrive only after
 * setup has returned. The device id chooses which data applies: full readings for 1004, a watch
 * model for 1005, and no readings for 1001.
 */
package com.yw.lkgps2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.app.utils.PreferenceStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Healthy: the day's health readings of a device, each opening its report. */
public class HealthyTest extends AppTestCase {

	/**
	 * Signs in as the fleet account in mode 2 before the screen is built, and puts the id in both
	 * the preference and the intent extra so the two agree.
	 */
	private Healthy open(int deviceId) throws Exception {
		signIn("fleet", "fleet123", 2);
		PreferenceStore.getInstance().putInt("SelectDeviceID", deviceId);
		return Robolectric.buildActivity(Healthy.class, new Intent().putExtra("DeviceID", deviceId)).setup().get();
	}

	/**
	 * Casts without checking, so the id must name a TextView in the current layout; otherwise this
	 * throws.
	 */
	private static String text(Healthy healthy, int id) {
		return ((TextView) healthy.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTodaysReadingsAndOpensTheirReports() throws Exception {
		final Healthy healthy = open(1004);
		// A non-empty heart-rate text is the sign that the day's readings have been applied;
		// reading the other fields earlier would find them empty.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(healthy, R.id.heart_rate_text).length() > 0;
			}
		});
		assertEquals("76", text(healthy, R.id.heart_rate_text));
		assertEquals("117/75", text(healthy, R.id.blood_pressure_text));
		assertEquals("3560", text(healthy, R.id.steps_text));
		assertEquals("7.5", text(healthy, R.id.sleep_text));
		assertEquals("36.8", text(healthy, R.id.temperature_text));
		assertEquals("64", text(healthy, R.id.mood_text));

		// Tapping the steps row must start PaceTaking with the device id, the step count shown
		// above (3560) and a second value under zlsc.
		healthy.findViewById(R.id.rl_healthy_pace_taking).performClick();
		Intent report = shadowOf(healthy).getNextStartedActivity();
		assertEquals(PaceTaking.class.getName(), report.getComponent().getClassName());
		assertEquals(1004, report.getIntExtra("DeviceID", 0));
		assertEquals("3560", report.getStringExtra("pace_taking"));
		assertEquals("48", report.getStringExtra("zlsc"));
	}

	@Test
	public void aWatchHidesTemperatureAndMoodAndBlanksAReadingFromAnotherDay() throws Exception {
		// Registers 1005 as model 302 before the screen opens, so it is treated as a watch: the
		// temperature and mood rows are hidden and the sleep row stays.
		PreferenceStore.getInstance().setDeviceArr("[{\"DeviceId\":1005,\"Model\":302}]");
		final Healthy healthy = open(1005);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(healthy, R.id.heart_rate_text).length() > 0;
			}
		});
		assertEquals("95", text(healthy, R.id.heart_rate_text));
		// The sleep row stays visible but its text is blank, because 1005's sleep reading belongs
		// to another day.
		assertEquals("", text(healthy, R.id.sleep_text));
		assertEquals(View.GONE, healthy.findViewById(R.id.rl_healthy_temperature).getVisibility());
		assertEquals(View.GONE, healthy.findViewById(R.id.rl_healthy_mood).getVisibility());
		assertEquals(View.VISIBLE, healthy.findViewById(R.id.rl_healthy_sleep).getVisibility());
	}

	@Test
	public void aDeviceWithoutHealthReadingsIsToldSo() throws Exception {
		// Device 1001 has no health readings, so the wait is for a toast instead of a filled
		// field.
		Healthy healthy = open(1001);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		assertEquals(healthy.getString(R.string.pet_not_bind), ShadowToast.getTextOfLatestToast());
	}
}
