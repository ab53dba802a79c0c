/*
 * Builds twenty rows named 1 to 20. Each row is painted with the title-bar background of the style
 * at its position, and the stored style is checked. A row click stores its position, installs a
 * matching ResourceMapper as the app's style config, and closes with the close animation. This
 * screen's own title bar keeps the style it opened with.
 */
package com.yw.lkgps2;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.utils.App;
import com.app.utils.PreferenceStore;
import com.app.utils.ResourceMapper;

/**
 * Lists the styles that ResourceMapper knows (codes 0 to 19), each on its title-bar background.
 * Choosing one stores it as "StyleType" and makes it the app's style, so the screens opened next
 * take it.
 */
public class StyleSwitch extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.style_switch);
		App.getInstance().addActivity(this);
		findViewById(R.id.global_back).setOnClickListener(this);
		findViewById(R.id.tlTitle).setBackgroundResource(
				App.getInstance().getStyleConfig().getBarBackgroundRes());
		String[] styles = new String[20];
		for (int i = 0; i < styles.length; i++) {
			// Names are 1-based for display, while positions and stored codes run 0 to 19.
			styles[i] = getString(R.string.style_name, i + 1);
		}
		ListView styleList = (ListView) findViewById(R.id.lvStyle);
		styleList.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_single_choice, styles) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = (TextView) super.getView(position, convertView, parent);
				// A new ResourceMapper per row, so a row's colour always follows its position,
				// including for recycled views.
				view.setBackgroundResource(new ResourceMapper(position).getBarBackgroundRes());
				view.setTextColor(Color.WHITE);
				return view;
			}
		});
		styleList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// The stored StyleType is used directly as the list position.
		styleList.setItemChecked(PreferenceStore.getInstance().getInt("StyleType"), true);
		styleList.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position is stored first, so the choice is kept for later launches as well.
		PreferenceStore.getInstance().putInt("StyleType", position);
		// The in-memory style changes at once, but only screens that read it afterwards show it.
		App.getInstance().setStyleConfig(new ResourceMapper(position));
		finishWithAnimation(R.anim.activity_close_in, R.anim.activity_close_out);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.global_back) {
			finishWithAnimation(R.anim.activity_close_in, R.anim.activity_close_out);
		}
	}
}
