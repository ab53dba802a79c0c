/*
 * Builds a CommandParamView from a config of "|"-separated inputs with "-"-separated fields, and
 * checks the form and its validators. The second field of each input picks its type, here 2, 0 and
 * 1, giving a number box, a text box and a spinner of the two comma-separated choices.
 */
package com.yw.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.Spinner;

import com.yw.lkgps2.AppTestCase;
import com.yw.model.ShortcutItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

public class CommandParamViewTest extends AppTestCase {

	@Test
	public void formFollowsTheConfigAndInputsAreCheckedAgainstTheirSpec() {
		ShortcutItem item = new ShortcutItem();
		item.setConfig("Interval (s)-2-10-3600-60|Name-0-1-8|Mode-1---on-on,off");
		CommandParamView view = new CommandParamView(RuntimeEnvironment.getApplication(), item);

		assertEquals(Arrays.asList(2, 0, 1), view.inputTypes);
		assertTrue(view.inputViews.get(0) instanceof EditText);
		assertEquals(2, ((Spinner) view.inputViews.get(2)).getCount());
		assertTrue(view.checkNumber(view.formats[0], "60"));
		// 60 passes, and 5, under the interval's 10, fails; text that is not a number fails too.
		assertFalse(view.checkNumber(view.formats[0], "5"));
		assertFalse(view.checkNumber(view.formats[0], "ten"));
		assertTrue(view.checkText(view.formats[1], "car"));
		// "car" fits within the name's 8 characters; 13 characters do not.
		assertFalse(view.checkText(view.formats[1], "much too long"));
	}
}
