/*
 * A RatingBar built from XML attributes; setMark passes the mark straight to setRating.
 */
package com.yw.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * Shows a mark of 0 to 5 stars.
 */
public class Star extends RatingBar {

	public Star(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMark(float mark) {
		setRating(mark);
	}
}
