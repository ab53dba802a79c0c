/*
 * Tests six health screens for device 1004. Each is opened with its current reading as a string
 * extra and then asks the server for chart data. open signs in and sets SelectDeviceID before show
 * builds the activity. press clicks a day or refresh button, waits for the LineChart to hold a new
 * LineData object, and flattens it to text: each point as x,y, points separated by spaces and
 * lines by " | ". The tests compare the status or star rating the passed value gives, the points
 * for today, the previous and next day and a refresh, and the date label.
 */
package com.yw.lkgps2;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.RatingBar;
import android.widget.TextView;

import com.app.utils.PreferenceStore;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * The six health reports of device 1004: the day's readings in their three-hour slots (Sleep: the
 * week's in their days), the status of the value Healthy handed on, the previous and next day and
 * refresh, against the stand-in server.
 */
public class HealthReportsTest extends AppTestCase {

	private <T extends Activity> T open(Class<T> screen, String... extras) throws Exception {
		signIn("fleet", "fleet123", 2);
		PreferenceStore.getInstance().putInt("SelectDeviceID", 1004);
		return show(screen, extras);
	}

	/** The screen as Healthy opens it, with the given name and value pairs. */
	private static <T extends Activity> T show(Class<T> screen, String... extras) {
		Intent intent = new Intent().putExtra("DeviceID", 1004);
		// extras must come as name and value pairs; an odd length throws
		// ArrayIndexOutOfBoundsException at i + 1.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Presses the button (0: none, the first load) and waits for the chart's new data; gives the points of each line. */
	private static String press(Activity screen, final LineChart chart, int button) throws Exception {
		// Keeps the object shown before the click and waits for a different one, so a reload with
		// identical points still counts, but a click that sets no new data never satisfies the
		// wait.
		final LineData before = button == 0 ? null : chart.getData();
		if (button != 0) {
			screen.findViewById(button).performClick();
		}
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return chart.getData() != null && chart.getData() != before;
			}
		});
		StringBuilder points = new StringBuilder();
		for (int i = 0; i < chart.getData().getDataSetCount(); i++) {
			ILineDataSet line = chart.getData().getDataSetByIndex(i);
			for (int j = 0; j < line.getEntryCount(); j++) {
				// Nothing comes before the first point, a space before each further point of a
				// line, and " | " before the first point of each later line, so two lines of two
				// points give "a b | c d".
				points.append(j > 0 ? " " : i > 0 ? " | " : "").append(line.getEntryForIndex(j).getX()).append(',')
						.append(line.getEntryForIndex(j).getY());
			}
		}
		return points.toString();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String day(int offset, String pattern) {
		// Uses the default time zone and locale; offset counts days from now, so -1 gives
		// yesterday.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, offset);
		return new SimpleDateFormat(pattern).format(day.getTime());
	}

	@Test
	public void heartRate() throws Exception {
		HeartRate screen = open(HeartRate.class, "heart_rate", "76");
		assertEquals("Normal", text(screen, R.id.status));
		LineChart chart = (LineChart) screen.findViewById(R.id.pulse);
		// 06:00 is in its slot and not the one before; 13:05 and 14:20 share a slot: the later one stands; 22:30 is in the last slot
		assertEquals("2.5,82.0 4.5,83.0 7.5,76.0", press(screen, chart, 0));
		// Yesterday has one reading, in the 09:00 to 12:00 slot; next brings back today and search
		// reloads it.
		assertEquals("3.5,90.0", press(screen, chart, R.id.pre));
		assertEquals(day(-1, "yyyy-MM-dd"), text(screen, R.id.date));
		assertEquals("2.5,82.0 4.5,83.0 7.5,76.0", press(screen, chart, R.id.next));
		assertEquals("2.5,82.0 4.5,83.0 7.5,76.0", press(screen, chart, R.id.search));
	}

	@Test
	public void bloodPressure() throws Exception {
		BloodPrressure screen = open(BloodPrressure.class, "blood_pressure_high", "117", "blood_pressure_low", "75");
		assertEquals("117/75", text(screen, R.id.values_container));
		assertEquals("Normal", text(screen, R.id.status));
		LineChart chart = (LineChart) screen.findViewById(R.id.blood_pressure_chart);
		assertEquals("3.5,121.0 6.5,117.0 | 3.5,79.0 6.5,75.0", press(screen, chart, 0));
		// A day with no readings still gives one point at -1,-1 in each line rather than an empty
		// set.
		assertEquals("-1.0,-1.0 | -1.0,-1.0", press(screen, chart, R.id.pre_day));
		assertEquals("3.5,121.0 6.5,117.0 | 3.5,79.0 6.5,75.0", press(screen, chart, R.id.next_day));
		assertEquals(day(0, "yyyy-MM-dd"), text(screen, R.id.date));
		assertEquals("3.5,121.0 6.5,117.0 | 3.5,79.0 6.5,75.0", press(screen, chart, R.id.refresh_btn));
	}

	@Test
	public void steps() throws Exception {
		PaceTaking screen = open(PaceTaking.class, "pace_taking", "3560", "zlsc", "48");
		assertEquals("3560", text(screen, R.id.gender_text));
		assertEquals("48", text(screen, R.id.duration_text));
		LineChart chart = (LineChart) screen.findViewById(R.id.pace_chart);
		assertEquals("2.5,1200.0 5.5,3560.0", press(screen, chart, 0));
		// Next from today moves to tomorrow, which has no readings, and the date label follows.
		assertEquals("-1.0,-1.0", press(screen, chart, R.id.date_next_btn));
		assertEquals(day(1, "yyyy-MM-dd"), text(screen, R.id.date_text));
		assertEquals("2.5,1200.0 5.5,3560.0", press(screen, chart, R.id.date_pre_btn));
		// On this screen tv_title acts as the refresh.
		assertEquals("2.5,1200.0 5.5,3560.0", press(screen, chart, R.id.tv_title));
	}

	@Test
	public void sleep() throws Exception {
		Sleep screen = open(Sleep.class, "sleep", "7.5");
		assertEquals(4f, ((RatingBar) screen.findViewById(R.id.sleep_star)).getRating(), 0f);
		LineChart chart = (LineChart) screen.findViewById(R.id.sleep_chart);
		// the week up to the day shown, one night a day
		assertEquals("4.5,6.1 5.5,8.2 6.5,7.5", press(screen, chart, 0));
		assertEquals(day(0, "MM/dd"), chart.getXAxis().getFormattedLabel(6));
		// After left the window ends yesterday, so the same nights move one place right and
		// today's 7.5 falls out.
		assertEquals("5.5,6.1 6.5,8.2", press(screen, chart, R.id.left));
		assertEquals(day(-1, "MM/dd"), chart.getXAxis().getFormattedLabel(6));
		assertEquals("4.5,6.1 5.5,8.2 6.5,7.5", press(screen, chart, R.id.right));
		assertEquals("4.5,6.1 5.5,8.2 6.5,7.5", press(screen, chart, R.id.right_button));
	}

	@Test
	public void temperature() throws Exception {
		Temperature screen = open(Temperature.class, "temperature", "36.8");
		assertEquals("Normal", text(screen, R.id.current_status));
		LineChart chart = (LineChart) screen.findViewById(R.id.chart);
		assertEquals("3.5,36.8", press(screen, chart, 0));
		// imageMiddleLeft goes to the previous day, whose one reading sits in slot 6.5; imageRight
		// comes back and imageFresh reloads.
		assertEquals("6.5,37.4", press(screen, chart, R.id.imageMiddleLeft));
		assertEquals("3.5,36.8", press(screen, chart, R.id.imageRight));
		assertEquals("3.5,36.8", press(screen, chart, R.id.imageFresh));
	}

	@Test
	public void mood() throws Exception {
		Moad screen = open(Moad.class, "mood", "64");
		assertEquals(4f, ((RatingBar) screen.findViewById(R.id.iv_star)).getRating(), 0f);
		LineChart chart = (LineChart) screen.findViewById(R.id.lineChart);
		assertEquals("4.5,72.0 6.5,64.0", press(screen, chart, 0));
		assertEquals("-1.0,-1.0", press(screen, chart, R.id.bt_left));
		assertEquals("4.5,72.0 6.5,64.0", press(screen, chart, R.id.bt_right));
		assertEquals("4.5,72.0 6.5,64.0", press(screen, chart, R.id.bt_refresh));
	}

	@Test
	public void commaDecimalLocalePlotsTheReadings() throws Exception {
		Locale locale = Locale.getDefault();
		// Under a comma-decimal locale, readings such as 7.5 must still plot as before; finally
		// restores the default so later tests keep their locale.
		Locale.setDefault(Locale.GERMANY);
		try {
			Moad mood = open(Moad.class, "mood", "64");
			assertEquals("4.5,72.0 6.5,64.0", press(mood, (LineChart) mood.findViewById(R.id.lineChart), 0));
			HeartRate rate = show(HeartRate.class, "heart_rate", "76");
			assertEquals("2.5,82.0 4.5,83.0 7.5,76.0", press(rate, (LineChart) rate.findViewById(R.id.pulse), 0));
			Sleep sleep = show(Sleep.class, "sleep", "7.5");
			assertEquals("4.5,6.1 5.5,8.2 6.5,7.5", press(sleep, (LineChart) sleep.findViewById(R.id.sleep_chart), 0));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void statusFollowsTheValue() throws Exception {
		signIn("fleet", "fleet123", 2);
		// Heart rate: 55 and 110 are Abnormal while 109.5 is Normal, so the Normal range ends
		// between 109.5 and 110; an empty value reads No data.
		String[][] cases = {{"55", "Abnormal"}, {"109.5", "Normal"}, {"110", "Abnormal"}, {"", "No data"}};
		for (String[] rate : cases) {
			assertEquals(rate[0], rate[1], text(show(HeartRate.class, "heart_rate", rate[0]), R.id.status));
		}
		// Pairs are high then low: 140/90 is Normal, 150/95 High, 100/55 Low and 130/95 Irregular,
		// and two empty values give Not measured yet.
		cases = new String[][] {{"140", "90", "Normal"}, {"150", "95", "High"}, {"100", "55", "Low"}, {"130", "95", "Irregular"},
				{"", "", "Not measured yet"}};
		for (String[] pressure : cases) {
			assertEquals(pressure[0], pressure[2], text(show(BloodPrressure.class, "blood_pressure_high", pressure[0],
					"blood_pressure_low", pressure[1]), R.id.status));
		}
		// 37.1 is still Normal and 37.2 already High, while 35.9 is Low.
		cases = new String[][] {{"35.9", "Low"}, {"37.1", "Normal"}, {"37.2", "High"}, {"", "Not measured yet"}};
		for (String[] temperature : cases) {
			assertEquals(temperature[0], temperature[1], text(show(Temperature.class, "temperature", temperature[0]), R.id.current_status));
		}
		// PaceTaking opened with no extras shows / in place of a step count.
		assertEquals("/", text(show(PaceTaking.class), R.id.gender_text));
	}

	@Test
	public void starsFollowTheValue() throws Exception {
		signIn("fleet", "fleet123", 2);
		// 6 is the lowest value that earns 4 stars and 5.9 drops to 3; 0.5 and an empty value give
		// no stars.
		String[][] cases = {{"8", "5"}, {"6", "4"}, {"5.9", "3"}, {"2", "2"}, {"1", "1"}, {"0.5", "0"}, {"", "0"}};
		for (String[] hours : cases) {
			Sleep screen = show(Sleep.class, "sleep", hours[0]);
			assertEquals(hours[0], Float.parseFloat(hours[1]), ((RatingBar) screen.findViewById(R.id.sleep_star)).getRating(), 0f);
		}
		// For mood, 60 earns 4 stars while 59.9 earns only 3; 19.5 still earns 1 and an empty
		// value earns 0.
		cases = new String[][] {{"80", "5"}, {"60", "4"}, {"59.9", "3"}, {"20", "2"}, {"19.5", "1"}, {"", "0"}};
		for (String[] mood : cases) {
			Moad screen = show(Moad.class, "mood", mood[0]);
			assertEquals(mood[0], Float.parseFloat(mood[1]), ((RatingBar) screen.findViewById(R.id.iv_star)).getRating(), 0f);
		}
	}
}
