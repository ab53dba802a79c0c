package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for uCrop's crop screen (see UCrop): crops the middle of the image to the aspect ratio
 * asked (the image's own when none), scales it down to fit the max size, writes it to the output
 * Uri and closes with the result at once.
 */
public class UCropActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Uri output = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
		try {
			InputStream in = getContentResolver().openInputStream((Uri) intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
			Bitmap source = BitmapFactory.decodeStream(in);
			in.close();
			if (source == null) {
				throw new IOException("The image cannot be read");
			}
			float x = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0), y = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0);
			float ratio = x > 0 && y > 0 ? x / y : (float) source.getWidth() / source.getHeight();
			int width = source.getWidth(), height = Math.round(width / ratio);
			if (height > source.getHeight()) {
				height = source.getHeight();
				width = Math.round(height * ratio);
			}
			int maxWidth = intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0), maxHeight = intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0);
			float scale = maxWidth > 0 && maxHeight > 0 ? Math.min(1f, Math.min((float) maxWidth / width, (float) maxHeight / height)) : 1f;
			Matrix matrix = new Matrix();
			matrix.setScale(scale, scale);
			Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height, matrix, true);
			String format = intent.getStringExtra(UCrop.EXTRA_COMPRESSION_FORMAT);
			OutputStream out = getContentResolver().openOutputStream(output);
			cropped.compress(format == null ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.valueOf(format), intent.getIntExtra(UCrop.EXTRA_COMPRESSION_QUALITY, 90), out);
			out.close();
			// Only the output Uri is returned; the library's result also carries the crop's aspect
			// ratio, size and offset.
			setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
		} catch (Exception e) {
			setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
		}
		finish();
	}
}
