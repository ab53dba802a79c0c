/*
 * Opens CalendarView with a Date extra and follows the month label in popText and the day cells,
 * which are found by tags in zero-padded year/month/day form. Clicking a day outside the shown
 * month only pages to that month. Clicking a day of the shown month finishes the screen with
 * RESULT_OK and that date in the Date extra.
 */
package com.yw.lkgps2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** CalendarView: the month of the date it is given, paged, and a day of it returned. */
public class CalendarViewTest extends AppTestCase {

	@Test
	public void showsTheGivenMonthPagesAndReturnsTheClickedDay() {
		CalendarView screen = Robolectric.buildActivity(CalendarView.class, new Intent().putExtra("Date", "2024/03/05")).setup().get();
		TextView month = (TextView) screen.findViewById(R.id.popText);
		// The label drops the zero padding that the cell tags use.
		assertEquals("2024/3", month.getText().toString());
		// The given day's cell must carry the focused background.
		assertEquals(R.drawable.calendar_date_focused, shadowOf(screen.findViewById(R.id.calendar).findViewWithTag("2024/03/05").getBackground()).getCreatedFromResId());

		screen.findViewById(R.id.leftbutton).performClick();
		assertEquals("2024/2", month.getText().toString());
		// a day of the next month in February's grid pages to March
		screen.findViewById(R.id.calendar).findViewWithTag("2024/03/02").performClick();
		assertEquals("2024/3", month.getText().toString());
		assertFalse(screen.isFinishing());

		screen.findViewById(R.id.calendar).findViewWithTag("2024/03/20").performClick();
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("2024/03/20", shadowOf(screen).getResultIntent().getStringExtra("Date"));
	}
}
