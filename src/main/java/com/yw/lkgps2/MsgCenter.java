/*
 * Shows a device's alarm notifications, or those of all devices, as a list that pages through the
 * server by message ID. loadMessages and deleteMessages send requests; each reply comes back to
 * onResponse, which picks its branch by request code. That branch updates the shared messages
 * list, the maxMsgId and minMsgId bounds, and the list view. Tapping the header subtitle enters
 * select mode, which swaps in a second adapter that ticks entries into selectedIds; the header's
 * right button sends those IDs for deletion. The code tells select mode apart only by whether
 * headerTitleSelectCount is visible, so every path that enters or leaves the mode must toggle it
 * together with the adapter swap.
 */
package com.yw.lkgps2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.yw.model.DeviceNotification;
import com.app.utils.App;
import com.app.utils.PreferenceStore;
import com.app.utils.DateUtils;
import com.app.utils.HttpRequest;
import com.yw.views.LJListView;
import com.yw.views.MessageToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgCenter extends BaseActivity implements View.OnClickListener,
		HttpRequest.ResponseListener {
	private LJListView listView;
	private Activity activity;
	/**
	 * Holds -1 when the intent carries no DeviceID extra. In that case requests send deviceId "0",
	 * and onResponse also stores the newest ID under MaxMsgID.
	 */
	private int deviceId;
	/**
	 * Both adapters read this single list directly. Index 0 is the newest entry and the last index
	 * is the oldest, which is why the ID bounds are taken from its ends.
	 */
	private List<DeviceNotification> messages = new ArrayList<DeviceNotification>();
	/**
	 * ExceptionID of messages[0]. Pull to refresh sends it so the server returns only entries
	 * above it.
	 */
	private int maxMsgId;
	/**
	 * ExceptionID of the last entry in messages. Load more sends it to fetch the next older page.
	 */
	private int minMsgId;
	private MessageAdapter adapter;
	private MessageAdapter selectAdapter;
	/**
	 * Maps each ticked ExceptionID to its decimal string, for example 57 to "57", so the delete
	 * request can join the values directly. A new map is made each time select mode is entered.
	 */
	private Map<Integer, String> selectedIds;
	
	/**
	 * Number of entries the last refresh added. finishRefresh shows it, and the refresh branch of
	 * onResponse resets it to 0 afterwards, so other requests show 0.
	 */
	int count = 0;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// In select mode this returns to the normal adapter and header. Otherwise it closes the
		// screen with a slide-out animation.
		case R.id.headerLeft: {
			if (findViewById(R.id.headerTitleSelectCount).getVisibility() == View.VISIBLE) {
				listView.setAdapter(adapter);
				findViewById(R.id.headerTitleSelectCount).setVisibility(
						View.GONE);
				findViewById(R.id.headerSubTitle).setVisibility(View.VISIBLE);
				findViewById(R.id.headerRight).setVisibility(View.GONE);
			} else {
				finishWithAnimation(R.anim.in_from_left,R.anim.out_to_right);
			}
			break;
		}
		case R.id.headerSubTitle: {
			// With nothing to select, select mode is never entered.
			if (messages.size() <= 0) {
				return;
			}
			// A fresh map drops any ticks left from an earlier select session.
			selectedIds = new HashMap<Integer, String>();
			listView.setAdapter(selectAdapter);
			findViewById(R.id.headerSubTitle).setVisibility(View.GONE);
			findViewById(R.id.headerTitleSelectCount).setVisibility(
					View.VISIBLE);
			findViewById(R.id.headerRight).setVisibility(View.VISIBLE);
			break;
		}
		case R.id.headerRight: {
			// 删除选中
			Iterator iter = selectedIds.entrySet().iterator();
			// Joins the selected values with commas, for example {12, 15} gives "12,15" (HashMap
			// order, so not sorted). deleteMessages runs once, when the last entry has been
			// appended. If nothing is ticked, the loop body never runs and no request is sent.
			String ids = "";
			while (iter.hasNext()) {
				Map.Entry<Integer, String> entry = (Map.Entry<Integer, String>) iter
						.next();
				ids += entry.getValue();
				if (iter.hasNext()) {
					ids += ",";
				} else {
					deleteMessages(ids);
				}
			}
			break;
		}
		// Tapping the selection title leaves select mode exactly as headerLeft and the back key
		// do.
		case R.id.headerTitleSelectCount: {
			listView.setAdapter(adapter);
			findViewById(R.id.headerTitleSelectCount).setVisibility(View.GONE);
			findViewById(R.id.headerSubTitle).setVisibility(View.VISIBLE);
			findViewById(R.id.headerRight).setVisibility(View.GONE);
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_msg_center);
		App.getInstance().addActivity(this);
		activity = this;

		deviceId = getIntent().getIntExtra("DeviceID", -1);
		// The title is replaced only when a single device was requested.
		if (deviceId != -1) {
			((TextView) findViewById(R.id.title)).setText(R.string.msgTitle);
		}
		findViewById(R.id.headerLeft).setOnClickListener(this);
		findViewById(R.id.headerSubTitle).setOnClickListener(this);
		findViewById(R.id.headerTitleSelectCount).setOnClickListener(this);
		findViewById(R.id.headerRight).setOnClickListener(this);
		// Initial load: request code 2 with messageId 0, so the reply fills messages from empty.
		loadMessages(0, 2);

		listView = (LJListView) this.findViewById(R.id.messageList);

		// Load more stays off until a reply brings a full page of 30.
		listView.setPullLoadEnable(false, "");

		listView.setPullRefreshEnable(true);

		listView.setIsAnimation(true);

		listView.setXListViewListener(new LJListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Refresh asks for entries newer than the current top ID; onResponse prepends
				// them.
				loadMessages(maxMsgId, 0);
			}

			@Override
			public void onLoadMore() {
				// Load more asks for entries older than the bottom ID; onResponse appends them.
				loadMessages(minMsgId, 1);
			}
		});

		adapter = new MessageAdapter(activity);
		selectAdapter = new MessageAdapter(activity, true);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// In select mode row taps do nothing, because selection happens through each row's
				// checkbox listener.
				if (findViewById(R.id.headerTitleSelectCount).getVisibility() == View.VISIBLE) {

				} else {
					// The list's header rows count in position, so subtracting getHeaderViewsCount
					// gives the index into messages. The chosen notification goes to the map
					// screen under the extra "MsgModel".
					startActivity(new Intent(activity, MsgCenterMap.class).putExtra("MsgModel",
							messages.get(position - listView.getHeaderViewsCount())));
				}
			}
		});
		applyBackground();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back mirrors headerLeft: it leaves select mode first and finishes only on a second
		// press. Returning true stops the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (findViewById(R.id.headerTitleSelectCount).getVisibility() == View.VISIBLE) {
				listView.setAdapter(adapter);
				findViewById(R.id.headerTitleSelectCount).setVisibility(
						View.GONE);
				findViewById(R.id.headerSubTitle).setVisibility(View.VISIBLE);
				findViewById(R.id.headerRight).setVisibility(View.GONE);
			} else {
				finishWithAnimation(R.anim.in_from_left,R.anim.out_to_right);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The isNew value doubles as the request code that onResponse receives as requestId: 0 fetches
	 * messages newer than maxMsgId (pull to refresh), 1 fetches older ones below minMsgId (load
	 * more), 2 is the first load from onCreate with messageId 0. Code 3 is reserved for
	 * deleteMessages.
	 */
	private void loadMessages(int messageId, int isNew) {
		// isNew serves as the HttpRequest request code, so onResponse tells the reply kinds apart
		// by it.
		HttpRequest httpRequest = new HttpRequest(activity, isNew, false,
				"GetExceptionMessage");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("loginName", PreferenceStore.getInstance().getString("LoginName"));
		map.put("password", PreferenceStore.getInstance().getString("LoginPwd"));
		map.put("loginType", PreferenceStore.getInstance().getInt("LoginMode"));
		if(deviceId!=-1){
			map.put("deviceId", deviceId);
		}
		else{
			map.put("deviceId", "0");
		}
		map.put("messageId", messageId);
		// onResponse compares page sizes against 30 to decide whether older pages may remain, so
		// the two values must change together.
		map.put("pageSize", 30);
		map.put("isNew", isNew);
		map.put("mapType", PreferenceStore.getInstance().getString("MapType"));

		httpRequest.addListener(this);
		httpRequest.executeAsync(map);
	}

	/**
	 * Caches a row's views in the row's tag so recycled rows skip findViewById. checkBox is set
	 * only for rows inflated in select mode.
	 */
	class MessageViewHolder {
		TextView titleView;
		TextView messageView;
		TextView timeView;
		CheckBox checkBox;
	}

	/**
	 * Renders the outer messages list. Which row layout it uses and whether rows get checkboxes
	 * depends on selectMode, fixed at construction. Because each instance has one mode, its
	 * recycled views always carry the matching holder.
	 */
	private class MessageAdapter extends BaseAdapter {
		private Context context;
		private boolean selectMode;

		public MessageAdapter(Context context) {
			this.context = context;
		}

		public MessageAdapter(Context context, boolean selectMode) {
			this.context = context;
			this.selectMode = selectMode;
		}

		public int getCount() {
			return messages.size();
		}

		public Object getItem(int position) {
			// Returns the position, not the notification; callers index messages themselves.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds or reuses a row, then fills title, text and local time from messages[position].
		 * In select mode it also binds the checkbox to selectedIds.
		 */
		public View getView(final int position, View view, ViewGroup parent) {
			MessageViewHolder viewHolder;

			if (view == null) {
				viewHolder = new MessageViewHolder();
				if (selectMode) {
					view = LayoutInflater.from(context).inflate(
							R.layout.item_message_list_select, parent, false);
					viewHolder.titleView = (TextView) view
							.findViewById(R.id.title);
					viewHolder.messageView = (TextView) view
							.findViewById(R.id.message);
					viewHolder.timeView = (TextView) view
							.findViewById(R.id.time);
					viewHolder.checkBox = (CheckBox) view
							.findViewById(R.id.select);
				} else {
					view = LayoutInflater.from(context).inflate(
							R.layout.item_message_list, parent, false);
					viewHolder.titleView = (TextView) view
							.findViewById(R.id.title);
					viewHolder.messageView = (TextView) view
							.findViewById(R.id.message);
					viewHolder.timeView = (TextView) view
							.findViewById(R.id.time);
				}
				view.setTag(viewHolder);
			} else {
				viewHolder = (MessageViewHolder) view.getTag();
			}

			viewHolder.titleView.setText(messages.get(position)
					.getDeviceName());

			// Maps the notification type to a localized label after the notice_tip prefix. Types 1
			// and 2 also append the server's Message in parentheses, for example type 1 with "80"
			// gives "<tip> <type_1>(80)". The other listed types show only their label. Any
			// unlisted code falls to default.
			switch (messages.get(position).getNotificationType()) {
			case 1:
				viewHolder.messageView
						.setText(getResources().getString(R.string.notice_tip)
								+ " "
								+ getResources().getString(
										R.string.notice_type_1)
								+ "("
								+ messages.get(position).getMessage() + ")");
				break;
			case 2:
				viewHolder.messageView
						.setText(getResources().getString(R.string.notice_tip)
								+ " "
								+ getResources().getString(
										R.string.notice_type_2)
								+ "("
								+ messages.get(position).getMessage() + ")");
				break;
			case 3:
				viewHolder.messageView
						.setText(getResources().getString(R.string.notice_tip)
								+ " "
								+ getResources().getString(
										R.string.notice_type_3));
				break;
			case 4:
				viewHolder.messageView
						.setText(getResources().getString(R.string.notice_tip)
								+ " "
								+ getResources().getString(
										R.string.notice_type_4));
				break;
			case 5:
				viewHolder.messageView
						.setText(getResources().getString(R.string.notice_tip)
								+ " "
								+ getResources().getString(
										R.string.notice_type_5));
				break;
			case 6:
				viewHolder.messageView
						.setText(getResources().getString(R.string.notice_tip)
								+ " "
								+ getResources().getString(
										R.string.notice_type_6));
				break;
			case 7:
				viewHolder.messageView
						.setText(getResources().getString(R.string.notice_tip)
								+ " "
								+ getResources().getString(
										R.string.notice_type_7));
				break;
			case 8:
				viewHolder.messageView
						.setText(getResources().getString(R.string.notice_tip)
								+ " "
								+ getResources().getString(
										R.string.notice_type_8));
				break;
			case 9:
				viewHolder.messageView
						.setText(getResources().getString(R.string.notice_tip)
								+ " "
								+ getResources().getString(
										R.string.notice_type_9));
				break;
			case 10:
				viewHolder.messageView
						.setText(getResources().getString(R.string.notice_tip)
								+ " "
								+ getResources().getString(
										R.string.notice_type_10));
				break;
			case 11:
				viewHolder.messageView
						.setText(getResources().getString(R.string.notice_tip)
								+ " "
								+ getResources().getString(
										R.string.notice_type_11));
				break;
			case 12:
				viewHolder.messageView
						.setText(getResources().getString(R.string.notice_tip)
								+ " "
								+ getResources().getString(
										R.string.notice_type_12));
				break;
			case 13:
				viewHolder.messageView
						.setText(getResources().getString(R.string.notice_tip)
								+ " "
								+ getResources().getString(
										R.string.notice_type_13));
				break;
			case 14:
				viewHolder.messageView
						.setText(getResources().getString(R.string.notice_tip)
								+ " "
								+ getResources().getString(
										R.string.notice_type_14));
				break;
			case 15:
				viewHolder.messageView
						.setText(getResources().getString(R.string.notice_tip)
								+ " "
								+ getResources().getString(
										R.string.notice_type_15));
				break;
			case 28:
				viewHolder.messageView
						.setText(getResources().getString(R.string.notice_tip)
								+ " "
								+ getResources().getString(
										R.string.notice_type_28));
				break;
			case 29:
				viewHolder.messageView
						.setText(getResources().getString(R.string.notice_tip)
								+ " "
								+ getResources().getString(
										R.string.notice_type_29));
				break;
			case 31:
				viewHolder.messageView
						.setText(getResources().getString(R.string.notice_tip)
								+ " "
								+ getResources().getString(
										R.string.notice_type_31));
				break;
			case 32:
				viewHolder.messageView
						.setText(getResources().getString(R.string.notice_tip)
								+ " "
								+ getResources().getString(
										R.string.notice_type_32));
				break;
			case 33:
				viewHolder.messageView
						.setText(getResources().getString(R.string.notice_tip)
								+ " "
								+ getResources().getString(
										R.string.notice_type_33));
				break;
			case 34:
				viewHolder.messageView
						.setText(getResources().getString(R.string.notice_tip)
								+ " "
								+ getResources().getString(
										R.string.notice_type_34));
				break;
			case 35:
				viewHolder.messageView
						.setText(getResources().getString(R.string.notice_tip)
								+ " "
								+ getResources().getString(
										R.string.notice_type_35));
				break;
			case 37:
				viewHolder.messageView
						.setText(getResources().getString(R.string.notice_tip)
								+ " "
								+ getResources().getString(
										R.string.notice_type_37));
				break;
			case 38:
				viewHolder.messageView
						.setText(getResources().getString(R.string.notice_tip)
								+ " "
								+ getResources().getString(
										R.string.notice_type_38));
				break;
			case 39:
				viewHolder.messageView
						.setText(getResources().getString(R.string.notice_tip)
								+ " "
								+ getResources().getString(
										R.string.notice_type_39));
				break;
			case 40:
				viewHolder.messageView
						.setText(getResources().getString(R.string.notice_tip)
								+ " "
								+ getResources().getString(
										R.string.notice_type_40));
				break;
			case 340:
				viewHolder.messageView
						.setText(getResources().getString(R.string.notice_tip)
								+ " "
								+ getResources().getString(
										R.string.notice_type_340));
				break;
			case 341:
				viewHolder.messageView
						.setText(getResources().getString(R.string.notice_tip)
								+ " "
								+ getResources().getString(
										R.string.notice_type_341));
				break;
			case 342:
				viewHolder.messageView
						.setText(getResources().getString(R.string.notice_tip)
								+ " "
								+ getResources().getString(
										R.string.notice_type_342));
				break;
			case 343:
				viewHolder.messageView
						.setText(getResources().getString(R.string.notice_tip)
								+ " "
								+ getResources().getString(
										R.string.notice_type_343));
				break;
			// For unknown type codes the server's Message text is shown as is.
			default:
				viewHolder.messageView
						.setText(getResources().getString(R.string.notice_tip)
								+ " "
								+ messages.get(position).getMessage());
				break;
			}
			// The server sends device time in UTC; DateUtils converts it for display.
			viewHolder.timeView.setText(DateUtils.toLocalTime(messages.get(
					position).getDeviceUTCTime()));
			// Recycled rows keep the previous row's tick, so the state is reset from selectedIds
			// on every bind.
			if (selectMode) {
				viewHolder.checkBox.setChecked(false);
				if (selectedIds.containsKey(messages.get(position)
						.getExceptionID())) {
					viewHolder.checkBox.setChecked(true);
				} else {
					viewHolder.checkBox.setChecked(false);
				}
				// The listener captures this row's position. A toggle adds or removes that entry's
				// ExceptionID, which the delete button later reads.
				viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (((CheckBox) v).isChecked()) {
							selectedIds.put(messages.get(position)
									.getExceptionID(), messages.get(position)
									.getExceptionID()
									+ "");
						} else {
							selectedIds.remove(messages.get(position)
									.getExceptionID());
						}
					}
				});
			}
			return view;
		}
	}

	/**
	 * Applies the app-wide style configuration's backgrounds to the content area and the header
	 * bar.
	 */
	private void applyBackground() {
		findViewById(R.id.content).setBackgroundResource(App
				.getInstance().getStyleConfig().getBackgroundRes());
		findViewById(R.id.header).setBackgroundResource(App
				.getInstance().getStyleConfig().getBarBackgroundRes());
	}

	/**
	 * Stops both list indicators and shows count. It seeds MsgRefreshTime on first use so the
	 * refresh time label always has a stored value to format.
	 */
	private void finishRefresh() {
		listView.setCount(String.valueOf(count));
		listView.stopRefresh();
		listView.stopLoadMore();
		if (TextUtils.isEmpty(PreferenceStore.getInstance().getString("MsgRefreshTime"))) {
			PreferenceStore.getInstance().putString("MsgRefreshTime",
					DateUtils.getCurrentTime());
		}
		listView.setRefreshTime(DateUtils.formatTime(
				PreferenceStore.getInstance().getString("MsgRefreshTime"), ""));
	}

	@Override
	public void onResponse(String httpUrl, int requestId, String responseInfo) {
		try {
			// A malformed body throws JSONException; the catch still calls finishRefresh so the
			// indicators stop.
			JSONObject jObject = new JSONObject(responseInfo);
			// Code 0, pull to refresh. Code 1 means new entries arrived and Code 2 means none,
			// which only updates the refresh time; any other code shows a server error toast.
			if (requestId == 0) {
				int result = jObject.getInt("Code");
				if (result == 1) {
					PreferenceStore.getInstance().putString("MsgRefreshTime",
							DateUtils.getCurrentTime());
					JSONArray msgArray = jObject.getJSONArray("MessageList");
					// Walks the array backwards and inserts each item at index 0, which keeps the
					// reply's order on top. For example, with [30, 29] over [28]: 29 is inserted,
					// then 30, giving [30, 29, 28].
					for (int i = msgArray.length() - 1; i >= 0; i--) {
						JSONObject msg = msgArray.getJSONObject(i);
						DeviceNotification message = new DeviceNotification();
						message.setExceptionID(msg.getInt("ExceptionID"));
						message.setDeviceID(msg.getInt("DeviceID"));
						message.setDeviceName(msg.getString("DeviceName"));
						message.setDeviceUTCTime(msg.getString("DeviceUTCTime"));
						message.setNotificationType(msg
								.getInt("NotificationType"));
						message.setMessage(msg.getString("Message"));
						message.setLat(msg.getDouble("Lat"));
						message.setLng(msg.getDouble("Lng"));
						messages.add(0, message);
					}
					count = msgArray.length();
					// The new top entry becomes the bound for the next refresh.
					maxMsgId = messages.get(0).getExceptionID();
					// Only in the all-devices view, the first returned ID is stored as MaxMsgID.
					// It is keyed by SelectUserID when LoginMode is 2 and by SelectDeviceID
					// otherwise.
					if (deviceId == -1) {
						if(PreferenceStore.getInstance().getInt("LoginMode")==2){
							PreferenceStore.getInstance().putLoginModeInt("MaxMsgID",
									PreferenceStore.getInstance().getInt("SelectUserID"),
									msgArray.getJSONObject(0)
											.getInt("ExceptionID"));
						}
						else{
							PreferenceStore.getInstance().putLoginModeInt("MaxMsgID",
									PreferenceStore.getInstance().getInt("SelectDeviceID"),
									msgArray.getJSONObject(0)
											.getInt("ExceptionID"));
						}
					}
					adapter.notifyDataSetChanged();
				} else if (result == 2) {
					PreferenceStore.getInstance().putString("MsgRefreshTime",
							DateUtils.getCurrentTime());
				} else {
					MessageToast.makeText(R.string.server_exception_tip)
							.show();
				}
				finishRefresh();
				// Cleared after display so later load-more or error finishes show 0.
				count = 0;
			} else if (requestId == 1) {
				// Code 1, load more: older entries are appended in reply order.
				int result = jObject.getInt("Code");
				if (result == 1) {
					JSONArray msgArray = jObject.getJSONArray("MessageList");
					for (int i = 0; i < msgArray.length(); i++) {
						JSONObject msg = msgArray.getJSONObject(i);
						DeviceNotification message = new DeviceNotification();
						message.setExceptionID(msg.getInt("ExceptionID"));
						message.setDeviceID(msg.getInt("DeviceID"));
						message.setDeviceName(msg.getString("DeviceName"));
						message.setDeviceUTCTime(msg.getString("DeviceUTCTime"));
						message.setNotificationType(msg
								.getInt("NotificationType"));
						message.setMessage(msg.getString("Message"));
						message.setLat(msg.getDouble("Lat"));
						message.setLng(msg.getDouble("Lng"));
						messages.add(message);
					}
					// A page shorter than the 30 requested means the oldest entry has been
					// reached, so load more is turned off. A full page leaves it on.
					if (msgArray.length() < 30) {
						listView.setPullLoadEnable(false, "");
					} else {
						listView.setPullLoadEnable(true, "");
					}
					minMsgId = messages.get(messages.size() - 1)
							.getExceptionID();
					adapter.notifyDataSetChanged();
				} else if (result != 2) {
					MessageToast.makeText(R.string.server_exception_tip)
							.show();
				}
				finishRefresh();
			} else if (requestId == 2) {
				int result = jObject.getInt("Code");
				if (result == 1) {
					JSONArray msgArray = jObject.getJSONArray("MessageList");
					for (int i = 0; i < msgArray.length(); i++) {
						JSONObject msg = msgArray.getJSONObject(i);
						DeviceNotification message = new DeviceNotification();
						message.setExceptionID(msg.getInt("ExceptionID"));
						message.setDeviceID(msg.getInt("DeviceID"));
						message.setDeviceName(msg.getString("DeviceName"));
						message.setDeviceUTCTime(msg.getString("DeviceUTCTime"));
						message.setNotificationType(msg
								.getInt("NotificationType"));
						message.setMessage(msg.getString("Message"));
						message.setLat(msg.getDouble("Lat"));
						message.setLng(msg.getDouble("Lng"));
						messages.add(message);
					}
					if (msgArray.length() < 30) {
						listView.setPullLoadEnable(false, "");
					} else {
						listView.setPullLoadEnable(true, "");
					}
					minMsgId = messages.get(messages.size() - 1)
							.getExceptionID();
					maxMsgId = messages.get(0).getExceptionID();
					if (deviceId == -1) {
						if(PreferenceStore.getInstance().getInt("LoginMode")==2){
							PreferenceStore.getInstance().putLoginModeInt("MaxMsgID",
									PreferenceStore.getInstance().getInt("SelectUserID"),
									msgArray.getJSONObject(0)
											.getInt("ExceptionID"));
						}
						else{
							PreferenceStore.getInstance().putLoginModeInt("MaxMsgID",
									PreferenceStore.getInstance().getInt("SelectDeviceID"),
									msgArray.getJSONObject(0)
											.getInt("ExceptionID"));
						}
					}
					adapter.notifyDataSetChanged();
				} else if (result != 2) {
					MessageToast.makeText(R.string.server_exception_tip)
							.show();
				}
				finishRefresh();
			} else if (requestId == 3) {
				int result = jObject.getInt("Code");
				if (result == 1) {
					Iterator iter = selectedIds.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry<Integer, String> entry = (Map.Entry<Integer, String>) iter
								.next();
						for (int i = 0; i < messages.size(); i++) {
							if (messages.get(i).getExceptionID() == entry
									.getKey()) {
								messages.remove(i);
								break;
							}
						}
					}
					// Both adapters are notified, since either may be attached when the reply
					// arrives.
					selectedIds.clear();
					adapter.notifyDataSetChanged();
					selectAdapter.notifyDataSetChanged();
				} else {
					MessageToast.makeText(R.string.delete_fail_tip)
							.show();
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
			finishRefresh();
		}
	}

	/**
	 * Sends the comma-joined IDs with request code 3, so the reply lands in the delete branch of
	 * onResponse. That branch reads selectedIds again rather than parsing these IDs.
	 */
	private void deleteMessages(String ids) {
		HttpRequest httpRequest = new HttpRequest(activity, 3, true,
				"DeleteExceptionMessage");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("loginName", PreferenceStore.getInstance().getString("LoginName"));
		map.put("password", PreferenceStore.getInstance().getString("LoginPwd"));
		map.put("loginType", PreferenceStore.getInstance().getInt("LoginMode"));
		map.put("exceptionIds", ids);

		httpRequest.addListener(this);
		httpRequest.executeAsync(map);
	}
}
