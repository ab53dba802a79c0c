/*
 * Builds 49 TextViews once: a header row of weekday names, then 42 day cells that fillCells
 * relabels whenever the month, the max day or the marks change. Each day cell carries its
 * "yyyy/MM/dd" string as its tag. onClick reads the year and month back out of that tag, and
 * isAfterMaxDay compares it as text. showMonth is the single entry for changing the month and is
 * the only place that fires the date-changed listener.
 */
package com.yw.calendar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A month grid: the weekday names over six weeks that start on the Sunday on or before the 1st.
 * A day is named "yyyy/MM/dd", zero-padded, in clicks and marks; days after the max day are
 * greyed and take no click. Months are 1 to 12.
 */
public class KCalendar extends LinearLayout implements View.OnClickListener {

	private SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
	/**
	 * Six rows of seven days, enough for any month however its first day falls.
	 */
	private TextView[] cells = new TextView[42];
	private Map<String, Integer> marks = new HashMap<String, Integer>();
	private int year;
	private int month;
	private String maxDay;
	private OnCalendarClickListener clickListener;
	private OnCalendarDateChangedListener dateChangedListener;

	public KCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// The array is indexed by Calendar.DAY_OF_WEEK, so index 0 is unused and 1 to 7 run Sunday
		// to Saturday.
		String[] weekdays = new DateFormatSymbols().getShortWeekdays();
		LinearLayout row = null;
		// 49 cells: a new row starts every 7, the first row holds the header, and the rest are the
		// 42 day cells.
		for (int i = 0; i < 49; i++) {
			if (i % 7 == 0) {
				row = new LinearLayout(context);
				addView(row);
			}
			TextView cell = new TextView(context);
			cell.setGravity(Gravity.CENTER);
			cell.setPadding(0, 24, 0, 24);
			row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			if (i < 7) {
				cell.setText(weekdays[i + 1]);
			} else {
				cell.setOnClickListener(this);
				cells[i - 7] = cell;
			}
		}
		// This runs inside the constructor, before any listener can be set, so no date-changed
		// callback fires for the first month.
		goToToday();
	}

	public void setMaxDay(Date day) {
		// The max day is stored in the same zero-padded form as the cell tags, so plain string
		// comparison works on it.
		maxDay = format.format(day);
		fillCells();
	}

	public int getCalendarYear() {
		return year;
	}

	public int getCalendarMonth() {
		return month;
	}

	public void showMonth(int year, int month) {
		this.year = year;
		this.month = month;
		fillCells();
		if (dateChangedListener != null) {
			dateChangedListener.onCalendarDateChanged(year, month);
		}
	}

	public void previousMonth() {
		if (month == 1) {
			showMonth(year - 1, 12);
		} else {
			showMonth(year, month - 1);
		}
	}

	public void nextMonth() {
		if (month == 12) {
			showMonth(year + 1, 1);
		} else {
			showMonth(year, month + 1);
		}
	}

	public void goToToday() {
		Calendar today = Calendar.getInstance();
		showMonth(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1);
	}

	/**
	 * Puts the drawable behind the day, given as "yyyy/MM/dd".
	 */
	public void markDate(String date, int drawable) {
		marks.put(date, drawable);
		fillCells();
	}

	public void clearMarks() {
		marks.clear();
		fillCells();
	}

	private void fillCells() {
		Calendar day = Calendar.getInstance();
		day.clear();
		// clear() first drops the time of day and other leftover fields, so only the date set here
		// counts.
		day.set(year, month - 1, 1);
		// Steps back to the Sunday on or before the 1st. If the 1st is a Wednesday (DAY_OF_WEEK
		// 4), this adds -3; if it is a Sunday (1), it adds 0.
		day.add(Calendar.DAY_OF_MONTH, 1 - day.get(Calendar.DAY_OF_WEEK));
		for (TextView cell : cells) {
			String date = format.format(day.getTime());
			Integer mark = marks.get(date);
			cell.setTag(date);
			cell.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
			// A cell is black only when it belongs to the shown month and is not after the max
			// day; leading and trailing days of the neighbouring months are grey.
			cell.setTextColor(day.get(Calendar.MONTH) == month - 1 && !isAfterMaxDay(date) ? Color.BLACK : Color.GRAY);
			cell.setBackgroundResource(mark == null ? 0 : mark);
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	private boolean isAfterMaxDay(String date) {
		// Fixed width and zero padding make string order match day order, so day 09 sorts before
		// day 10. With no max day set, nothing counts as after it.
		return maxDay != null && date.compareTo(maxDay) > 0;
	}

	@Override
	public void onClick(View v) {
		String date = (String) v.getTag();
		if (!isAfterMaxDay(date)) {
			// The year and month come from the cell's own tag, so a grey leading or trailing day
			// reports its own neighbouring month, not the month on show.
			clickListener.onCalendarClick(Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(5, 7)), date);
		}
	}

	public void setOnCalendarClickListener(OnCalendarClickListener listener) {
		clickListener = listener;
	}

	public void setOnCalendarDateChangedListener(OnCalendarDateChangedListener listener) {
		dateChangedListener = listener;
	}

	public interface OnCalendarClickListener {
		void onCalendarClick(int year, int month, String date);
	}

	public interface OnCalendarDateChangedListener {
		void onCalendarDateChanged(int year, int month);
	}
}
