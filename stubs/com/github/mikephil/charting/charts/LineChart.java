package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.text.DecimalFormat;

/**
 * Stand-in for MPAndroidChart's LineChart (the library is not served by a registry): draws each
 * data set as a line between the bounds of the x axis and the left y axis, with the axes' labels
 * from their formatters. It has no gestures, legend or description.
 */
public class LineChart extends View {

	private final XAxis xAxis = new XAxis();
	private final YAxis axisLeft = new YAxis();
	private final YAxis axisRight = new YAxis();
	private final Legend legend = new Legend();
	private Description description = new Description();
	private LineData data;
	private boolean drawGridBackground = false;
	private boolean drawBorders = false;
	private float borderWidth = 1f;
	/** Share of the x range drawn so far while animateX runs. */
	private float phaseX = 1f;

	public LineChart(Context context) {
		super(context);
	}

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XAxis getXAxis() {
		return xAxis;
	}

	public YAxis getAxisLeft() {
		return axisLeft;
	}

	public YAxis getAxisRight() {
		return axisRight;
	}

	public Legend getLegend() {
		return legend;
	}

	public void setDescription(Description description) {
		this.description = description;
	}

	public void setData(LineData data) {
		this.data = data;
	}

	public LineData getData() {
		return data;
	}

	/** Drops the data; the chart draws empty until new data is set. */
	public void clear() {
		data = null;
		invalidate();
	}

	public void setDrawGridBackground(boolean enabled) {
		drawGridBackground = enabled;
	}

	public void setDrawBorders(boolean enabled) {
		drawBorders = enabled;
	}

	/** Width in dp. */
	public void setBorderWidth(float width) {
		borderWidth = width;
	}

	/** The stand-in has no gestures: touch, scaling, dragging and pinch zoom stay off. */
	public void setTouchEnabled(boolean enabled) {
	}

	public void setScaleEnabled(boolean enabled) {
	}

	public void setDragEnabled(boolean enabled) {
	}

	public void setPinchZoom(boolean enabled) {
	}

	/** Draws the lines from left to right over the given time. */
	public void animateX(int durationMillis) {
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(durationMillis);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				phaseX = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float dp = getResources().getDisplayMetrics().density;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(10 * dp);
		RectF content = new RectF(axisLeft.isEnabled() ? 36 * dp : 8 * dp, 8 * dp,
				getWidth() - (axisRight.isEnabled() ? 36 * dp : 8 * dp), getHeight() - 20 * dp);
		if (content.width() <= 0 || content.height() <= 0) {
			return;
		}
		if (drawGridBackground) {
			paint.setColor(Color.rgb(240, 240, 240));
			canvas.drawRect(content, paint);
		}
		if (xAxis.isEnabled()) {
			paint.setTextAlign(Paint.Align.CENTER);
			for (float value : xAxis.getLabelValues()) {
				float x = toX(value, content);
				drawGridLine(canvas, xAxis, x, content.top, x, content.bottom, dp);
				String label = xAxis.getFormattedLabel(value);
				if (xAxis.isAvoidFirstLastClippingEnabled()) {
					float half = paint.measureText(label) / 2;
					x = Math.max(half, Math.min(getWidth() - half, x));
				}
				canvas.save();
				canvas.rotate(-xAxis.getLabelRotationAngle(), x, content.bottom + 14 * dp);
				paint.setColor(Color.DKGRAY);
				canvas.drawText(label, x, content.bottom + 14 * dp, paint);
				canvas.restore();
			}
		}
		drawYAxis(canvas, axisLeft, content, content.left - 4 * dp, Paint.Align.RIGHT, paint, dp);
		drawYAxis(canvas, axisRight, content, content.right + 4 * dp, Paint.Align.LEFT, paint, dp);
		if (drawBorders) {
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(borderWidth * dp);
			canvas.drawRect(content, paint);
			paint.setStyle(Paint.Style.FILL);
		}
		// With no data only the axes and borders are drawn; the library draws its no-data text in
		// place of the chart.
		if (data != null) {
			drawData(canvas, content, dp);
		}
	}

	private void drawYAxis(Canvas canvas, YAxis axis, RectF content, float x, Paint.Align align, Paint paint, float dp) {
		if (!axis.isEnabled()) {
			return;
		}
		paint.setTextAlign(align);
		for (float value : axis.getLabelValues()) {
			float y = content.bottom - (value - axis.getAxisMinimum())
					/ (axis.getAxisMaximum() - axis.getAxisMinimum()) * content.height();
			drawGridLine(canvas, axis, content.left, y, content.right, y, dp);
			paint.setColor(Color.DKGRAY);
			canvas.drawText(axis.getFormattedLabel(value), x, y + 4 * dp, paint);
		}
	}

	private void drawGridLine(Canvas canvas, AxisBase axis, float x1, float y1, float x2, float y2, float dp) {
		if (axis.isDrawGridLinesEnabled()) {
			Paint grid = new Paint();
			grid.setColor(Color.LTGRAY);
			grid.setStrokeWidth(dp / 2);
			canvas.drawLine(x1, y1, x2, y2, grid);
		}
	}

	/** Each set's points up to the animated x, joined in order; points outside the bounds are clipped. */
	private void drawData(Canvas canvas, RectF content, float dp) {
		float lastX = xAxis.getAxisMinimum() + phaseX * (xAxis.getAxisMaximum() - xAxis.getAxisMinimum());
		Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
		line.setStyle(Paint.Style.STROKE);
		Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
		dot.setTextSize(data.getValueTextSize() * dp);
		dot.setTextAlign(Paint.Align.CENTER);
		DecimalFormat format = new DecimalFormat("0.##");
		canvas.save();
		canvas.clipRect(content);
		for (int i = 0; i < data.getDataSetCount(); i++) {
			ILineDataSet set = data.getDataSetByIndex(i);
			line.setColor(set.getColor());
			line.setStrokeWidth(set.getLineWidth() * dp);
			dot.setColor(set.getColor());
			Path path = new Path();
			for (int j = 0; j < set.getEntryCount() && set.getEntryForIndex(j).getX() <= lastX; j++) {
				Entry entry = set.getEntryForIndex(j);
				float x = toX(entry.getX(), content);
				float y = content.bottom - (entry.getY() - axisLeft.getAxisMinimum())
						/ (axisLeft.getAxisMaximum() - axisLeft.getAxisMinimum()) * content.height();
				if (j == 0) {
					path.moveTo(x, y);
				} else {
					path.lineTo(x, y);
				}
				if (set.isDrawCirclesEnabled()) {
					canvas.drawCircle(x, y, 3 * dp, dot);
				}
				if (data.isDrawValuesEnabled()) {
					canvas.drawText(format.format(entry.getY()), x, y - 6 * dp, dot);
				}
			}
			canvas.drawPath(path, line);
		}
		canvas.restore();
	}

	private float toX(float value, RectF content) {
		return content.left + (value - xAxis.getAxisMinimum())
				/ (xAxis.getAxisMaximum() - xAxis.getAxisMinimum()) * content.width();
	}
}
