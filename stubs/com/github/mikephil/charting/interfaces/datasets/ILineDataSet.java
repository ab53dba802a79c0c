package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

/**
 * Stand-in for MPAndroidChart's line data set interface (the library is not served by a
 * registry): what the chart reads to draw one line.
 */
public interface ILineDataSet {

	int getEntryCount();

	Entry getEntryForIndex(int index);

	int getColor();

	float getLineWidth();

	boolean isDrawCirclesEnabled();
}
