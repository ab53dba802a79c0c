/*
 * startCamera and startSpotAndShowRect only set flags here and the delegate is never called,
 * whereas the library opens the camera and reports decoded codes to it.
 */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for BGA QRCode's scanner view (a camera preview with a decoder; the library is not
 * served): the camera is a device, so this is a plain view that shows its scan box and keeps
 * whether the camera and the spotting are on. Codes reach the delegate only from whoever holds it.
 */
public class QRCodeView extends FrameLayout {

	public interface Delegate {
		void onScanQRCodeSuccess(String result);

		void onCameraAmbientBrightnessChanged(boolean isDark);

		void onScanQRCodeOpenCameraError();
	}

	protected Delegate delegate;
	protected ScanBoxView scanBoxView;
	protected boolean cameraOpen, spotting;

	public QRCodeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scanBoxView = new ScanBoxView(context);
		addView(scanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setDelegate(Delegate delegate) {
		this.delegate = delegate;
	}

	public ScanBoxView getScanBoxView() {
		return scanBoxView;
	}

	public void startCamera() {
		cameraOpen = true;
	}

	public void startSpotAndShowRect() {
		spotting = true;
	}

	public void stopCamera() {
		spotting = false;
		cameraOpen = false;
	}

	public void onDestroy() {
		stopCamera();
		delegate = null;
	}
}
