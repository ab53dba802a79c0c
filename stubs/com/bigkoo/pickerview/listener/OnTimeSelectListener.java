package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

/**
 * Stand-in for Android-PickerView's OnTimeSelectListener (the library is not served): told the
 * date chosen when the picker's OK is pressed.
 */
public interface OnTimeSelectListener {
	void onTimeSelect(Date date, View v);
}
