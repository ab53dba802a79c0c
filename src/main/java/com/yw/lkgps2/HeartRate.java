/*
 * Shows one day's heart-rate readings for a device as a line chart with eight three-hour slots,
 * along with the latest rate passed in by the caller. onCreate reads the extras, binds views and
 * fills the header, then stores today in currentDate and calls requestReport. The reply arrives in
 * onResponse, which rebuilds reports and entries and hands entries to drawChart. The pre and next
 * buttons shift currentDate by one day, clear the chart and request again, so currentDate, entries
 * and the chart are shared state that every request path updates.
 */
package com.yw.lkgps2;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import app.model.TextPair;
import app.model.Point;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.app.utils.App;
import com.app.utils.DateUtils;
import com.app.utils.HttpRequest;
import com.app.utils.PreferenceStore;
import com.yw.views.MessageToast;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeartRate extends BaseActivity implements View.OnClickListener,
		HttpRequest.ResponseListener {

	private TextView dateText;
	private TextView heartRateText;
	private TextView statusText;
	private LineChart chart;
	private Activity activity;

	/**
	 * Display format for dateText, with dashes; currentDate itself is kept in the slash form of
	 * currentFormat.
	 */
	SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
	private String currentDate;
	/**
	 * Storage format for currentDate; that string is appended with times in requestReport and
	 * parsed back with new Date(String) for display and for building slot bounds.
	 */
	SimpleDateFormat currentFormat = new SimpleDateFormat("yyyy/MM/dd");
	/**
	 * Raw readings from the last code 1 reply: first holds the value string, second the local time
	 * string.
	 */
	List<TextPair> reports;
	/**
	 * Chart points, at most one per three-hour slot; cleared on each day change and on each code 1
	 * reply.
	 */
	private List<Point> entries;
	/**
	 * Stays 0 if the intent has no extras, because the failing read in onCreate is caught; it is
	 * -1 if extras exist but lack DeviceID.
	 */
	private int deviceId;
	/**
	 * Latest rate from the caller; it stays null when extras are missing, and showInitialState
	 * treats null like an empty string.
	 */
	private String heartRate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_heart_rate);
		App.getInstance().addActivity(this);
		activity = this;
		try {
			Bundle b = getIntent().getExtras();
			deviceId = b.getInt("DeviceID", -1);
			heartRate = b.getString("heart_rate", "");
		} catch (Exception e) {
		}
		bindViews();
		// showInitialState runs before currentDate is assigned, so here it takes its else branch
		// and shows today's date.
		showInitialState();
		currentDate = currentFormat.format(new Date());
		requestReport(currentDate);
	}
	/**
	 * Converts the points to chart entries and applies every axis, label and animation setting on
	 * each call, so each reply fully redraws the chart.
	 */
	private void drawChart(List<Point> entries) {

		// 创建折线集合
		final List<Entry> ylVals1 = new ArrayList<Entry>();
		for (int i = 0; i < entries.size(); i++) {

			ylVals1.add(new Entry(entries.get(i).getX(), entries.get(i).getY()));
		}
		// The data set never gets an empty list: with no readings, a single entry at (-1,-1) is
		// added, which lies below both axis minimums of 0 and so is not shown.
		if (entries.size() == 0) {
			ylVals1.add(new Entry(-1, -1));
		}
		// 创建一个数据集, 并给它一个类型
		LineDataSet set1 = new LineDataSet(ylVals1, "");
		set1.setColor(Color.parseColor("#FEAF2A"));
		set1.setLineWidth(2f);
		set1.setDrawCircles(true);

		set1.setMode(LineDataSet.Mode.LINEAR);
		// 创建折线的数据
		LineData data = new LineData(set1);
		data.setDrawValues(true);
		data.setValueTextSize(12f);

		// The x axis runs from 0 to 8, one unit per three hours. Points sit at slot centres 0.5 to
		// 7.5, so a reading in the 09:00–12:00 slot is drawn at 3.5, between the 09.00 and 12.00
		// labels.
		XAxis xAxis = chart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setGranularity(1f);
		xAxis.setLabelCount(10, false);
		xAxis.setAxisMaximum(8f);
		xAxis.setAxisMinimum(0f);

		xAxis.setGranularityEnabled(true);
		xAxis.setLabelRotationAngle(0f);
		xAxis.setValueFormatter(new IAxisValueFormatter() {

			@Override
			public int getDecimalDigits() {

				return 0;
			}

			// Granularity 1 keeps label values whole, so exact comparison works. Each step of 1
			// adds three hours, from 0 for 00.00 up to 7 for 21.00, while 8, the axis end, gets no
			// label.
			@Override
			public String getFormattedValue(float value, AxisBase axis) {
				if (value == 0) {
					return "00.00";
				} else if (value == 1) {
					return "03.00";
				} else if (value == 2) {
					return "06.00";
				} else if (value == 3) {
					return "09.00";
				} else if (value == 4) {
					return "12.00";
				} else if (value == 5) {
					return "15.00";
				} else if (value == 6) {
					return "18.00";
				} else if (value == 7) {
					return "21.00";
				}

				return "";

			}
		});
		YAxis leftAxis = chart.getAxisLeft();
		YAxis rightAxis = chart.getAxisRight();
		rightAxis.setEnabled(false);

		leftAxis.setLabelCount(6, false);
		leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
		leftAxis.setSpaceTop(10f);

		// The range of 0 to 125 leaves room above the top label at 120.
		leftAxis.setAxisMinimum(0f);
		leftAxis.setAxisMaximum(120 + 5f);

		leftAxis.setValueFormatter(new IAxisValueFormatter() {

			@Override
			public int getDecimalDigits() {

				return 0;
			}

			// Only multiples of 20 from 20 to 120 get text; 0 and any other value stay blank.
			@Override
			public String getFormattedValue(float value, AxisBase axis) {
				if (value == 0) {
					return "";
				} else if (value == 20) {
					return "20";
				} else if (value == 40) {
					return "40";
				} else if (value == 60) {
					return "60";
				} else if (value == 80) {
					return "80";
				} else if (value == 100) {
					return "100";
				} else if (value == 120) {
					return "120";
				}

				return "";

			}
		});

		chart.getLegend().setEnabled(false);

		Description description = new Description();
		description.setEnabled(false);
		chart.setDescription(description);
		// Data is set before invalidate and animateX, so the new set is what gets drawn and
		// animated.
		chart.setData(data);
		chart.invalidate();
		chart.animateX(500);

	}

	/*
	 * 得到选定日期的心率数据
	 */
	private void requestReport(String date) {

		// Fetches the readings of one whole local day. date is in currentFormat, so it is joined
		// with 00:00:00 and 23:59:59, and each bound goes through DateUtils.toServerTime. Request
		// id 0 is the id onResponse checks, and this activity registers itself as listener, so the
		// reply lands there.
		HttpRequest request = new HttpRequest(activity, 0, true,
				"GetPetReport");
		Map<String, Object> params = new HashMap<String, Object>();
		// Credentials and login mode are read from PreferenceStore on each call.
		params.put("loginName", PreferenceStore.getInstance().getString("LoginName"));
		params.put("password", PreferenceStore.getInstance().getString("LoginPwd"));
		params.put("loginType", PreferenceStore.getInstance().getInt("LoginMode"));
		params.put("deviceId", deviceId);
		params.put("startTime", DateUtils.toServerTime(date + " 00:00:00"));
		params.put("endTime", DateUtils.toServerTime(date + " 23:59:59"));
		params.put("typeID", "0");

		request.addListener(this);
		request.executeAsync(params);
	}

	/*
	 * 设置图表基本属性
	 */
	private void configureChart() {
		chart.setDrawGridBackground(true);
		// With touch, scaling and dragging off, the chart is display-only.
		chart.setTouchEnabled(false);
		chart.setScaleEnabled(false);

		chart.setDragEnabled(false);
		chart.setPinchZoom(true);
		chart.setDrawGridBackground(false);
		chart.setDrawBorders(false);
	}
	private void showInitialState(){
		// Both lists start empty, because drawChart, onClick and onResponse all use entries and
		// reports without null checks.
		reports = new ArrayList<TextPair>();
		entries = new ArrayList<Point>();
		if (!TextUtils.isEmpty(currentDate)) {
			Date tempDate = new Date(currentDate);
			dateText.setText(dayFormat.format(tempDate));
		} else {
			Date date = new Date();
			dateText.setText(dayFormat.format(date));
		}
		if(!TextUtils.isEmpty(heartRate)){
			heartRateText.setText(heartRate);
			// A rate counts as normal only when it is strictly between 55 and 110: 72 gives
			// normal, while 55 or 110 gives abnormal. Text that is not a number makes parseFloat
			// throw NumberFormatException.
			if(Float.parseFloat(heartRate)>55&&Float.parseFloat(heartRate)<110){
				statusText.setText(getResources().getString(R.string.normal));
			}else{
				statusText.setText(getResources().getString(R.string.abnoraml));
			}
		}else{
			// With no rate from the caller, a slash and the no-data text are shown.
			heartRateText.setText("/");
			statusText.setText(getResources().getString(R.string.no_data));
		}
		
		configureChart();
	}
	private void bindViews() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.search).setOnClickListener(this);
		findViewById(R.id.pre).setOnClickListener(this);
		findViewById(R.id.next).setOnClickListener(this);
		// Bar and page backgrounds follow the app-wide style config.
		findViewById(R.id.second_).setBackgroundResource(App.getInstance().getStyleConfig().getBarBackgroundRes());
		findViewById(R.id.weight_layout).setBackgroundResource(App.getInstance().getStyleConfig().getBackgroundRes());
		dateText = ((TextView) findViewById(R.id.date));
		statusText = (TextView) findViewById(R.id.status);
		heartRateText = (TextView) findViewById(R.id.pulse_data);
		chart = (LineChart) findViewById(R.id.pulse);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.pre:
			// DateUtils.addDays takes and returns the stored slash form. The label is refreshed
			// only if the result is non-empty, but the request still uses it.
			currentDate = DateUtils.addDays(currentDate, -1);
			if (!TextUtils.isEmpty(currentDate)) {
				Date tempDate = new Date(currentDate);
				dateText.setText(dayFormat.format(tempDate));
			}
			// Old points and chart content are cleared before the new request. If the reply then
			// has a code other than 1 or 13, the default branch draws the empty placeholder
			// instead of the previous day.
			entries.clear();
			chart.clear();
			chart.invalidate();
			requestReport(currentDate);
			break;
		case R.id.next:
			currentDate = DateUtils.addDays(currentDate, 1);
			if (!TextUtils.isEmpty(currentDate)) {
				Date tempDate = new Date(currentDate);
				dateText.setText(dayFormat.format(tempDate));
			}
			entries.clear();
			chart.clear();
			chart.invalidate();
			requestReport(currentDate);
			break;
		case R.id.search:
			// Search requests the same day again without clearing; a code 1 reply rebuilds entries
			// from scratch anyway.
			requestReport(currentDate);
			break;

		default:
			break;
		}
	}

	@Override
	public void onResponse(String url, int requestId, String response) {

		try {
			// Only request id 0 is handled. Code 1 rebuilds the chart, code 13 shows a timeout
			// toast and leaves the chart as it is, and any other code redraws the current entries
			// and shows a no-report toast. A reply that is not valid JSON or lacks Code is only
			// logged.
			JSONObject jobject = new JSONObject(response);
			if (requestId == 0) {
				int code = jobject.getInt("Code");

				switch (code) {
				case 1:
					// Both lists are emptied so that a reply replaces the earlier data instead of
					// adding to it.
					entries.clear();
					reports.clear();
					JSONArray jarray = jobject.getJSONArray("Report");
					// Each Report item becomes a TextPair of its data string and its time
					// converted with DateUtils.toLocalTime.
					for (int i = 0; i < jarray.length(); i++) {
						JSONObject item = jarray.getJSONObject(i);
						TextPair report = new TextPair();
						report.setFirst(item.getString("data"));
						report.setSecond(DateUtils.toLocalTime(item
								.getString("time")));
						reports.add(report);
					}
					// Slot bounds are built from the calendar day of currentDate, with the hour
					// set and minutes and seconds zeroed. The same pattern repeats for each
					// three-hour slot below.
					Calendar start0 = Calendar.getInstance();
					Calendar end3 = Calendar.getInstance();
					start0.setTime(new Date(currentDate));
					end3.setTime(new Date(currentDate));
					start0.set(start0.get(Calendar.YEAR), start0.get(Calendar.MONTH),
							start0.get(Calendar.DATE), 0, 0, 0);// 00:00:00
					end3.set(end3.get(Calendar.YEAR), end3.get(Calendar.MONTH),
							end3.get(Calendar.DATE), 3, 0, 0);// 03:00:00
					Point point1 = null;
					// Every report is checked. When several fall in the slot, the last matching
					// one in list order overwrites the earlier ones, so each slot yields at most
					// one point.
					for (int i = 0; i < reports.size(); i++) {

						if (DateUtils.isBetween(
								DateUtils.parseDate(reports.get(i).getSecond()),
								start0.getTime(), end3.getTime())) {
							Date time = DateUtils.parseDate(reports.get(i)
									.getSecond());
							int hour = time.getHours();
							int minute = time.getMinutes();
							// Locale.US keeps the decimal separator a dot, so parseFloat can read
							// the formatted text back. The value is rounded to two decimals, e.g.
							// 72.456 becomes 72.46.
							DecimalFormat decimalFormat = new DecimalFormat(
									"0.00", new DecimalFormatSymbols(Locale.US));// 格式化设置
							float temp = Float.parseFloat(reports.get(i)
									.getFirst());
							float rate = Float.parseFloat(decimalFormat
									.format(temp));
							point1 = new Point();
							// 0.5 centres the point in the 00:00–03:00 slot.
							point1.setX(0.5f);
							point1.setY(rate);
						}
					}
					// Points are added in slot order, so entries stays sorted by x.
					if (point1 != null) {
						entries.add(point1);
					}
					Calendar start3 = Calendar.getInstance();
					Calendar end6 = Calendar.getInstance();
					start3.setTime(new Date(currentDate));
					end6.setTime(new Date(currentDate));
					start3.set(start3.get(Calendar.YEAR), start3.get(Calendar.MONTH),
							start3.get(Calendar.DATE), 3, 0, 0);// 03:00:00
					end6.set(end6.get(Calendar.YEAR), end6.get(Calendar.MONTH),
							end6.get(Calendar.DATE), 6, 0, 0);// 06:00:00
					Point point2 = null;
					for (int i = 0; i < reports.size(); i++) {

						if (DateUtils.isBetween(
								DateUtils.parseDate(reports.get(i).getSecond()),
								start3.getTime(), end6.getTime())) {
							Date time = DateUtils.parseDate(reports.get(i)
									.getSecond());
							int hour = time.getHours();
							int minute = time.getMinutes();
							DecimalFormat decimalFormat = new DecimalFormat(
									"0.00", new DecimalFormatSymbols(Locale.US));// 格式化设置
							float temp = Float.parseFloat(reports.get(i)
									.getFirst());
							float rate = Float.parseFloat(decimalFormat
									.format(temp));

							point2 = new Point();
							point2.setX(1.5f);
							point2.setY(rate);
						}
					}
					if (point2 != null) {
						entries.add(point2);
					}
					Calendar start6 = Calendar.getInstance();
					Calendar end9 = Calendar.getInstance();
					start6.setTime(new Date(currentDate));
					end9.setTime(new Date(currentDate));
					start6.set(start6.get(Calendar.YEAR), start6.get(Calendar.MONTH),
							start6.get(Calendar.DATE), 6, 0, 0);// 06:00:00
					end9.set(end9.get(Calendar.YEAR), end9.get(Calendar.MONTH),
							end9.get(Calendar.DATE), 9, 0, 0);// 09:00:00
					Point point3 = null;
					for (int i = 0; i < reports.size(); i++) {

						if (DateUtils.isBetween(
								DateUtils.parseDate(reports.get(i).getSecond()),
								start6.getTime(), end9.getTime())) {
							Date time = DateUtils.parseDate(reports.get(i)
									.getSecond());
							int hour = time.getHours();
							int minute = time.getMinutes();
							DecimalFormat decimalFormat = new DecimalFormat(
									"0.00", new DecimalFormatSymbols(Locale.US));// 格式化设置
							float temp = Float.parseFloat(reports.get(i)
									.getFirst());
							float rate = Float.parseFloat(decimalFormat
									.format(temp));

							point3 = new Point();
							point3.setX(2.5f);
							point3.setY(rate);
						}
					}
					if (point3 != null) {
						entries.add(point3);

					}
					Calendar start9 = Calendar.getInstance();
					Calendar end12 = Calendar.getInstance();
					start9.setTime(new Date(currentDate));
					end12.setTime(new Date(currentDate));
					start9.set(start9.get(Calendar.YEAR),
							start9.get(Calendar.MONTH),
							start9.get(Calendar.DATE), 9, 0, 0);// 09:00:00
					end12.set(end12.get(Calendar.YEAR),
							end12.get(Calendar.MONTH),
							end12.get(Calendar.DATE), 12, 0, 0);// 12:00:00
					Point point4 = null;
					for (int i = 0; i < reports.size(); i++) {

						if (DateUtils.isBetween(
								DateUtils.parseDate(reports.get(i).getSecond()),
								start9.getTime(), end12.getTime())) {
							Date time = DateUtils.parseDate(reports.get(i)
									.getSecond());
							int hour = time.getHours();
							int minute = time.getMinutes();
							DecimalFormat decimalFormat = new DecimalFormat(
									"0.00", new DecimalFormatSymbols(Locale.US));// 格式化设置
							float temp = Float.parseFloat(reports.get(i)
									.getFirst());
							float rate = Float.parseFloat(decimalFormat
									.format(temp));

							point4 = new Point();
							point4.setX(3.5f);
							point4.setY(rate);
						}
					}
					if (point4 != null) {
						entries.add(point4);

					}
					Calendar start12 = Calendar.getInstance();
					Calendar end15 = Calendar.getInstance();
					start12.setTime(new Date(currentDate));
					end15.setTime(new Date(currentDate));
					start12.set(start12.get(Calendar.YEAR),
							start12.get(Calendar.MONTH),
							start12.get(Calendar.DATE), 12, 0, 0);// 12:00:00
					end15.set(end15.get(Calendar.YEAR),
							end15.get(Calendar.MONTH),
							end15.get(Calendar.DATE), 15, 0, 0);// 15:00:00
					Point point5 = null;
					for (int i = 0; i < reports.size(); i++) {

						if (DateUtils.isBetween(
								DateUtils.parseDate(reports.get(i).getSecond()),
								start12.getTime(), end15.getTime())) {
							Date time = DateUtils.parseDate(reports.get(i)
									.getSecond());
							int hour = time.getHours();
							int minute = time.getMinutes();
							DecimalFormat decimalFormat = new DecimalFormat(
									"0.00", new DecimalFormatSymbols(Locale.US));// 格式化设置
							float temp = Float.parseFloat(reports.get(i)
									.getFirst());
							float rate = Float.parseFloat(decimalFormat
									.format(temp));

							point5 = new Point();
							point5.setX(4.5f);
							point5.setY(rate);
						}
					}
					if (point5 != null) {
						entries.add(point5);

					}
					Calendar start15 = Calendar.getInstance();
					Calendar end18 = Calendar.getInstance();
					start15.setTime(new Date(currentDate));
					end18.setTime(new Date(currentDate));
					start15.set(start15.get(Calendar.YEAR),
							start15.get(Calendar.MONTH),
							start15.get(Calendar.DATE), 15, 0, 0);// 15:00:00
					end18.set(end18.get(Calendar.YEAR),
							end18.get(Calendar.MONTH),
							end18.get(Calendar.DATE), 18, 0, 0);// 18:00:00
					Point point6 = null;
					for (int i = 0; i < reports.size(); i++) {

						if (DateUtils.isBetween(
								DateUtils.parseDate(reports.get(i).getSecond()),
								start15.getTime(), end18.getTime())) {
							Date time = DateUtils.parseDate(reports.get(i)
									.getSecond());
							int hour = time.getHours();
							int minute = time.getMinutes();
							DecimalFormat decimalFormat = new DecimalFormat(
									"0.00", new DecimalFormatSymbols(Locale.US));// 格式化设置
							float temp = Float.parseFloat(reports.get(i)
									.getFirst());
							float rate = Float.parseFloat(decimalFormat
									.format(temp));

							point6 = new Point();
							point6.setX(5.5f);
							point6.setY(rate);
						}
					}
					if (point6 != null) {
						entries.add(point6);

					}
					Calendar start18 = Calendar.getInstance();
					Calendar end21 = Calendar.getInstance();
					start18.setTime(new Date(currentDate));
					end21.setTime(new Date(currentDate));
					start18.set(start18.get(Calendar.YEAR),
							start18.get(Calendar.MONTH),
							start18.get(Calendar.DATE), 18, 0, 0);// 18:00:00
					end21.set(end21.get(Calendar.YEAR),
							end21.get(Calendar.MONTH),
							end21.get(Calendar.DATE), 21, 0, 0);// 21:00:00
					Point point7 = null;
					for (int i = 0; i < reports.size(); i++) {

						if (DateUtils.isBetween(
								DateUtils.parseDate(reports.get(i).getSecond()),
								start18.getTime(), end21.getTime())) {
							Date time = DateUtils.parseDate(reports.get(i)
									.getSecond());
							int hour = time.getHours();
							int minute = time.getMinutes();
							DecimalFormat decimalFormat = new DecimalFormat(
									"0.00", new DecimalFormatSymbols(Locale.US));// 格式化设置
							float temp = Float.parseFloat(reports.get(i)
									.getFirst());
							float rate = Float.parseFloat(decimalFormat
									.format(temp));

							point7 = new Point();
							point7.setX(6.5f);
							point7.setY(rate);
						}
					}
					if (point7 != null) {
						entries.add(point7);

					}
					// 21:00 to 24:00, the slot under the "21.00" label.
					start18.set(Calendar.HOUR_OF_DAY, 21);
					// Calendar is lenient by default, so hour 24 rolls over to 00:00 of the next
					// day and the last window ends at midnight.
					end21.set(Calendar.HOUR_OF_DAY, 24);
					Point point8 = null;
					for (int i = 0; i < reports.size(); i++) {
						if (DateUtils.isBetween(DateUtils.parseDate(reports.get(i).getSecond()),
								start18.getTime(), end21.getTime())) {
							point8 = new Point();
							point8.setX(7.5f);
							point8.setY(Float.parseFloat(new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US))
									.format(Float.parseFloat(reports.get(i).getFirst()))));
						}
					}
					if (point8 != null) {
						entries.add(point8);
					}

					// An empty entries list still draws, through the placeholder entry in
					// drawChart.
					drawChart(entries);
					break;
				case 13:
					// On timeout the chart is left unchanged.
					MessageToast.makeText(R.string.request_time_out).show();
					break;
				default:
					drawChart(entries);
					MessageToast.makeText(R.string.no_report).show();
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
