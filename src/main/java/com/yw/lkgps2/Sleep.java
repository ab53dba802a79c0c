/*
 * Shows a device's sleep figure for the chosen day and a line chart of reported values for the
 * seven days ending on that day. onCreate reads the device id and a sleep string from the intent,
 * fills the header through refreshHeader, sets selectedDate to today and calls loadReport. The
 * asynchronous answer comes back to onResponse with tag 0. onResponse turns the report array into
 * records, keeps at most one value per calendar day, and passes them as chartEntries to drawChart.
 * The arrow buttons move selectedDate by one day, clear the chart and request again, so
 * selectedDate, records and chartEntries are state that every handler shares.
 */
package com.yw.lkgps2;

import android.app.Activity;
import android.content.Intent;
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
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.XAxis.XAxisPosition;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.components.YAxis.YAxisLabelPosition;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.app.utils.App;
import com.app.utils.PreferenceStore;
import com.app.utils.DateUtils;
import com.app.utils.HttpRequest;
import com.app.utils.HttpRequest.ResponseListener;
import com.yw.views.Star;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity registers itself as the click listener for the four header and footer views, and as
 * the response listener of each report request.
 */
public class Sleep extends BaseActivity implements View.OnClickListener,ResponseListener{
	private TextView dateText;
	private TextView sleepHoursText;
	private Star sleepStar;
	/**
	 * Each pair holds a reported value as first and its local time string as second. The list is
	 * created in refreshHeader and refilled on every successful response.
	 */
	List<TextPair> records;
	/**
	 * Created in refreshHeader, before any click or response handler calls clear() on it. It holds
	 * at most seven points, one per day slot, in slot order from the oldest day to the newest.
	 */
	private List<Point> chartEntries;
	private LineChart sleepChart;
	private int deviceId;
	/**
	 * Comes from the "sleep" intent extra and is only shown in the header and turned into a star
	 * mark. It is never taken from the server report.
	 */
	private String sleepHours;
	/**
	 * Always held in the yyyy/MM/dd form that sdf1 produces, because it is parsed again by new
	 * Date(String) and DateUtils.parseDate in several places.
	 */
	private String selectedDate;
	/**
	 * Only sdf1 and day1 are used for dates that feed the request and the axis labels. The day
	 * format is used only for the text in the date view.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	SimpleDateFormat day=new SimpleDateFormat("yyyy-MM-dd");
	SimpleDateFormat sdf1 = new 	SimpleDateFormat("yyyy/MM/dd");
	SimpleDateFormat day1=new SimpleDateFormat("MM/dd");
	private Activity activity;
	
	/**
	 * Requests the report for the seven days ending on date. The server answer arrives in
	 * onResponse with tag 0, matching the tag given to HttpRequest here.
	 */
	private void loadReport(String date) {		
		// Tag 0 is the only tag that onResponse handles, so a request made with another tag would
		// be ignored there.
		HttpRequest request = new HttpRequest(activity, 0, true,
				"GetPetReport");
		// The stored login name, password and login mode are read again on each call, so a change
		// to them takes effect on the next request.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("loginName",
				PreferenceStore.getInstance().getString("LoginName"));
		params.put("password",
				PreferenceStore.getInstance().getString("LoginPwd"));
		params.put("loginType",
				PreferenceStore.getInstance().getInt("LoginMode"));
		params.put("deviceId",deviceId);
		
		Calendar cal=Calendar.getInstance();
		cal.setTime(DateUtils.parseDate(date));
		// Six days of seconds are subtracted, so the window covers seven calendar days including
		// the selected one. For example, a selected 10th gives a start on the 4th.
		cal.add(Calendar.SECOND, -86400 * 6);
		// The start is cut to midnight by formatting only the date part, so the time parsed from
		// date does not matter.
		params.put("startTime",DateUtils.toServerTime(sdf1.format(cal.getTime())+" 00:00:00"));
		// The end is the last second of the selected day, appended to the same yyyy/MM/dd text and
		// then passed through DateUtils.toServerTime like the start.
		params.put("endTime", DateUtils.toServerTime(date+" 23:59:59"));
		params.put("typeID", "3");		
		request.addListener(Sleep.this);		
		request.executeAsync(params);
	}
	/**
	 * Only sets display flags and adds no data. It is called from refreshHeader, while drawChart
	 * sets the axes and the data.
	 */
	private void configureChart() {
    	// background color
    	sleepChart.setDrawGridBackground(true);
    	
    	// disable touch
    	sleepChart.setTouchEnabled(false);
    	
    	// disable scaling and dragging
    	sleepChart.setScaleEnabled(false);
    	sleepChart.setDragEnabled(false);
    	
    	// force pinch zoom along both axis
    	sleepChart.setPinchZoom(true);
    	// This second call comes after the earlier setDrawGridBackground(true), so the grid
    	// background ends up disabled.
    	sleepChart.setDrawGridBackground(false);
    	sleepChart.setDrawBorders(false);
    }
    private void refreshHeader(){    
		// Fresh lists are made here. Because of this, refreshHeader must run before any response
		// or arrow click, which call clear() on both lists.
		records = new ArrayList<TextPair> ();
		chartEntries=new ArrayList<Point>();		
		try{
			// In onCreate this runs while selectedDate is still null, so the date view first shows
			// the current date from the else branch.
			if(!TextUtils.isEmpty(selectedDate)){
				Date d = new Date(selectedDate);
				dateText.setText(day.format(d));
			}
			else{
				Date d = new Date();
				dateText.setText(day.format(d));
			}
			// Maps hours to a star mark: 8 or more gives 5, [6,8) gives 4, [4,6) gives 3, [2,4)
			// gives 2, [1,2) gives 1, and anything lower gives 0. For example, "6.5" gives 4. Text
			// that is not a number makes parseFloat throw, the empty catch ends the method, and
			// configureChart is not reached.
			if(!TextUtils.isEmpty(sleepHours)){
				sleepHoursText.setText(sleepHours);
				if(Float.parseFloat(sleepHours)>=8f){
					sleepStar.setMark(5f);
				}else if(Float.parseFloat(sleepHours)>=6f&&Float.parseFloat(sleepHours)<8f){
					sleepStar.setMark(4f);
				}else if(Float.parseFloat(sleepHours)>=4f&&Float.parseFloat(sleepHours)<6f){
					sleepStar.setMark(3f);
				}else if(Float.parseFloat(sleepHours)>=2f&&Float.parseFloat(sleepHours)<4f){
					sleepStar.setMark(2f);
				}else if(Float.parseFloat(sleepHours)>=1f&&Float.parseFloat(sleepHours)<2f){
					sleepStar.setMark(1f);
				}else{
					sleepStar.setMark(0f);
				} 
			}else{
				// An empty or missing extra shows "/" with no stars.
				sleepHoursText.setText("/");
				sleepStar.setMark(0f);
			}					
			configureChart();
		}catch(Exception e){}				
    }
	/**
	 * Must run before refreshHeader and drawChart, because those methods use the view fields found
	 * here.
	 */
	private void initViews() {
		findViewById(R.id.menu).setOnClickListener(this);
		findViewById(R.id.right_button).setOnClickListener(this);
		findViewById(R.id.left).setOnClickListener(this);
		findViewById(R.id.right).setOnClickListener(this);
		sleepStar = (Star) findViewById(R.id.sleep_star);
		// The star is disabled and is only given a value through setMark in refreshHeader.
		sleepStar.setEnabled(false);
		// 设置背景Style
		findViewById(R.id.title_layout).setBackgroundResource(
				App.getInstance().getStyleConfig().getBarBackgroundRes());
		findViewById(R.id.bottom_layout).setBackgroundResource(
				App.getInstance().getStyleConfig().getButtonBackgroundRes());
		dateText = (TextView) findViewById(R.id.date);
		sleepHoursText = (TextView) findViewById(R.id.sleep_hours);
		sleepChart = (LineChart) findViewById(R.id.sleep_chart);
	}
    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu:
			finish();
			break;
		case R.id.right_button:
			loadReport(selectedDate);
			break;
		case R.id.left:			
			// DateUtils.addDays receives and returns selectedDate, and the result is parsed again
			// by new Date(String) below, in the response handler and in the axis formatter.
			selectedDate = DateUtils.addDays(selectedDate, -1);
			if(!TextUtils.isEmpty(selectedDate)){
				Date d = new Date(selectedDate);
				dateText.setText(day.format(d));
			}
			// The old week is removed before the request, so if the answer is not code 1 the chart
			// stays empty or shows only the placeholder point.
			chartEntries.clear();			
			sleepChart.clear();
			sleepChart.invalidate();
			loadReport(selectedDate);	
			break;
		case R.id.right:
			selectedDate = DateUtils.addDays(selectedDate, 1);
			if(!TextUtils.isEmpty(selectedDate)){
				Date d = new Date(selectedDate);
				dateText.setText(day.format(d));
			}
			chartEntries.clear();
			sleepChart.clear();
			sleepChart.invalidate();
			loadReport(selectedDate);
			break;
		default:
			break;
		}
	}
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sleep_select);
		App.getInstance().addActivity(this);
		activity=this;
		try{
			Intent intent = getIntent();
			// A missing extra leaves deviceId at -1, and that value is still sent to the server.
			deviceId = intent.getIntExtra("DeviceID",-1);	
			Bundle bundle = getIntent().getExtras();
			// If there are no extras, bundle is null and the catch leaves sleepHours null, which
			// refreshHeader shows as "/".
			sleepHours = bundle.getString("sleep","");
		}catch(Exception e){}		
		initViews();
		refreshHeader();		
		// The first request always covers the week ending today, whatever date an intent might
		// carry.
		selectedDate = sdf1.format(new Date());
		loadReport(selectedDate);	
	}
    /**
     * Rebuilds the chart from points. Points sit at x = slot + 0.5, so each day is drawn
     * centred between the integer gridlines 0 to 7.
     */
    private void drawChart(List<Point> points) {
    	// create a dataset and give it a type
    	List<Entry> entries = new ArrayList<Entry>();
		// Each Point is copied into a chart Entry unchanged. The x values chosen in onResponse
		// decide which day column a point falls in.
		for (int i = 0; i < points.size(); ++i) {
			Point ts = points.get(i);
			entries.add(new Entry(ts.getX(), ts.getY()));
		}
		// With no points, one entry at (-1,-1) is added. It lies outside the fixed axis ranges set
		// below (x 0–7, y 0–13), so the chart draws no visible point while the data set is not
		// empty.
		if(points.size()==0){
			entries.add(new Entry(-1f, -1f));
		}
        LineDataSet set1 = new LineDataSet(entries, "");
        set1.setColor(Color.parseColor("#FF50ACE6"));
        set1.setLineWidth(2f);
        set1.setDrawCircles(true);
        set1.setMode(LineDataSet.Mode.LINEAR);
        // create a data object with the datasets
        LineData data = new LineData(set1);
        data.setDrawValues(true);
        data.setValueTextSize(12f);
        XAxis xAxis = sleepChart.getXAxis();
        xAxis.setPosition(XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);
        xAxis.setLabelCount(10, false);
        // The fixed range 0–7 gives seven one-unit columns. Gridline v carries the date
        // selectedDate minus (6 − v) days, and a point at v + 0.5 falls in the middle of that
        // column.
        xAxis.setAxisMaximum(7f);
        xAxis.setAxisMinimum(0f);
        xAxis.setGranularityEnabled(true);
        xAxis.setLabelRotationAngle(0f);
        xAxis.setDrawGridLines(true);
        xAxis.setValueFormatter(new IAxisValueFormatter() {

            @Override
            public int getDecimalDigits() {
                return 0;
            }

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
            	// label each slot with its day, counting back from the selected date
            	Calendar cal=Calendar.getInstance();
            	// The date is read again from selectedDate each time a label is drawn, so after an
            	// arrow click the labels follow the new date. For example, value 2 gives the date
            	// four days earlier, written as MM/dd.
            	cal.setTime(DateUtils.parseDate(selectedDate));
    			if (value == 0){
    				cal.add(Calendar.SECOND, -86400 * 6);
                    return day1.format(cal.getTime());
                }else if(value == 1){
                	cal.add(Calendar.SECOND, -86400 * 5);
                	return day1.format(cal.getTime());
                }else if(value == 2){
                	cal.add(Calendar.SECOND, -86400 * 4);
                	return day1.format(cal.getTime());
                }else if(value == 3){
                	cal.add(Calendar.SECOND, -86400 * 3);
                	return day1.format(cal.getTime());
                }else if(value == 4){
                	cal.add(Calendar.SECOND, -86400 * 2);
                	return day1.format(cal.getTime());
                }else if(value == 5){
                	cal.add(Calendar.SECOND, -86400);
                	return day1.format(cal.getTime());
                }else if(value == 6){                
    				return day1.format(cal.getTime());
    			}else {
    				// The gridline at 7, the right edge, and any value that is not a whole number
    				// get no label.
    				return "";
    			}			
            }       
        });

        
        YAxis yAxis = sleepChart.getAxisLeft();
        YAxis yAxisByRight = sleepChart.getAxisRight();
        yAxisByRight.setEnabled(false);
        yAxis.setLabelCount(7, false);
        yAxis.setPosition(YAxisLabelPosition.OUTSIDE_CHART);
        yAxis.setSpaceTop(30f);
        yAxis.setGranularity(2f);
        yAxis.setAxisMinimum(0f);
        // Values above 13 would be outside the visible range, because both ends of the axis are
        // fixed and spaceTop does not move a fixed maximum.
        yAxis.setAxisMaximum(13f);
        yAxis.setValueFormatter(new IAxisValueFormatter() {

            @Override
            public int getDecimalDigits() {
                return 0;
            }

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Only the even values 0 to 12 get labels. Any odd gridline the axis might produce
                // is left blank.
                if (value == 0){
                    return "0";
                }else if(value == 2){
                	return "2";
                }else if(value == 4){
                	return "4";
                }else if(value == 6){
                	return "6";
                }else if(value == 8){
                	return "8";
                }else if(value == 10){
                	return "10";
                }else if(value == 12){
                	return "12";
                }else {
    				return "";
    			}			
            }       
        });
        // The legend and description are turned off because there is only one unnamed data set.
        Legend legend = sleepChart.getLegend();
    	legend.setEnabled(false);
    
    	Description desc = new Description();
    	desc.setEnabled(false);
    	sleepChart.setDescription(desc);	
        
        
        
        // set data
        sleepChart.setData(data);
        // invalidate redraws with the new data, and animateX then draws the line in from left to
        // right over 500 ms.
        sleepChart.invalidate();
        sleepChart.animateX(500);
    }
   
	@Override
	public void onResponse(String url, int tag, String response) {
		try {
			JSONObject jsonObject = null;
			jsonObject = new JSONObject(response);
			if (tag == 0) {
				// 解析服务器返回结果
				int code = jsonObject.getInt("Code");			
				if (code == 1) {
					// Both lists are emptied first, so a repeated reload does not add a second
					// copy of the week.
					chartEntries.clear();
					records.clear();
					JSONArray array = jsonObject.getJSONArray("Report");
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						TextPair record = new TextPair();
						record.setFirst(obj.getString("data"));
						// The "time" field is converted with DateUtils.toLocalTime before it is
						// stored, and the day windows below compare against this converted value.
						record.setSecond(DateUtils.toLocalTime(obj.getString("time")));
						records.add(record);
					}					
					// 6 day before					
					Calendar beginCal6 = Calendar.getInstance();
					Calendar endCal6 = Calendar.getInstance();
					beginCal6.setTime(new Date(selectedDate));
					endCal6.setTime(new Date(selectedDate));
					// Calendar.set is lenient, so a negative day rolls back into the previous
					// month. For example, on the 3rd, DATE − 6 gives −3, which becomes the last
					// days of the month before.
					beginCal6.set(beginCal6.get(Calendar.YEAR),
							beginCal6.get(Calendar.MONTH),
							beginCal6.get(Calendar.DATE) - 6, 0, 0, 0);
					endCal6.set(endCal6.get(Calendar.YEAR),
							endCal6.get(Calendar.MONTH),
							endCal6.get(Calendar.DATE) - 6, 23, 59, 59);
					Point point6 = null;
					// Every match overwrites point6, so when several records fall on the same day,
					// the last one in report order is the one drawn.
					for (int i = 0; i < records.size(); i++) {
						// 判断有效的时间段
						if (DateUtils.isBetween(DateUtils.parseDate(records.get(i).getSecond()),
								beginCal6.getTime(), endCal6.getTime())) {
							// 写入到图表数据
							Date date = DateUtils.parseDate(
									records.get(i).getSecond());
							int hour = date.getHours();
							int minute = date.getMinutes();
							double x = 0.5;
							// Y轴
							DecimalFormat dMt =   new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
							// The value is rounded to two decimals through a US-symbol format, so
							// the decimal separator is always a dot whatever the device locale.
							// For example, "7.456" becomes "7.46" and then 7.46f.
							float y = Float.parseFloat(dMt.format(Float.parseFloat(records.get(i).getFirst())));
							point6 = new Point();
							point6.setX((float) x);
							point6.setY(y);
						}					
					}
					// A day with no record adds no point, so the line joins only the days that
					// have values.
					if(point6!=null){
						chartEntries.add(point6);
					}
					// 5 day before
					Calendar beginCal5 = Calendar.getInstance();
					Calendar endCal5 = Calendar.getInstance();
					beginCal5.setTime(new Date(selectedDate));
					endCal5.setTime(new Date(selectedDate));
					beginCal5.set(beginCal5.get(Calendar.YEAR),
							beginCal5.get(Calendar.MONTH),
							beginCal5.get(Calendar.DATE) - 5, 0, 0, 0);
					endCal5.set(endCal5.get(Calendar.YEAR),
							endCal5.get(Calendar.MONTH),
							endCal5.get(Calendar.DATE) - 5, 23, 59, 59);
					Point point5 = null;
					for (int i = 0; i < records.size(); i++) {
						// 判断有效的时间段
						if (DateUtils.isBetween(DateUtils.parseDate(records.get(i).getSecond()),
								beginCal5.getTime(), endCal5.getTime())) {
							// 写入到图表数据
							Date date = DateUtils.parseDate(
									records.get(i).getSecond());
							int hour = date.getHours();
							int minute = date.getMinutes();
							// Same matching and rounding as the first block, for five days before
							// the selected date.
							double x = 1.5;
							// Y轴
							DecimalFormat dMt =   new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
							float y = Float.parseFloat(dMt.format(Float.parseFloat(records.get(i).getFirst())));
							point5 = new Point();
							point5.setX((float) x);
							point5.setY(y);
						}
					}
					if(point5!=null){
						chartEntries.add(point5);
					}
					// 4 days before
					Calendar beginCal4 = Calendar.getInstance();
					Calendar endCal4 = Calendar.getInstance();
					beginCal4.setTime(new Date(selectedDate));
					endCal4.setTime(new Date(selectedDate));
					beginCal4.set(beginCal4.get(Calendar.YEAR),
							beginCal4.get(Calendar.MONTH),
							beginCal4.get(Calendar.DATE) - 4, 0, 0, 0);
					endCal4.set(endCal4.get(Calendar.YEAR),
							endCal4.get(Calendar.MONTH),
							endCal4.get(Calendar.DATE) - 4, 23, 59, 59);
					Point point4 = null;
					for (int i = 0; i < records.size(); i++) {
						// 判断有效的时间段
						if (DateUtils.isBetween(DateUtils.parseDate(records.get(i)
								.getSecond()), beginCal4.getTime(), endCal4
								.getTime())) {
							// 写入到图表数据
							Date date = DateUtils.parseDate(
									records.get(i).getSecond());
							int hour = date.getHours();
							int minute = date.getMinutes();
							double x = 2.5;
							// Y轴
							DecimalFormat dMt =   new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));							
							float y = Float.parseFloat(dMt.format(Float.parseFloat(records.get(i).getFirst())));
							point4 = new Point();
							point4.setX((float) x);
							point4.setY(y);
						}						
					}
					if(point4!=null){
						chartEntries.add(point4);
					}
					// 3 days before
					Calendar beginCal3 = Calendar.getInstance();
					Calendar endCal3 = Calendar.getInstance();
					beginCal3.setTime(new Date(selectedDate));
					endCal3.setTime(new Date(selectedDate));
					beginCal3.set(beginCal3.get(Calendar.YEAR),
							beginCal3.get(Calendar.MONTH),
							beginCal3.get(Calendar.DATE) - 3, 0, 0, 0);
					endCal3.set(endCal3.get(Calendar.YEAR),
							endCal3.get(Calendar.MONTH),
							endCal3.get(Calendar.DATE) - 3, 23, 59, 59);
					Point point3 = null;
					for (int i = 0; i < records.size(); i++) {
						// 判断有效的时间段
						if (DateUtils.isBetween(DateUtils.parseDate(records.get(i)
								.getSecond()), beginCal3.getTime(), endCal3
								.getTime())) {
							// 写入到图表数据
							Date date = DateUtils.parseDate(
									records.get(i).getSecond());
							int hour = date.getHours();
							int minute = date.getMinutes();
							double x = 3.5;
							// Y轴
							DecimalFormat dMt =   new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
							float y = Float.parseFloat(dMt.format(Float.parseFloat(records.get(i).getFirst())));
							point3 = new Point();
							point3.setX((float) x);
							point3.setY(y);
						}						
					}
					if(point3!=null){
						chartEntries.add(point3);
					}
					// 2 days before
					Calendar beginCal2 = Calendar.getInstance();
					Calendar endCal2 = Calendar.getInstance();
					beginCal2.setTime(new Date(selectedDate));
					endCal2.setTime(new Date(selectedDate));
					beginCal2.set(beginCal2.get(Calendar.YEAR),
							beginCal2.get(Calendar.MONTH),
							beginCal2.get(Calendar.DATE) - 2, 0, 0, 0);
					endCal2.set(endCal2.get(Calendar.YEAR),
							endCal2.get(Calendar.MONTH),
							endCal2.get(Calendar.DATE) - 2, 23, 59, 59);
					Point point2 = null;
					for (int i = 0; i < records.size(); i++) {
						// 判断有效的时间段
						if (DateUtils.isBetween(DateUtils.parseDate(records.get(i)
								.getSecond()), beginCal2.getTime(), endCal2
								.getTime())) {
							// 写入到图表数据
							Date date = DateUtils.parseDate(
									records.get(i).getSecond());
							int hour = date.getHours();
							int minute = date.getMinutes();
							double x = 4.5;
							// Y轴
							DecimalFormat dMt =   new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
							float y = Float.parseFloat(dMt.format(Float.parseFloat(records.get(i).getFirst())));
							point2 = new Point();
							point2.setX((float) x);
							point2.setY(y);
						}						
					}
					if(point2!=null){
						chartEntries.add(point2);
					}
					// 1 days before
					Calendar beginCal1 = Calendar.getInstance();
					Calendar endCal1 = Calendar.getInstance();
					beginCal1.setTime(new Date(selectedDate));
					endCal1.setTime(new Date(selectedDate));
					beginCal1.set(beginCal1.get(Calendar.YEAR),
							beginCal1.get(Calendar.MONTH),
							beginCal1.get(Calendar.DATE) - 1, 0, 0, 0);
					endCal1.set(endCal1.get(Calendar.YEAR),
							endCal1.get(Calendar.MONTH),
							endCal1.get(Calendar.DATE) - 1, 23, 59, 59);
					Point point1 = null;
					for (int i = 0; i < records.size(); i++) {
						// 判断有效的时间段
						if (DateUtils.isBetween(DateUtils.parseDate(records.get(i).getSecond()),
								beginCal1.getTime(), endCal1.getTime())) {
							// 写入到图表数据
							Date date = DateUtils.parseDate(
									records.get(i).getSecond());
							int hour = date.getHours();
							int minute = date.getMinutes();
							// The day before the selected date uses the last slot before the
							// selected day's own slot.
							double x = 5.5;
							// Y轴
							DecimalFormat dMt =   new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));							
							float y = Float.parseFloat(dMt.format(Float.parseFloat(records.get(i).getFirst())));
							point1 = new Point();
							point1.setX((float) x);
							point1.setY(y);
						}						
					}
					if(point1!=null){
						chartEntries.add(point1);
					}
					// current day
					Calendar beginCal = Calendar.getInstance();
					Calendar endCal = Calendar.getInstance();
					beginCal.setTime(new Date(selectedDate));
					endCal.setTime(new Date(selectedDate));
					// Offset 0 gives the selected day itself, from 00:00:00 to 23:59:59.
					beginCal.set(beginCal.get(Calendar.YEAR),
							beginCal.get(Calendar.MONTH),
							beginCal.get(Calendar.DATE), 0, 0, 0);
					endCal.set(endCal.get(Calendar.YEAR),
							endCal.get(Calendar.MONTH),
							endCal.get(Calendar.DATE), 23, 59, 59);
					Point point0 = null;
					for (int i = 0; i < records.size(); i++) {
						// 判断有效的时间段
						if (DateUtils.isBetween(DateUtils.parseDate(records.get(i).getSecond()),
								beginCal.getTime(), endCal.getTime())) {
							// 写入到图表数据
							Date date = DateUtils.parseDate(
									records.get(i).getSecond());
							int hour = date.getHours();
							int minute = date.getMinutes();
							// The selected day's slot sits in the last column, which the x-axis
							// formatter labels with selectedDate.
							double x = 6.5;
							// Y轴
							DecimalFormat dMt =   new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
							float y = Float.parseFloat(dMt.format(Float.parseFloat(records.get(i).getFirst())));
							point0 = new Point();
							point0.setX((float) x);
							point0.setY(y);
						}						
					}
					if(point0!=null){
						chartEntries.add(point0);
					}
					// draw chart
					drawChart(chartEntries);
				} else if (code == 13) {
					// The chart is not redrawn here, so after an arrow click it stays empty.
					MessageToast.makeText(R.string.unlogin).show();
				} else {
					// chartEntries may still hold the points from the previous code-1 answer if no
					// arrow click cleared it, so those points are redrawn together with the
					// no-data toast.
					drawChart(chartEntries);
					MessageToast.makeText(R.string.nodata).show();
				} 
			}
		} catch (JSONException e) {
			// This catches only JSON errors, such as a missing "Code", "Report", "data" or "time"
			// key. After one of them the chart keeps its current state.
			e.printStackTrace();
		}
	}
}
