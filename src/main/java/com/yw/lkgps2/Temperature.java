/*
 * Shows one device's temperature report for a day. onCreate binds the views, fills the current
 * reading and status from the intent's temperature extra, and requests today's report. Requests go
 * through HttpRequest with id 0 and return to onResponse. onResponse parses the report into
 * records, reduces them to at most one point per 3-hour window and hands the points to drawChart.
 * The back and forward buttons shift reportDate by one day, clear the chart and request again, so
 * reportDate, records and points are shared state that each response overwrites.
 */
package com.yw.lkgps2;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import app.model.TextPair;
import app.model.Point;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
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
 * Shows one device's temperature for a single day, with the current reading and status on top and
 * a line chart of eight 3-hour windows below.
 */
public class Temperature extends BaseActivity implements View.OnClickListener, HttpRequest.ResponseListener {

	/**
	 * Same object as this, kept as the context passed to HttpRequest.
	 */
	private Activity activity;
	/**
	 * Read from the DeviceID intent extra, or -1 when that extra is absent.
	 */
	private int deviceId;
	private LineChart chart;
	private TextView dateView;
	private TextView statusView;
	private TextView temperatureView;
	/**
	 * The day being shown. onCreate sets it in yyyy/MM/dd form, and onClick moves it one day at a
	 * time with DateUtils.addDays. It is still null while updateViews first runs, and onResponse
	 * parses it again to bound every 3-hour window.
	 */
	private String reportDate;
	/**
	 * The current reading from the intent. It is null if reading the extras threw and empty if the
	 * extra was missing. A non-empty value must parse as a float, because updateViews compares it
	 * with Float.parseFloat and no catch.
	 */
	private String temperature;

	/**
	 * Raw report rows: first is the text of the data field, and second is the time field converted
	 * by DateUtils.toLocalTime. Rebuilt from scratch on each reply with code 1.
	 */
	List<TextPair> records;
	/**
	 * Points handed to drawChart, where x is a window midpoint and y the reading. Created in
	 * updateViews, which must run before onClick or onResponse calls clear on it.
	 */
	private List<Point> points;
	/**
	 * Formats the day shown on dateView with dashes, while reportDate itself keeps the slash form.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	SimpleDateFormat slashDateFormat = new SimpleDateFormat("yyyy/MM/dd");
	private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Plots the given points as a single line. The x axis covers the eight 3-hour windows and the
	 * y axis is labelled 0 to 100.
	 */
	private void drawChart(List<Point> list) {
		List<Entry> entries = new ArrayList<>();

		for (int i = 0; i < list.size(); i++) {
			Entry data = new Entry(list.get(i).getX(), list.get(i).getY());
			entries.add(data);
		}
		// With no points, one entry at (-1, -1) keeps the data set non-empty. It lies left of the
		// x minimum 0 and below the y minimum 0, so nothing shows inside the plotted area.
		if (list.size() == 0) {
			Entry data = new Entry(-1f, -1f);
			entries.add(data);
		}

		LineDataSet dataSet = new LineDataSet(entries, "");
		dataSet.setColor(Color.parseColor("#ff8cd670"));
		dataSet.setLineWidth(2f);

		dataSet.setDrawCircles(true);
		dataSet.setMode(LineDataSet.Mode.LINEAR);

		ChartData<ILineDataSet> lineData = new LineData(dataSet);
		lineData.setDrawValues(true);
		lineData.setValueTextSize(12.0f);

		com.github.mikephil.charting.components.XAxis xAxis = chart.getXAxis();
		xAxis.setPosition(com.github.mikephil.charting.components.XAxis.XAxisPosition.BOTTOM);
		// x runs from 0 to 8 in steps of 1, one step per 3-hour window. Points sit on the half
		// steps, so a reading for 03:00 to 06:00 appears at 1.5, between the 03.00 and 06.00
		// labels.
		xAxis.setGranularity(1);
		xAxis.setLabelCount(10, false);
		xAxis.setAxisMaximum(8f);
		xAxis.setAxisMinimum(0.0f);
		xAxis.setGranularityEnabled(true);
		xAxis.setLabelRotationAngle(0.0f);
		xAxis.setAvoidFirstLastClipping(true);

		xAxis.setValueFormatter(new IAxisValueFormatter() {
			@Override
			public int getDecimalDigits() {
				return 0;
			}

			@Override
			public String getFormattedValue(float values, com.github.mikephil.charting.components.AxisBase axis) {
				// Only the whole numbers 0 to 7 get a label, which is the window's start hour
				// (value times three), so 5 gives 15.00. The value 8 and any fraction get an empty
				// label.
				if (values == 0)
					return "00.00";
				if (values == 1) {
					return "03.00";
				}
				if (values == 2) {
					return "06.00";
				}
				if (values == 3) {
					return "09.00";
				}
				if (values == 4) {
					return "12.00";
				}
				if (values == 5) {
					return "15.00";
				}

				if (values == 6) {
					return "18.00";
				}

				if (values == 7) {
					return "21.00";
				}

				return "";
			}
		});

		// The right axis is hidden, so the left axis alone carries the scale.
		YAxis axisLeft = chart.getAxisLeft();
		YAxis axisRight = chart.getAxisRight();
		axisRight.setSpaceTop(10.0f);
		axisRight.setSpaceBottom(10.0f);
		axisRight.setEnabled(false);

		axisLeft.setSpaceTop(10.0f);
		axisLeft.setSpaceBottom(10.0f);
		axisLeft.setLabelCount(100, false);
		axisLeft.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
		axisLeft.setSpaceTop(10.0f);
		// The axis spans 0 to 105, and the formatter below names only exact values 0, 20, 40, 60,
		// 80 and 100. Any other tick, including the margin above 100, gets an empty label.
		axisLeft.setGranularity(20f);
		axisLeft.setAxisMinimum(0f);
		axisLeft.setAxisMaximum(105f);

		axisLeft.setValueFormatter(new IAxisValueFormatter() {
			@Override
			public int getDecimalDigits() {
				return 0;
			}

			@Override
			public String getFormattedValue(float values, com.github.mikephil.charting.components.AxisBase axis) {

				if (values == 0) {
					return "0";
				}
				if (values == 20) {
					return "20";
				}

				if (values == 40) {
					return "40";
				}

				if (values == 60) {
					return "60";
				}
				if (values == 80) {
					return "80";
				}
				if (values == 100) {
					return "100";
				}
				return "";
			}
		});

		chart.getLegend().setEnabled(false);

		com.github.mikephil.charting.components.Description description = new com.github.mikephil.charting.components.Description();
		description.setEnabled(false);
		chart.setDescription(description);
		// 赋值
		chart.setData((LineData) lineData);
		// 刷新
		chart.invalidate();
		// Replays the line from left to right over 500 ms each time new data is set.
		chart.animateX(500);

	}

	/**
	 * Asks for one whole day: startTime is a day string padded to 00:00:00 and 23:59:59, and both
	 * ends are converted with DateUtils.toServerTime. Request id 0 is the only id onResponse acts
	 * on, and adding this as listener routes the reply there. Credentials and login mode are read
	 * from PreferenceStore on every call.
	 */
	private void requestReport(String startTime) {
		HttpRequest client = new HttpRequest(activity, 0, true, "GetPetReport");
		HashMap<String, Object> params = new HashMap<>();
		params.put("loginName", PreferenceStore.getInstance().getString("LoginName"));
		params.put("password", PreferenceStore.getInstance().getString("LoginPwd"));
		params.put("loginType", PreferenceStore.getInstance().getInt("LoginMode"));
		params.put("deviceId", deviceId);
		params.put("startTime", DateUtils.toServerTime(startTime + " 00:00:00"));
		params.put("endTime", DateUtils.toServerTime(startTime + " 23:59:59"));
		params.put("typeID", "4");
		client.addListener(this);
		client.executeAsync(params);
	}

	/**
	 * Turns off touch, scaling and dragging, so the chart is for viewing only.
	 * setDrawGridBackground is called twice, and the later false call is the one in effect.
	 */
	private void configureChart() {
		chart.setDrawGridBackground(true);
		chart.setTouchEnabled(false);
		chart.setScaleEnabled(false);
		chart.setDragEnabled(false);
		// 允许放大缩小
		chart.setPinchZoom(true);
		chart.setDrawGridBackground(false);
		chart.setDrawBorders(false);
		chart.setBorderWidth(1);
	}

	/**
	 * Resets records and points to new empty lists and fills the header views. It runs from
	 * onCreate before reportDate is assigned, so the date shown first comes from the current
	 * clock.
	 */
	private void updateViews() {
		records = new ArrayList<>();
		points = new ArrayList<>();
		if (!TextUtils.isEmpty(reportDate)) {
			Date mDate = new Date(reportDate);
			String sDate = dateFormat.format(mDate);
			dateView.setText(sDate);
		} else {
			Date mDate = new Date();
			String sDate = dateFormat.format(mDate);
			dateView.setText(sDate);
		}
		if (!TextUtils.isEmpty(temperature)) {
			temperatureView.setText(temperature);
		} else {
			// With no reading, a slash is shown in place of a number.
			temperatureView.setText("/");
		}

		// The reading falls into three bands: below 36 is low, 36 to 37.1 inclusive is normal, and
		// above 37.1 is high. For example, 37.5 shows text_temp_higher.
		if (!TextUtils.isEmpty(temperature)) {
			if (Float.parseFloat(temperature) < 36) {
				statusView.setText(getResources().getString(R.string.text_temp_lower));
			} else if (Float.parseFloat(temperature) >= 36 && Float.parseFloat(temperature) <= 37.1) {
				statusView.setText(getResources().getString(R.string.text_temp_normal));
			} else if (Float.parseFloat(temperature) > 37.1) {
				statusView.setText(getResources().getString(R.string.text_temp_higher));
			}
		} else {
			statusView.setText(getResources().getString(R.string.text_inspiration));
		}

		configureChart();
	}

	/**
	 * Hooks the four header buttons to onClick, applies the style backgrounds and caches the
	 * views. It must run before updateViews, onClick or drawChart touch dateView, statusView,
	 * temperatureView or chart.
	 */
	private void bindViews() {
		findViewById(R.id.imageDrawerLeft).setOnClickListener(this);
		findViewById(R.id.imageFresh).setOnClickListener(this);
		findViewById(R.id.imageMiddleLeft).setOnClickListener(this);
		findViewById(R.id.imageRight).setOnClickListener(this);

		findViewById(R.id.topLayout).setBackgroundResource(App.getInstance().getStyleConfig().getBarBackgroundRes());
		findViewById(R.id.cardView).setBackgroundResource(App.getInstance().getStyleConfig().getBackgroundRes());

		dateView = (TextView) findViewById(R.id.textDate);
		statusView = (TextView) findViewById(R.id.current_status);
		temperatureView = (TextView) findViewById(R.id.RealTemperature);
		chart = (LineChart) findViewById(R.id.chart);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imageDrawerLeft:
				finish();
				break;
			case R.id.imageFresh:
				// Refresh keeps reportDate and the current points as they are.
				requestReport(reportDate);
				break;
			case R.id.imageMiddleLeft:
				// Previous day: reportDate moves back before the request, so onResponse builds its
				// windows on the new day. Points and chart are cleared first, so the old day's
				// line is gone while the reply is pending.
				String startTime = DateUtils.addDays(reportDate, -1);
				reportDate = startTime;
				if (!TextUtils.isEmpty(reportDate)) {
					Date mDate = new Date(reportDate);
					String sDate = dateFormat.format(mDate);
					dateView.setText(sDate);
				}
				points.clear();
				chart.clear();
				chart.invalidate();
				requestReport(startTime);
				break;
			case R.id.imageRight:
				// Next day, the same steps as the previous-day case with a step of +1.
				String sTime = DateUtils.addDays(reportDate, 1);
				reportDate = sTime;
				if (!TextUtils.isEmpty(reportDate)){
					Date mDate = new Date(reportDate);
					String sDate = dateFormat.format(mDate);
					dateView.setText(sDate);
				}
				points.clear();
				chart.clear();
				chart.invalidate();
				requestReport(sTime);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_temperature);
		App.getInstance().addActivity(this);
		activity = this;
		// getIntExtra returns -1 when there are no extras, but getExtras() then returns null and
		// the string read throws. The empty catch leaves temperature null, which updateViews
		// treats as no reading.
		try {
			deviceId = getIntent().getIntExtra("DeviceID", -1);
			temperature = getIntent().getExtras().getString("temperature", "");
		} catch (Exception e) {

		}
		bindViews();
		updateViews();
		// reportDate is assigned only after updateViews, in slash form, and is then used to
		// request today's report.
		reportDate = slashDateFormat.format(new Date());
		requestReport(reportDate);
	}

	/**
	 * Only request id 0 is handled; any other id leaves the screen unchanged. A
	 * JSONException is only printed, so a malformed body also leaves the chart as it was.
	 */
	@Override
	public void onResponse(String tag, int requestId, String responseBody) {
		try {
			JSONObject object = new JSONObject(responseBody);
			if (requestId == 0) {
				// Code 1 rebuilds the chart, and 13 shows an invalid-data toast and leaves the
				// chart as it is. Any other code redraws the current points and shows the
				// empty-data toast.
				int responseCode = object.getInt("Code");
				if (responseCode == 1) {
					// Both lists are cleared so rows from an earlier day or refresh never mix with
					// this reply.
					points.clear();
					records.clear();
					JSONArray jsonArray = object.getJSONArray("Report");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject json = jsonArray.getJSONObject(i);
						TextPair textPair = new TextPair();
						// Each data value must be numeric, because Float.parseFloat runs on it
						// below and only JSONException is caught here.
						textPair.setFirst(json.getString("data"));
						textPair.setSecond(DateUtils.toLocalTime(json.getString("time")));
						records.add(textPair);
					}
					float temperature0to3, temperature3to6, temperature6to9;

					Point point1 = null;
					Point point2 = null;
					Point point3 = null;
					Point point4 = null;
					Point point5 = null;
					Point point6 = null;
					Point point7 = null;

                    /*早晨12-03;*/
					Calendar start0 = Calendar.getInstance();
					Calendar end3 = Calendar.getInstance();
					start0.setTime(new Date(reportDate));
					end3.setTime(new Date(reportDate));
					// Each window keeps reportDate's year, month and day and replaces hour, minute
					// and second, here giving 00:00:00 to 03:00:00.
					start0.set(start0.get(Calendar.YEAR),
							start0.get(Calendar.MONTH),
							start0.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
					end3.set(end3.get(Calendar.YEAR),
							end3.get(Calendar.MONTH),
							end3.get(Calendar.DAY_OF_MONTH), 3, 0, 0);

					// Every record is tested against the window, and each match replaces the
					// point. The window therefore shows the last matching record in report order,
					// not an average: rows at 01:10 with 36.5 and at 02:40 with 36.8 give the
					// point (0.5, 36.8).
					for (int i = 0; i < records.size(); i++) {
						if (DateUtils.isBetween(
								DateUtils.parseDate(records.get(i).getSecond()),
								start0.getTime(),
								end3.getTime())) {
							Date date = DateUtils.parseDate(records.get(i)
									.getSecond());
							int hour = date.getHours();
							int minute = date.getMinutes();
							DecimalFormat df1 = new DecimalFormat("0.00");
							temperature0to3 = Float.parseFloat(records.get(i).getFirst());
							point1 = new Point();
							point1.setX(0.5f);
							point1.setY(temperature0to3);
						}
					}
					// A window with no record adds no point, so points holds at most eight
					// entries, in ascending x order.
					if (point1 != null)
						points.add(point1);
					/*3-6*/
					Calendar start3 = Calendar.getInstance();
					Calendar end6 = Calendar.getInstance();
					start3.setTime(new Date(reportDate));
					end6.setTime(new Date(reportDate));
					start3.set(start3.get(Calendar.YEAR),
							start3.get(Calendar.MONTH),
							start3.get(Calendar.DAY_OF_MONTH), 3, 0, 0);
					end6.set(end6.get(Calendar.YEAR),
							end6.get(Calendar.MONTH),
							end6.get(Calendar.DAY_OF_MONTH), 6, 0, 0);

					for (int i = 0; i < records.size(); i++) {
						if (DateUtils.isBetween(
								DateUtils.parseDate(records.get(i).getSecond()),
								start3.getTime(),
								end6.getTime())) {
							Date date = DateUtils.parseDate(records.get(i)
									.getSecond());
							int hour2 = date.getHours();
							int minute2 = date.getMinutes();
							DecimalFormat df1 = new DecimalFormat("0.00");
							temperature3to6 = Float.parseFloat(records.get(i).getFirst());
							point2 = new Point();
							point2.setX(1.5f);
							point2.setY(temperature3to6);
						}
					}
					if (point2 != null)
						points.add(point2);
					/*6-9*/
					Calendar start6 = Calendar.getInstance();
					Calendar end9 = Calendar.getInstance();
					start6.setTime(new Date(reportDate));
					end9.setTime(new Date(reportDate));
					start6.set(start6.get(Calendar.YEAR),
							start6.get(Calendar.MONTH),
							start6.get(Calendar.DAY_OF_MONTH), 6, 0, 0);
					end9.set(end9.get(Calendar.YEAR),
							end9.get(Calendar.MONTH),
							end9.get(Calendar.DAY_OF_MONTH), 9, 0, 0);

					for (int i = 0; i < records.size(); i++) {
						if (DateUtils.isBetween(
								DateUtils.parseDate(records.get(i).getSecond()),
								start6.getTime(),
								end9.getTime())) {
							Date date = DateUtils.parseDate(records.get(i)
									.getSecond());
							int hour3 = date.getHours();
							int minute3 = date.getMinutes();
							DecimalFormat df1 = new DecimalFormat("0.00");
							temperature6to9 = Float.parseFloat(records.get(i).getFirst());
							point3 = new Point();
							point3.setX(2.5f);
							point3.setY(temperature6to9);
						}
					}
					if (point3 != null)
						points.add(point3);

					/*9-12*/
					Calendar start9 = Calendar.getInstance();
					// The windows from 9 to 21 repeat the same scan with their own hours and x
					// values 3.5 to 6.5.
					Calendar end12 = Calendar.getInstance();
					start9.setTime(new Date(reportDate));
					end12.setTime(new Date(reportDate));
					start9.set(start9.get(Calendar.YEAR),
							start9.get(Calendar.MONTH),
							start9.get(Calendar.DAY_OF_MONTH), 9, 0, 0);
					end12.set(end12.get(Calendar.YEAR),
							end12.get(Calendar.MONTH),
							end12.get(Calendar.DAY_OF_MONTH), 12, 0, 0);

					for (int i = 0; i < records.size(); i++) {
						if (DateUtils.isBetween(
								DateUtils.parseDate(records.get(i).getSecond()),
								start9.getTime(),
								end12.getTime())) {
							Date date = DateUtils.parseDate(records.get(i)
									.getSecond());
							int hour4 = date.getHours();
							int minute4 = date.getMinutes();
							DecimalFormat df1 = new DecimalFormat("0.00");
							float temperature1 = Float.parseFloat(records.get(i).getFirst());
							point4 = new Point();
							point4.setX(3.5f);
							point4.setY(temperature1);
						}
					}
					if (point4 != null)
						points.add(point4);



				   /*12-15*/
					Calendar start12 = Calendar.getInstance();
					Calendar end15 = Calendar.getInstance();
					start12.setTime(new Date(reportDate));
					end15.setTime(new Date(reportDate));
					start12.set(start12.get(Calendar.YEAR),
							start12.get(Calendar.MONTH),
							start12.get(Calendar.DAY_OF_MONTH), 12, 0, 0);
					end15.set(end15.get(Calendar.YEAR),
							end15.get(Calendar.MONTH),
							end15.get(Calendar.DAY_OF_MONTH), 15, 0, 0);

					for (int i = 0; i < records.size(); i++) {
						if (DateUtils.isBetween(
								DateUtils.parseDate(records.get(i).getSecond()),
								start12.getTime(),
								end15.getTime())) {
							Date date = DateUtils.parseDate(records.get(i)
									.getSecond());
							int hour5 = date.getHours();
							int minute5 = date.getMinutes();
							DecimalFormat df1 = new DecimalFormat("0.00");
							float temperature2 = Float.parseFloat(records.get(i).getFirst());
							point5 = new Point();
							point5.setX(4.5f);
							point5.setY(temperature2);
						}
					}
					if (point5 != null)
						points.add(point5);


					 /*15-18;*/
					Calendar start15 = Calendar.getInstance();
					Calendar end18 = Calendar.getInstance();
					start15.setTime(new Date(reportDate));
					end18.setTime(new Date(reportDate));
					start15.set(start15.get(Calendar.YEAR),
							start15.get(Calendar.MONTH),
							start15.get(Calendar.DAY_OF_MONTH), 15, 0, 0);
					end18.set(end18.get(Calendar.YEAR),
							end18.get(Calendar.MONTH),
							end18.get(Calendar.DAY_OF_MONTH), 18, 0, 0);

					for (int i = 0; i < records.size(); i++) {
						if (DateUtils.isBetween(
								DateUtils.parseDate(records.get(i).getSecond()),
								start15.getTime(),
								end18.getTime())) {
							Date date = DateUtils.parseDate(records.get(i)
									.getSecond());
							int hour6 = date.getHours();
							int minute6 = date.getMinutes();
							DecimalFormat df1 = new DecimalFormat("0.00");
							float temperature3 = Float.parseFloat(records.get(i).getFirst());
							point6 = new Point();
							point6.setX(5.5f);
							point6.setY(temperature3);
						}
					}
					if (point6 != null)
						points.add(point6);

					/*18-21*/
					Calendar start18 = Calendar.getInstance();
					Calendar end21 = Calendar.getInstance();
					start18.setTime(new Date(reportDate));
					end21.setTime(new Date(reportDate));
					start18.set(start18.get(Calendar.YEAR),
							start18.get(Calendar.MONTH),
							start18.get(Calendar.DAY_OF_MONTH), 18, 0, 0);
					end21.set(end21.get(Calendar.YEAR),
							end21.get(Calendar.MONTH),
							end21.get(Calendar.DAY_OF_MONTH), 21, 0, 0);

					for (int i = 0; i < records.size(); i++) {
						if (DateUtils.isBetween(
								DateUtils.parseDate(records.get(i).getSecond()),
								start18.getTime(),
								end21.getTime())) {
							Date date = DateUtils.parseDate(records.get(i)
									.getSecond());
							int hour7 = date.getHours();
							int minute7 = date.getMinutes();
							DecimalFormat df1 = new DecimalFormat("0.00");
							float temperature4 = Float.parseFloat(records.get(i).getFirst());
							point7 = new Point();
							point7.setX(6.5f);
							point7.setY(temperature4);
						}
					}
					if (point7 != null)
						points.add(point7);
					/*21-24*/
					start18.set(Calendar.HOUR_OF_DAY, 21);
					// The last window reuses the 18 to 21 calendars, whose minutes and seconds are
					// already zero. Start becomes 21:00, and hour 24 on the default lenient
					// Calendar rolls end over to 00:00 of the next day.
					end21.set(Calendar.HOUR_OF_DAY, 24);
					Point point8 = null;
					for (int i = 0; i < records.size(); i++) {
						if (DateUtils.isBetween(DateUtils.parseDate(records.get(i).getSecond()),
								start18.getTime(), end21.getTime())) {
							point8 = new Point();
							point8.setX(7.5f);
							point8.setY(Float.parseFloat(records.get(i).getFirst()));
						}
					}
					if (point8 != null)
						points.add(point8);
					drawChart(points);
				} else if (responseCode == 13) {
					MessageToast.makeText(R.string.text_data_invalid).show();
				} else {
					// Points is not cleared on this path. After a refresh the previous points are
					// drawn again, and after a day change the list is empty, so drawChart shows
					// only its placeholder.
					drawChart(points);
					MessageToast.makeText(R.string.text_message_empty).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
