/*
 * Lists the commands already sent to one device, fetched from the server's GetSendCommands call 30
 * at a time into a pull-to-refresh list. Both kinds of request go through requestRecords. With
 * maxId 0 it fetches the next page of history (reply id 1) and appends it below. With a nonzero
 * maxId it passes the largest CommandID seen as maxCommandId (reply id 0) and inserts the reply at
 * the top. maxCommandId, pageNo and count carry this state between replies, and the list's refresh
 * time is kept in preferences. The header button clears the list and starts again from page 1.
 */
package com.yw.lkgps2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.utils.App;
import com.app.utils.DateUtils;
import com.app.utils.HttpRequest;
import com.app.utils.PreferenceStore;
import com.yw.model.LabeledItem;
import com.yw.views.LJListView;
import com.yw.views.MessageToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommandRecord extends BaseActivity implements View.OnClickListener, HttpRequest.ResponseListener {
    private int deviceId;
    private List<LabeledItem> records = new ArrayList<LabeledItem>();
    /**
     * Largest CommandID held in records, sent on pull-to-refresh. It stays 0 until a non-empty
     * reply arrives, and while it is 0 a refresh is sent and handled as a page-1 request.
     */
    private int maxCommandId;
    /**
     * Number of history pages loaded so far; the next page requested is pageNo + 1, and it only
     * advances on a Code 1 reply with id 1.
     */
    private int pageNo = 0;
    /**
     * Size of the last refresh reply, shown through updateListState and reset to 0 right after.
     */
    int count = 0;

    private RecordAdapter adapter;

    private LJListView listView;
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.command_record);
        App.getInstance().addActivity(this);
        activity = this;
        deviceId = getIntent().getIntExtra("DeviceID", -1);
        if (deviceId == -1) {
            deviceId = PreferenceStore.getInstance().getInt("SelectDeviceID");
        }
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_recent_info).setOnClickListener(this);
        requestRecords(0, pageNo + 1);
        listView = (LJListView) this.findViewById(R.id.list_view);
        // Load-more starts disabled and is turned on by a reply holding 30 or more records.
        listView.setPullLoadEnable(false, "");
        listView.setPullRefreshEnable(true);
        listView.setIsAnimation(true);
        listView.setXListViewListener(new LJListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Sends the largest CommandID held, which makes requestRecords build an id 0
                // request unless that value is still 0.
                requestRecords(maxCommandId, 1);
            }

            @Override
            public void onLoadMore() {
                requestRecords(0, pageNo + 1);
            }
        });
        adapter = new RecordAdapter(activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int arg2, long arg3) {

            }
        });
        applyTheme();
    }

    class RecordViewHolder {
        TextView commandName;
        TextView sendTime;
        TextView sendResult;
        TextView responseTime;
        TextView resultState;
    }

    private class RecordAdapter extends BaseAdapter {

        private Context context;

        public RecordAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int arg0) {
            // Returns the position, not the record.
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(final int arg0, View arg1, ViewGroup arg2) {

            RecordViewHolder holder;

            // Rows are recycled: a new view and holder are created only when no view is passed in;
            // otherwise the holder is read back from the view's tag.
            if (arg1 == null) {
                holder = new RecordViewHolder();
                arg1 = LayoutInflater.from(context).inflate(R.layout.command_record_item, arg2, false);
                holder.commandName = (TextView) arg1.findViewById(R.id.command_name);
                holder.sendTime = (TextView) arg1.findViewById(R.id.send_time);
                holder.sendResult = (TextView) arg1.findViewById(R.id.send_result);
                holder.responseTime = (TextView) arg1.findViewById(R.id.response_time);
                holder.resultState = (TextView) arg1.findViewById(R.id.result_state);
                arg1.setTag(holder);
            } else {
                holder = (RecordViewHolder) arg1.getTag();
            }
            holder.commandName.setText(records.get(arg0).getName());
            holder.sendResult.setText(records.get(arg0).getSendResult());
            holder.resultState.setText(records.get(arg0).getResultState());
            // A null or empty time is shown blank instead of being converted to local time.
            if (records.get(arg0).getSendTime() != null && records.get(arg0).getSendTime().length() > 0) {
                holder.sendTime.setText(DateUtils.toLocalTime(records.get(arg0).getSendTime()));
            } else {
                holder.sendTime.setText("");
            }
            if (records.get(arg0).getResponseTime() != null && records.get(arg0).getResponseTime().length() > 0) {
                holder.responseTime.setText(DateUtils.toLocalTime(records.get(arg0).getResponseTime()));
            } else {
                holder.responseTime.setText("");
            }
            return arg1;
        }
    }

    private void applyTheme() {
        findViewById(R.id.head_layout).setBackgroundResource(App.getInstance().getStyleConfig().getBarBackgroundRes());
        findViewById(R.id.body_layout).setBackgroundResource(App.getInstance().getStyleConfig().getBackgroundRes());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finishWithAnimation(R.anim.hold, R.anim.top_out);
                break;
            case R.id.btn_recent_info:
                // Restarts from page 1 with an empty list; maxCommandId keeps its value.
                records.clear();
                adapter.notifyDataSetChanged();
                pageNo = 0;
                requestRecords(0, pageNo + 1);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finishWithAnimation(R.anim.hold, R.anim.top_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void requestRecords(int maxId, int pageNo) {
        HttpRequest httpRequest;
        // maxId 0 asks for a history page, handled as reply id 1; any other value is sent as
        // maxCommandId and handled as reply id 0. For example, once records reach CommandID 500, a
        // pull sends maxCommandId 500 with pageNo 1.
        if (maxId == 0) {
            httpRequest = new HttpRequest(activity, 1, true, "GetSendCommands");
        } else {
            httpRequest = new HttpRequest(activity, 0, true, "GetSendCommands");
        }
        HashMap<String, Object> httpMap = new HashMap<String, Object>();
        httpRequest.addListener(this);
        httpMap.put("loginName", PreferenceStore.getInstance().getString("LoginName"));
        httpMap.put("password", PreferenceStore.getInstance().getString("LoginPwd"));
        httpMap.put("deviceId", deviceId);
        httpMap.put("loginType", PreferenceStore.getInstance().getInt("LoginMode"));
        httpMap.put("pageNo", pageNo);
        // Page size 30 matches the threshold that both reply handlers use to decide whether more
        // pages may follow.
        httpMap.put("pageSize", 30);
        httpMap.put("maxCommandId", maxId);
        httpMap.put("language", Locale.getDefault().toString());
        httpRequest.executeAsync(httpMap);
    }

    /**
     * Both the refresh and load-more indicators are stopped, whichever request finished. The
     * stored refresh time is seeded with the current time on first use, so there is always a time
     * to format.
     */
    private void updateListState() {
        listView.setCount(String.valueOf(count));
        listView.stopRefresh();
        listView.stopLoadMore();
        if (TextUtils.isEmpty(PreferenceStore.getInstance().getString("CommandRecordRefreshTime"))) {
            PreferenceStore.getInstance().putString("CommandRecordRefreshTime", DateUtils.getCurrentTime());
        }
        listView.setRefreshTime(DateUtils.formatTime(PreferenceStore.getInstance().getString("CommandRecordRefreshTime"), ""));
    }

    @Override
    public void onResponse(String url, int id, String text) {
        JSONObject json;
        JSONArray array;
        JSONObject item;
        LabeledItem record;
        try {
            json = new JSONObject(text);
            if (id == 0) {
                if (json.getInt("Code") == 1) {
                    // The refresh time is stamped only on Code 1 or Code 2 replies, not on
                    // failures.
                    PreferenceStore.getInstance().putString("CommandRecordRefreshTime", DateUtils.getCurrentTime());
                    array = json.getJSONArray("CmdQueueList");
                    // Walking backwards while inserting at index 0 keeps the reply's own order at
                    // the top: reply [A, B, C] becomes A, B, C followed by the old rows.
                    for (int i = array.length() - 1; i >= 0; i--) {
                        item = array.getJSONObject(i);
                        record = new LabeledItem();
                        record.setCommandID(item.getInt("CommandID"));
                        record.setName(item.getString("CommandName"));
                        record.setSendResult(item.getString("SendResult"));
                        record.setSendTime(item.getString("SendTime"));
                        record.setResultState(item.getString("ResultState"));
                        record.setResponseTime(item.getString("ResponseTime"));
                        records.add(0, record);
                    }
                    count = array.length();
                    // Fewer than 30 newer records says nothing of the older pages, so load-more
                    // keeps the state the last page left it in.
                    if (array.length() >= 30) {
                        listView.setPullLoadEnable(true, "");
                    }
                    // The top row is compared with the stored value, so maxCommandId only ever
                    // grows.
                    if (maxCommandId < records.get(0).getCommandID()) {
                        maxCommandId = records.get(0).getCommandID();
                    }
                    adapter.notifyDataSetChanged();
                } else if (json.getInt("Code") == 2) {
                    PreferenceStore.getInstance().putString("CommandRecordRefreshTime", DateUtils.getCurrentTime());
                } else {
                    MessageToast.makeText(R.string.text_request_fail).show();
                }
                updateListState();
                // Cleared after updateListState has passed it to the list, so each refresh reports
                // only its own count.
                count = 0;
            } else if (id == 1) {
                if (json.getInt("Code") == 1) {
                    array = json.getJSONArray("CmdQueueList");
                    // A history page is appended below the existing rows in reply order.
                    for (int i = 0; i < array.length(); i++) {
                        item = array.getJSONObject(i);
                        record = new LabeledItem();
                        record.setCommandID(item.getInt("CommandID"));
                        record.setName(item.getString("CommandName"));
                        record.setSendResult(item.getString("SendResult"));
                        record.setSendTime(item.getString("SendTime"));
                        record.setResultState(item.getString("ResultState"));
                        record.setResponseTime(item.getString("ResponseTime"));
                        records.add(record);
                    }
                    // A short page marks the last page and turns load-more off; a full page of 30
                    // leaves it on.
                    if (array.length() < 30) {
                        listView.setPullLoadEnable(false, "");
                    } else {
                        listView.setPullLoadEnable(true, "");
                    }
                    if (maxCommandId < records.get(0).getCommandID()) {
                        maxCommandId = records.get(0).getCommandID();
                    }
                    // Advances only after a Code 1 page, so a failed or Code 2 reply leaves the
                    // next request on the same page.
                    pageNo++;
                    adapter.notifyDataSetChanged();
                } else if (json.getInt("Code") != 2) {
                    MessageToast.makeText(R.string.text_request_fail).show();
                }
                updateListState();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Even when parsing fails, the refresh and load-more indicators are stopped.
            updateListState();
        }
    }
}
