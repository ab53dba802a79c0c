/*
 * Scans a QR code with the camera and returns the decoded text to the caller, then closes. The
 * text goes back under the "SCAN_BARCODE" extra with result code 102. The camera runs only between
 * onStart and onStop. A low-light hint is added to or removed from the scan box tip as the ambient
 * brightness callback reports.
 */
package com.yw.lkgps2;

import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.widget.Toast;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

public class ScanActivity extends BaseActivity implements QRCodeView.Delegate {

	//二维码扫描view
	private ZXingView scannerView;
	
	//震动
	private void vibrate(){
		Vibrator vib = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
		 vib.vibrate(200);
	}
	//扫描结果
	@Override
	public void onScanQRCodeSuccess(String result) {
		//震动
		vibrate();
		//将扫描结果返回给登录页
		Intent intent = new Intent(this, Login.class);
		intent.putExtra("SCAN_BARCODE", result);
		// The caller receives result code 102 with the scanned text under SCAN_BARCODE.
		setResult(102, intent);
		this.finish();
	}
	
	//打开相机出错回调
	@Override
	public void onScanQRCodeOpenCameraError() {
		Toast.makeText(this, this.getResources().getString(R.string.scan_error), Toast.LENGTH_SHORT).show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan);
		scannerView = (ZXingView)findViewById(R.id.scan_zxingview);
		//扫描结果回调接口
		scannerView.setDelegate(this);
	}
	
	//销毁时
	@Override
	protected void onDestroy() {
		scannerView.onDestroy();
		super.onDestroy();
	}
	
	//开启扫描
	@Override
	protected void onStart() {
		super.onStart();
		scannerView.startCamera();
		scannerView.startSpotAndShowRect();
	}
	
	//停止扫描
	@Override
	protected void onStop() {
		scannerView.stopCamera();
		super.onStop();
	}
	
	//环境亮度变化回调
	@Override
	public void onCameraAmbientBrightnessChanged(boolean enabled) {
		String tipText = scannerView.getScanBoxView().getTipText();
		// The hint starts with a newline so it shows on its own line; the contains checks keep it
		// from being appended twice.
		String ambientBrightnessTip = "\n" + getResources().getString(R.string.scan_alblb_tip);
		
		if (enabled) {
			if (!tipText.contains(ambientBrightnessTip)) {
				scannerView.getScanBoxView().setTipText(tipText + ambientBrightnessTip);
			}
		} else {
			
			if (tipText.contains(ambientBrightnessTip)) {
				// Cuts everything from the hint onward, restoring the tip text as it was before
				// the hint was added.
				tipText = tipText.substring(0, tipText.indexOf(ambientBrightnessTip));
				scannerView.getScanBoxView().setTipText(tipText);
			}
		}
	}
}
