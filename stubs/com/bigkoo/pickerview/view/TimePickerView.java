package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.builder.TimePickerBuilder;

import java.util.Calendar;
import java.util.Date;

/**
 * Stand-in for Android-PickerView's TimePickerView (the library is not served): Android's
 * DatePicker, opened on today, with Cancel and OK below it; OK hands the chosen day to the
 * builder's OnTimeSelectListener.
 */
public class TimePickerView {

	private TimePickerBuilder builder;
	private LinearLayout container;
	private DatePicker datePicker;
	private Dialog dialog;

	public TimePickerView(TimePickerBuilder builder) {
		this.builder = builder;
		container = new LinearLayout(builder.context);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setBackgroundColor(Color.WHITE);
		datePicker = new DatePicker(builder.context);
		Calendar today = Calendar.getInstance();
		datePicker.init(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year, int month, int day) {
				if (TimePickerView.this.builder.timeSelectChangeListener != null) {
					TimePickerView.this.builder.timeSelectChangeListener.onTimeSelectChanged(getDate());
				}
			}
		});
		container.addView(datePicker);
		LinearLayout buttons = new LinearLayout(builder.context);
		buttons.addView(button(android.R.string.cancel, false), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(button(android.R.string.ok, true), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		container.addView(buttons);
		if (builder.dialog) {
			dialog = new Dialog(builder.context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(container);
		}
	}

	private Button button(int textRes, final boolean ok) {
		Button button = new Button(builder.context);
		button.setText(textRes);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (ok && builder.timeSelectListener != null) {
					builder.timeSelectListener.onTimeSelect(getDate(), v);
				} else if (!ok && builder.cancelListener != null) {
					builder.cancelListener.onClick(v);
				}
			}
		});
		return button;
	}

	private Date getDate() {
		Calendar day = Calendar.getInstance();
		day.clear();
		day.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
		return day.getTime();
	}

	/** The Dialog it opens in, or null when it opens over the activity. */
	public Dialog getDialog() {
		return dialog;
	}

	/** The picker with its buttons; its parent is a FrameLayout. */
	public ViewGroup getDialogContainerLayout() {
		return container;
	}

	/**
	 * Without a dialog the picker goes at the bottom of the activity's content view, with no
	 * dimmed backdrop and no slide-in; the library adds it to the window's decor view and animates
	 * it in.
	 */
	public void show() {
		if (dialog != null) {
			dialog.show();
		} else {
			((ViewGroup) ((Activity) builder.context).findViewById(android.R.id.content)).addView(container,
					new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		}
	}

	private void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		} else {
			((ViewGroup) container.getParent()).removeView(container);
		}
	}
}
