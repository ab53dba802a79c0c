/*
 * Builds a one-day chart of device report values. onCreate reads the device id and two display
 * strings from the intent, shows today's date and requests today's report. The previous and next
 * buttons step the stored date string by one day and request again. onResponse parses each report
 * entry into a TextPair of its raw data string and local time, then scans all entries once per
 * three-hour window and keeps at most one Point per window, which drawChart turns into line
 * entries. The records, entries and date fields are shared by the click handlers, the request and
 * the response, so a date change clears entries and the chart before the reply refills them.
 */
package com.yw.lkgps2;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.model.TextPair;
import app.model.Point;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.app.utils.App;
import com.app.utils.DateUtils;
import com.app.utils.PreferenceStore;
import com.app.utils.HttpRequest;
import com.yw.views.MessageToast;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one day of report values for a device as a line chart of eight three-hour slots, fetched
 * from the GetPetReport service.
 */
public class PaceTaking extends BaseActivity implements View.OnClickListener, HttpRequest.ResponseListener {
	
	
	private LineChart mChart;
	/**
	 * paceView and durationView show the intent's "pace_taking" and "zlsc" strings, or "/" when
	 * these are missing or empty.
	 */
	private TextView dateText, paceView, durationView;
	/**
	 * Stays 0 when the intent has no extras, because the caught exception in onCreate skips the
	 * assignment. It is -1 when extras exist but lack "DeviceID".
	 */
	private int deviceId;
	private Activity activity;
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * sdf2 formats the visible date label. sdf3 produces the slash-separated string stored in date
	 * and passed to requestReport.
	 */
	SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
	SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy/MM/dd");
	/**
	 * Entries from the last successful reply, each with the data string as first and the local
	 * time as second. The list is cleared and refilled on every reply with Code 1.
	 */
	List<TextPair> records;
	/**
	 * Chart points for the current date: at most eight, one per non-empty window, in window order.
	 */
	private List<Point> entries;
	/**
	 * The day currently shown, first produced by sdf3 and later by DateUtils.addDays. It is null
	 * until onCreate assigns it after initViews.
	 */
	private String date;
	
	private String paceValue, duration;
	/**
	 * Converts the window points into chart entries and draws them on fixed axes. The x axis runs
	 * from 0 to 8 with one tick per three-hour window. The y axis runs from 0 to 30800 with labels
	 * every 3000.
	 */
	private void drawChart(List<Point> data) {

		List<Entry> entries = new ArrayList<Entry>();
		for (int i = 0; i < data.size(); i++) {
			Entry v = new Entry(data.get(i).getX(),
					data.get(i).getY());
			entries.add(v);
		}
		// An empty list would produce an empty data set, so a single entry at (-1,-1) is added
		// instead. It lies below both axis minimums of 0, so no point appears inside the plotted
		// range.
		if(data.size()==0){
			entries.add(new Entry(-1,-1));
		}
		// 每一个LineDataSet代表一条线
		LineDataSet dataSet = new LineDataSet(entries, "");
		dataSet.setColor(Color.parseColor("#ff8cd670"));//颜色
		dataSet.setLineWidth(2.0f);
		dataSet.setDrawCircles(true);
		
		dataSet.setMode(LineDataSet.Mode.LINEAR);
		LineData lineData = new LineData(dataSet);
		lineData.setDrawValues(true);
		lineData.setValueTextSize(12f);
		XAxis xAxis = mChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setGranularity(1f);
		xAxis.setLabelCount(10, false);
		// Points sit at x = window index + 0.5, so on this fixed 0 to 8 range each point falls
		// midway between its window's start label and the next one.
		xAxis.setAxisMaximum(8f);
		xAxis.setAxisMinimum(0f);
		xAxis.setGranularityEnabled(true);
		xAxis.setLabelRotationAngle(0f);
		xAxis.setValueFormatter(new IAxisValueFormatter() {

			@Override
			public String getFormattedValue(float value, AxisBase axis) {

				// Only the whole values 0 to 7 get labels, each being the window's start hour. A
				// value of 8, or any value between ticks, prints an empty string.
				if (value == 0f) {
					return "00.00";
				} else if (value == 1f) {
					return "03.00";
				} else if (value == 2f) {
					return "06.00";
				}
				else if (value == 3f) {
					return "09.00";
				}
				else if (value == 4f) {
					return "12.00";
				}
				else if (value == 5f) {
					return "15.00";
				}
				else if (value == 6f) {
					return "18.00";
				}
				else if (value == 7f) {
					return "21.00";
				}
				return "";
			}

			@Override
			public int getDecimalDigits() {
				return 0;
			}
		});
		

		YAxis yAxiz = mChart.getAxisLeft();

		YAxis yAxizRight = mChart.getAxisRight();
		yAxizRight.setEnabled(false);

		yAxiz.setLabelCount(30000, false);
		yAxiz.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
		yAxiz.setSpaceTop(10f);
		// Ticks every 3000 from 0 line up with the labelled values below. The maximum of 30800
		// leaves room above the 30000 label.
		yAxiz.setGranularity(3*1000f);
		yAxiz.setAxisMinimum(0f);
		yAxiz.setAxisMaximum(30800f);
		yAxiz.setValueFormatter(new IAxisValueFormatter() {

			@Override
			public String getFormattedValue(float value, AxisBase axis) {

				// Only exact multiples of 3000 up to 30000 are labelled. Any other tick value
				// prints an empty string.
				if (value == 0f) {
					return "0";
				} else if (value == 3000f) {
					return "3000";
				} else if (value == 6000f) {
					return "6000";
				}else if (value == 9000f) {
					return "9000";
				}else if (value == 12000f) {
					return "12000";
				}else if (value == 15000f) {
					return "15000";
				}else if (value == 18000f) {
					return "18000";
				}else if (value == 21000f) {
					return "21000";
				}else if (value == 24000f) {
					return "24000";
				}else if (value == 27000f) {
					return "27000";
				}else if (value == 30000f) {
					return "30000";
				}

				return "";
			}

			@Override
			public int getDecimalDigits() {
				return 0;
			}
		});

		Legend mLegend = mChart.getLegend();
		mLegend.setEnabled(false);
		Description description = new Description();
		description.setEnabled(false);
		mChart.setDescription(description);

		// The new data replaces anything drawn before. invalidate redraws the chart, and animateX
		// reveals the points from left to right over 500 ms.
		mChart.setData(lineData);
		mChart.invalidate(); // refresh

		mChart.animateX(500);
	}
	
	/**
	 * Asks GetPetReport for the whole day, from date plus " 00:00:00" to date plus " 23:59:59",
	 * each converted by DateUtils.toServerTime. It sends typeID "2" and uses request code 0, so
	 * onResponse handles the reply.
	 */
	private void requestReport(String date) {
		HttpRequest client = new HttpRequest(activity, 0, true, "GetPetReport");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("loginName", PreferenceStore.getInstance().getString("LoginName"));
		params.put("password", PreferenceStore.getInstance().getString("LoginPwd"));
		params.put("loginType", PreferenceStore.getInstance().getInt("LoginMode"));
		params.put("deviceId", deviceId);
		params.put("startTime", DateUtils.toServerTime(date + " 00:00:00"));
		params.put("endTime", DateUtils.toServerTime(date + " 23:59:59"));
		params.put("typeID", "2");		
		client.addListener(this);
		client.executeAsync(params);
	}
	
	
	/**
	 * Touch, scaling and drag are all switched off, so the chart is display-only. The later
	 * setDrawGridBackground(false) overrides the earlier true.
	 */
	private void configChart(){
		mChart.setDrawGridBackground(true);
		mChart.setTouchEnabled(false);
		
		mChart.setScaleEnabled(false);
		mChart.setDragEnabled(false);
		// if disabled, scaling can be done on x- and y-axis separately
		mChart.setPinchZoom(true);

		mChart.setDrawGridBackground(false);

		mChart.setDrawBorders(false);
	}
	
	/**
	 * In onCreate this runs before date is assigned, so date is still empty and the label shows
	 * today's date.
	 */
	private void initViews(){
		
		records = new ArrayList<TextPair>();
		entries = new ArrayList<Point>();
		if (!TextUtils.isEmpty(date)) {
			Date _date = new Date(date);			
			dateText.setText(sdf2.format(_date));
		} else {
			Date today = new Date();			
			dateText.setText(sdf2.format(today));
		}

		if (!TextUtils.isEmpty(paceValue)) {
			paceView.setText(paceValue);
		}else{
			paceView.setText("/");
		}
		if (!TextUtils.isEmpty(duration)) {
			durationView.setText(duration);
		}else{
			durationView.setText("/");
		}
		configChart();
		
	}
	
	/**
	 * Wires the title-bar and date buttons to onClick, applies the themed backgrounds and looks up
	 * the views. paceView is the view with id gender_text.
	 */
	private void bindViews(){
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.tv_title).setOnClickListener(this);
		findViewById(R.id.date_pre_btn).setOnClickListener(this);
		findViewById(R.id.date_next_btn).setOnClickListener(this);
		findViewById(R.id.main_root).setBackgroundResource(App.getInstance().getStyleConfig().getBackgroundRes());
		findViewById(R.id.title_layout).setBackgroundResource(App.getInstance().getStyleConfig().getBarBackgroundRes());
		dateText = (TextView) findViewById(R.id.date_text);
		paceView = (TextView) findViewById(R.id.gender_text);
		durationView = (TextView) findViewById(R.id.duration_text);
		mChart = (LineChart) findViewById(R.id.pace_chart);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_btn:
			finish();
			break;
		// Tapping the title re-requests the current date without clearing entries or the chart.
		// The reply then replaces the data.
		case R.id.tv_title:
			requestReport(date);
			break;
		case R.id.date_pre_btn:
			// addDays operates on the stored date string. The label changes only when the result
			// is non-empty, but the request is sent either way.
			date = DateUtils.addDays(date, -1);
			if (!TextUtils.isEmpty(date)) {
				Date _date = new Date(date);				
				dateText.setText(sdf2.format(_date));
			}
			// Clearing here empties the chart while the new day's reply is pending, so the
			// previous day's points never sit under the new date.
			entries.clear();
			mChart.clear();
			mChart.invalidate();
			requestReport(date);
			break;
		case R.id.date_next_btn:
			date = DateUtils.addDays(date, 1);
			if (!TextUtils.isEmpty(date)) {
				Date _date = new Date(date);				
				dateText.setText(sdf2.format(_date));
			}
			entries.clear();
			mChart.clear();
			mChart.invalidate();
			requestReport(date);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pet_report);
		App.getInstance().addActivity(this);
		activity = this;
		
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.tv_title).setOnClickListener(this);
		// getExtras() returns null when the intent carries no extras, and the resulting exception
		// is swallowed. deviceId then stays 0 and both strings stay null, which initViews shows as
		// "/".
		try {
			deviceId = getIntent().getExtras().getInt("DeviceID", -1);
			paceValue = getIntent().getExtras().getString("pace_taking", "");
			duration = getIntent().getExtras().getString("zlsc", "");
		} catch (Exception ex) {
			
		}
		
		bindViews();	
		initViews();
		// date is set to today in sdf3's slash form and the first request is sent. The label
		// already shows today because of initViews.
		Date now = new Date();
		date = sdf3.format(now);
		requestReport(date);
		
	}

	/**
	 * The request code check matches the 0 used by requestReport. The Code field then selects
	 * between plotting, a purchase message, or a no-data message.
	 */
	@Override
	public void onResponse(String webServiceName, int requestCode, String result) {
		try {
			JSONObject jsonResponse = new JSONObject(result);
			if (requestCode == 0) {
				int code = jsonResponse.getInt("Code");
				if (code == 1) {
					// Both lists are rebuilt from scratch on each successful reply, so repeated
					// replies for the same day add no duplicate points.
					entries.clear();
					records.clear();
					JSONArray recordsJson = jsonResponse.getJSONArray("Report");
					for (int i = 0; i < recordsJson.length(); i++) {
						JSONObject objectFromListJson = recordsJson.getJSONObject(i);
						TextPair object = new TextPair();
						object.setFirst(objectFromListJson.getString("data"));
						object.setSecond(DateUtils.toLocalTime(objectFromListJson.getString("time")));
						records.add(object);
					}

					// Holds the point for the window being scanned. It is reset to null before
					// each window, so a window with no matching records adds nothing.
					Point value = null;

					// Eight fixed windows follow, 00-03, 03-06 and so on up to 21-24, all on the
					// calendar day of date.
					Calendar calendar1 = Calendar.getInstance();
					Calendar calendar7 = Calendar.getInstance();
					// Each window rebuilds its bounds from date. setTime parses the date string,
					// then set replaces the hour, minute and second but keeps the millisecond
					// field taken from the current time.
					calendar1.setTime(new Date(date));
					calendar7.setTime(new Date(date));
					calendar1.set(calendar1.get(Calendar.YEAR), calendar1.get(Calendar.MONTH), calendar1.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
					calendar7.set(calendar7.get(Calendar.YEAR), calendar7.get(Calendar.MONTH), calendar7.get(Calendar.DAY_OF_MONTH), 3, 0, 0);
					Date startDate = calendar1.getTime();
					Date endDate = calendar7.getTime();

					// Every record is tested against the window, and each match overwrites value.
					// The window's point therefore comes from the last matching record in reply
					// order. For example, records at 01:10 with data "120#5" and at 02:40 with
					// "300#8" give the 00-03 window the point (0.5, 300).
					for (int i = 0; i < records.size(); i++) {
						Date recordDate = DateUtils.parseDate(records.get(i).getSecond());
						if(DateUtils.isBetween(recordDate, startDate, endDate)){
							int hour = recordDate.getHours();
							int minute = recordDate.getMinutes();
							DecimalFormat df = new DecimalFormat("0.00");
							float steps = 0f;
							String[] arr = records.get(i).getFirst().split("#");
							// Only the text before the first '#' becomes the y value. An all-'#'
							// string such as "##" splits to an empty array, which leaves steps at
							// 0. Text that is not a number throws NumberFormatException, which
							// propagates out of onResponse because only JSONException is caught.
							if(arr.length>0){
								steps = Float.parseFloat(arr[0]);
							}
							 value = new Point();
							 // A value of 0.5 places the 00-03 window's point between the "00.00"
							 // and "03.00" labels.
							 float x = 0.5f;
							value.setX(x);
							value.setY(steps);
						}
					}
					if(value!=null){
						entries.add(value);
					}
					
					value = null;					
					Calendar calendar2 = Calendar.getInstance();
					Calendar calendar8 = Calendar.getInstance();
					calendar2.setTime(new Date(date));
					calendar8.setTime(new Date(date));
					calendar2.set(calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH), calendar2.get(Calendar.DAY_OF_MONTH), 3, 0, 0);
					calendar8.set(calendar8.get(Calendar.YEAR), calendar8.get(Calendar.MONTH), calendar8.get(Calendar.DAY_OF_MONTH), 6, 0, 0);
					startDate = calendar2.getTime();
					endDate = calendar8.getTime();
					// Runs the same scan for 03:00 to 06:00, plotted at x 1.5. The following
					// windows repeat it in steps of three hours and one x unit.
					for (int i = 0; i < records.size(); i++) {
						Date recordDate = DateUtils.parseDate(records.get(i).getSecond());
						if(DateUtils.isBetween(recordDate, startDate, endDate)){
							int hour = recordDate.getHours();
							int minute = recordDate.getMinutes();
							DecimalFormat df = new DecimalFormat("0.00");
							float steps = 0f;
							String[] arr = records.get(i).getFirst().split("#");
							if(arr.length>0){
								steps = Float.parseFloat(arr[0]);
							}
							 value = new Point();
							 float x = 1.5f;
							value.setX(x);
							value.setY(steps);
						}
					}
					if(value!=null){
						entries.add(value);
					}
					
					value = null;
					Calendar calendar3 = Calendar.getInstance();
					Calendar calendar9 = Calendar.getInstance();
					calendar3.setTime(new Date(date));
					calendar9.setTime(new Date(date));
					calendar3.set(calendar3.get(Calendar.YEAR), calendar3.get(Calendar.MONTH), calendar3.get(Calendar.DAY_OF_MONTH), 6, 0, 0);
					calendar9.set(calendar9.get(Calendar.YEAR), calendar9.get(Calendar.MONTH), calendar9.get(Calendar.DAY_OF_MONTH), 9, 0, 0);
					startDate = calendar3.getTime();
					endDate = calendar9.getTime();
					// Runs the scan for 06:00 to 09:00, plotted at x 2.5.
					for (int i = 0; i < records.size(); i++) {
						Date recordDate = DateUtils.parseDate(records.get(i).getSecond());
						if(DateUtils.isBetween(recordDate, startDate, endDate)){
							int hour = recordDate.getHours();
							int minute = recordDate.getMinutes();
							DecimalFormat df = new DecimalFormat("0.00");
							float steps = 0f;
							String[] arr = records.get(i).getFirst().split("#");
							if(arr.length>0){
								steps = Float.parseFloat(arr[0]);
							}
							 value = new Point();
							 float x = 2.5f;
							value.setX(x);
							value.setY(steps);
							
						}
					}
					if(value!=null){
						entries.add(value);
					}
					
					value = null;
					Calendar calendar4 = Calendar.getInstance();
					Calendar calendar10 = Calendar.getInstance();
					calendar4.setTime(new Date(date));
					calendar10.setTime(new Date(date));
					calendar4.set(calendar4.get(Calendar.YEAR), calendar4.get(Calendar.MONTH), calendar4.get(Calendar.DAY_OF_MONTH), 9, 0, 0);
					calendar10.set(calendar10.get(Calendar.YEAR), calendar10.get(Calendar.MONTH), calendar10.get(Calendar.DAY_OF_MONTH),12, 0, 0);
					startDate = calendar4.getTime();
					endDate = calendar10.getTime();
					for (int i = 0; i < records.size(); i++) {
						Date recordDate = DateUtils.parseDate(records.get(i).getSecond());
						if(DateUtils.isBetween(recordDate, startDate, endDate)){
							int hour = recordDate.getHours();
							int minute = recordDate.getMinutes();
							DecimalFormat df = new DecimalFormat("0.00");
							float steps = 0f;
							String[] arr = records.get(i).getFirst().split("#");
							if(arr.length>0){
								steps = Float.parseFloat(arr[0]);
							}
							 value = new Point();
							 float x = 3.5f;
							value.setX(x);
							value.setY(steps);
						}
					}
					if(value!=null){
						entries.add(value);
					}
					
					value = null;
					Calendar calendar5 = Calendar.getInstance();
					Calendar calendar11 = Calendar.getInstance();
					calendar5.setTime(new Date(date));
					calendar11.setTime(new Date(date));
					calendar5.set(calendar5.get(Calendar.YEAR), calendar5.get(Calendar.MONTH), calendar5.get(Calendar.DAY_OF_MONTH), 12, 0, 0);
					calendar11.set(calendar11.get(Calendar.YEAR), calendar11.get(Calendar.MONTH), calendar11.get(Calendar.DAY_OF_MONTH), 15, 0, 0);
					startDate = calendar5.getTime();
					endDate = calendar11.getTime();
					for (int i = 0; i < records.size(); i++) {
						Date recordDate = DateUtils.parseDate(records.get(i).getSecond());
						if(DateUtils.isBetween(recordDate, startDate, endDate)){
							int hour = recordDate.getHours();
							int minute = recordDate.getMinutes();
							DecimalFormat df = new DecimalFormat("0.00");
							float steps = 0f;
							String[] arr = records.get(i).getFirst().split("#");
							if(arr.length>0){
								steps = Float.parseFloat(arr[0]);
							}
							 value = new Point();
							 float x = 4.5f;
							value.setX(x);
							value.setY(steps);
						}
					}
					if(value!=null){
						entries.add(value);
					}
					
					value = null;
					Calendar calendar6 = Calendar.getInstance();
					Calendar calendar12 = Calendar.getInstance();
					calendar6.setTime(new Date(date));
					calendar12.setTime(new Date(date));
					calendar6.set(calendar6.get(Calendar.YEAR), calendar6.get(Calendar.MONTH), calendar6.get(Calendar.DAY_OF_MONTH), 15, 0, 0);
					calendar12.set(calendar12.get(Calendar.YEAR), calendar12.get(Calendar.MONTH), calendar12.get(Calendar.DAY_OF_MONTH), 18, 0, 0);
					startDate = calendar6.getTime();
					endDate = calendar12.getTime();
					for (int i = 0; i < records.size(); i++) {
						Date recordDate = DateUtils.parseDate(records.get(i).getSecond());
						if(DateUtils.isBetween(recordDate, startDate, endDate)){
							int hour = recordDate.getHours();
							int minute = recordDate.getMinutes();
							float steps = 0f;
							DecimalFormat df = new DecimalFormat("0.00");
							String[] arr = records.get(i).getFirst().split("#");
							if(arr.length>0){
								steps = Float.parseFloat(arr[0]);
							}
							 value = new Point();
							 float x = 5.5f;
							value.setX(x);
							value.setY(steps);
						}
					}
					if(value!=null){
						entries.add(value);
					}
					
					value = null;
					Calendar calendar14 = Calendar.getInstance();
					Calendar calendar13= Calendar.getInstance();
					calendar14.setTime(new Date(date));
					calendar13.setTime(new Date(date));
					calendar14.set(calendar14.get(Calendar.YEAR), calendar14.get(Calendar.MONTH), calendar14.get(Calendar.DAY_OF_MONTH), 18, 0, 0);
					calendar13.set(calendar13.get(Calendar.YEAR), calendar13.get(Calendar.MONTH), calendar13.get(Calendar.DAY_OF_MONTH), 21, 0, 0);
					startDate = calendar14.getTime();
					endDate = calendar13.getTime();
					for (int i = 0; i < records.size(); i++) {
						Date recordDate = DateUtils.parseDate(records.get(i).getSecond());
						if(DateUtils.isBetween(recordDate, startDate, endDate)){
							int hour = recordDate.getHours();
							int minute = recordDate.getMinutes();
							float steps = 0f;
							DecimalFormat df = new DecimalFormat("0.00");
							String[] arr = records.get(i).getFirst().split("#");
							if(arr.length>0){
								steps = Float.parseFloat(arr[0]);
							}
							 // This window builds its point in a separate local and then assigns
							 // it to value, which gives the same result as the other windows.
							 Point value7 = new Point();
							 float x = 6.5f;
							value7.setX(x);
							value7.setY(steps);
							value = value7;
						}
					}
					if(value!=null){
						entries.add(value);
					}
					// 21:00 to 24:00, the slot under the "21.00" label.
					value = null;
					// The last window reuses the calendars of the 18-21 window. Calendar is
					// lenient by default, so hour 24 rolls over to 00:00 of the next day and the
					// window ends at midnight.
					calendar14.set(Calendar.HOUR_OF_DAY, 21);
					calendar13.set(Calendar.HOUR_OF_DAY, 24);
					for (int i = 0; i < records.size(); i++) {
						if(DateUtils.isBetween(DateUtils.parseDate(records.get(i).getSecond()), calendar14.getTime(), calendar13.getTime())){
							value = new Point();
							value.setX(7.5f);
							value.setY(Float.parseFloat(records.get(i).getFirst().split("#")[0]));
						}
					}
					if(value!=null){
						entries.add(value);
					}
					// Windows with no records are skipped, so the line joins neighbouring
					// non-empty windows directly.
					drawChart(entries);
				}else if(code == 13){
					// Code 13 only shows a message. The chart keeps whatever was drawn, or stays
					// empty if a date change cleared it.
					MessageToast.makeText(R.string.str_address_not_purchase).show();
				}else{
					// Draws whatever entries hold. After a date change that is an empty list, so
					// only the out-of-range placeholder is plotted.
					drawChart(entries);
					MessageToast.makeText(R.string.str_no_data).show();
				}
			}
		} catch (JSONException e) {
			// A reply that is not valid JSON, or that lacks Code or Report, leaves the chart as it
			// was.
			e.printStackTrace();
		}

	}

}
