package com.baidu.lbsapi.panoramaview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the Baidu street panorama view (a native renderer that is not served): a plain
 * view that keeps the position and heading it is given and writes them on a grey background.
 */
public class PanoramaView extends View {

	public enum ImageDefinition {
		ImageDefinitionMiddle
	}

	private double longitude, latitude;
	private float heading;
	private PanoramaViewListener listener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PanoramaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.WHITE);
		paint.setTextSize(14 * getResources().getDisplayMetrics().density);
	}

	public void setShowTopoLink(boolean show) {
	}

	public void setPanoramaImageLevel(ImageDefinition definition) {
	}

	public void setPanorama(double longitude, double latitude) {
		this.longitude = longitude;
		this.latitude = latitude;
		invalidate();
	}

	public void setPanoramaHeading(float heading) {
		this.heading = heading;
		invalidate();
	}

	public void setPanoramaViewListener(PanoramaViewListener listener) {
		this.listener = listener;
	}

	/**
	 * These three do nothing here, and so does destroy; the Baidu view pauses, resumes and frees
	 * its native renderer through them.
	 */
	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.DKGRAY);
		canvas.drawText(latitude + ", " + longitude + "  " + heading + "°", paint.getTextSize(), 2 * paint.getTextSize(), paint);
	}
}
