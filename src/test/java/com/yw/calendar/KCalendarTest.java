/*
 * Checks the date string KCalendar hands to its click listener. clickDay walks the calendar's rows
 * of TextView cells and clicks every cell whose text is the day number. For today, the date must
 * equal DateUtils.getToday, so both share the zero-padded year/month/day form.
 */
package com.yw.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.app.utils.DateUtils;
import com.yw.lkgps2.AppTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class KCalendarTest extends AppTestCase {

	@Test
	public void clickedDayIsTheZeroPaddedDateThatHistoryTrackComparesWithToday() {
		KCalendar calendar = new KCalendar(RuntimeEnvironment.getApplication(), null);
		final List<String> clicked = new ArrayList<String>();
		calendar.setOnCalendarClickListener(new KCalendar.OnCalendarClickListener() {
			@Override
			public void onCalendarClick(int year, int month, String date) {
				clicked.add(date);
			}
		});

		clickDay(calendar, Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
		assertTrue(clicked.contains(DateUtils.getToday()));

		calendar.showMonth(2024, 3);
		clicked.clear();
		clickDay(calendar, 5);
		// A day number can appear twice in a month grid, once in the shown month and once among
		// the next month's trailing days; clickDay clicks both, so two dates are expected in grid
		// order.
		assertEquals(Arrays.asList("2024/03/05", "2024/04/05"), clicked);
	}

	private static void clickDay(KCalendar calendar, int day) {
		for (int i = 0; i < calendar.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) calendar.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				TextView cell = (TextView) row.getChildAt(j);
				// The match is on the cell text alone, so every cell showing that number is
				// clicked, not just the first one.
				if (String.valueOf(day).equals(cell.getText().toString())) {
					cell.performClick();
				}
			}
		}
	}
}
