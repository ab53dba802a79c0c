/*
 * Shows one device's report for a single day as a line chart of eight three-hour windows, next to
 * a star mark taken from the mood value passed in the intent. onCreate binds the views.
 * refreshViews creates the reports and entries lists and fills the header. requestReport then asks
 * the server for the day held in date. onResponse turns the reply into TextPair rows, keeps at
 * most one point per window and hands the list to drawChart. The previous and next buttons shift
 * date by one day, clear the chart and request again, so date is the state that every step shares.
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

public class Moad extends BaseActivity implements View.OnClickListener,HttpRequest.ResponseListener{
	private Activity activity;
	private int deviceId;
	/**
	 * dateFormat renders the day shown in the header, while slashDateFormat produces the text
	 * stored in date.
	 */
	SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
	SimpleDateFormat dateFormat2=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	SimpleDateFormat slashDateFormat=new SimpleDateFormat("yyyy/MM/dd");
	private LineChart chart;
	
	/**
	 * Holds the day as yyyy/MM/dd text from slashDateFormat. It is parsed with new Date(String) and
	 * joined with clock times to build the request, so both uses depend on this one format.
	 */
	private String date;
	private String mood;
	private TextView dateView;
	private TextView moodView;
	private Star star;
	/**
	 * Parsed reply rows: first is the report value as text and second is the report time converted
	 * by DateUtils.toLocalTime. refreshViews creates the list and each successful reply refills
	 * it.
	 */
	List<TextPair> reports;
	/**
	 * Chart points in window order, at most one per window. drawChart reads the list and the day
	 * buttons clear it.
	 */
	private List<Point> entries;
	
	
	
	
	
	/**
	 * Feeds rawData to the chart as one linear data set and fixes both axes. The x axis runs from
	 * 0 to 8 with labels only at whole numbers 0 to 7, and the y axis runs from 0 to 105 with
	 * labels only at multiples of 20. A point at x 2.5 therefore sits midway between the 06.00 and
	 * 09.00 labels.
	 */
	private void drawChart(List<Point> rawData){
		List<Entry> yVals = new ArrayList<Entry>();
        for(int i=0; i< rawData.size(); i++) {
            yVals.add(new Entry(rawData.get(i).getX(),rawData.get(i).getY()));
        }
        // With no data, a single entry at (-1, -1) is added. It lies outside both axis ranges, so
        // the chart has a data set but shows no point.
        if(rawData.size()==0){
        	 yVals.add(new Entry(-1f,-1f));
        }
        LineDataSet dataSet = new LineDataSet(yVals, "");

		dataSet.setColor(Color.parseColor("#ff8cd670"));
        dataSet.setLineWidth(2f);
        dataSet.setDrawCircles(true);
        dataSet.setMode(LineDataSet.Mode.LINEAR);
        ChartData<ILineDataSet> lineData = new LineData(dataSet);

        lineData.setDrawValues(true);
        lineData.setValueTextSize(12f);
        
        com.github.mikephil.charting.components.XAxis xAxis=chart.getXAxis();
        xAxis.setPosition(com.github.mikephil.charting.components.XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);
        xAxis.setLabelCount(10, false);
        // The fixed 0–8 range keeps every day on the same scale whatever points arrive, and the
        // window midpoints 0.5 to 7.5 all fall inside it.
        xAxis.setAxisMaximum(8f);
        xAxis.setAxisMinimum(0f);
        xAxis.setGranularityEnabled(true);
        xAxis.setLabelRotationAngle(0f);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
			@Override
			public int getDecimalDigits() {
				return 0;
			}
			
			@Override
			public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase axis) {
				// Maps index n to the start hour 3n, so 4 becomes 12.00. Any other value, such as
				// 8 at the right edge, gets an empty label.
				if(value == 0)
					return "00.00";
				if(value == 1)
					return "03.00";
				if(value == 2)
					return "06.00";
				if(value == 3)
					return "09.00";
				if(value == 4)
					return "12.00";
				if(value == 5)
					return "15.00";
				if(value == 6)
					return "18.00";
				if(value == 7)
					return "21.00";	
				return "";
			}										
		});

        YAxis axisLeft = chart.getAxisLeft();
        
        
        chart.getAxisRight().setEnabled(false);
        axisLeft.setLabelCount(7, false);
        axisLeft.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        axisLeft.setSpaceTop(10f);
        // The maximum of 105 lies above the top label of 100. The formatter below prints only 0,
        // 20, 40, 60, 80 and 100 and blanks every other value.
        axisLeft.setGranularity(20f);
        axisLeft.setAxisMinimum(0f);
        axisLeft.setAxisMaximum(105f);
        axisLeft.setValueFormatter(new IAxisValueFormatter() {
			@Override
			public int getDecimalDigits() {
				return 0;
			}
			
			@Override
			public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase axis) {
				if(value == 0)
					return "0";
				if(value == 20)
					return "20";
				if(value == 40)
					return "40";
				if(value == 60)
					return "60";
				if(value == 80)
					return "80";
				if(value == 100)
					return "100";
				return "";
			}
        });

        chart.getLegend().setEnabled(false);
        com.github.mikephil.charting.components.Description description=new com.github.mikephil.charting.components.Description();
        description.setEnabled(false);
        chart.setDescription(description);

        // The data was built as ChartData, but setData takes LineData, hence the cast. invalidate
        // redraws the chart and animateX plays a 500 ms reveal along x.
        chart.setData((LineData) lineData);
        chart.invalidate();
        chart.animateX(500);
	}
	/**
	 * Requests the whole given day, 00:00:00 to 23:59:59, with both ends converted by
	 * DateUtils.toServerTime. The 0 passed here comes back as requestId 0 in onResponse.
	 */
	private void requestReport(String date){
		HttpRequest client=new HttpRequest(activity, 0, true, "GetPetReport");
		HashMap<String,Object> params=new HashMap<String,Object>();
		params.put("loginName", PreferenceStore.getInstance().getString("LoginName"));
		params.put("password", PreferenceStore.getInstance().getString("LoginPwd"));
		params.put("loginType", PreferenceStore.getInstance().getInt("LoginMode"));
		params.put("deviceId", deviceId);
		params.put("startTime", DateUtils.toServerTime(date+" 00:00:00"));
		params.put("endTime", DateUtils.toServerTime(date+" 23:59:59"));
		params.put("typeID", "5");
		client.addListener(this);
		client.executeAsync(params);
	}
	
	/**
	 * Replaces reports and entries with new lists, then fills the header: the day from date (or
	 * today while date is still empty), plus the mood text and its star mark. onCreate calls this
	 * before date is set, so the first header shows today. It must run before onResponse or the
	 * day buttons, because both use these lists.
	 */
	private void refreshViews() {
		reports=new ArrayList<TextPair>();
		entries=new ArrayList<Point>();
		
		if (!TextUtils.isEmpty(date)) {
			Date d = new Date(date);
			dateView.setText(dateFormat.format(d));
		}else{
			Date d = new Date();
			dateView.setText(dateFormat.format(d));
		}
		if(!TextUtils.isEmpty(mood)){
			moodView.setText(mood);
            // mood must parse as a float. The bands are 80 and up for 5 stars, 60–80 for 4, 40–60
            // for 3, 20–40 for 2 and below 20 for 1, so 65.5 gives 4. NaN fails every comparison
            // and reaches the last branch, which also gives 1.
            if(Float.parseFloat(mood)>=80){
			  star.setMark(5);
            }else if(Float.parseFloat(mood)>=60&&Float.parseFloat(mood)<80){
            	star.setMark(4);
            }else if(Float.parseFloat(mood)>=40&&Float.parseFloat(mood)<60){
            	star.setMark(3);
            }else if(Float.parseFloat(mood)>=20&&Float.parseFloat(mood)<40){
            	star.setMark(2);
            }else if(Float.parseFloat(mood)<20){
            	star.setMark(1);
            }else{
            	star.setMark(1);
            }
		}
		else{
			// With no mood, the view shows a slash and the star mark is 0.
			moodView.setText("/");
			star.setMark(0);
		}
		
	}
	
	/**
	 * Wires the four buttons to onClick and disables the star so it only displays a mark. It
	 * applies the theme bar background to the top and bottom bars and caches the views the other
	 * methods write to.
	 */
	private void bindViews(){
		findViewById(R.id.bt_back).setOnClickListener(this);
		findViewById(R.id.bt_refresh).setOnClickListener(this);
		findViewById(R.id.bt_left).setOnClickListener(this);
		findViewById(R.id.bt_right).setOnClickListener(this);
		star=(Star) findViewById(R.id.iv_star);
		star.setEnabled(false);
		findViewById(R.id.rl_top).setBackgroundResource(App.getInstance().getStyleConfig().getBarBackgroundRes());
		findViewById(R.id.ll_bottom).setBackgroundResource(App.getInstance().getStyleConfig().getBarBackgroundRes());
		
		dateView=(TextView) findViewById(R.id.tv_date);
		moodView=(TextView) findViewById(R.id.tv_mood);
		chart=(LineChart) findViewById(R.id.lineChart);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bt_back:
			finish();
			break;
		case R.id.bt_refresh:
			// Re-requests the current day without clearing, so the old line stays until the reply
			// redraws it.
			requestReport(date);
			break;
		//前一天
		case R.id.bt_left:
			// DateUtils.addDays takes and returns the yyyy/MM/dd text. The result is parsed by new
			// Date here and in onResponse, so it must keep that form.
			date=DateUtils.addDays(date, -1);
			if (!TextUtils.isEmpty(date)) {
				Date d = new Date(date);
				dateView.setText(dateFormat.format(d));
			}
			// Clearing entries and the chart before the request keeps the old day's line from
			// showing under the new date while the reply is pending.
			entries.clear();
			chart.clear();
			chart.invalidate();
			requestReport(date);
			break;
		//后一天
		case R.id.bt_right:
			date=DateUtils.addDays(date, 1);
			if (!TextUtils.isEmpty(date)) {
				Date d = new Date(date);
				dateView.setText(dateFormat.format(d));
			}
			entries.clear();
			chart.clear();
			chart.invalidate();
			requestReport(date);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moad);
		App.getInstance().addActivity(this);
		activity=this;
		// If the intent has no extras, the exception is swallowed, deviceId stays 0 and mood stays
		// null. The header then shows the slash and no stars.
		try {
			deviceId=getIntent().getExtras().getInt("DeviceID", -1);
			getIntent().getExtras().getString("tv_mood_time", "");
			mood=getIntent().getExtras().getString("mood", "");
		} catch (Exception e) {
			
		}
		bindViews();
		refreshViews();
		date=slashDateFormat.format(new Date());
		requestReport(date);
	}
	
	@Override
	public void onResponse(String url, int requestId, String response) {
		try {
			JSONObject json = new JSONObject(response);
			switch (requestId) {
			case 0:
				int code = json.getInt("Code");
				if (code == 1) {//成功
					// Both lists are cleared so that a repeated refresh does not stack points from
					// an earlier reply.
					entries.clear();
					reports.clear();
					JSONArray dataArray=json.getJSONArray("Report");
					for (int i = 0; i < dataArray.length(); i++) {
						JSONObject report=dataArray.getJSONObject(i);
						TextPair tp=new TextPair();
						tp.setFirst(report.getString("data"));
						tp.setSecond(DateUtils.toLocalTime(report.getString("time")));
						reports.add(tp);
					}
					// Eight windows are built in time order, 00–03 through 21–24, so entries stays
					// sorted by x. Whether a time exactly on a
					// boundary counts in one window or in both depends on DateUtils.isBetween.
					Calendar calendar1;
					Calendar calendar2;
					
					//0点到3点
					calendar1=Calendar.getInstance();
					calendar2=Calendar.getInstance();
					calendar1.setTime(new Date(date));
					calendar2.setTime(new Date(date));
					calendar1.set(calendar1.get(Calendar.YEAR), calendar1.get(Calendar.MONTH), calendar1.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
					calendar2.set(calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH), calendar2.get(Calendar.DAY_OF_MONTH), 3, 0, 0);
				
					// Within a window, each matching report replaces point, so the last matching
					// report in list order supplies the value rather than an average.
					Point point=null;
					Date reportTim2;
					// The "0.00" pattern with US symbols always uses a dot, so the text parses
					// back as a float. For example, "73.456" becomes "73.46" and then 73.46.
					DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
					for (int i = 0; i < reports.size(); i++) {
						if(DateUtils.isBetween(DateUtils.parseDate(reports.get(i).getSecond()), calendar1.getTime(), calendar2.getTime())){
							Date d = DateUtils.parseDate(reports.get(i).getSecond());
							
							reportTim2=d;
							int hour2 = reportTim2.getHours();
							int min2 = reportTim2.getMinutes();
							float y=Float.parseFloat(df.format(Float.parseFloat(reports.get(i).getFirst())));
							point=new Point();
							// x is the window's midpoint on the 0–8 axis: window n gets n + 0.5,
							// here 0.5 for 00:00–03:00, up to 7.5 for 21:00–24:00.
							point.setX(0.5f);
							point.setY(y);
							
						}
					}
					// A window with no report adds nothing. entries can then hold fewer than eight
					// points, and the line joins the neighbouring windows directly.
					if(point!=null){
						entries.add(point);
					}
					
					//3点--6点
					calendar1=Calendar.getInstance();
					calendar2=Calendar.getInstance();
					calendar1.setTime(new Date(date));
					calendar2.setTime(new Date(date));
					calendar1.set(calendar1.get(Calendar.YEAR), calendar1.get(Calendar.MONTH), calendar1.get(Calendar.DAY_OF_MONTH), 3, 0, 0);
					calendar2.set(calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH), calendar2.get(Calendar.DAY_OF_MONTH), 6, 0, 0);
					Point point1=null;
					Date reportTim;
					for (int i = 0; i < reports.size(); i++) {
						if(DateUtils.isBetween(DateUtils.parseDate(reports.get(i).getSecond()), calendar1.getTime(), calendar2.getTime())){
							Date d = DateUtils.parseDate(reports.get(i).getSecond());
							reportTim=d;
							int hour2 = reportTim.getHours();
							int min2 = reportTim.getMinutes();
							float y=Float.parseFloat(df.format(Float.parseFloat(reports.get(i).getFirst())));
							point1=new Point();
							point1.setX(1.5f);
							point1.setY(y);
							
						}
					}
					if(point1!=null){
						entries.add(point1);
					}
					
					//6点到9点
					calendar1=Calendar.getInstance();
					calendar2=Calendar.getInstance();
					calendar1.setTime(new Date(date));
					calendar2.setTime(new Date(date));
					calendar1.set(calendar1.get(Calendar.YEAR), calendar1.get(Calendar.MONTH), calendar1.get(Calendar.DAY_OF_MONTH), 6, 0, 0);
					calendar2.set(calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH), calendar2.get(Calendar.DAY_OF_MONTH), 9, 0, 0);
					Date reportTim3;
				    Point point3=null;
					for (int i = 0; i < reports.size(); i++) {
						if(DateUtils.isBetween(DateUtils.parseDate(reports.get(i).getSecond()), calendar1.getTime(), calendar2.getTime())){
							Date d = DateUtils.parseDate(reports.get(i).getSecond());
							reportTim3=d;
							int hour3 = reportTim3.getHours();
							int min3 = reportTim3.getMinutes();
							float y=Float.parseFloat(df.format(Float.parseFloat(reports.get(i).getFirst())));
							point3=new Point();
							point3.setX(2.5f);
							point3.setY(y);
							
						}
					}
					if(point3!=null){
						entries.add(point3);
					}
					
					//9点到12点
                    calendar1=Calendar.getInstance();
					calendar2=Calendar.getInstance();
					calendar1.setTime(new Date(date));
					calendar2.setTime(new Date(date));
					calendar1.set(calendar1.get(Calendar.YEAR), calendar1.get(Calendar.MONTH), calendar1.get(Calendar.DAY_OF_MONTH), 9, 0, 0);
					calendar2.set(calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH), calendar2.get(Calendar.DAY_OF_MONTH), 12, 0, 0);
					Date reportTim4;
				    Point point4=null;
					for (int i = 0; i < reports.size(); i++) {
						if(DateUtils.isBetween(DateUtils.parseDate(reports.get(i).getSecond()), calendar1.getTime(), calendar2.getTime())){
							Date d = DateUtils.parseDate(reports.get(i).getSecond());
							reportTim4=d;
							int hour4 = reportTim4.getHours();
							int min4 = reportTim4.getMinutes();
							float y=Float.parseFloat(df.format(Float.parseFloat(reports.get(i).getFirst())));
							point4=new Point();
							point4.setX(3.5f);
							point4.setY(y);
							
						}
					}
					if(point4!=null){
						entries.add(point4);
					}
					
					//12点到15点
                    calendar1=Calendar.getInstance();
					calendar2=Calendar.getInstance();
					calendar1.setTime(new Date(date));
					calendar2.setTime(new Date(date));
					calendar1.set(calendar1.get(Calendar.YEAR), calendar1.get(Calendar.MONTH), calendar1.get(Calendar.DAY_OF_MONTH), 12, 0, 0);
					calendar2.set(calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH), calendar2.get(Calendar.DAY_OF_MONTH), 15, 0, 0);
					Date reportTim5;
				    Point point5=null;
					for (int i = 0; i < reports.size(); i++) {
						if(DateUtils.isBetween(DateUtils.parseDate(reports.get(i).getSecond()), calendar1.getTime(), calendar2.getTime())){
							Date d = DateUtils.parseDate(reports.get(i).getSecond());
							reportTim5=d;
							int hour5 = reportTim5.getHours();
							int min5 = reportTim5.getMinutes();
							float y=Float.parseFloat(df.format(Float.parseFloat(reports.get(i).getFirst())));
							point5=new Point();
							point5.setX(4.5f);
							point5.setY(y);
							
						}
					}
					if(point5!=null){
						entries.add(point5);
					}
					
					//15点到18点
                    calendar1=Calendar.getInstance();
					calendar2=Calendar.getInstance();
					calendar1.setTime(new Date(date));
					calendar2.setTime(new Date(date));
					calendar1.set(calendar1.get(Calendar.YEAR), calendar1.get(Calendar.MONTH), calendar1.get(Calendar.DAY_OF_MONTH), 15, 0, 0);
					calendar2.set(calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH), calendar2.get(Calendar.DAY_OF_MONTH), 18, 0, 0);
					Date reportTim6;
				    Point point6=null;
					for (int i = 0; i < reports.size(); i++) {
						if(DateUtils.isBetween(DateUtils.parseDate(reports.get(i).getSecond()), calendar1.getTime(), calendar2.getTime())){
							Date d = DateUtils.parseDate(reports.get(i).getSecond());
							reportTim6=d;
							int hour6 = reportTim6.getHours();
							int min6 = reportTim6.getMinutes();
							float y=Float.parseFloat(df.format(Float.parseFloat(reports.get(i).getFirst())));
							point6=new Point();
							point6.setX(5.5f);
							point6.setY(y);
							
						}
					}
					if(point6!=null){
						entries.add(point6);
					}
					
					//18点到21点
                    calendar1=Calendar.getInstance();
					calendar2=Calendar.getInstance();
					calendar1.setTime(new Date(date));
					calendar2.setTime(new Date(date));
					calendar1.set(calendar1.get(Calendar.YEAR), calendar1.get(Calendar.MONTH), calendar1.get(Calendar.DAY_OF_MONTH), 18, 0, 0);
					calendar2.set(calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH), calendar2.get(Calendar.DAY_OF_MONTH), 21, 0, 0);
					Date reportTim7;
				    Point point7=null;
					for (int i = 0; i < reports.size(); i++) {
						if(DateUtils.isBetween(DateUtils.parseDate(reports.get(i).getSecond()), calendar1.getTime(), calendar2.getTime())){
							Date d = DateUtils.parseDate(reports.get(i).getSecond());
							reportTim7=d;
							int hour7 = reportTim7.getHours();
							int min7 = reportTim7.getMinutes();
							float y=Float.parseFloat(df.format(Float.parseFloat(reports.get(i).getFirst())));
							point7=new Point();
							point7.setX(6.5f);
							point7.setY(y);
							
						}
					}
					if(point7!=null){
						entries.add(point7);
					}
					// 21:00 to 24:00, the window under the "21.00" label.
					calendar1.set(Calendar.HOUR_OF_DAY, 21);
					calendar2.set(Calendar.HOUR_OF_DAY, 24);
					Point point8=null;
					for (int i = 0; i < reports.size(); i++) {
						if(DateUtils.isBetween(DateUtils.parseDate(reports.get(i).getSecond()), calendar1.getTime(), calendar2.getTime())){
							point8=new Point();
							point8.setX(7.5f);
							point8.setY(Float.parseFloat(df.format(Float.parseFloat(reports.get(i).getFirst()))));
						}
					}
					if(point8!=null){
						entries.add(point8);
					}
					
					// Called even when every window was empty; drawChart then shows only the
					// hidden placeholder entry.
					drawChart(entries);
				} else if (code == 13) {
					MessageToast.makeText(R.string.devicenotexists).show();
				} else {
					drawChart(entries);
					MessageToast.makeText(R.string.getfailed).show();
				}
				break;
			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
