/*
 * Fades an image in over 500 ms the first time a given URI finishes loading. Later loads of that
 * URI are shown without animation. The static synchronized list records URIs already shown, for
 * every listener instance and for the life of the process.
 */
package com.app.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class DisplayedImageListener extends SimpleImageLoadingListener{

	static final List<String> loadedUris = Collections.synchronizedList(new LinkedList<String>());

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if (loadedImage != null) {

			ImageView imageView = (ImageView) view;
			boolean firstDisplay = !loadedUris.contains(imageUri);
			if (firstDisplay) {
				// 第一次显示图片
				FadeInBitmapDisplayer.animate(imageView, 500);// 使用动画显示
				loadedUris.add(imageUri);// 将该图片uri添加至 已显示标识链表
			}
		}
	}
}
