/*
 * The constructor inflates the layout, takes the title from a resource, sets the input type and
 * wires both buttons. Cancel only closes the dialog. OK dismisses it and passes the current input
 * text to the listener set through setOnETClickListener. setText pre-fills the input.
 */
package com.yw.views;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.yw.lkgps2.R;

/**
 * A title, one input and OK / cancel; OK hands the text to the listener.
 */
public class EditDialog extends Dialog {

	public EditText input;
	private OnEditConfirmListener listener;

	public EditDialog(Context context, int titleRes) {
		// The default is plain text, and the other constructor takes an input type such as
		// InputType.TYPE_CLASS_NUMBER for digits.
		this(context, titleRes, InputType.TYPE_CLASS_TEXT);
	}

	public EditDialog(Context context, int titleRes, int inputType) {
		super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
		setContentView(R.layout.edit_dialog);
		((TextView) findViewById(R.id.dialog_title)).setText(titleRes);
		input = (EditText) findViewById(R.id.dialog_input);
		input.setInputType(inputType);
		findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					// The text is read at click time and not checked, so an empty field arrives as
					// "".
					listener.onConfirm(input.getText().toString());
				}
			}
		});
	}

	public void setText(String text) {
		input.setText(text);
	}

	/**
	 * This replaces any earlier listener, and without one OK only closes the dialog.
	 */
	public void setOnETClickListener(OnEditConfirmListener listener) {
		this.listener = listener;
	}

	public interface OnEditConfirmListener {
		void onConfirm(String text);
	}
}
