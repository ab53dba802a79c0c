/*
 * Lists a device's geofences and lets the user add, edit or delete them. onCreate resolves the
 * device ID and requests "GetGeofenceList". onResponse (request id 0) parses each entry into a
 * Geofence, appends it to the fences list that FenceAdapter renders, and refreshes the view. The
 * add button and row taps open FenceEdit with request code 0, and a RESULT_OK return clears the
 * list and reloads it from the server. A long press saves the row index, asks for confirmation and
 * sends "DelGeoFence" (request id 1); on success that row is removed locally.
 */
package com.yw.lkgps2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.yw.model.Geofence;
import com.app.utils.App;
import com.app.utils.HttpRequest;
import com.app.utils.PreferenceStore;
import com.yw.views.MessageToast;
import com.yw.views.ConfirmDialog2;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fence extends BaseActivity implements View.OnClickListener, HttpRequest.ResponseListener {
    private Activity activity;
    private ListView listView;
    private int deviceId;
    private FenceAdapter adapter;
    /**
     * Holds the row chosen by long press. deleteFence reads it to get the fence ID, and the delete
     * reply removes the same index, so it must still point to that row when the reply arrives.
     */
    private int selectedIndex;

    ConfirmDialog2 dialog;

    /**
     * This is the adapter's only data. The list response appends to it, a reload clears it first,
     * and a successful delete removes one entry.
     */
    private List<Geofence> fences = new ArrayList<Geofence>();

    private void applyTheme() {

        findViewById(R.id.container_topbar).setBackgroundResource(App.getInstance().getStyleConfig().getBarBackgroundRes());
        findViewById(R.id.rl_bottombar).setBackgroundResource(App.getInstance().getStyleConfig().getBarBackgroundRes());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                // The list must be cleared first because the list response appends to fences.
                // Without clearing, each return from FenceEdit would duplicate every entry.
                fences.clear();
                loadFenceList();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:
                // The on-screen back button finishes without the transition animation that
                // hardware Back uses.
                finish();
                break;
            case R.id.bt_submit:
                Intent intent = new Intent(activity, FenceEdit.class);
                intent.putExtra("DeviceID", deviceId);
                // onActivityResult checks for request code 0. No FenceModel extra is passed, so
                // FenceEdit receives only the device ID.
                startActivityForResult(intent, 0);
                overridePendingTransition(R.anim.good_entry, R.anim.good_exit);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fence);
        App.getInstance().addActivity(this);
        activity = this;
        deviceId = getIntent().getIntExtra("DeviceID", -1);
        if (deviceId == -1)
            deviceId = PreferenceStore.getInstance().getInt("SelectDeviceID");
        findViewById(R.id.bt_back).setOnClickListener(this);
        findViewById(R.id.bt_submit).setOnClickListener(this);

        listView = (ListView) findViewById(R.id.lv_fences);
        adapter = new FenceAdapter(activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                Intent intent = new Intent(activity, FenceEdit.class);
                intent.putExtra("DeviceID", deviceId);
                // The fence is passed as a Serializable extra, so Geofence must implement
                // Serializable.
                intent.putExtra("FenceModel", fences.get(position));
                // This uses the same request code as the add button, so saving an edited fence
                // also triggers a full reload.
                startActivityForResult(intent, 0);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                selectedIndex = position;
                showDeleteDialog();
                // Returning true consumes the long press, so the normal item click that opens the
                // editor does not also fire.
                return true;
            }
        });

        loadFenceList();

        applyTheme();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {

            finishWithAnimation(R.anim.good_entry, R.anim.good_exit);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void deleteFence() {
        HttpRequest request = new HttpRequest(activity, 1, true, "DelGeoFence");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("loginName", PreferenceStore.getInstance().getString("LoginName"));
        params.put("password", PreferenceStore.getInstance().getString("LoginPwd"));
        params.put("loginType", PreferenceStore.getInstance().getInt("LoginMode"));
        // The fence ID comes from the row saved by the long-press handler.
        params.put("geoFenceId", fences.get(selectedIndex).getGeofenceID());
        request.addListener(this);
        request.executeAsync(params);
    }

    private void loadFenceList() {
        HttpRequest request = new HttpRequest(activity, 0, true, "GetGeofenceList");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("loginName", PreferenceStore.getInstance().getString("LoginName"));
        params.put("password", PreferenceStore.getInstance().getString("LoginPwd"));
        // Only login mode 2 sends the device ID; other modes send "0". The stored map type is also
        // sent with the request.
        if (PreferenceStore.getInstance().getInt("LoginMode") == 2)
            params.put("deviceId", deviceId);
        else
            params.put("deviceId", "0");
        params.put("loginType", PreferenceStore.getInstance().getInt("LoginMode"));
        params.put("mapType", PreferenceStore.getInstance().getString("MapType"));
        request.addListener(this);
        request.executeAsync(params);
    }

    private void showDeleteDialog() {
        if (dialog != null)
            dialog.cancel();
        dialog = new ConfirmDialog2(activity, R.string.delete_fence_confirm);
        dialog.show();
        dialog.confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.cancel();
                deleteFence();
            }

        });
    }

    @Override
    public void onResponse(String url, int id, String response) {
        try {
            JSONObject obj = new JSONObject(response);

            if (id == 0) {// 获取围栏列表
                // Code 1 fills the list. Code 2 leaves it unchanged with no message, and any other
                // code shows the state_2 toast.
                int validState = obj.getInt("Code");
                if (validState == 1) {
                    JSONArray array = obj.getJSONArray("GeoFenceList");
                    // Each field is read with a getter that throws JSONException when the key is
                    // missing. In that case the catch below is reached, fences added so far stay
                    // in the list, and the adapter is not notified.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject geo = array.getJSONObject(i);
                        Geofence fence = new Geofence();
                        fence.setGeofenceID(geo.getInt("GeofenceID"));
                        fence.setFenceName(geo.getString("FenceName"));
                        fence.setGeoFenceType(geo.getString("GeoFenceType"));
                        fence.setLatitude(geo.getDouble("Latitude"));
                        fence.setLongitude(geo.getDouble("Longitude"));
                        fence.setRadius(geo.getInt("Radius"));
                        fence.setEntry(geo.getString("Entry"));
                        fence.setExit(geo.getString("Exit"));
                        fence.setCreatedTime(geo.getString("CreatedTime"));
                        fences.add(fence);
                    }
                    adapter.notifyDataSetChanged();
                } else if (validState != 2)
                    MessageToast.makeText(R.string.state_2).show();
            } else if (id == 1) {// 删除围栏
                if (obj.getInt("Code") == 1) {
                    // The row is removed locally instead of reloading the whole list from the
                    // server.
                    fences.remove(selectedIndex);
                    adapter.notifyDataSetChanged();
                    MessageToast.makeText(R.string.delete_success).show();
                } else
                    MessageToast.makeText(R.string.delete_fail).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private class FenceAdapter extends BaseAdapter {
        private Context context;

        public FenceAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // The row count comes straight from the activity's fences list, so
            // notifyDataSetChanged must follow every change to that list.
            return fences.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the Geofence; the click handlers read fences
            // directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views are recycled: a new row is inflated once and its child views are cached in a
            // ViewHolder stored on the view, and reused rows fetch that holder back.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_fence, parent, false);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.latitudeView = (TextView) convertView.findViewById(R.id.tv_latitude);
                holder.longitudeView = (TextView) convertView.findViewById(R.id.tv_longitude);
                holder.radiusView = (TextView) convertView.findViewById(R.id.tv_radius);
                holder.typeIcon = (ImageView) convertView.findViewById(R.id.iv_fence_type);
                holder.entryIcon = (ImageView) convertView.findViewById(R.id.iv_entry);
                holder.exitIcon = (ImageView) convertView.findViewById(R.id.iv_back);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.nameView.setText(fences.get(position).getFenceName());
            // Coordinates are shown to four decimal places; for example, 22.543096 becomes
            // "22.5431".
            DecimalFormat df = new DecimalFormat("0.0000");
            holder.latitudeView.setText(df.format(fences.get(position).getLatitude()));
            holder.longitudeView.setText(df.format(fences.get(position).getLongitude()));
            holder.radiusView.setText(String.valueOf(fences.get(position).getRadius()));
            // The entry and exit flags are strings: "1" gives the allowed icon and any other value
            // the prohibited one. Every branch sets an image, so a recycled row never keeps the
            // previous fence's icon.
            if (fences.get(position).getEntry().equals("1"))
                holder.entryIcon.setImageResource(R.drawable.i_entry);
            else
                holder.entryIcon.setImageResource(R.drawable.i_entry_prohibit);
            if (fences.get(position).getExit().equals("1"))
                holder.exitIcon.setImageResource(R.drawable.i_back);
            else
                holder.exitIcon.setImageResource(R.drawable.i_back_prohibit);
            // Type "1" shows the circle icon, "2" the rectangle, and any other value the polygon.
            if (fences.get(position).getGeoFenceType().equals("1"))
                holder.typeIcon.setImageResource(R.drawable.i_circle);
            else if (fences.get(position).getGeoFenceType().equals("2"))
                holder.typeIcon.setImageResource(R.drawable.i_rectangle);
            else
                holder.typeIcon.setImageResource(R.drawable.i_polygon);
            return convertView;
        }

        /**
         * Caches one row's child views so getView looks them up only when a row is inflated.
         */
        class ViewHolder {
            TextView nameView;
            TextView latitudeView;
            TextView longitudeView;
            TextView radiusView;
            ImageView typeIcon;
            ImageView entryIcon;
            ImageView exitIcon;
        }
    }
}
