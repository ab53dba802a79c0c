package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;

/**
 * Stand-in for MPAndroidChart's AxisBase (the library is not served by a registry): the bounds of
 * an axis and where and how its labels go.
 */
public abstract class AxisBase extends ComponentBase {

	private int labelCount = 6;
	/**
	 * Bounds that are never set stay 0 to 1 here; the library takes them from the data.
	 */
	private float axisMinimum = 0f;
	private float axisMaximum = 1f;
	private float granularity = 1f;
	private boolean granularityEnabled = false;
	private boolean drawGridLines = true;
	private IAxisValueFormatter valueFormatter;

	public void setLabelCount(int count, boolean force) {
		// The force flag and the library's 2 to 25 limit are ignored; in the library, force puts
		// exactly that many labels evenly from minimum to maximum.
		labelCount = count;
	}

	public void setAxisMinimum(float min) {
		axisMinimum = min;
	}

	public void setAxisMaximum(float max) {
		axisMaximum = max;
	}

	public float getAxisMinimum() {
		return axisMinimum;
	}

	public float getAxisMaximum() {
		return axisMaximum;
	}

	/** Labels lie at least this far apart; setting it switches the rule on. */
	public void setGranularity(float granularity) {
		this.granularity = granularity;
		granularityEnabled = true;
	}

	public void setGranularityEnabled(boolean enabled) {
		granularityEnabled = enabled;
	}

	public void setDrawGridLines(boolean enabled) {
		drawGridLines = enabled;
	}

	public boolean isDrawGridLinesEnabled() {
		return drawGridLines;
	}

	public void setValueFormatter(IAxisValueFormatter formatter) {
		valueFormatter = formatter;
	}

	/**
	 * The values that get a label: about range / labelCount apart, rounded to one significant
	 * digit and at least the granularity when it is on, at multiples of that step.
	 */
	public float[] getLabelValues() {
		float step = (axisMaximum - axisMinimum) / Math.max(labelCount, 1);
		if (step > 0) {
			float magnitude = (float) Math.pow(10, Math.floor(Math.log10(step)));
			step = Math.round(step / magnitude) * magnitude;
		}
		if (granularityEnabled && step < granularity) {
			step = granularity;
		}
		if (step <= 0) {
			return new float[] {axisMinimum};
		}
		float first = (float) Math.ceil(axisMinimum / step) * step;
		int count = (int) Math.floor((axisMaximum - first) / step) + 1;
		float[] values = new float[Math.max(count, 0)];
		for (int i = 0; i < values.length; i++) {
			values[i] = first + i * step;
		}
		return values;
	}

	public String getFormattedLabel(float value) {
		return valueFormatter != null ? valueFormatter.getFormattedValue(value, this)
				: new DecimalFormat("0.##").format(value);
	}
}
