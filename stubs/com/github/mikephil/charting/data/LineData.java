package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * Stand-in for MPAndroidChart's LineData (the library is not served by a registry): the lines of
 * a LineChart.
 */
public class LineData extends ChartData<ILineDataSet> {

	public LineData(ILineDataSet... dataSets) {
		for (ILineDataSet dataSet : dataSets) {
			addDataSet(dataSet);
		}
	}
}
