package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

/**
 * Stand-in for MPAndroidChart's axis label formatter (the library is not served by a registry):
 * gives the text of an axis label.
 */
public interface IAxisValueFormatter {

	String getFormattedValue(float value, AxisBase axis);

	int getDecimalDigits();
}
