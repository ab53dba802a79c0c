/*
 * Draws a fixed grey backdrop and a green square of 60% of the shorter side; the library's box
 * takes its size and colours from attributes and animates a scan line.
 */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Stand-in for BGA QRCode's scan box (see QRCodeView): a square frame in the middle of the view
 * with the tip text under it, one line per "\n".
 */
public class ScanBoxView extends View {

	private String tipText = "";
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ScanBoxView(Context context) {
		super(context);
		paint.setTextSize(14 * getResources().getDisplayMetrics().density);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public String getTipText() {
		return tipText;
	}

	public void setTipText(String tipText) {
		this.tipText = tipText;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.DKGRAY);
		float side = Math.min(getWidth(), getHeight()) * 0.6f;
		float left = (getWidth() - side) / 2, top = (getHeight() - side) / 2;
		paint.setColor(Color.GREEN);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(left, top, left + side, top + side, paint);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		float y = top + side + 2 * paint.getTextSize();
		for (String line : tipText.split("\n")) {
			canvas.drawText(line, getWidth() / 2f, y, paint);
			y += 1.5f * paint.getTextSize();
		}
	}
}
