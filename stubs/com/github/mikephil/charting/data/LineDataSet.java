package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's LineDataSet (the library is not served by a registry): the points
 * of one line and how it is drawn.
 */
public class LineDataSet implements ILineDataSet {

	/** How points are joined; the screens use straight segments. */
	public enum Mode {
		LINEAR
	}

	private final List<Entry> entries;
	private int color = 0xFF8CEAFF;
	private float lineWidth = 1f;
	private boolean drawCircles = true;

	public LineDataSet(List<Entry> entries, String label) {
		// The label is dropped, since nothing here draws a legend; the library keeps it to name
		// the line in the legend.
		this.entries = entries;
	}

	public void setColor(int color) {
		this.color = color;
	}

	/** Width in dp. */
	public void setLineWidth(float width) {
		lineWidth = width;
	}

	public void setDrawCircles(boolean enabled) {
		drawCircles = enabled;
	}

	/** The stand-in joins points with straight segments, the one mode there is. */
	public void setMode(Mode mode) {
	}

	@Override
	public int getEntryCount() {
		return entries.size();
	}

	@Override
	public Entry getEntryForIndex(int index) {
		return entries.get(index);
	}

	@Override
	public int getColor() {
		return color;
	}

	@Override
	public float getLineWidth() {
		return lineWidth;
	}

	@Override
	public boolean isDrawCirclesEnabled() {
		return drawCircles;
	}
}
