package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's XAxis (the library is not served by a registry).
 */
public class XAxis extends AxisBase {

	/** Where the labels go; the screens put them below the chart. */
	public enum XAxisPosition {
		BOTTOM
	}

	private float labelRotationAngle = 0f;
	private boolean avoidFirstLastClipping = false;

	/** The stand-in draws the labels below the chart, the one position there is. */
	public void setPosition(XAxisPosition position) {
	}

	/** Degrees the labels are turned by. */
	public void setLabelRotationAngle(float angle) {
		labelRotationAngle = angle;
	}

	public float getLabelRotationAngle() {
		return labelRotationAngle;
	}

	/** Keeps the first and last labels inside the chart's width. */
	public void setAvoidFirstLastClipping(boolean enabled) {
		avoidFirstLastClipping = enabled;
	}

	public boolean isAvoidFirstLastClippingEnabled() {
		return avoidFirstLastClipping;
	}
}
