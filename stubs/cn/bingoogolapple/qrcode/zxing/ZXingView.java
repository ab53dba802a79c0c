package cn.bingoogolapple.qrcode.zxing;

import android.content.Context;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.core.QRCodeView;

/**
 * Stand-in for BGA QRCode's zxing scanner view, the one that layouts name: a plain QRCodeView
 * (see there).
 */
public class ZXingView extends QRCodeView {

	public ZXingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
