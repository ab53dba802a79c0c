/*
 * Builds a full-width dialog pinned to the bottom of the screen from a layout and sets its title.
 * The three item views and the cancel view are public fields, so the caller sets their text and
 * click listeners after construction. Only cancel is wired here.
 */
package com.yw.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yw.lkgps2.R;

/**
 * A sheet at the bottom of the screen: a title, three items that the caller labels and wires,
 * and cancel.
 */
public class ActionSheetDialog extends Dialog {

	public TextView firstItem;
	public TextView secondItem;
	public TextView thirdItem;
	public TextView cancelButton;

	public ActionSheetDialog(Context context, int titleRes) {
		this(context, context.getString(titleRes));
	}

	public ActionSheetDialog(Context context, String title) {
		super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
		setContentView(R.layout.action_sheet_dialog);
		// Bottom gravity plus a match-parent width stretch the window along the bottom edge, and
		// its height follows the content.
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		((TextView) findViewById(R.id.dialog_title)).setText(title);
		firstItem = (TextView) findViewById(R.id.first_item);
		secondItem = (TextView) findViewById(R.id.second_item);
		thirdItem = (TextView) findViewById(R.id.third_item);
		cancelButton = (TextView) findViewById(R.id.dialog_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cancel() runs any cancel listener the caller set before it closes the dialog.
				cancel();
			}
		});
	}
}
