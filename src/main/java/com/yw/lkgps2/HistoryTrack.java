/*
 * Shows one device's recorded track for a chosen day on a map and replays it point by point.
 * loadHistory posts a history request for that day. onResponse parses the points into trackPoints,
 * marks stops where consecutive points are more than five minutes apart, computes running
 * distances and sets the progress bar's maximum to the last index, so the bar's position serves as
 * an index into trackPoints. A background thread sends messages to playHandler at a rate set by
 * the speed bar; while the play box is checked, each message advances the bar by one and draws
 * that step. Dragging the bar, changing settings or rewinding redraws the overlays up to the
 * current index. Display options are read from and written to PreferenceStore, keyed by user or by
 * device depending on the login mode.
 */
package com.yw.lkgps2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import app.database.DeviceDao;
import app.database.LocationDao;
import app.database.UserDao;

import com.yw.maputils.YWMap;
import com.yw.maputils.YWMap.OnCameraMoveListener;
import com.yw.maputils.YWMap.OnInfoWindowAdapter;
import com.yw.maputils.YWMap.OnMapReadyListener;
import com.yw.maputils.YWMap.OnMarkerClickListener;
import com.yw.model.DeviceDetail;
import com.yw.model.DeviceInfo;
import com.yw.model.LocationInfo;
import com.yw.model.YWLatLng;
import com.app.utils.App;
import com.app.utils.PreferenceStore;
import com.app.utils.DateUtils;
import com.app.utils.HttpRequest;
import com.app.utils.HttpRequest.ResponseListener;
import com.yw.views.MessageToast;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryTrack extends BaseFragmentActivity implements OnClickListener,ResponseListener {
	/**
	 * Map fragment created in initMapFragment; every drawing call in the activity goes through it.
	 */
	YWMap map;
	private List<YWLatLng> latLngs;	
	/**
	 * Points of the loaded day in server order. onResponse replaces the whole list on each
	 * successful response, and the progress bar's value indexes into it.
	 */
	private List<LocationInfo> trackPoints = new ArrayList<LocationInfo>();
		
	private Activity activity;
	/**
	 * Kept so that opening the settings again can cancel the previous dialog before building a new
	 * one.
	 */
	private Dialog settingsDialog;
	
	/**
	 * Day being shown, in the yyyy/MM/dd form that offsetDate parses and writes; the day buttons,
	 * the calendar result and loadHistory all read and replace it.
	 */
	private String currentDate;
	private String deviceName;
	private Button dateButton;
	private CheckBox playCheckBox;
	private CheckBox dotToggleBox;
	private TextView infoText;
	private SeekBar progressSeekBar;
	private SeekBar speedSeekBar;
	private LinearLayout infoLayout;
	private RelativeLayout mapLayout;
	/**
	 * Started at most once, the first time play is checked, and it loops until onDestroy
	 * interrupts it.
	 */
	private Thread playThread;
	/**
	 * Content of the map's info window; showPointInfo inflates a fresh one each time it runs, and
	 * the adapter returns whichever is current.
	 */
	private View infoView;	
	private DeviceDetail deviceRecord;
	private DeviceInfo deviceInfo;
	private DeviceDao deviceDatabase;
	/**
	 * Model code read from DeviceDao in onCreate; it picks the default line and dot settings and
	 * the icon set used in markerIconFor.
	 */
	private int deviceModel;
	private int deviceId;
	private List<Integer> speedColors;
	/**
	 * Indices i where the gap to point i+1 exceeds five minutes, added in ascending order by
	 * onResponse; showStopMarkers depends on that order.
	 */
	private List<Integer> stopIndices;
	/**
	 * Last camera position reported by the move listener; it stays 0.0 until the first move, and
	 * the map-ready fallback centres on it.
	 */
	private double lastLat;
	private double lastLng;
	/**
	 * When true, showPointInfo also opens the device marker's info window; the marker click
	 * listener toggles it.
	 */
	private boolean autoCenter = true; 
     /**
      * Set while a stop marker's info is shown, so playback ticks do not overwrite it with point
      * info.
      */
     boolean midPointSelected;
	 /**
	  * If true, the camera re-centres on the current point whenever that point leaves the visible
	  * map area.
	  */
	 boolean follow = true;
	 /**
	  * Sent to the server as showLBS; changing it in settings triggers a reload.
	  */
	 boolean showLbs;
	 boolean drawLine = true;
	 boolean drawDots;
	 
	 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_history);
        App.getInstance().addActivity(this);
        activity = this;
        
        findViewById(R.id.btnMapBack).setOnClickListener(this);
        findViewById(R.id.btnMapSettings).setOnClickListener(this);
        findViewById(R.id.btnMapYesterday).setOnClickListener(this);
        findViewById(R.id.btnMapTomorrow).setOnClickListener(this);
        
        deviceId = getIntent().getIntExtra("DeviceID", -1);
        if(deviceId == -1){deviceId = PreferenceStore.getInstance().getInt("SelectDeviceID");}
        
        dateButton = (Button)findViewById(R.id.btnMapDate);
        playCheckBox = (CheckBox) findViewById(R.id.cbMapPlayer);
        dotToggleBox = (CheckBox) findViewById(R.id.cbAllDot);
        progressSeekBar = (SeekBar)findViewById(R.id.sbMapProgress);
        speedSeekBar = (SeekBar)findViewById(R.id.sbMapSpeed);
        infoLayout = (LinearLayout)findViewById(R.id.layMapTrackPlayer);
        TextView mapTitle = (TextView)findViewById(R.id.tvMapTitle);
        mapLayout = (RelativeLayout) findViewById(R.id.map_view);
  
        dotToggleBox.setOnClickListener(this);
        dateButton.setOnClickListener(this);    
        
        currentDate = DateUtils.getToday();
        
        
        dateButton.setText(DateUtils.getToday() + getResources().getString(R.string.string_today));
        initMapFragment();
        initMapListeners();

        speedSeekBar.setMax(100);
        speedSeekBar.setProgress(50);
        
        playThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						playHandler.sendEmptyMessage(0);
						// Delay in ms is (110 minus the speed bar value) times 20: a value of 50
						// gives 60 × 20 = 1200 ms, 100 gives 200 ms and 0 gives 2200 ms, so a
						// higher bar means faster playback.
						Thread.sleep((MAX_PLAY_SPEED - speedSeekBar.getProgress() + MIN_PLAY_SPEED) * 20);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
        
        playCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
	    	   if (isChecked) {
	    		   // A thread can be started only once; after the first start, checking play again
	    		   // relies on playHandler reading the box's state on each tick.
	    		   if (!playThread.isAlive()) {
	    			   playThread.start();
	    		   }
	    		   // At or next to the end the replay rewinds. With 10 points the max is 9, so a
	    		   // progress of 8 or 9 resets to 0 and the overlays are redrawn with no segments
	    		   // and only stops before index 0, which is none.
	    		   if (progressSeekBar.getProgress() >= progressSeekBar.getMax() -1) {
	    			   progressSeekBar.setProgress(0);
	    			   // The box is already checked here, so this changes nothing and fires no
	    			   // second change event.
	    			   playCheckBox.setChecked(true);
	    			   map.clearOverlays();
	    			   if (drawDots) {
	                    	drawAllDots();
	                       }
	                       drawEndpoints();
	                       showStopMarkers();
	    		   }
	           }
			}});
        progressSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			// Rebuilds the whole picture for the new position: base overlays, segments from index
			// 0 up to the chosen index, the device icon, the info text and, if follow is on, the
			// camera.
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				map.clearOverlays();
				if (drawDots) {
                	drawAllDots();
                }
                drawEndpoints();
                showStopMarkers();
				if (drawLine) {
			         for (int i = 0; i < progressSeekBar.getProgress(); i++) {
			            	// The guard keeps i + 1 in range when the bar's position is the last
			            	// index.
			            	if (i < trackPoints.size()  - 1) {
			            	map.drawSegment(
			            			trackPoints.get(i).getLatitude(),
			            			trackPoints.get(i).getLongitude(),
			            			trackPoints.get(i+1).getLatitude(),
			            			trackPoints.get(i+1).getLongitude()
			            			);
			            	}
			         }
			    }
				// The moving icon is removed by device id and added again at the new point, so
				// only one device icon is ever on the map.
				map.removeIconMarker(PreferenceStore.getInstance().getInt("SelectDeviceID"));
				map.addIconMarker(trackPoints.get(progressSeekBar.getProgress()).getLatitude(), trackPoints.get(progressSeekBar.getProgress()).getLongitude(), 
				markerIconFor(trackPoints.get(progressSeekBar.getProgress()).getCarNowStatus(), trackPoints.get(progressSeekBar.getProgress()).getCourse()), 
				String.valueOf(PreferenceStore.getInstance().getInt("SelectDeviceID")), false);
                showPointInfo(trackPoints.get(progressSeekBar.getProgress()));          
                if (follow && !map.isPointInView(trackPoints.get(progressSeekBar.getProgress()).getLatitude(), trackPoints.get(progressSeekBar.getProgress()).getLongitude(), mapLayout)) {
				map.moveTo(trackPoints.get(progressSeekBar.getProgress()).getLatitude(), 
    					trackPoints.get(progressSeekBar.getProgress()).getLongitude(), false);
				}
			}

        	
        });       
 
        map.setOnCameraMoveListener(new OnCameraMoveListener(){
        	@Override
        	public void onCameraMove(double lat, double lng) {
        		// Records the camera centre and redraws the single current-location marker there.
        		lastLat = lat;
        		lastLng = lng;  
        		map.clearCurrentMarker(); 
        		map.addLocationMarker(lastLat, lastLng, R.drawable.map_loc_mark, getResources().getString(R.string.device_current_location), false);
        	}});
         
        map.setOnMapReadyListener(new OnMapReadyListener(){

			@Override
			public void onCreate() {
				// Last stored location of the selected device, read from the local database; when
				// present the map starts on it, otherwise on the last camera position.
				deviceRecord = new LocationDao().getLocation(PreferenceStore.getInstance().getInt("SelectDeviceID"));
				if (deviceRecord != null) {
					map.addIconMarker(deviceRecord.getLatitude(), deviceRecord.getLongitude(), markerIconFor(deviceRecord.getCarNowStatus(), deviceRecord.getCourse()), String.valueOf(deviceRecord.getDeviceID()), false);
					map.moveTo(deviceRecord.getLatitude(), deviceRecord.getLongitude(), true);
				}
				else {
					map.moveTo(lastLat, lastLng, true);
				}
				
			}
        	
        });
        map.setOnMarkerClickListener(new OnMarkerClickListener(){

			@Override
			public boolean onMarkerClick(String data, boolean infoShown) {
				// Clicking a marker whose info window is open turns auto-centering off and returns
				// false, which closes the window. Any other click turns it on and returns true.
				autoCenter = !infoShown; 
				
				// Stop markers carry "Midd" followed by the index into trackPoints, so stripping
				// the prefix gives the index for showStopInfo. Any other marker shows info for the
				// point at the bar's current position.
				if (data.contains("Midd")) {
					midPointSelected = true;
	    			showStopInfo(Integer.valueOf(data.replace("Midd", "")));
	    		}
	    		else {
	    			midPointSelected = false;
	    			showPointInfo(trackPoints.get(progressSeekBar.getProgress()));
	    		}			
				return !infoShown; 
			}
        });

        map.setInfoWindowAdapter(new OnInfoWindowAdapter(){
			
			@Override
			public View getInfoWindow(String title, double lat, double lng) {
				// Every marker gets the same view, filled by whichever of showPointInfo or
				// showStopInfo ran last.
				return infoView;
			}
        });
        
        applyThemeBackgrounds();
        
    	// Login mode 2 keys the display settings by the selected user; any other mode keys them by
    	// the selected device.
    	if(PreferenceStore.getInstance().getInt("LoginMode") == 2) 
		{
			UserDao udb = new UserDao();
			deviceDatabase = new DeviceDao();
			deviceInfo = deviceDatabase.getDevice(PreferenceStore.getInstance().getInt("SelectDeviceID"));
			deviceModel = deviceInfo.getModel();
			showLbs = PreferenceStore.getInstance().getLoginModeInt("IsLBS", PreferenceStore.getInstance().getInt("SelectUserID")) == 1;
			
			// An unset IsFollow (0) is stored as 1, so follow is on by default.
			if (PreferenceStore.getInstance().getLoginModeInt("IsFollow", PreferenceStore.getInstance().getInt("SelectUserID")) == 0) {
				PreferenceStore.getInstance().putLoginModeInt("IsFollow", PreferenceStore.getInstance().getInt("SelectUserID"), 1);
		    }
			follow = PreferenceStore.getInstance().getLoginModeInt("IsFollow", PreferenceStore.getInstance().getInt("SelectUserID")) == 1;
			
			// Stored values are 1 for on and 2 for off; 0, meaning never saved, falls back to the
			// model: models 301 and 302 default to no line and to dots, all others to a line and
			// no dots.
			if (PreferenceStore.getInstance().getLoginModeInt("IsDrawLine", PreferenceStore.getInstance().getInt("SelectUserID")) == 1) {
				drawLine = true;
		    }
			else if (PreferenceStore.getInstance().getLoginModeInt("IsDrawLine", PreferenceStore.getInstance().getInt("SelectUserID")) == 2) 
	    	{
				drawLine = false;
	    	}
			else {
				if (deviceModel == 301 || deviceModel == 302) {
					drawLine = false;
				}
				else {
					drawLine = true;
				}
		    }
			
			if (PreferenceStore.getInstance().getLoginModeInt("IsDrawDot", PreferenceStore.getInstance().getInt("SelectUserID")) == 1) {
				drawDots = true;
		    }
			else if (PreferenceStore.getInstance().getLoginModeInt("IsDrawDot", PreferenceStore.getInstance().getInt("SelectUserID")) == 2) 
	    	{
				drawDots = false;
	    	}
			else {
				if (deviceModel == 301 || deviceModel == 302) {
					drawDots = true;
				}
				else {
					drawDots = false;
				}
		    }
		}
		else 
		{	
			DeviceDao db = new DeviceDao();
	    	// Local variable that shadows the deviceInfo field; the field is left unassigned on
	    	// this path.
	    	DeviceInfo deviceInfo = db.getDevice(PreferenceStore.getInstance().getInt("SelectDeviceID"));
	    	deviceModel = deviceInfo.getModel();
			showLbs = PreferenceStore.getInstance().getLoginModeInt("IsLBS", PreferenceStore.getInstance().getInt("SelectDeviceID")) == 1;
			if (PreferenceStore.getInstance().getLoginModeInt("IsFollow", PreferenceStore.getInstance().getInt("SelectDeviceID")) == 0) {
				PreferenceStore.getInstance().putLoginModeInt("IsFollow", PreferenceStore.getInstance().getInt("SelectDeviceID"), 1);
		    }
			follow = PreferenceStore.getInstance().getLoginModeInt("IsFollow", PreferenceStore.getInstance().getInt("SelectDeviceID")) == 1;
			
			// For these models, unset dot and line settings are first saved as dots on and line
			// off, so the model defaults below are not used for them.
			if (deviceInfo.getModel() == 102 || deviceInfo.getModel() == 103 || deviceInfo.getModel() == 112 || deviceInfo.getModel() == 113 ||
	    		deviceInfo.getModel() == 110 || deviceInfo.getModel() == 111 || deviceInfo.getModel() == 104 || deviceInfo.getModel() == 170 || deviceInfo.getModel() == 301) {
		    	if (PreferenceStore.getInstance().getLoginModeInt("IsDrawDot", PreferenceStore.getInstance().getInt("SelectDeviceID")) == 0) {
		    		PreferenceStore.getInstance().putLoginModeInt("IsDrawDot", PreferenceStore.getInstance().getInt("SelectDeviceID"), 1);
		    	}
		    	if (PreferenceStore.getInstance().getLoginModeInt("IsDrawLine", PreferenceStore.getInstance().getInt("SelectDeviceID")) == 0) 
		    	{
		    		PreferenceStore.getInstance().putLoginModeInt("IsDrawLine", PreferenceStore.getInstance().getInt("SelectDeviceID"), 2);
		    	}
		    }
			
			if (PreferenceStore.getInstance().getLoginModeInt("IsDrawLine", PreferenceStore.getInstance().getInt("SelectDeviceID")) == 1) {
				drawLine = true;
		    }
			else if (PreferenceStore.getInstance().getLoginModeInt("IsDrawLine", PreferenceStore.getInstance().getInt("SelectDeviceID")) == 2) 
	    	{
				drawLine = false;
	    	}
			else {
				if (deviceModel == 301 || deviceModel == 302) {
					drawLine = false;
				}
				else {
					drawLine = true;
				}
		    }
			
			if (PreferenceStore.getInstance().getLoginModeInt("IsDrawDot", PreferenceStore.getInstance().getInt("SelectDeviceID")) == 1) {
				drawDots = true;
		    }
			else if (PreferenceStore.getInstance().getLoginModeInt("IsDrawDot", PreferenceStore.getInstance().getInt("SelectDeviceID")) == 2) 
	    	{
				drawDots = false;
	    	}
			else {
				if (deviceModel == 301 || deviceModel == 302) {
					drawDots = true;
				}
				else {
					drawDots = false;
				}
		    }
		}
        // First load, for today, after the settings have been decided, since loadHistory sends
        // showLbs.
        loadHistory(currentDate);
    }
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);  
        switch (requestCode) {  
	        // Request code 0 is the CalendarView started from the date button; it returns the
	        // picked day under "Date".
	        case 0:                             
	            if (resultCode == RESULT_OK) 
	            {    
		            currentDate = data.getStringExtra("Date");
		            
		            loadHistory(currentDate);
		    		// Today is labelled with the today suffix; other days show the bare date. The
		    		// comparison matches only when DateUtils.getToday() uses the same yyyy/MM/dd
		    		// form.
		    		if (!currentDate.equals(DateUtils.getToday())) 
		    		{
		    			dateButton.setText(currentDate);
		    		}
		    		else
		    		{
		    			dateButton.setText(DateUtils.getToday() + getResources().getString(R.string.string_today));
		    		}
	            }
	            break;  					
        }  
    }   
    
    @Override
	public void onClick(View v) {
    	Intent intent;
		switch (v.getId()) 
		{  	
			case R.id.btnMapBack:
				this.finish();
	  			break;

			case R.id.btnMapSettings:  				
	  			showSettingsDialog();
	  			break;      
	  			
	  		case R.id.cbAllDot:
	  			
	  			// Toggles the visibility of dots already on the map without redrawing them.
	  			map.setDotsVisible(dotToggleBox.isChecked());
	  		
	  		    break;   		    
	  		    
	  		case R.id.btnMapDate: 				
	  			intent = new Intent(activity, CalendarView.class);	  			
	  			intent.putExtra("Date", currentDate);
	  			startActivityForResult(intent, 0); 		
	  			break;
	  			
	  		case R.id.btnMapYesterday: 	  			
	  			currentDate = offsetDate(currentDate, -1);	  			
	  			loadHistory(currentDate);
	  			// Hides the player while the new day loads; a successful non-empty response shows
	  			// it again.
	  			infoLayout.setVisibility(View.GONE);
	  			
	  			if (!currentDate.equals(DateUtils.getToday())) 
	    		{
	    			dateButton.setText(currentDate);
	    		}
	    		else
	    		{
	    			dateButton.setText(DateUtils.getToday() + getResources().getString(R.string.string_today));
	    		}
	  			break;
	  			
	  		case R.id.btnMapTomorrow: 
	  			// Moving forward stops at today, so no future day is ever requested.
	  			if (currentDate.equals(DateUtils.getToday())) 
	  			{
	  				return;
	  			}
	  			else
	  			{	  			
	  				currentDate = offsetDate(currentDate, 1);
		  			loadHistory(currentDate);
		  			infoLayout.setVisibility(View.GONE);
		  			if (!currentDate.equals(DateUtils.getToday())) 
		    		{
		    			dateButton.setText(currentDate);
		    		}
		    		else
		    		{
		    			dateButton.setText(DateUtils.getToday() + getResources().getString(R.string.string_today));
		    		}
	  			}
	  			break;
		}
	}
    
    /**
     * Created on the main thread, so each message from playThread is handled on the UI thread and
     * may touch views and the map.
     */
    private Handler playHandler = new Handler() {	
		@Override
		public void handleMessage(Message msg) {
			try
			{
				if (playCheckBox.isChecked()) 
				{   				
					// Each tick advances one point and draws it. The tick after the max finds
					// progress not below max and unchecks the box, which ends playback.
					if (progressSeekBar.getProgress() < progressSeekBar.getMax()) {
						progressSeekBar.setProgress(progressSeekBar.getProgress() + 1);
						
						// Reaching a stop index during playback drops its stop marker, so stops
						// appear as the replay passes them.
						if (stopIndices.contains(progressSeekBar.getProgress()))
						{
							map.addMarker(trackPoints.get(progressSeekBar.getProgress()).getLatitude(), trackPoints.get(progressSeekBar.getProgress()).getLongitude(), R.drawable.map_midd, "Midd" + String.valueOf(progressSeekBar.getProgress()), false);
						}						
						map.removeIconMarker(PreferenceStore.getInstance().getInt("SelectDeviceID"));
						
						map.addIconMarker(trackPoints.get(progressSeekBar.getProgress()).getLatitude(), 
								trackPoints.get(progressSeekBar.getProgress()).getLongitude(), 
								markerIconFor(trackPoints.get(progressSeekBar.getProgress()).getCarNowStatus(), 
								trackPoints.get(progressSeekBar.getProgress()).getCourse()), String.valueOf(PreferenceStore.getInstance().getInt("SelectDeviceID")), false);
						// Leaves a selected stop's info alone until a click on another marker
						// clears midPointSelected.
						if (!midPointSelected)
						{
							showPointInfo(trackPoints.get(progressSeekBar.getProgress()));
						}
						if (drawLine) {
				            // Draws only the newest leg, from the previous point to the current
				            // one; earlier legs stay from previous ticks.
				            map.drawSegment(
				            			trackPoints.get(progressSeekBar.getProgress()).getLatitude(),
				            			trackPoints.get(progressSeekBar.getProgress()).getLongitude(),
				            			trackPoints.get(progressSeekBar.getProgress() - 1).getLatitude(),
				            			trackPoints.get(progressSeekBar.getProgress() - 1).getLongitude());
						}
						if (follow && !map.isPointInView(trackPoints.get(progressSeekBar.getProgress()).getLatitude(), trackPoints.get(progressSeekBar.getProgress()).getLongitude(), mapLayout)) {
							map.moveTo(trackPoints.get(progressSeekBar.getProgress()).getLatitude(), 
									trackPoints.get(progressSeekBar.getProgress()).getLongitude(), false);
							}
					
					}
					else {
						// Ends playback once the last point has been shown; the thread keeps
						// sending ticks, which are ignored until play is checked again.
						playCheckBox.setChecked(false);
					}
				}
			}
			catch(Exception e)
			{
				// Any failure during a tick is logged, and playback goes on with the next tick.
				e.printStackTrace();
			}
		}
	}; 
   
    @Override
	protected void onDestroy() {
		super.onDestroy();
		if (playThread != null) {
			// Stops the tick loop so no messages reach the handler after the activity is gone.
			playThread.interrupt();
		}
	}
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    
    /**
     * Draws stop markers only for stops before the current position, matching what playback would
     * have shown by then.
     */
    private void showStopMarkers() {
    	for (int i = 0; i < stopIndices.size(); i++) 
        {
        	// stopIndices is ascending, so the first index at or past the position ends the loop.
        	if (stopIndices.get(i) >= progressSeekBar.getProgress())
        	{
        		return;
        	}
        	
        	map.addMarker(trackPoints.get(stopIndices.get(i)).getLatitude(), 
							trackPoints.get(stopIndices.get(i)).getLongitude(), R.drawable.map_midd, "Midd" + String.valueOf(stopIndices.get(i)), false);
        }
	}
    
    /**
     * Start point gets the map_offline icon and end point the map_online icon; with a single point
     * both land on the same spot, and nothing is drawn for an empty list.
     */
    private void drawEndpoints() 
	{ 		
		if (trackPoints.size() > 0)
		{
			map.addMarker(trackPoints.get(0).getLatitude(), 
						trackPoints.get(0).getLongitude(), R.drawable.map_offline, "", false);	
		
		}
		
		if (trackPoints.size() >= 1) 
        {
             map.addMarker(trackPoints.get(trackPoints.size() - 1).getLatitude(), 
					trackPoints.get(trackPoints.size() - 1).getLongitude(), R.drawable.map_online, "", false);	
		}
	}
    
    /**
     * Inflates a new info view each call and hides both player sections inside it, so only the
     * text area remains.
     */
    private void initInfoView() 
    {    	
    	infoView = activity.getLayoutInflater().inflate(R.layout.layout_map_info, null);
    	infoText = (TextView)infoView.findViewById(R.id.tvMapData);
    	infoView.findViewById(R.id.layMapTrackPlayer).setVisibility(View.GONE);
    	infoView.findViewById(R.id.layMapPlayer).setVisibility(View.GONE);
    }
    
    private void applyThemeBackgrounds() 
	{
		// Title and footer bars take the bar background from the app's current style config.
		findViewById(R.id.layMapTitle).setBackgroundResource(App.getInstance().getStyleConfig().getBarBackgroundRes());
        findViewById(R.id.layFooter).setBackgroundResource(App.getInstance().getStyleConfig().getBarBackgroundRes());
	}
    
    private void initMapListeners() {
    	
    	// Placeholder listener with an empty body; onCreate sets its own camera listener
    	// afterwards.
    	map.setOnCameraMoveListener(new OnCameraMoveListener(){
			@Override
			public void onCameraMove(double lat, double lng) {
			}
    	});
    	
    }
    
    private void initMapFragment() {
    	// commit() runs asynchronously, so the fragment's view is not yet created when onCreate
    	// goes on to register listeners on this instance.
    	map = new YWMap();
    	Bundle args = new Bundle();
         args.putString("key", "");
        map.setArguments(args);
        // begin a fragment transaction, add the map into its container and commit
        getSupportFragmentManager().beginTransaction().add(R.id.frmMapcontent, map).commit();
		
    }
    
    private void computeDistances(){
    	if (trackPoints.size() > 0) {
			int i = 0;
			// Mileage is the distance travelled from the first point of the day, so the first
			// point is zero.
			trackPoints.get(0).setMileage(0);
			// The test sees i before the increment and the body sees it after, so the body runs
			// for i = 1 .. size - 1. Each point's mileage is the running distance from
			// the first point: legs of 100 and 250 give 0, 100, 350.
			while (i++ < trackPoints.size() - 1) {
				// Leg length comes from the map's distance between the two points; a one-point
				// list skips the loop.
				double mileage = map.getDistance(new YWLatLng(trackPoints.get(i).getLatitude(), trackPoints.get(i).getLongitude()), new YWLatLng(trackPoints.get(i - 1).getLatitude(), trackPoints.get(i - 1).getLongitude()));
				trackPoints.get(i).setMileage(trackPoints.get(i - 1).getMileage() + mileage);
			}
		}
    }
    
    /**
     * One dot marker for every point of the day, drawn regardless of the current position.
     */
    private void drawAllDots() {
         for (int i = 0; i < trackPoints.size(); i++) {
        	 map.addMarker(trackPoints.get(i).getLatitude(), trackPoints.get(i).getLongitude(), R.drawable.map_dot, "",
 					false);
         }
    }
    
    private void showSettingsDialog() {
		
    	// Only one settings dialog exists at a time; a previous one is dismissed first.
    	if (settingsDialog != null)
		{
			settingsDialog.cancel();
		}
			
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.layout_map_settings, null);
		
    	settingsDialog = new Dialog(this, R.style.FullHeightDialog);
		settingsDialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
				
		Window dialogWindow = settingsDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		final CheckBox cbLbs = (CheckBox)layout.findViewById(R.id.cbMapLbs);
		final CheckBox cbFolow = (CheckBox)layout.findViewById(R.id.cbMapFollow);
		final CheckBox cbTrack = (CheckBox)layout.findViewById(R.id.cbMapTrack);
		final CheckBox cbDot = (CheckBox)layout.findViewById(R.id.cbMapDot);
		// The boxes open on the activity's current values, not on freshly read preferences.
		cbLbs.setChecked(showLbs);
		cbFolow.setChecked(follow);
		cbTrack.setChecked(drawLine);
		cbDot.setChecked(drawDots);
		
        Button btnCancel = (Button)layout.findViewById(R.id.btnCancel);
        Button btnOk = (Button)layout.findViewById(R.id.btnOk);
        btnCancel.setOnClickListener(new OnClickListener() 
        {                 
     		@Override
     		public void onClick(View v) 
     		{
     			settingsDialog.cancel(); 	     			
     		}
        });   
        
        btnOk.setOnClickListener(new OnClickListener() 
        {        		 
     		@Override
     		public void onClick(View v) 
     		{
     			boolean redrawRequired = false;
     			
     			// A changed LBS choice needs new data from the server, so the day is reloaded
     			// before anything is redrawn.
     			if (showLbs != cbLbs.isChecked())
     			{
     				showLbs = cbLbs.isChecked();
     				loadHistory(currentDate);
     			}
     			
     			follow = cbFolow.isChecked();
     			
     			if (drawLine !=cbTrack.isChecked())
     			{
     				drawLine = cbTrack.isChecked();
     				redrawRequired = true;
     			}
     			
     			if (drawDots !=cbDot.isChecked())
     			{
     				drawDots = cbDot.isChecked();
     				redrawRequired = true;
     			}
     			
     			// Redraws only when line or dots changed and a track is loaded, rebuilding
     			// segments up to the current position, dots, endpoints and the device icon.
     			if ((redrawRequired) && (trackPoints != null) && (trackPoints.size() > 0))
     			{
     				System.out.println("size:" + trackPoints.size());
     				map.clearOverlays();
     	    		if (cbTrack.isChecked())
     	    		{
     	    	         for (int i = 0; i < progressSeekBar.getProgress(); i++) {
     	    	            	if (i < trackPoints.size()  - 1) {
     	    	            	map.drawSegment(
     	    	            		    trackPoints.get(i).getLatitude(),
     	    		     				trackPoints.get(i).getLongitude(),
     	    		     				trackPoints.get(i+1).getLatitude(),
     	    		     				trackPoints.get(i+1).getLongitude()
     			    	            			);
     	    	            	}
     	    	         }
     	    		}
     	    		
     	    		if (cbDot.isChecked())
     	    		{
     	    			drawAllDots();
     	    		}
     			
		    		drawEndpoints();
		    		map.removeIconMarker(PreferenceStore.getInstance().getInt("SelectDeviceID"));
					
					map.addIconMarker(trackPoints.get(progressSeekBar.getProgress()).getLatitude(), trackPoints.get(progressSeekBar.getProgress()).getLongitude(), 
					markerIconFor(trackPoints.get(progressSeekBar.getProgress()).getCarNowStatus(), trackPoints.get(progressSeekBar.getProgress()).getCourse()), 
					String.valueOf(PreferenceStore.getInstance().getInt("SelectDeviceID")), false);
     			}

     			// Every option is saved as 1 or 2, so after the first OK the model-based defaults
     			// in onCreate no longer apply for this user or device.
     			if(PreferenceStore.getInstance().getInt("LoginMode") == 2) 
{
     				PreferenceStore.getInstance().putLoginModeInt("IsLBS", PreferenceStore.getInstance().getInt("SelectUserID"), showLbs ? 1 : 2);
     				PreferenceStore.getInstance().putLoginModeInt("IsFollow", PreferenceStore.getInstance().getInt("SelectUserID"), follow ? 1 : 2);
     				PreferenceStore.getInstance().putLoginModeInt("IsDrawDot", PreferenceStore.getInstance().getInt("SelectUserID"), drawDots ? 1 : 2);
     				PreferenceStore.getInstance().putLoginModeInt("IsDrawLine", PreferenceStore.getInstance().getInt("SelectUserID"), drawLine ? 1 : 2);
     			}
         		else 
         		{
         			PreferenceStore.getInstance().putLoginModeInt("IsLBS", PreferenceStore.getInstance().getInt("SelectDeviceID"), showLbs ? 1 : 2);
     				PreferenceStore.getInstance().putLoginModeInt("IsFollow", PreferenceStore.getInstance().getInt("SelectDeviceID"), follow ? 1 : 2);
     				PreferenceStore.getInstance().putLoginModeInt("IsDrawDot", PreferenceStore.getInstance().getInt("SelectDeviceID"), drawDots ? 1 : 2);
     				PreferenceStore.getInstance().putLoginModeInt("IsDrawLine", PreferenceStore.getInstance().getInt("SelectDeviceID"), drawLine ? 1 : 2);
         		}
     			
     			settingsDialog.cancel();
     		}
         });
        // Applies the full-width, wrap-height window attributes set on lp above.
        settingsDialog.onWindowAttributesChanged(lp);
        settingsDialog.setCanceledOnTouchOutside(true);
        settingsDialog.show();
	}
        
	/**
	 * Together with MAX_PLAY_SPEED, bounds the playback delay formula in playThread: the delay
	 * runs from 200 ms to 2200 ms for bar values 100 to 0.
	 */
	private final static int MIN_PLAY_SPEED = 10;

	private final static int MAX_PLAY_SPEED = 100;
	
	/**
	 * Speeds of 80 and above map to red, 40 up to 80 to yellow and below 40 to green: 55 gives
	 * yellow, 80 gives red.
	 */
	private Integer speedToColor(double speed) {
		Integer speedColor = Color.GREEN;
		
		if (speed >= 80) {
			speedColor = Color.RED;
		}
		else if (speed >= 40 && speed < 80) {
			speedColor = Color.YELLOW;
		}
		else {
			speedColor = Color.GREEN;
		}
		
		return speedColor;
	}
	
	/**
	 * Builds the text for a track point: device name, data source, state, local time, speed when
	 * moving, heading and running mileage.
	 */
	private void showPointInfo(LocationInfo point) {
		initInfoView();
    	String state = "";
    	// Statuses and headings other than the listed strings leave those fields empty.
    	if (point.getCarNowStatus().equals("Offline")) {
    		state = getResources().getText(R.string.state_offline).toString();
    	}
    	else if (point.getCarNowStatus().equals("Move")) {
    		state = getResources().getText(R.string.state_move).toString();
    	}
    	else if (point.getCarNowStatus().equals("Stop")) {
    		state = getResources().getText(R.string.state_stop_button).toString();
		}
    	
    	String heading = "";
    	if (point.getCourse().equals("due north")) {
    		heading = getResources().getText(R.string.direction_north_0).toString();
    	}
    	else if (point.getCourse().equals("northeast")) {
    		heading = getResources().getText(R.string.direction_north_east_45).toString();
    	}
    	else if (point.getCourse().equals("due east")) {
    		heading = getResources().getText(R.string.direction_east_90).toString();
    	}
    	else if (point.getCourse().equals("southeast")) {
    		heading = getResources().getText(R.string.direction_south_east_135).toString();
    	}
    	else if (point.getCourse().equals("due south")) {
    		heading = getResources().getText(R.string.direction_south_180).toString();
    	}
    	else if (point.getCourse().equals("southwest")) {
    		heading = getResources().getText(R.string.direction_south_west_225).toString();
    	}
    	else if (point.getCourse().equals("due west")) {
    		heading = getResources().getText(R.string.direction_west_270).toString();
    	}
    	else if (point.getCourse().equals("northwest")) {
    		heading = getResources().getText(R.string.direction_north_west_315).toString();
    	}
    	
    	DecimalFormat df2 = new DecimalFormat("0.00");
    	String mileage = "";
    	// Above 1000 metres the distance is shown in km: 1534.2 gives "1.53km", while exactly 1000
    	// gives "1000.00m".
    	if (point.getMileage() > 1000) {
    		mileage = df2.format(point.getMileage() / 1000) + "km";
    	}
    	else {
    		mileage = df2.format(point.getMileage()) + "m";
    	}
    	
    	// Data type codes: "2" LBS, "3" WIFI, "4" the fused-source string, "5" GLONASS; "1" and
    	// any other value show GPS.
    	String dataType = "GPS";
    	if (point.getDataType().equals("2")) {
    		dataType = "LBS";
    	}
    	else if (point.getDataType().equals("3")) {
    		dataType = "WIFI";
    	}
    	else if (point.getDataType().equals("1")) {
    		dataType = "GPS";
    	}
    	else if (point.getDataType().equals("4")) {
    		dataType = getString(R.string.string_data_fused);
    	}
    	else if (point.getDataType().equals("5")) {
        	dataType = "GLONASS";
    	}
    	
    	
    	StringBuilder builder = new StringBuilder();
    	builder.append(deviceName);
    	builder.append("\n");
    	builder.append(dataType);
    	builder.append("\n");
    	builder.append(getResources().getString(R.string.string_title_state));
    	builder.append(getResources().getString(R.string.string_colon));
    	builder.append(state);
    	builder.append("\n");
       
    	builder.append(getResources().getString(R.string.string_title_time));
    	builder.append(getResources().getString(R.string.string_colon));   	
    	// Keeps the second space-separated field of the local time string, the time of day when
    	// the string is a date followed by a time.
    	builder.append(DateUtils.toLocalTime(point.getDeviceUtcDate()).split(" ")[1]);
    	builder.append("\n");
    
    	// Speed is listed only for moving points whose speed parses to a non-zero number.
    	if (point.getCarNowStatus().equals("Move") && Float.valueOf(point.getSpeed()) != 0) {
    		builder.append(getResources().getString(R.string.string_title_speed));
    		builder.append(getResources().getString(R.string.string_colon));   		
    		builder.append(point.getSpeed() + "km/h");
    		builder.append("\n");
    	}
    	
    	builder.append(getResources().getString(R.string.string_title_heading));
    	builder.append(getResources().getString(R.string.string_colon));   	
    	builder.append(heading);
    	builder.append("\n");

    	builder.append(getResources().getString(R.string.string_title_mileage));
    	builder.append(getResources().getString(R.string.string_colon));   	
    	builder.append(mileage);

    	infoText.setText(builder.toString());
    	
    	// Opens the info window on the device marker, keyed by the stored record's id, only when
    	// auto-centring is on and a stored location exists.
    	if (autoCenter && deviceRecord != null) {
    		map.showInfoWindow(deviceRecord.getDeviceID());
    	}
	}

	/**
	 * Builds the text for a stop: data source, start time of the stop point, end time of the next
	 * point and the stop's length. It writes into the current infoText, so showPointInfo must have
	 * run at least once.
	 */
	private void showStopInfo(int index) {
    	LocationInfo point = trackPoints.get(index);
    	String state = "";
    	if (point.getCarNowStatus().equals("Offline")) {
    		state = getResources().getText(R.string.state_offline).toString();
    	}
    	else if (point.getCarNowStatus().equals("Move")) {
    		state = getResources().getText(R.string.state_move).toString();
    	}
    	else if (point.getCarNowStatus().equals("Stop")) {
    		state = getResources().getText(R.string.state_stop_button).toString();
		}
    	
    	String dataType = "GPS";
    	if (point.getDataType().equals("2")) {
    		dataType = "LBS";
    	}
    	else if (point.getDataType().equals("3")) {
    		dataType = "WIFI";
    	}
    	else if (point.getDataType().equals("1")) {
    		dataType = "GPS";
    	}
    	else if (point.getDataType().equals("4")) {
    		dataType = getString(R.string.string_data_fused);
    	}
    	else if (point.getDataType().equals("5")) {
        	dataType = "GLONASS";
    	}
    	
    	// Gap to the next point in whole minutes; stopIndices never holds the last index, so index
    	// + 1 is in range.
    	long diff = DateUtils.diffMillis(trackPoints.get(index + 1).getDeviceUtcDate(), point.getDeviceUtcDate()) / (60 * 1000);
    	// Splits the minutes into days, hours and minutes: 1570 gives 1 day, 2 hours and 10
    	// minutes.
    	long days = diff / (60 * 24);
    	long hours = (diff - days * 60 * 24) / 60;
    	long minutes = diff - days * 60 * 24 - hours * 60;
    	String display = "";
    	if (days > 0) {
    		display += days + getResources().getString(R.string.string_day);
    	}
    	// Hours are shown whenever days are, even as 0, so 1440 minutes reads as 1 day, 0 hours, 0
    	// minutes, and 45 minutes shows only minutes.
    	if (hours > 0 || days > 0) {
    		display += hours + getResources().getString(R.string.string_hour);
    	}
    	display += minutes + getResources().getString(R.string.string_minute);
    	
    	StringBuilder builder = new StringBuilder();
    	builder.append(deviceName);
    	builder.append("\n");
    	builder.append(dataType);
    	builder.append("\n");
    	builder.append(getResources().getString(R.string.string_title_begin));
    	builder.append(getResources().getString(R.string.string_colon));   	
    	builder.append(DateUtils.toLocalTime(point.getDeviceUtcDate()).split(" ")[1]);
    	builder.append("\n");
    	builder.append(getResources().getString(R.string.string_title_end));
    	builder.append(getResources().getString(R.string.string_colon));   	
    	builder.append(DateUtils.toLocalTime(trackPoints.get(index + 1).getDeviceUtcDate()).split(" ")[1]);    		
    	builder.append("\n");
    	builder.append(getResources().getString(R.string.string_title_duration));
    	builder.append(getResources().getString(R.string.string_colon));   	
    	builder.append(display);
    	infoText.setText(builder.toString());
	}
    
    /**
     * Models 301 and 302 get state-only icons, where Move and Stop share one icon and every other
     * state uses the second. All other models use one icon per state and eight headings; an
     * unknown state or heading keeps the wifi_move default.
     */
    private int markerIconFor(String state, String heading) {
		int markerStyle = R.drawable.wifi_move;
		
		if (deviceModel == 301) {
			if (state.equals("Move") || state.equals("Stop")) {
				markerStyle = R.drawable.wifi_move;
			}
			else {
				markerStyle = R.drawable.wifi_stop;
			}
		}
		else if (deviceModel == 302) {
			if (state.equals("Move") || state.equals("Stop")) {
				markerStyle = R.drawable.wifi_lock_move;
			}
			else {
				markerStyle = R.drawable.wifi_lock_stop;
			}
		}
		else {
			if (state.equals("Offline")) {
				if (heading.equals("due north")) {
					markerStyle = R.drawable.up_offline_green;
				}
				else if (heading.equals("northeast")) {
					markerStyle = R.drawable.northeast_offline_green;
				}
				else if (heading.equals("due east")) {
					markerStyle = R.drawable.east_offline_green;
				}
				else if (heading.equals("southeast")) {
					markerStyle = R.drawable.southeast_offline_green;
				}
				else if (heading.equals("due south")) {
					markerStyle = R.drawable.down_offline_green;
				}
				else if (heading.equals("southwest")) {
					markerStyle = R.drawable.southwest_offline_green;
				}
				else if (heading.equals("due west")) {
					markerStyle = R.drawable.west_offline_green;
				}
				else if (heading.equals("northwest")) {
					markerStyle = R.drawable.northwest_offline_green;
				}
			}
			else if (state.equals("Move")) {
				if (heading.equals("due north")) {
					markerStyle = R.drawable.up_online_green;
				}
				else if (heading.equals("northeast")) {
					markerStyle = R.drawable.northeast_online_green;
				}
				else if (heading.equals("due east")) {
					markerStyle = R.drawable.east_online_green;
				}
				else if (heading.equals("southeast")) {
					markerStyle = R.drawable.southeast_online_green;
				}
				else if (heading.equals("due south")) {
					markerStyle = R.drawable.down_online_green;
				}
				else if (heading.equals("southwest")) {
					markerStyle = R.drawable.southwest_online_green;
				}
				else if (heading.equals("due west")) {
					markerStyle = R.drawable.west_online_green;
				}
				else if (heading.equals("northwest")) {
					markerStyle = R.drawable.northwest_online_green;
				}
			}
			else if (state.equals("Stop")){
				if (heading.equals("due north")) {
					markerStyle = R.drawable.up_parked_green;
				}
				else if (heading.equals("northeast")) {
					markerStyle = R.drawable.northeast_parked_green;
				}
				else if (heading.equals("due east")) {
					markerStyle = R.drawable.east_parked_green;
				}
				else if (heading.equals("southeast")) {
					markerStyle = R.drawable.southeast_parked_green;
				}
				else if (heading.equals("due south")) {
					markerStyle = R.drawable.down_parked_green;
				}
				else if (heading.equals("southwest")) {
					markerStyle = R.drawable.southwest_parked_green;
				}
				else if (heading.equals("due west")) {
					markerStyle = R.drawable.west_parked_green;
				}
				else if (heading.equals("northwest")) {
					markerStyle = R.drawable.northwest_parked_green;
				}
			}
		}
		
		return markerStyle;
	}
	
	/**
	 * Shifts a yyyy/MM/dd day by d days; adding to DAY_OF_YEAR carries across month and year
	 * boundaries, and an unparsable input comes back unchanged.
	 */
	private String offsetDate(String currentDate, int d) {
		try {
			String str = currentDate;   
	        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd"); 
	        //用SimpleDateFormat的parse()方法生成Date   
	        Date date = sdf.parse(str);   
	      //将Date转换成Calendar   
	        Calendar calendar = Calendar.getInstance();   
	        calendar.setTime(date);  
	      //calendar.add()实现时间的增减  
	        calendar.add(Calendar.DAY_OF_YEAR, d);
	        date = calendar.getTime(); 
			
			return sdf.format(date);  		
		} 
		catch (ParseException e) 
		{
			e.printStackTrace();
			return currentDate;
		}        
	}
    
    private void loadHistory(String date) 
    {    	
    	// Request id 0 and task name are what onResponse matches on; this activity registers
    	// itself as the listener below.
    	HttpRequest client = new HttpRequest(activity, 0, true, "GetDevicesHistory");
   
		HashMap<String, Object> params = new HashMap<String, Object>();	
		params.put("loginName", PreferenceStore.getInstance().getString("LoginName"));
		params.put("password", PreferenceStore.getInstance().getString("LoginPwd"));
		// The device comes from the SelectDeviceID preference, not from the deviceId field.
		params.put("deviceId", PreferenceStore.getInstance().getInt("SelectDeviceID"));
		params.put("loginType", PreferenceStore.getInstance().getInt("LoginMode"));
		// The window covers the whole local day, from 00:00:00 to 23:59:59, converted to server
		// time by DateUtils.
		params.put("startTime", DateUtils.toServerTime(date + " 00:00:00"));
		params.put("endTime", DateUtils.toServerTime(date + " 23:59:59"));
		params.put("timeZone", TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));
		params.put("showLBS", showLbs ? 1 : 0);	
		// Caps the response at 10000 points.
		params.put("selectCount", 10000);	
		params.put("mapType", PreferenceStore.getInstance().getString("MapType"));
		client.addListener(this);
		client.executeAsync(params);
	}
    
	@Override
	public void onResponse(String taskName, int requestId, String response) {
		try 
		{
			JSONObject json = new JSONObject(response);
			switch (requestId) 
			{
				case 0:
					// Code 1 carries the track, code 2 means the account has expired, and any
					// other code is reported as a wrong password.
					switch (json.getInt("Code")) 
					{
						case 1:
							JSONArray devices = json.getJSONArray("Devices");
							// All three lists are replaced before parsing, so later lookups see
							// only the new day's points.
							latLngs = new ArrayList<YWLatLng>();
							trackPoints = new ArrayList<LocationInfo>();
							speedColors = new ArrayList<Integer>();
							for (int i = 0; i < devices.length(); i++) {
								JSONObject device = devices.getJSONObject(i);	
						        
									LocationInfo info = new LocationInfo();
									info.setMode(device.getInt("LocationID"));
									info.setDeviceUtcDate(device.getString("DeviceUtcDate"));
									info.setLatitude(device.getDouble("Lat"));
									info.setLongitude(device.getDouble("Lng"));
									info.setSpeed(device.getString("Speed"));
									info.setCourse(device.getString("Course"));
									info.setCarNowStatus(device.getString("CarNowStatus"));
									info.setTag(device.getString("StopTimeMinute"));
									info.setDataType(device.getString("DataType"));
									trackPoints.add(info);
									YWLatLng latLng = new YWLatLng(device.getDouble("Lat"), device.getDouble("Lng"));
									
										latLngs.add(latLng);
										// One colour per point, derived from its speed.
										speedColors.add(speedToColor(device.getDouble("Speed")));
									
								
							}
							
							// A day without points shows an empty map and no player.
							if (trackPoints.isEmpty()) {
								map.clearOverlays();
								infoLayout.setVisibility(View.GONE);
								MessageToast.makeText(R.string.NoHistoryData).show();
								break;
							}
							deviceName = json.getString("DeviceName");
							String lastLocationId = json.getString("LastLocationID");
							String deviceUTCDate = json.getString("LastDeviceUtcDate");
							
							// Resetting progress to 0 and the max to the last index keeps the bar
							// within trackPoints; unchecking play stops any replay of the previous
							// day.
							progressSeekBar.setProgress(0);
							progressSeekBar.setMax(trackPoints.size() - 1);
							playCheckBox.setChecked(false);
				            infoLayout.setVisibility(View.VISIBLE);
				            
				            map.clearOverlays();
				            if (drawDots) {
                            	drawAllDots();
                               }
                            drawEndpoints();
                            
                            stopIndices = new ArrayList<Integer>();
                            if (trackPoints.size() >= 1)
                            {
	                            for (int i = 0; i < trackPoints.size() - 1; i++) 
	                            {
	                            	// A gap of more than five whole minutes marks a stop at point
	                            	// i. Integer division truncates, so a gap of 5 min 59 s counts
	                            	// as 5 and is not a stop, while 6 minutes is.
	                            	if (DateUtils.diffMillis(trackPoints.get(i + 1).getDeviceUtcDate(), trackPoints.get(i).getDeviceUtcDate()) / (60 * 1000) > 5) {                               	
	                			map.addMarker(trackPoints.get(i).getLatitude(), trackPoints.get(i).getLongitude(), R.drawable.map_midd, "Midd" + String.valueOf(i), false);
									
	                        		stopIndices.add(i);
	                            	}
	                            }
                            }								
				           
				            // Runs after parsing so every point has its mileage before
				            // showPointInfo reads it below.
				            computeDistances();
				            				          
				            // Playback starts from the first point: the icon, the info text and
				            // the camera are set there.
				            map.addIconMarker(trackPoints.get(0).getLatitude(), trackPoints.get(0).getLongitude(), markerIconFor(trackPoints.get(0).getCarNowStatus(), trackPoints.get(0).getCourse()), String.valueOf(PreferenceStore.getInstance().getInt("SelectDeviceID")), false);
						    showPointInfo(trackPoints.get(0));	
						    map.moveTo(trackPoints.get(0).getLatitude(), trackPoints.get(0).getLongitude(), true);
							break;
						case 2:
							MessageToast.makeText(R.string.error_expired).show();
							break;
						default:
							MessageToast.makeText(R.string.error_wrong_password).show();
							break;
					}
					break;
			}
		} 
		catch (JSONException e) 
		{
			// A malformed response is only logged, and the screen keeps whatever was drawn before.
			e.printStackTrace();
		}		
	}
}
