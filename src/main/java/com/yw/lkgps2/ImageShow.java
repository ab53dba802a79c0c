/*
 * Shows one image in a title-less window, loaded from the url intent extra through Universal Image
 * Loader; tapping the close view or the image itself finishes the activity.
 */
package com.yw.lkgps2;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.app.utils.DisplayedImageListener;

public class ImageShow extends Activity {

	private ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_imageshow);
		findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		imageView = ((ImageView) findViewById(R.id.imageView));
		String url = getIntent().getStringExtra("url");
		ImageLoader.getInstance().displayImage(url, imageView, new DisplayedImageListener());
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
