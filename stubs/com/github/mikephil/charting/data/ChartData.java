package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MPAndroidChart's ChartData (the library is not served by a registry): the data
 * sets of a chart and how their values are written.
 */
public abstract class ChartData<T> {

	private final List<T> dataSets = new ArrayList<T>();
	private boolean drawValues = true;
	private float valueTextSize = 9f;

	public void addDataSet(T dataSet) {
		dataSets.add(dataSet);
	}

	public int getDataSetCount() {
		return dataSets.size();
	}

	public T getDataSetByIndex(int index) {
		return dataSets.get(index);
	}

	/** Writes each point's value beside it. */
	public void setDrawValues(boolean enabled) {
		drawValues = enabled;
	}

	public boolean isDrawValuesEnabled() {
		return drawValues;
	}

	/** Size in dp. */
	public void setValueTextSize(float size) {
		valueTextSize = size;
	}

	public float getValueTextSize() {
		return valueTextSize;
	}
}
