/*
 * Resolves the string resource and hands it to ConfirmDialog, so the question shows in the title
 * view.
 */
package com.yw.views;

import android.content.Context;

/**
 * A question with OK / cancel; the caller wires OK through confirmButton.
 */
public class ConfirmDialog2 extends ConfirmDialog {

	public ConfirmDialog2(Context context, int messageRes) {
		super(context, context.getString(messageRes));
	}
}
