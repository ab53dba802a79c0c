/*
 * The constructor parses the item's config once into a label and an input view per spec, stacked
 * vertically. formats, inputTypes and inputViews stay parallel in spec order, so index i in each
 * refers to the same input. getView returns the finished form. checkText and checkNumber take one
 * spec string and a value and test the value against that spec's min and max.
 */
package com.yw.views;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.yw.model.ShortcutItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The input form of a type-2 command, built from its item's config: one spec per input,
 * separated by "|", each "label-type-min-max", then optionally "-default" and "-options". Type 0
 * is text whose length lies in min..max, 2 a whole number in min..max, 1 a choice among the
 * comma-separated options; e.g. "Interval (s)-2-10-3600-60|Relay-1---1-1,0".
 */
public class CommandParamView {

	public ShortcutItem item;
	public String[] formats;
	public List<Integer> inputTypes = new ArrayList<Integer>();
	public List<View> inputViews = new ArrayList<View>();
	private LinearLayout layout;

	public CommandParamView(Context context, ShortcutItem item) {
		this.item = item;
		formats = item.getConfig().split("\\|");
		layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		for (String format : formats) {
			// Empty fields keep their places: "Relay-1---1-1,0" splits into Relay, 1, "", "", 1,
			// 1,0, so the options stay at index 5.
			String[] fields = format.split("-");
			int type = Integer.parseInt(fields[1]);
			TextView label = new TextView(context);
			label.setText(fields[0]);
			layout.addView(label);
			View input;
			if (type == 1) {
				Spinner spinner = new Spinner(context);
				// A type 1 spec must carry options at index 5, and they become the spinner's
				// entries in order, so "1,0" gives two entries.
				spinner.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, fields[5].split(",")));
				input = spinner;
			} else {
				EditText edit = new EditText(context);
				// Index 4 exists only when a default is given, as with "60" in "Interval
				// (s)-2-10-3600-60", and it pre-fills the field.
				if (fields.length > 4) {
					edit.setText(fields[4]);
				}
				if (type == 2) {
					// This only limits the keyboard to digits, and the range is left to
					// checkNumber.
					edit.setInputType(InputType.TYPE_CLASS_NUMBER);
				}
				input = edit;
			}
			layout.addView(input);
			inputTypes.add(type);
			inputViews.add(input);
		}
	}

	public View getView() {
		return layout;
	}

	public boolean checkText(String format, String text) {
		String[] fields = format.split("-");
		// Both bounds are inclusive: with min 1 and max 16, "" fails and a 16-character text
		// passes.
		return text.length() >= Integer.parseInt(fields[2]) && text.length() <= Integer.parseInt(fields[3]);
	}

	public boolean checkNumber(String format, String text) {
		String[] fields = format.split("-");
		try {
			// Non-numeric or overflowing text gives false instead of throwing, because the bounds
			// are parsed inside the same try. For the interval spec, "5" fails and "60" passes.
			int value = Integer.parseInt(text);
			return value >= Integer.parseInt(fields[2]) && value <= Integer.parseInt(fields[3]);
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
