/*
 * Shows a focusable, full-width popup anchored to the bottom of an activity's window, with its
 * title and message set through setTexts and three clickable rows. All three rows share onClick,
 * which turns the clicked view into a position and hands it to the one listener. A listener must
 * be set before the popup is shown, because onClick calls it on every click without checking it.
 */
package com.yw.views;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.yw.lkgps2.R;

/**
 * A popup at the bottom of the screen: a title, a message and three options (0 = take a photo,
 * 1 = pick one from the album, 2 = cancel), each reported to the listener by its position.
 */
public class OptionPicker extends PopupWindow implements View.OnClickListener {

	private TextView titleText;
	private TextView messageText;
	private OnOptionSelectedListener listener;

	public OptionPicker(Context context) {
		// The final true makes the popup focusable, so it receives key events; its width spans the
		// parent and its height wraps the layout.
		super(LayoutInflater.from(context).inflate(R.layout.option_picker, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		View view = getContentView();
		titleText = (TextView) view.findViewById(R.id.dialog_title);
		messageText = (TextView) view.findViewById(R.id.dialog_message);
		view.findViewById(R.id.first_item).setOnClickListener(this);
		view.findViewById(R.id.second_item).setOnClickListener(this);
		view.findViewById(R.id.dialog_cancel).setOnClickListener(this);
	}

	public void setOnSelectedListener(OnOptionSelectedListener listener) {
		this.listener = listener;
	}

	public void setTexts(String title, String message) {
		titleText.setText(title);
		messageText.setText(message);
	}

	/**
	 * Anchoring on the decor view puts the popup at the bottom of the whole window, whichever view
	 * has focus.
	 */
	public void show(Activity activity) {
		showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.first_item) {
			listener.onOptionSelected(v, 0);
		} else if (v.getId() == R.id.second_item) {
			listener.onOptionSelected(v, 1);
		} else {
			// Any other click reports 2; the cancel row is the only other view with this listener.
			listener.onOptionSelected(v, 2);
		}
	}

	public interface OnOptionSelectedListener {
		void onOptionSelected(View v, int position);
	}
}
