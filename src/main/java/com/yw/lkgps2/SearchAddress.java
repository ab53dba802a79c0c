/*
 * Lets the user type a place, shows live suggestions under the input, and returns the geocoded
 * coordinates of the chosen text to the caller. Each edit asks MapSearchService for suggestions
 * and swaps in a new list adapter with the results. Tapping a suggestion, or the search button,
 * geocodes that text instead. Both geocode callbacks put the returned YWLatLng list into the
 * "YWLatLngList" extra, set RESULT_OK and finish, so the caller reads the coordinates from its
 * activity result. Closing or pressing back finishes with no result set.
 */
package com.yw.lkgps2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.yw.maputils.MapSearchService;
import com.yw.model.YWLatLng;
import com.app.utils.App;
import com.app.utils.HttpRequest;
import com.yw.views.MessageToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchAddress extends BaseActivity implements View.OnClickListener,HttpRequest.ResponseListener{
	
	private Activity activity;
	private MapSearchService mapService;
	private EditText searchInput;
	private ListView resultList;
	/**
	 * Replaced by each non-null suggestion result; the item-click handler reads the tapped string
	 * from whichever adapter was set last.
	 */
	private ArrayAdapter<String> adapter;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.closeBtn:
			finish();
			break;
		case R.id.searchBtn:
			String keyWord = searchInput.getText().toString().trim();
			// An empty or all-space keyword sends no request and leaves the screen open.
			if (!TextUtils.isEmpty(keyWord)) {

				mapService.searchLocation(keyWord, new MapSearchService.GeocodeCallback() {
					@Override
					public void onGeocoded(ArrayList<YWLatLng> ywLatLngList) {
						Intent intent = new Intent();
						intent.putParcelableArrayListExtra("YWLatLngList",ywLatLngList);
						setResult(RESULT_OK, intent);
						finish();
					}
				});
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_address);
		App.getInstance().addActivity(this);
		activity = this;
		findViewById(R.id.closeBtn).setOnClickListener(this);
		findViewById(R.id.searchBtn).setOnClickListener(this);
		searchInput = (EditText) findViewById(R.id.searchInput);
		resultList = (ListView) findViewById(R.id.resultList);
		mapService = new MapSearchService(activity);
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit, deletions included, and sends the trimmed text even when
				// it is empty.
				mapService.requestSuggestions(searchInput.getText().toString().trim(), new MapSearchService.SuggestionCallback() {
					@Override
					public void onSuggestions(List<String> results) {
						// A null result keeps the previous list and its visibility as they were.
						if (results != null) {
							adapter = new ArrayAdapter<String>(getApplicationContext(),						
										R.layout.search_result_item,
										R.id.resultText, results);
							resultList.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							resultList.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		});

		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The position indexes the adapter currently on the list, so the text geocoded is
				// the suggestion shown in that row.
				mapService.searchLocation(adapter.getItem(position), new MapSearchService.GeocodeCallback() {
					@Override
					public void onGeocoded(ArrayList<YWLatLng> ywLatLngList) {
						Intent intent = new Intent();
						intent.putParcelableArrayListExtra("YWLatLngList",ywLatLngList);
						setResult(RESULT_OK, intent);
						finish();
					}
				});
			}
		});
		applyTheme();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes without calling setResult, so the caller gets Android's default canceled
		// result and no coordinates.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void applyTheme(){
		findViewById(R.id.titleBar).setBackgroundResource(App.getInstance().getStyleConfig().getBarBackgroundRes());
	}

	/**
	 * Only requestId 0 is acted on. Other ids, or a body that is not JSON, are dropped after the
	 * stack trace. A Code other than 1 shows the server's Message.
	 */
	@Override
	public void onResponse(String tag, int requestId, String content) {
		try {
			JSONObject json = new JSONObject(content);
			switch(requestId){
				case 0:					
					int code = json.getInt("Code");
					if(code!=1){
						MessageToast.makeText(json.getString("Message")).show();
					}
					break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
