/*
 * Builds a modal wait dialog from the loading_dialog layout and starts the turning animation on
 * its image once, at construction rather than on show; the tip text view is kept so setMessage can
 * change the message later.
 */
package com.yw.views;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.yw.lkgps2.R;

/**
 * Blocking wait dialog: a turning image and a message.
 */
public class LoadingDialog extends Dialog {

	/**
	 * Held from construction so setMessage can replace the text while the dialog is up.
	 */
	private TextView tipTextView;

	public LoadingDialog(Context context) {
		super(context, R.style.loading_dialog);
		View v = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
		ImageView image = (ImageView) v.findViewById(R.id.img);
		image.startAnimation(AnimationUtils.loadAnimation(context, R.anim.loading_anim));
		tipTextView = (TextView) v.findViewById(R.id.tipTextView);
		setContentView(v);
	}

	public static LoadingDialog create(Context context) {
		return new LoadingDialog(context);
	}

	public void setMessage(String message) {
		tipTextView.setText(message);
	}
}
