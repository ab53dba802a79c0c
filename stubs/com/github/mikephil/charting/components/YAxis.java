package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's YAxis (the library is not served by a registry).
 */
public class YAxis extends AxisBase {

	/** Where the labels go; the screens put them outside the drawing area. */
	public enum YAxisLabelPosition {
		OUTSIDE_CHART
	}

	/** The stand-in draws the labels beside the drawing area, the one position there is. */
	public void setPosition(YAxisLabelPosition position) {
	}

	/**
	 * Room above the highest value, in percent of the range, for an axis whose bounds come from
	 * the data. Every axis here has set bounds, which leave no room to add, as in the library.
	 */
	public void setSpaceTop(float percent) {
	}

	/** Room below the lowest value, as setSpaceTop. */
	public void setSpaceBottom(float percent) {
	}
}
