package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

/**
 * Stand-in for uCrop (com.yalantis:ucrop is not served), a small working replacement: start()
 * opens UCropActivity for request REQUEST_CROP, which crops the image to the aspect ratio asked,
 * scales it down to the max size, writes it to the output Uri in the options' format and quality,
 * and answers RESULT_OK with getOutput, or RESULT_ERROR with getError.
 */
public class UCrop {

	public static final int REQUEST_CROP = 69;
	public static final int RESULT_ERROR = 96;

	static final String EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri";
	static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";
	static final String EXTRA_ERROR = "com.yalantis.ucrop.Error";
	static final String EXTRA_ASPECT_RATIO_X = "com.yalantis.ucrop.AspectRatioX";
	static final String EXTRA_ASPECT_RATIO_Y = "com.yalantis.ucrop.AspectRatioY";
	static final String EXTRA_MAX_SIZE_X = "com.yalantis.ucrop.MaxSizeX";
	static final String EXTRA_MAX_SIZE_Y = "com.yalantis.ucrop.MaxSizeY";
	static final String EXTRA_COMPRESSION_FORMAT = "com.yalantis.ucrop.CompressionFormatName";
	static final String EXTRA_COMPRESSION_QUALITY = "com.yalantis.ucrop.CompressionQuality";

	private Bundle extras = new Bundle();

	public static UCrop of(Uri source, Uri destination) {
		UCrop crop = new UCrop();
		crop.extras.putParcelable(EXTRA_INPUT_URI, source);
		crop.extras.putParcelable(EXTRA_OUTPUT_URI, destination);
		return crop;
	}

	public UCrop withAspectRatio(float x, float y) {
		extras.putFloat(EXTRA_ASPECT_RATIO_X, x);
		extras.putFloat(EXTRA_ASPECT_RATIO_Y, y);
		return this;
	}

	public UCrop withMaxResultSize(int width, int height) {
		extras.putInt(EXTRA_MAX_SIZE_X, width);
		extras.putInt(EXTRA_MAX_SIZE_Y, height);
		return this;
	}

	public UCrop withOptions(Options options) {
		extras.putAll(options.options);
		return this;
	}

	public void start(Activity activity) {
		// The crop is done at once, with no user input; the library's screen lets the user move,
		// zoom and rotate the image before saving.
		activity.startActivityForResult(new Intent(activity, UCropActivity.class).putExtras(extras), REQUEST_CROP);
	}

	public static Uri getOutput(Intent result) {
		return result.getParcelableExtra(EXTRA_OUTPUT_URI);
	}

	public static Throwable getError(Intent result) {
		return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
	}

	/** What the crop screen is told besides the image; it has no toolbar or controls to colour or hide. */
	public static class Options {

		private Bundle options = new Bundle();

		public void setCompressionFormat(Bitmap.CompressFormat format) {
			options.putString(EXTRA_COMPRESSION_FORMAT, format.name());
		}

		public void setCompressionQuality(int quality) {
			options.putInt(EXTRA_COMPRESSION_QUALITY, quality);
		}

		public void setToolbarColor(int color) {
			options.putInt("com.yalantis.ucrop.ToolbarColor", color);
		}

		public void setStatusBarColor(int color) {
			options.putInt("com.yalantis.ucrop.StatusBarColor", color);
		}

		public void setHideBottomControls(boolean hide) {
			options.putBoolean("com.yalantis.ucrop.HideBottomControls", hide);
		}
	}
}
