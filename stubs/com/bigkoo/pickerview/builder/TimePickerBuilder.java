package com.bigkoo.pickerview.builder;

import android.content.Context;
import android.view.View;

import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

/**
 * Stand-in for Android-PickerView's TimePickerBuilder (the library is not served): keeps the
 * settings its callers make and builds a TimePickerView over Android's DatePicker.
 */
public class TimePickerBuilder {

	public Context context;
	public OnTimeSelectListener timeSelectListener;
	public OnTimeSelectChangeListener timeSelectChangeListener;
	public View.OnClickListener cancelListener;
	public boolean dialog;

	public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
		this.context = context;
		this.timeSelectListener = listener;
	}

	public TimePickerBuilder setTimeSelectChangeListener(OnTimeSelectChangeListener listener) {
		this.timeSelectChangeListener = listener;
		return this;
	}

	/** Year, month and day, the columns a DatePicker shows; no caller asks for a time. */
	public TimePickerBuilder setType(boolean[] type) {
		// The flags are ignored and the picker always shows year, month and day; in the library
		// each of the six flags shows or hides one column: year, month, day, hour, minute, second.
		return this;
	}

	/** True: the picker opens in its own Dialog; false: over the bottom of the activity. */
	public TimePickerBuilder isDialog(boolean dialog) {
		this.dialog = dialog;
		return this;
	}

	public TimePickerBuilder addOnCancelClickListener(View.OnClickListener listener) {
		this.cancelListener = listener;
		return this;
	}

	/** The wheel's looks (rows shown, spacing, fading) have no counterpart on a DatePicker. */
	public TimePickerBuilder setItemVisibleCount(int count) {
		return this;
	}

	public TimePickerBuilder setLineSpacingMultiplier(float multiplier) {
		return this;
	}

	public TimePickerBuilder isAlphaGradient(boolean gradient) {
		return this;
	}

	public TimePickerView build() {
		return new TimePickerView(this);
	}
}
