/*
 * The constructor inflates the layout, sets the title and wires both buttons. The message view and
 * the buttons are public, so callers can set their text or replace their handlers. OK dismisses
 * the dialog first and then calls the listener given to setOnOKClickListener, if there is one.
 */
package com.yw.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.yw.lkgps2.R;

/**
 * A title, an optional message (hidden until a caller shows it) and OK / cancel; OK calls the
 * listener.
 */
public class ConfirmDialog extends Dialog {

	public TextView message;
	public Button confirmButton;
	public Button cancelButton;
	private ConfirmListener listener;

	public ConfirmDialog(Context context, String title) {
		super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
		setContentView(R.layout.confirm_dialog);
		((TextView) findViewById(R.id.dialog_title)).setText(title);
		message = (TextView) findViewById(R.id.dialog_message);
		confirmButton = (Button) findViewById(R.id.dialog_confirm);
		cancelButton = (Button) findViewById(R.id.dialog_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is already closed when the callback runs, and with no listener OK
				// simply closes it.
				dismiss();
				if (listener != null) {
					listener.onConfirm();
				}
			}
		});
	}

	/**
	 * This replaces any earlier listener, and passing null leaves OK only closing the dialog.
	 */
	public void setOnOKClickListener(ConfirmListener listener) {
		this.listener = listener;
	}

	public interface ConfirmListener {
		void onConfirm();
	}
}
