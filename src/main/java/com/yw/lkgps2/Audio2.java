/*
 * Runs a voice-message chat screen for one device, loading history pages from the server, polling
 * for newer messages and uploading recordings. Every HTTP call reports back to onResponse, which
 * uses the request id to decide how to merge JSON results into voiceList, the list the adapter
 * displays. The first history response sets latestVoiceId, and polling does nothing until that
 * happens. A background thread started in onResume sends a message to handler every 5 seconds,
 * handler issues the poll, and onPause interrupts the thread. A finished recording is read from
 * disk, hex-encoded and sent.
 */
package com.yw.lkgps2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.yw.audio.MListView;
import com.yw.model.ContentEntry;
import com.app.utils.App;
import com.app.utils.HttpRequest;
import com.app.utils.RecordButton;
import com.app.utils.PreferenceStore;
import com.app.utils.VoiceRecordAdapter;
import com.app.utils.VoiceRecorder;
import com.yw.views.MessageToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音对讲界面
 */
public class Audio2 extends BaseActivity implements HttpRequest.ResponseListener,
		View.OnClickListener {
	/**
	 * Taken from the "DeviceID" intent extra; -1 means the extra was absent, and the saved
	 * "SelectDeviceID" preference is used instead.
	 */
	private int deviceId;
	private MListView listView;
	private VoiceRecordAdapter adapter;
	/**
	 * Shared with the adapter: older pages are inserted at index 0 and newer messages are
	 * appended, so the newest entry sits at the end.
	 */
	private List<ContentEntry> voiceList = new ArrayList<>();
	RecordButton recordButton;
	/**
	 * -1 means no history response has arrived yet and polling is skipped; a "no more records"
	 * reply lowers it to 0 so polling can start.
	 */
	private int latestVoiceId = -1;
	private Thread refreshThread = null;
	/**
	 * Starts at 1 and grows by one on each pull-to-refresh; each page asks for 30 entries.
	 */
	private int pageNo = 1;
	/**
	 * Set while a pull-to-refresh page is pending, so its response ends the refresh animation
	 * instead of scrolling to the bottom.
	 */
	private boolean refreshing = false;

	/**
	 * Built on the thread that creates the activity, so the poll ticks from refreshThread run
	 * requestNewVoice there rather than on the background thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				requestNewVoice();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Gives the timestamp shown on a sent message before the server lists it.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

	private String getCurrentTime() {
		Date date = new Date();
		return dateFormat.format(date);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_back) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio2);
		findViewById(R.id.button_back).setOnClickListener(this);
		recordButton = (RecordButton)findViewById(R.id.audio);
		recordButton.setAudioRecord(new VoiceRecorder());
		recordButton.setOnFinish(new RecordButton.OnFinishListener() {

			@Override
			public void onFinish(String path, float second) {
				sendVoice(second);
			}
		});
		deviceId = getIntent().getIntExtra("DeviceID", -1);

		if (deviceId == -1) {
			deviceId = PreferenceStore.getInstance().getInt("SelectDeviceID");
		}
		requestVoiceList();
		listView = (MListView) findViewById(R.id.listview);
		adapter = new VoiceRecordAdapter(this, voiceList);
		listView.setAdapter(adapter);
		// Scrolls to the last row, where the newest message is shown.
		listView.setSelection(listView.getCount()-1);
		listView.setOnRefreshListener(new MListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				pageNo++;
				requestVoiceList();
				refreshing = true;
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if (refreshThread != null) {
			refreshThread.interrupt();
		}
		// Stops any playback the adapter started so audio does not continue after the screen loses
		// focus.
		adapter.stopPlayback();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// polls for new voice messages every 5 seconds until interrupted in onPause
		refreshThread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					while (true) {
						// The interrupt from onPause ends this loop, either during the sleep or at
						// the next sleep because the interrupt flag stays set.
						handler.sendEmptyMessage(0);
						Thread.sleep(5000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		refreshThread.start();
		super.onResume();
	}

	private void requestVoiceList() {
		HttpRequest client = new HttpRequest(this,
				0, null, "GetVoiceList");

		Map<String, Object> data = new HashMap<String, Object>();
		data.put("DeviceID", deviceId);
		data.put("PageNo", pageNo);
		data.put("PageCount", 30);
		client.addListener(this);
		client.executeAsync(data);
	}

	private void requestNewVoice() {
		// Until a history page has set a baseline id, there is no id to ask for newer messages
		// from.
		if (latestVoiceId == -1) {
			return;
		}
		// Request id 2 makes onResponse use the append branch.
		HttpRequest client = new HttpRequest(this,
				2, false, "GetVoiceNew");

		Map<String, Object> data = new HashMap<String, Object>();
		data.put("DeviceID", deviceId);
		data.put("VoiceId", latestVoiceId);
		client.addListener(this);
		client.executeAsync(data);
	}

	private void sendVoice(float second) {
		// Stays empty if reading fails, and is still sent. Each 1024-byte chunk read adds twice as
		// many hex characters.
		String hexData = "";
		try {
			File file = new File(App.getInstance().getContext()
					.getFilesDir().getAbsolutePath()
					+ "/TestRecord/SendVoice.amr");
			FileInputStream fis = new FileInputStream(file);
			byte[] b = new byte[1024];
			int i = 0;
			while ((i = fis.read(b)) > 0) {
				hexData += bytesToHex(b, i);
			}
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		HttpRequest client = new HttpRequest(this,
				1, null, "SendVoice");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("DeviceID", deviceId);
		params.put("Voice", hexData);
		// Truncates the recorded duration, for example 3.7 seconds becomes 3.
		params.put("Length", (int)second);
		client.addListener(this);
		client.executeAsync(params);
	}

	public static String bytesToHex(byte[] bytes, int len) {
		StringBuilder sb = new StringBuilder("");
		// Returns null when there is nothing to encode or len is larger than the buffer.
		if (bytes == null || bytes.length <= 0 || len <= 0 || len > bytes.length) {
            return null;
        }
		for (int i = 0; i < len; i++) {
			// Masking gives the unsigned value, so byte -1 becomes 255 and "ff". Byte 10 gives
			// "a", and the padding below makes it "0a".
			String tmp = Integer.toHexString(bytes[i] & 0xFF);
			if (tmp.length() < 2)
				sb.append(0);
			sb.append(tmp);
		}
		return sb.toString();
	}

	@Override
	public void onResponse(String s, int id, String response) {
		try {
			// The request id passed to each HttpRequest picks the branch here: 0 is a page
			// from GetVoiceList, 2 is a GetVoiceNew poll, 1 is a SendVoice reply. Malformed JSON
			// is only logged.
			if (id == 0) {
				JSONObject data = new JSONObject(response);
				int code = data.getInt("state");
				if (code == 0) {
					JSONArray array = data.getJSONArray("arr");
					// Each element is inserted at index 0, which reverses the page, so the array's
					// first element ends up nearest the newer messages.
					for (int i = 0; i < array.length(); i++) {
						JSONObject o = array.getJSONObject(i);
						ContentEntry item = new ContentEntry();
						item.setVoiceId(o.getString("VoiceId"));
						// Only the first element of a response that arrives while the list is
						// empty sets the polling baseline.
						if (voiceList.size() == 0) {
							latestVoiceId = Integer.parseInt(item.getVoiceId());
						}
						item.setPath(o.getString("Path"));
						item.setCreateTime(o.getString("CreateTime"));
						item.setLength(o.getString("Length"));
						if (o.has("IsRead")) {
							item.setHint(o.getString("IsRead"));
						}
						if (o.getString("Source").equals("1")) {
							item.setMine(false);
						} else {
							item.setMine(true);
						}
						if (voiceList.size() == 0) {
							latestVoiceId = Integer.parseInt(item.getVoiceId());
						}
						voiceList.add(0, item);
					}
					adapter.notifyDataSetChanged();
					// A refresh page keeps the user's position. The first load instead jumps to
					// the newest entry.
					if (refreshing) {
						listView.onRefreshComplete();
						refreshing = false;
					}else{
						listView.setSelection(listView.getCount()-1);
					}
				} else if (code == 2002) {
					Toast.makeText(this, R.string.dont_have_more_record,
							Toast.LENGTH_LONG).show();
					if (refreshing) {
						listView.onRefreshComplete();
						refreshing = false;
					}
					// Lets polling start even when the device has no history at all.
					if (latestVoiceId == -1) {
						latestVoiceId = 0;
					}
				}
			} else if (id == 2) {
				JSONObject data = new JSONObject(response);
				int code = data.getInt("state");
				if (code == 0) {
					JSONArray array = data.getJSONArray("arr");
					// Nothing new: the adapter is left alone and the list is not scrolled.
					if(array.length() == 0){
						return;
					}
					for (int i = 0; i < array.length(); i++) {
						JSONObject o = array.getJSONObject(i);
						ContentEntry item = new ContentEntry();
						item.setVoiceId(o.getString("VoiceId"));
						item.setPath(o.getString("Path"));
						item.setCreateTime(o.getString("CreateTime"));
						if (o.has("IsRead")) {
							item.setHint(o.getString("IsRead"));
						}
						if (o.getString("Source").equals("1")) {
							item.setMine(false);
						} else {
							item.setMine(true);
						}
						// Length is optional in poll results and defaults to "6".
						item.setLength(o.optString("Length", "6"));
						// After the loop, the last array element's id is the baseline for the next
						// poll.
						latestVoiceId = Integer.parseInt(item.getVoiceId());
						voiceList.add(item);
					}
					adapter.notifyDataSetChanged();
					listView.setSelection(listView.getCount()-1);
				}
			} else if (id == 1) {
				JSONObject data = new JSONObject(response);
				int code = data.getInt("state");
				if (code == 0) {
					// Shows the sent message right away, using the id and path returned by the
					// server.
					ContentEntry item = new ContentEntry();
					item.setVoiceId(data.getString("id"));
					item.setPath(data.getString("Path"));
					item.setCreateTime(getCurrentTime());
					item.setMine(true);
					item.setHint("0");
					item.setLength("6");
					voiceList.add(item);
					adapter.notifyDataSetChanged();
					listView.setSelection(listView.getCount()-1);
				} else {
					MessageToast.makeText(R.string.send_voice_failed).show();
				}
			} else if(id == 5){
				JSONObject data = new JSONObject(response);
				int code = data.getInt("Code");
				if(code != 1){
					if(code == 13){
						MessageToast.makeText(R.string.upload_click_failed_13).show();
					}else{
						MessageToast.makeText(R.string.upload_click_failed).show();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
