/*
 * Inflates the layout, puts the given text into the message view and closes through cancel() on
 * the confirm button. contentText stays public, so callers can replace the text after
 * construction.
 */
package com.yw.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.yw.lkgps2.R;

/**
 * Shows a block of text with a button that closes it.
 */
public class DeviceDetailDialog extends Dialog {

	public TextView contentText;

	public DeviceDetailDialog(Context context, int textRes) {
		// The resource is resolved here so both constructors share one setup path.
		this(context, context.getString(textRes));
	}

	public DeviceDetailDialog(Context context, String content) {
		super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
		setContentView(R.layout.detail_dialog);
		contentText = (TextView) findViewById(R.id.dialog_message);
		contentText.setText(content);
		findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
	}
}
