/*
 * Shows one day of blood-pressure readings for a device: the latest value with a status label, and
 * a line chart of systolic and diastolic pressure over eight three-hour slots. onCreate reads the
 * device id and latest readings from the intent, binds the views, fills the status text,
 * configures the chart, then requests the report for today. onResponse parses the report into
 * records, keeps the last reading in each three-hour slot at that slot's midpoint x, and passes
 * both point lists to drawChart. The day buttons move the shared selectedDate, clear the lists and
 * chart, and request again.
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
 * Acts as its own click listener and HTTP response listener, so button presses and report replies
 * both come back to this instance and share its fields.
 */
public class BloodPrressure extends BaseActivity implements
		android.view.View.OnClickListener, HttpRequest.ResponseListener {
	private Activity activity;

	private TextView valueText;
	private TextView statusText;
	private TextView dateText;

	private LineChart chart;
	/**
	 * Each pair holds the report's "data" string as first, a systolic#diastolic text such as
	 * "128#82", and the reading time converted to local time as second.
	 */
	List<TextPair> records;
	/**
	 * Filled by onResponse with at most one point per slot; x is the slot midpoint (0.5 to 7.5)
	 * and y is the pressure.
	 */
	private List<Point> systolicPoints;
	private List<Point> diastolicPoints;
	/**
	 * Latest readings passed in as text; refreshUi parses them as floats, and null or empty means
	 * no measurement.
	 */
	private String highPressure;
	private String lowPressure;
	/**
	 * Stays -1 when the intent has no "DeviceID" extra, and is sent as-is in every report request.
	 */
	private int deviceId;
	/**
	 * Kept in the yyyy/MM/dd form formatter1 writes; it is passed to DateUtils and read back with
	 * new Date(String) throughout.
	 */
	private String selectedDate;
	/**
	 * Formats the date label shown to the user.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Produces selectedDate from today's date in onCreate.
	 */
	SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy/MM/dd");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blood_pressure);
		App.getInstance().addActivity(this);
		activity = this;
		// getExtras() returns null when the intent carries no extras; the catch then leaves both
		// readings null, which refreshUi shows as "need to measure".
		try {
			deviceId = this.getIntent().getIntExtra("DeviceID", -1);
			highPressure = getIntent().getExtras().getString(
					"blood_pressure_high", "");
			lowPressure = getIntent().getExtras().getString(
					"blood_pressure_low", "");
		} catch (Exception ex) {

		}
	 
		// Must run before refreshUi, which writes to the text views and chart that are looked up
		// here.
		bindViews();
		// Runs while selectedDate is still null, so the date label shows today; it also creates
		// the point lists that later clicks and responses clear.
		refreshUi();
		
		selectedDate = formatter1.format(new Date());
		// The chart is drawn only when the asynchronous reply reaches onResponse.
		requestReport(selectedDate);
		
	}

	private void drawChart(List<Point> systolicPoints,
			List<Point> diastolicPoints) {
		// 收缩压
		List<Entry> entries = new ArrayList<Entry>();

		// 舒张压
		List<Entry> entries1 = new ArrayList<Entry>();

		// Copies the slot points into chart entries in list order, which onResponse keeps in slot
		// order, so the line runs left to right.
		for (int i = 0; i < systolicPoints.size(); i++) {
			entries.add(new Entry(systolicPoints.get(i).getX(),
					systolicPoints.get(i).getY()));
		}
		for (int i = 0; i < diastolicPoints.size(); i++) {
			entries1.add(new Entry(diastolicPoints.get(i).getX(),
					diastolicPoints.get(i).getY()));
		}
		// An empty data set gets one entry at (-1, -1), outside the x range 0 to 8 and y range 20
		// to 205 set below, so a day with no readings still has a data set and draws no point in
		// view.
		if (systolicPoints.size() == 0) {
			entries.add(new Entry(-1f, -1f));
		}
		if (diastolicPoints.size() == 0) {
			entries1.add(new Entry(-1f, -1f));
		}
		// 添加一条数据,
		LineDataSet dataSet = new LineDataSet(entries,
				"");
		dataSet.setColor(Color.parseColor("#FFff8111"));// 曲线颜色
		dataSet.setLineWidth(2f);// 曲线宽度
		dataSet.setDrawCircles(true);
		dataSet.setMode(LineDataSet.Mode.LINEAR);

		// 舒张压
		LineDataSet dataSet1 = new LineDataSet(entries1,
				"");
		dataSet1.setColor(Color.parseColor("#ff8cd670"));// 曲线颜色
		dataSet1.setLineWidth(2f);// 曲线宽度
		dataSet1.setDrawCircles(true);
		dataSet1.setMode(LineDataSet.Mode.LINEAR);

		// 添加一条数据,
		ChartData<ILineDataSet> lineData = new LineData(); 
		lineData.addDataSet(dataSet);
		lineData.addDataSet(dataSet1);
		// Each point's pressure value is printed beside it.
		lineData.setDrawValues(true);
		lineData.setValueTextSize(12.0f);
		// x轴
		com.github.mikephil.charting.components.XAxis xAxis = chart.getXAxis();

		xAxis.setPosition(com.github.mikephil.charting.components.XAxis.XAxisPosition.BOTTOM);
		// X runs from 0 to 8 in steps of 1, so label n marks hour 3n and a point at n + 0.5 sits
		// inside the slot from 3n to 3n + 3 hours; a reading at 10:15 lands at 3.5, between
		// "09.00" and "12.00".
		xAxis.setGranularity(1f);
		xAxis.setLabelCount(10, false);
		xAxis.setAxisMaximum(8f);
		xAxis.setAxisMinimum(0f);
		xAxis.setGranularityEnabled(true);
		xAxis.setLabelRotationAngle(0f);

		// Turns the whole x values 0 to 7 into hour labels; 8 and any non-integer value get an
		// empty label, so the right edge is left blank.
		xAxis.setValueFormatter(new IAxisValueFormatter() {

			@Override
			public int getDecimalDigits() {

				return 0;
			}

			@Override
			public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase axis) {

				if (value == (float) 0) {
					return "00.00";
				} else if (value == (float) 1) {
					return "03.00";
				} else if (value == (float) 2) {
					return "06.00";
				} else if (value == (float) 3) {
					return "09.00";
				} else if (value == (float) 4) {
					return "12.00";
				} else if (value == (float) 5) {
					return "15.00";
				} else if (value == (float) 6) {
					return "18.00";
				} else if (value == (float) 7) {
					return "21.00";
				} else {
					return "";
				}

			}
		});
		// 左轴
		YAxis axisLeft = chart.getAxisLeft();
		// 右轴
		YAxis rightAxis = chart.getAxisRight();
		rightAxis.setEnabled(false); // 隐藏右侧Y轴
		// The left axis spans 20 to 205 with up to 10 labels, and the formatter below prints only
		// the multiples of 20 from 20 to 200.
		axisLeft.setLabelCount(10, false);
		axisLeft.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART); // 值显示在图表之外
		axisLeft.setSpaceTop(10f);
		axisLeft.setAxisMinimum(20f);
		axisLeft.setAxisMaximum(205f);
		axisLeft.setValueFormatter(new IAxisValueFormatter() {

			@Override
			public int getDecimalDigits() {

				return 0;
			}

			@Override
			public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase axis) {

				// Exact float comparison, so a label value that falls between the listed numbers
				// prints as empty text.
				if (value == (float) 20) {
					return "20";
				} else if (value == (float) 40) {
					return "40";
				} else if (value == (float) 60) {
					return "60";
				} else if (value == (float) 80) {
					return "80";
				} else if (value == (float) 100) {
					return "100";
				} else if (value == (float) 120) {
					return "120";
				} else if (value == (float) 140) {
					return "140";
				} else if (value == (float) 160) {
					return "160";
				} else if (value == (float) 180) {
					return "180";
				} else if (value == (float) 200) {
					return "200";
				} else {
					return "";
				}

			}
		});
		
		// 图例
		chart.getLegend().setEnabled(false); // 隐藏图例

		com.github.mikephil.charting.components.Description desc = new com.github.mikephil.charting.components.Description();
		desc.setEnabled(false);

		chart.setDescription(desc);

		// lineData was created as a LineData, so this cast always holds.
		chart.setData((LineData) lineData);

		// 刷新图表
		chart.invalidate();
		// 动画显示
		chart.animateX(500);
	}

	/**
	 * 初始化时,以及刷新图表时调用.
	 */
	private void requestReport(String selectedDate) {

		// Flag 0 is the value onResponse checks, and "GetPetReport" names the remote method; the
		// reply arrives later through onResponse.
		HttpRequest client = new HttpRequest(activity, 0, true, "GetPetReport");
		HashMap<String, Object> params = new HashMap<String, Object>();
	
		// Credentials and login mode are read from stored preferences on each request, not kept in
		// this activity.
		params.put("loginName", PreferenceStore.getInstance().getString("LoginName"));
		params.put("password", PreferenceStore.getInstance().getString("LoginPwd"));
		params.put("loginType", PreferenceStore.getInstance().getInt("LoginMode"));
		params.put("deviceId", deviceId);
		// Asks for the whole selected day, 00:00:00 to 23:59:59 local, converted to server time;
		// onResponse converts each reading's time back to local.
		params.put("startTime",
				DateUtils.toServerTime(selectedDate + " 00:00:00"));
		params.put("endTime", DateUtils.toServerTime(selectedDate + " 23:59:59"));
		// Type "1" is the report type this screen requests.
		params.put("typeID", "1");
		// Registers this activity so the reply comes to onResponse.
		client.addListener(this);
		client.executeAsync(params);
	}

	/**
	 * 设置属性
	 */
	private void configureChart() {

		chart.setDrawGridBackground(true);// 设置背景

		// With touch off the chart is display-only; the day buttons are the only way to change
		// what it shows.
		chart.setTouchEnabled(false); // 设置是否可以触摸

		chart.setScaleEnabled(false);// 是否可以缩放

		chart.setDragEnabled(false);
		// 设置允许在XY轴缩放
		chart.setPinchZoom(true);
		chart.setDrawGridBackground(false);
		chart.setDrawBorders(false);
	}

	private void refreshUi() {

		// Fresh lists are made here; onClick and onResponse only clear and refill them, so this
		// must run before any click or reply.
		records = new ArrayList<TextPair>();
		systolicPoints = new ArrayList<Point>();
		diastolicPoints = new ArrayList<Point>();
		Date date = null;
		// On the first call selectedDate is null, so today's date is shown.
		if (!TextUtils.isEmpty(selectedDate)) {
			date = new Date(selectedDate);
			dateText.setText(dateFormat.format(date));
		} else {
			date = new Date();
			dateText.setText(dateFormat.format(date));
		}

		if (!TextUtils.isEmpty(highPressure)
				&& !TextUtils.isEmpty(lowPressure)) {
			valueText.setText(highPressure + "/" + lowPressure);

			// Normal needs systolic 90 to 140 and diastolic 60 to 90; otherwise systolic above 140
			// is high, else diastolic below 60 is low, else error. For example 150/95 is high,
			// 120/55 is low, and 85/70 or 130/95 falls through to error.
			if (Float.parseFloat(highPressure) >= 90
					&& Float.parseFloat(highPressure) <= 140
					&& Float.parseFloat(lowPressure) >= 60
					&& Float.parseFloat(lowPressure) <= 90) {
				statusText.setText(getResources().getString(R.string.normal));
			} else if (Float.parseFloat(highPressure) > 140) {
				statusText.setText(getResources().getString(R.string.high));
			} else if (Float.parseFloat(lowPressure) < 60) {
				statusText.setText(getResources().getString(R.string.low));
			} else {
				statusText.setText(getResources().getString(R.string.error));

			}
		} else {
			// Shown when either reading is missing, with a prompt to measure.
			valueText.setText("/");
			statusText
					.setText(getResources().getString(R.string.need_to_measure));
		}

		// Chart options are applied once here; drawChart later supplies data and axis settings.
		configureChart();
	}

	/**
	 * 
	 * 初始化控键方法。
	 * 
	 */
	private void bindViews() {

		// All four buttons are handled by onClick through their view ids.
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.next_day).setOnClickListener(this);
		findViewById(R.id.pre_day).setOnClickListener(this);
		findViewById(R.id.refresh_btn).setOnClickListener(this);
		// Bar and page backgrounds come from the app-wide style configuration.
		findViewById(R.id.title_rl).setBackgroundResource(
				App.getInstance().getStyleConfig().getBarBackgroundRes());
		findViewById(R.id.root_frame_layout).setBackgroundResource(
				App.getInstance().getStyleConfig().getBackgroundRes());
		dateText = (TextView) findViewById(R.id.date);

		statusText = (TextView) findViewById(R.id.status);

		// 近期测量值 数据
		valueText = (TextView) findViewById(R.id.values_container);

		chart = (LineChart) findViewById(R.id.blood_pressure_chart);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back_btn:

			finish();
			break;
		case R.id.next_day:
			// Moves one day forward; the label is updated only when DateUtils returns a non-empty
			// date.
			selectedDate = DateUtils.addDays(selectedDate, 1);
			if (!TextUtils.isEmpty(selectedDate)) {
				Date date = new Date(selectedDate);
				dateText.setText(dateFormat.format(date));
			}
			// Clearing the points and the chart removes the previous day's lines at once, before
			// the new reply arrives.
			systolicPoints.clear();
			diastolicPoints.clear();

			chart.clear();
			chart.invalidate();
			requestReport(selectedDate);
			break;

		case R.id.pre_day:
			// Same as the next-day case, one day back.
			selectedDate = DateUtils.addDays(selectedDate, -1);
			if (!TextUtils.isEmpty(selectedDate)) {
				Date date = new Date(selectedDate);
				dateText.setText(dateFormat.format(date));
			}
			systolicPoints.clear();
			diastolicPoints.clear();

			chart.clear();
			chart.invalidate();
			requestReport(selectedDate);
			break;
			
		case R.id.refresh_btn:
			// Reloads the same day; onResponse clears and refills the lists itself.
			requestReport(selectedDate);
			break;
		default:
			break;

		}
	}

	@Override
	public void onResponse(String mtd, int flag, String strResult) {
		try {
			JSONObject jsInfo = new JSONObject(strResult);
			// Only flag 0 is handled, matching the single request this activity makes.
			if (flag == 0) {
				// Code 1 is success; 13 shows a contact-support message; any other code redraws
				// the current lists, empty after a day change, and shows a failure message.
				int iResult = jsInfo.getInt("Code");
				if (iResult == 1) {

					systolicPoints.clear();
					diastolicPoints.clear();

					records.clear();
					// Rebuilds records from the "Report" array, each item's "data" and "time",
					// with time converted to local time.
					JSONArray array = jsInfo.getJSONArray("Report");
					for (int i = 0; i < array.length(); i++) {
						JSONObject item = array.getJSONObject(i);
						TextPair tp = new TextPair();
						tp.setFirst(item.getString("data"));
						tp.setSecond(DateUtils.toLocalTime(item
								.getString("time")));
						records.add(tp);
					}
					 
					// Each calendar starts at the selected date and is then set to one slot
					// boundary; c is midnight and c01 is 03:00.
					Calendar c = Calendar.getInstance();
					Calendar c01 = Calendar.getInstance();
					Calendar c03 = Calendar.getInstance();
					Calendar c06 = Calendar.getInstance();
					Calendar c09 = Calendar.getInstance();
					Calendar c12 = Calendar.getInstance();
					Calendar c15 = Calendar.getInstance();
					Calendar c18 = Calendar.getInstance();
					Calendar c21 = Calendar.getInstance();
					c.setTime(new Date(selectedDate));
					c01.setTime(new Date(selectedDate));
					c03.setTime(new Date(selectedDate));
					c06.setTime(new Date(selectedDate));
					c09.setTime(new Date(selectedDate));
					c12.setTime(new Date(selectedDate));
					c15.setTime(new Date(selectedDate));
					c18.setTime(new Date(selectedDate));
					c21.setTime(new Date(selectedDate));

					c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
							c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
					c01.set(c01.get(Calendar.YEAR), c01.get(Calendar.MONTH),
							c01.get(Calendar.DAY_OF_MONTH), 3, 0, 0);

					// 每个三小时时段取最后一条记录: 收缩压 / 舒张压
					Point point00 = null;
					Point point03 = null;
					Point point06 = null;
					Point point09 = null;
					Point point12 = null;
					Point point15 = null;
					Point point18 = null;
					Point point00_ = null;
					Point point03_ = null;
					Point point06_ = null;
					Point point09_ = null;
					Point point12_ = null;
					Point point15_ = null;
					Point point18_ = null;
					// Every record inside 00:00 to 03:00 overwrites point00, so the last matching
					// record in the server's list order is kept, not an average.
					for (int i = 0; i < records.size(); i++) {
						if (DateUtils.isBetween(
								DateUtils.parseDate(records.get(i).getSecond()),
								c.getTime(), c01.getTime())) {
							float sbp = 0;
							float dbp = 0;
							Date today = DateUtils.parseDate(records.get(i).getSecond());
							int hour = today.getHours();
							float min = today.getMinutes();
							DecimalFormat df = new DecimalFormat("0.00");
							// "128#82" splits into rows[0] = "128" for systolic and rows[1] = "82"
							// for diastolic.
							String[] rows = records.get(i).getFirst()
									.split("#");
							if (rows.length > 0) {
								sbp = Float.parseFloat(rows[0]);
								dbp = Float.parseFloat(rows[1]);
							}

							point00 = new Point();
							point00.setX(0.5f);
							point00.setY(sbp);
							point00_ = new Point();
							point00_.setX(0.5f);
							point00_.setY(dbp);
						}
					}
				 
					// A point is added only when its slot had a reading, so the lists hold one
					// entry per non-empty slot, in slot order.
					if (point00 != null) {
						systolicPoints.add(point00);
					 
						diastolicPoints.add(point00_);
					}
	 
					// Slot 03:00 to 06:00, plotted at x 1.5.
					c03.set(c03.get(Calendar.YEAR), c03.get(Calendar.MONTH),
							c03.get(Calendar.DAY_OF_MONTH), 3, 0, 0);
					c06.set(c06.get(Calendar.YEAR), c06.get(Calendar.MONTH),
							c06.get(Calendar.DAY_OF_MONTH), 6, 0, 0);
					for (int i = 0; i < records.size(); i++) {
						if (DateUtils.isBetween(
								DateUtils.parseDate(records.get(i).getSecond()),
								c03.getTime(), c06.getTime())) {
							float sbp = 0;
							float dbp = 0;
							Date today = DateUtils.parseDate(records.get(i).getSecond());
							int hour = today.getHours();
							float min = today.getMinutes();
							DecimalFormat df = new DecimalFormat("0.00");
							String[] rows = records.get(i).getFirst()
									.split("#");
							if (rows.length > 0) {
								sbp = Float.parseFloat(rows[0]);
								dbp = Float.parseFloat(rows[1]);
							}

							point03 = new Point();
							point03.setX(1.5f);
							point03.setY(sbp);
							point03_ = new Point();
							point03_.setX(1.5f);
							point03_.setY(dbp);
						}
					}
				 
					if (point03 != null) {
						systolicPoints.add(point03);
					 
						diastolicPoints.add(point03_);
					}
					
					// Slot 06:00 to 09:00, plotted at x 2.5.
					c06.set(c06.get(Calendar.YEAR), c06.get(Calendar.MONTH),
							c06.get(Calendar.DAY_OF_MONTH), 6, 0, 0);
					c09.set(c09.get(Calendar.YEAR), c09.get(Calendar.MONTH),
							c09.get(Calendar.DAY_OF_MONTH), 9, 0, 0);
					for (int i = 0; i < records.size(); i++) {
						if (DateUtils.isBetween(
								DateUtils.parseDate(records.get(i).getSecond()),
								c06.getTime(), c09.getTime())) {
							float sbp = 0;
							float dbp = 0;
							Date today = DateUtils.parseDate(records.get(i).getSecond());
							int hour = today.getHours();
							float min = today.getMinutes();
							DecimalFormat df = new DecimalFormat("0.00");
							String[] rows = records.get(i).getFirst()
									.split("#");
							if (rows.length > 0) {
								sbp = Float.parseFloat(rows[0]);
								dbp = Float.parseFloat(rows[1]);
							}

							point06 = new Point();
							point06.setX(2.5f);
							point06.setY(sbp);
							
							point06_ = new Point();
							point06_.setX(2.5f);
							point06_.setY(dbp);
						}
					}
				 
					if (point06 != null) {
						systolicPoints.add(point06);
					  
						diastolicPoints.add(point06_);
					}
	
					// Slot 09:00 to 12:00, plotted at x 3.5.
					c09.set(c09.get(Calendar.YEAR), c09.get(Calendar.MONTH),
							c09.get(Calendar.DAY_OF_MONTH), 9, 0, 0);
					c12.set(c12.get(Calendar.YEAR), c12.get(Calendar.MONTH),
							c12.get(Calendar.DAY_OF_MONTH), 12, 0, 0);
					for (int i = 0; i < records.size(); i++) {
						if (DateUtils.isBetween(
								DateUtils.parseDate(records.get(i).getSecond()),
								c09.getTime(), c12.getTime())) {
							float sbp = 0;
							float dbp = 0;
							Date today = DateUtils.parseDate(records.get(i).getSecond());
							int hour = today.getHours();
							float min = today.getMinutes();
							DecimalFormat df = new DecimalFormat("0.00");
							String[] rows = records.get(i).getFirst()
									.split("#");
							if (rows.length > 0) {
								sbp = Float.parseFloat(rows[0]);
								dbp = Float.parseFloat(rows[1]);
							}

							point09 = new Point();
							point09.setX(3.5f);
							point09.setY(sbp);
							
							point09_ = new Point();
							point09_.setX(3.5f);
							point09_.setY(dbp);
						}
					}
				 
					if (point09 != null) {
						systolicPoints.add(point09);
				 
						diastolicPoints.add(point09_);
					}
	 
					// Slot 12:00 to 15:00, plotted at x 4.5.
					c12.set(c12.get(Calendar.YEAR), c12.get(Calendar.MONTH),
							c12.get(Calendar.DAY_OF_MONTH), 12, 0, 0);
					c15.set(c15.get(Calendar.YEAR), c15.get(Calendar.MONTH),
							c15.get(Calendar.DAY_OF_MONTH), 15, 0, 0);
					for (int i = 0; i < records.size(); i++) {
						if (DateUtils.isBetween(
								DateUtils.parseDate(records.get(i).getSecond()),
								c12.getTime(), c15.getTime())) {
							float sbp = 0;
							float dbp = 0;
							Date today = DateUtils.parseDate(records.get(i).getSecond());
							int hour = today.getHours();
							float min = today.getMinutes();
							DecimalFormat df = new DecimalFormat("0.00");
							String[] rows = records.get(i).getFirst()
									.split("#");
							if (rows.length > 0) {
								sbp = Float.parseFloat(rows[0]);
								dbp = Float.parseFloat(rows[1]);
							}

							point12 = new Point();
							point12.setX(4.5f);
							point12.setY(sbp);
							
							point12_ = new Point();
							point12_.setX(4.5f);
							point12_.setY(dbp);
						}
					}
				 
					if (point12 != null) {
						systolicPoints.add(point12);
					 
						diastolicPoints.add(point12_);
					}
					 
					// Slot 15:00 to 18:00, plotted at x 5.5.
					c15.set(c15.get(Calendar.YEAR), c15.get(Calendar.MONTH),
							c15.get(Calendar.DAY_OF_MONTH), 15, 0, 0);
					c18.set(c18.get(Calendar.YEAR), c18.get(Calendar.MONTH),
							c18.get(Calendar.DAY_OF_MONTH), 18, 0, 0);
					for (int i = 0; i < records.size(); i++) {
						if (DateUtils.isBetween(
								DateUtils.parseDate(records.get(i).getSecond()),
								c15.getTime(), c18.getTime())) {
							float sbp = 0;
							float dbp = 0;
							Date today = DateUtils.parseDate(records.get(i).getSecond());
							int hour = today.getHours();
							float min = today.getMinutes();
							DecimalFormat df = new DecimalFormat("0.00");
							String[] rows = records.get(i).getFirst()
									.split("#");
							if (rows.length > 0) {
								sbp = Float.parseFloat(rows[0]);
								dbp = Float.parseFloat(rows[1]);
							}

							point15 = new Point();
							point15.setX(5.5f);
							point15.setY(sbp);
							
							point15_ = new Point();
							point15_.setX(5.5f);
							point15_.setY(dbp);
						}
					}
 
					if (point15 != null) {
						systolicPoints.add(point15);
					 
						diastolicPoints.add(point15_);
					}
					
					// Slot 18:00 to 21:00, plotted at x 6.5.
					c18.set(c18.get(Calendar.YEAR), c18.get(Calendar.MONTH),
							c18.get(Calendar.DAY_OF_MONTH), 18, 0, 0);
					c21.set(c21.get(Calendar.YEAR), c21.get(Calendar.MONTH),
							c21.get(Calendar.DAY_OF_MONTH), 21, 0, 0);
					for (int i = 0; i < records.size(); i++) {
						if (DateUtils.isBetween(
								DateUtils.parseDate(records.get(i).getSecond()),
								c18.getTime(), c21.getTime())) {
							float sbp = 0;
							float dbp = 0;
							Date today = DateUtils.parseDate(records.get(i).getSecond());
							int hour = today.getHours();
							float min = today.getMinutes();
							DecimalFormat df = new DecimalFormat("0.00");
							String[] rows = records.get(i).getFirst()
									.split("#");
							if (rows.length > 0) {
								sbp = Float.parseFloat(rows[0]);
								dbp = Float.parseFloat(rows[1]);
							}

							point18 = new Point();
							point18.setX(6.5f);
							point18.setY(sbp);
							
							point18_ = new Point();
							point18_.setX(6.5f);
							point18_.setY(dbp);
						}
					}
					
				 
					if (point18 != null) {
						systolicPoints.add(point18);
					 
						diastolicPoints.add(point18_);
					}
					// 21:00 to 24:00, the slot under the "21.00" label.
					c18.set(Calendar.HOUR_OF_DAY, 21);
					// Hour 24 rolls the lenient Calendar over to 00:00 of the next day, so the
					// window ends at midnight.
					c21.set(Calendar.HOUR_OF_DAY, 24);
					Point point21 = null;
					Point point21_ = null;
					// Same last-match rule as the other slots; the result goes to x 7.5.
					for (int i = 0; i < records.size(); i++) {
						if (DateUtils.isBetween(DateUtils.parseDate(records.get(i).getSecond()),
								c18.getTime(), c21.getTime())) {
							String[] rows = records.get(i).getFirst().split("#");
							point21 = new Point();
							point21.setX(7.5f);
							point21.setY(Float.parseFloat(rows[0]));
							point21_ = new Point();
							point21_.setX(7.5f);
							point21_.setY(Float.parseFloat(rows[1]));
						}
					}
					if (point21 != null) {
						systolicPoints.add(point21);
						diastolicPoints.add(point21_);
					}
 
					// Runs only after every slot has been checked, so the points arrive in time
					// order from 0.5 up to 7.5.
					drawChart(systolicPoints, diastolicPoints);

				} else {
					// Code 13 shows only the message and leaves the chart as it was.
					if (iResult == 13) {
						MessageToast.makeText(R.string.contact_customer_service).show();
					} else {
						drawChart(systolicPoints, diastolicPoints);
						MessageToast.makeText(R.string.fetch_data_failed).show();
					}

				}

			}

		} catch (JSONException e) {

			// A malformed reply or missing key ends parsing here; the chart and lists keep
			// whatever state they had.
			e.printStackTrace();
		}

	}
}
