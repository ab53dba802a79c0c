package com.bigkoo.pickerview.listener;

import java.util.Date;

/**
 * Stand-in for Android-PickerView's OnTimeSelectChangeListener (the library is not served): told
 * each date the picker turns to.
 */
public interface OnTimeSelectChangeListener {
	void onTimeSelectChanged(Date date);
}
