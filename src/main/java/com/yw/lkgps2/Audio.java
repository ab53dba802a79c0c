/*
 * Keeps a chat-style list of voice messages for one device and lets the user send a recording
 * command. The first GetVoiceList page loads at start, and each pull-to-refresh asks for the next
 * page and inserts it at the top. While the screen is resumed, a background thread wakes the
 * main-thread handler every five seconds to ask GetVoiceNew for messages after latestVoiceId, and
 * these are appended at the bottom. onResponse tells the three requests apart by id: 0 for pages,
 * 2 for new voices and 5 for the command reply.
 */
package com.yw.lkgps2;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.yw.audio.MListView;
import com.yw.model.ContentEntry;
import com.app.utils.HttpRequest;
import com.app.utils.PreferenceStore;
import com.app.utils.VoiceRecordAdapter;
import com.yw.views.MessageToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Audio extends BaseActivity implements HttpRequest.ResponseListener,
		View.OnClickListener {
	private MListView voiceList;
	private VoiceRecordAdapter adapter;
	/**
	 * Shared with the adapter; every change here is followed by notifyDataSetChanged, and the
	 * newest message sits last.
	 */
	private List<ContentEntry> voices = new ArrayList<ContentEntry>();
	/**
	 * -1 means no page has answered yet, so polling does nothing. It is set from the first item of
	 * the first page, then moved forward by each polled item.
	 */
	private int latestVoiceId = -1;
	private Thread refreshThread = null;
	/**
	 * Starts at 1 and only grows, once per pull-to-refresh.
	 */
	private int pageNo = 1;
	/**
	 * Set on pull-to-refresh so the page reply ends the refresh animation instead of scrolling to
	 * the bottom.
	 */
	private boolean refreshing = false;
	private int deviceId;
	private Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio);
		this.activity = this;
		findViewById(R.id.global_back).setOnClickListener(this);
		findViewById(R.id.global_recording).setOnClickListener(this);
		// No DeviceID extra gives -1, which falls back to the stored selected device.
		deviceId = getIntent().getIntExtra("DeviceID", -1);
		if (deviceId == -1) {
			deviceId = PreferenceStore.getInstance().getInt("SelectDeviceID");
		}
		loadVoiceList();
		voiceList = (MListView) findViewById(R.id.voiceList);
		adapter = new VoiceRecordAdapter(this, voices);
		voiceList.setAdapter(adapter);
		voiceList.setSelection(voiceList.getCount() - 1);
		voiceList.setOnRefreshListener(new MListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Each pull asks for the next page of 30.
				pageNo++;
				loadVoiceList();
				refreshing = true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.global_back:
			finish();
			break;
		case R.id.global_recording:
			// Sends the REC command with an empty parameter; its reply comes back as request id 5.
			sendCommand("REC", "");
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Interrupting ends the polling loop: sleep throws InterruptedException, and an interrupt
		// that arrives while the message is posted is still seen by the next sleep.
		if (refreshThread != null) {
			refreshThread.interrupt();
		}
		adapter.stopPlayback();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// A new thread is made on each resume. It posts message 0 at once, then again every 5000
		// ms until interrupted.
		refreshThread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					while (true) {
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

	// GetVoiceList
	private void loadVoiceList() {
		HttpRequest getVoiceList = new HttpRequest(this, 0, null,
				"GetVoiceList");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("DeviceID", deviceId);
		params.put("PageNo", pageNo);
		params.put("PageCount", 30);
		getVoiceList.addListener(this);
		getVoiceList.executeAsync(params);
	}

	/**
	 * Made during construction on the main thread, so loadNewVoice and its reply handling run
	 * there. Any exception is printed and the next tick tries again.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				loadNewVoice();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// GetVoiceNew
	private void loadNewVoice() {
		// Skips polling until the first page reply, or a 2002 reply, has set a starting id.
		if (latestVoiceId == -1) {
			return;
		}
		HttpRequest getNewVoice = new HttpRequest(this, 2, false,
				"GetVoiceNew");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("DeviceID", deviceId);
		params.put("VoiceId", latestVoiceId);
		getNewVoice.addListener(this);
		getNewVoice.executeAsync(params);
	}

	private void sendCommand(String commandType, String commandParam) {
		HttpRequest sendCommand = new HttpRequest(activity, 5, true,
				"SendCommand");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("loginName", PreferenceStore.getInstance().getString("LoginName"));
		params.put("password", PreferenceStore.getInstance().getString("LoginPwd"));
		params.put("loginType", PreferenceStore.getInstance().getInt("LoginMode"));
		params.put("deviceId", deviceId);
		params.put("commandType", commandType);
		params.put("commandParam", commandParam);
		sendCommand.addListener(this);
		sendCommand.executeAsync(params);
	}

	@Override
	public void onResponse(String url, int requestId, String response) {
		JSONObject json;
		try {
			// Page reply: state 0 adds items, 2002 shows an error toast, and any other state is
			// ignored.
			if (requestId == 0) {
				json = new JSONObject(response);
				int state = json.getInt("state");
				if (state == 0) {
					JSONArray jsonArray = json.getJSONArray("arr");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						ContentEntry item = new ContentEntry();
						item.setVoiceId(object.getString("VoiceId"));
						if (voices.size() == 0) {
							latestVoiceId = Integer.parseInt(item.getVoiceId());
						}
						item.setPath(object.getString("Path"));
						item.setCreateTime(object.getString("CreateTime"));
						item.setLength(object.getString("Length"));
						if (object.getString("Source").equals("1")) {
							item.setMine(false);
						} else {
							item.setMine(true);
						}
						if (voices.size() == 0) {
							latestVoiceId = Integer.parseInt(item.getVoiceId());
						}
						// Each item goes to index 0, so reply [A, B, C] becomes [C, B, A, ...older
						// list]. On the first page, A, the item whose id set latestVoiceId, ends
						// up at the bottom.
						voices.add(0, item);
					}
					adapter.notifyDataSetChanged();
					// A refresh keeps the user's position; the first load jumps to the newest
					// message.
					if (refreshing) {
						voiceList.onRefreshComplete();
						refreshing = false;
					} else {
						voiceList.setSelection(voiceList.getCount() - 1);
					}
				} else if (state == 2002) {
					Toast.makeText(Audio.this, R.string.audio_error, Toast.LENGTH_LONG)
							.show();
					if (refreshing) {
						voiceList.onRefreshComplete();
						refreshing = false;
					}
					// With no id yet, 0 lets polling start and fetch every voice after id 0.
					if (latestVoiceId == -1) {
						latestVoiceId = 0;
					}
				}
			} else if (requestId == 2) {
				json = new JSONObject(response);
				int ret = json.getInt("state");
				if (ret == 0) {
					JSONArray jsonArray = json.getJSONArray("arr");
					// An empty poll returns before redrawing the list.
					if (jsonArray.length() == 0)
						return;
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						ContentEntry item = new ContentEntry();
						item.setVoiceId(object.getString("VoiceId"));
						item.setPath(object.getString("Path"));
						item.setCreateTime(object.getString("CreateTime"));
						if (object.getString("Source").equals("1")) {
							item.setMine(false);
						} else {
							item.setMine(true);
						}
						// The reply's length in seconds, or 6 when it carries none.
						item.setLength(object.optString("Length", "6"));
						// Every appended item moves latestVoiceId, so the last item in the reply
						// sets where the next poll starts.
						latestVoiceId = Integer.parseInt(item.getVoiceId());
						voices.add(item);
					}
					adapter.notifyDataSetChanged();
					voiceList.setSelection(voiceList.getCount() - 1);
				}
			} else if (requestId == 5) {
				// Code 1 means sent and 13 means the device is offline; any other code shows the
				// generic failure toast.
				int code = new JSONObject(response).getInt("Code");
				if (code == 1) {
					MessageToast.makeText(R.string.photograph_dispatch_success).show();
				} else if (code == 13) {
					MessageToast.makeText(R.string.photograph_dispatch_offline).show();
				} else {
					MessageToast.makeText(R.string.photograph_dispatch_error).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
