/*
 * Lets the user pick a day on a month calendar and hands it back to the calling screen as a "Date"
 * result extra. onCreate reads any incoming "Date" extra, jumps the calendar to that month and
 * marks the day. It also wires the arrows, the title and the day-click handler. A click on a day
 * of the shown month stores it in selectedDate, sets RESULT_OK and finishes. onResponse handles
 * device-detail replies, though no request is sent from this class.
 */
package com.yw.lkgps2;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.yw.calendar.KCalendar;
import com.yw.model.DeviceDetail;
import com.app.utils.App;
import com.app.utils.PreferenceStore;
import com.app.utils.HttpRequest;
import com.yw.views.MessageToast;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarView extends BaseActivity implements	OnClickListener,     HttpRequest.ResponseListener 
{
	/**
	 * Slash-separated date whose first field is the year and second the month; it starts as the
	 * caller's "Date" extra and stays null if none was passed and no day is clicked, so the
	 * confirm button can return a null extra.
	 */
	String selectedDate=null;
	private DeviceDetail deviceInfo;
	private KCalendar calendar;
	 @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_view);
		App.getInstance().addActivity(this);
		findViewById(R.id.main_devices_back_btn).setOnClickListener(this);
		findViewById(R.id.topbar_yes_btn).setOnClickListener(this);
		selectedDate = getIntent().getStringExtra("Date");
		
	    Date date=new Date();
	    calendar = (KCalendar)findViewById(R.id.calendar);  //找到控件
        calendar.setMaxDay(date);
	    final TextView popupText = (TextView)findViewById(R.id.popText);
	    popupText.setText(calendar.getCalendarYear()+"/"+calendar.getCalendarMonth()+"/");
	    // A preset date such as "2015/3/8" splits into year 2015 and month 3, so the calendar
	    // opens on that month with that day highlighted instead of on the current month.
	    if (selectedDate!=null){
	    	String[] tmp=selectedDate.split("/");
	    	int year = Integer.parseInt(tmp[0]);		  
			int month = Integer.parseInt(tmp[1]);
	    	popupText.setText(year+"/"+month);
			calendar.showMonth(year, month);
	    	calendar.markDate(selectedDate, R.drawable.calendar_date_focused);
	    } 
	    calendar.setOnCalendarClickListener(new KCalendar.OnCalendarClickListener() {  //单击日期控件的事件
			

			@Override
			public void onCalendarClick(int year, int month, String date) {
				
			      // The clicked date string carries its own month, which differs from the
			      // displayed month when the user taps a greyed day from the neighbouring month
			      // shown in the grid.
			      int date_month=Integer.parseInt(date.split("/")[1]);
			      // The -11 case covers the year wrap: showing January (1) and tapping a December
			      // (12) day gives 1-12 = -11, so it still counts as the previous month; the next
			      // branch mirrors this for December to January.
			      if ((calendar.getCalendarMonth()- date_month==1) ||(calendar.getCalendarMonth()- date_month==-11)) //上一月
			      {
				      calendar.previousMonth();
			      }
			      else if ((date_month-calendar.getCalendarMonth()==1) ||(date_month-calendar.getCalendarMonth()==-11) )  //下一月
			      {
				     calendar.nextMonth();
			      }
			      else    //当月  
			      {
			    	  // Only a day inside the shown month is accepted; earlier marks are cleared
			    	  // so just one day is highlighted before the result is returned.
			    	  calendar.clearMarks();
					  calendar.markDate(date, R.drawable.calendar_date_focused);
			    	   selectedDate=date;  
  			    		Intent intent =new Intent();
  			    		intent.putExtra("Date", selectedDate);
  			    		setResult(RESULT_OK,intent);
  			    		finish();
	  			   
			      }
				
			}
		});
	    
	    calendar.setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener() {  //日期滑动时调用的事件

			
			@Override
			public void onCalendarDateChanged(int year, int month) {
				popupText.setText(year+"/"+month);
			}
		});
	    ImageButton leftbutton = (ImageButton)findViewById(R.id.leftbutton);
	    leftbutton.setOnClickListener(new OnClickListener() {//点击向左的箭头
			
			public void onClick(View v) {
				calendar.previousMonth();
			}
		});
	    ImageButton rightbutton = (ImageButton)findViewById(R.id.rightbutton);
	    rightbutton.setOnClickListener(new OnClickListener() {//点击向右的箭头
			
			public void onClick(View v) {
				calendar.nextMonth();
			}
		});
	    TextView popupwnd = (TextView)findViewById(R.id.popupwnd);
	    popupwnd.setOnClickListener(new OnClickListener() {//点击年月也能回到今天
			
			public void onClick(View v) {
				calendar.goToToday();
				
			}
		});
		applyThemeColors();
	}

	 private void applyThemeColors() {
	    findViewById(R.id.TitleLayout).setBackgroundResource(App.getInstance().getStyleConfig().getBarBackgroundRes());
		findViewById(R.id.layout_calendar_view).setBackgroundResource(App.getInstance().getStyleConfig().getBackgroundRes());
		
	 }

		/**
		 * The back button finishes without setResult, so the caller gets the default cancelled
		 * result, while the confirm button returns whatever selectedDate currently holds.
		 */
		public void onClick(View v) {
			switch (v.getId()){
			case R.id.main_devices_back_btn:
				finish();
				break;
			case R.id.topbar_yes_btn:
				setResult(RESULT_OK, new Intent().putExtra("Date", selectedDate));
				finish();
				break;

			}

		}
     @Override
     public boolean onKeyDown(int keyCode, KeyEvent event) {
         // Only the key-down event of the back key is consumed and closes the screen; every other
         // key goes to the superclass.
         if (keyCode == KeyEvent.KEYCODE_BACK  && event.getAction() == KeyEvent.ACTION_DOWN) {
         	finish();
             return true;
         } else {
             return super.onKeyDown(keyCode, event);
         }
     }

	@Override
	public void onResponse(String serviceName, int requestId, String content) {
		try {
			// Content is parsed before requestId is checked, so unparsable content lands in the
			// catch whatever the code.
			JSONObject json = new JSONObject(content);

			// Only replies to request id 0 are read; a Code of 1 fills deviceInfo, a Code of 4 is
			// ignored silently, and any other code shows the server's Message text.
			if (requestId == 0) {
				int result = json.getInt("Code");
				if (result == 1) {

					deviceInfo = new DeviceDetail();
					// The device id comes from the stored "SelectDeviceID" preference rather than
					// from the reply; every other field is read from the JSON and a missing key
					// jumps to the catch.
					deviceInfo.setDeviceID(PreferenceStore.getInstance().getInt("SelectDeviceID"));
					deviceInfo.setDeviceName(json.getString("DeviceName"));
					deviceInfo.setDeviceUtcDate(json.getString("DeviceUtcDate"));
					deviceInfo.setLatitude(json.getDouble("Latitude"));
					deviceInfo.setLongitude(json.getDouble("Longitude"));
					deviceInfo.setCourse(json.getString("Course"));
					deviceInfo.setSpeed(json.getString("Speed"));
					deviceInfo.setCarNowStatus(json.getString("CarNowStatus"));
					deviceInfo.setCarStopTime(json.getString("CarStopTime"));
				} else if (result != 4) {
					MessageToast.makeText(json.getString("Message")).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}


     
	    
}
