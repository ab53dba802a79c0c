/*
 * Clips the canvas to a circle before ImageView draws, so the image and everything drawn with it
 * land inside that circle.
 */
package com.yw.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its image inside the largest circle that fits it.
 */
public class CircularImageView extends ImageView {

	private Path circle = new Path();

	public CircularImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		circle.reset();
		// The radius is half the shorter side, so a 200×120 view gets a circle of radius 60
		// centred at (100, 60). The path is rebuilt on every draw, so it follows size changes.
		circle.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		canvas.clipPath(circle);
		super.onDraw(canvas);
	}
}
