/*
 * Only stores the flag and nothing reads it, while the library's setDebug switches its debug
 * logging.
 */
package cn.bingoogolapple.qrcode.core;

/**
 * Stand-in for BGA QRCode's utility class (see QRCodeView): keeps the debug switch that the
 * library's logging reads.
 */
public class BGAQRCodeUtil {

	private static boolean debug;

	public static void setDebug(boolean debug) {
		BGAQRCodeUtil.debug = debug;
	}
}
