/*
 * Stores and loads one location record per device in the Locations table, using DeviceDetail as
 * the carrier in both directions. saveLocation overwrites any earlier record with the same
 * DeviceID. getLocation returns that record, or null when the device has none saved.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.yw.model.DeviceDetail;
import com.app.utils.App;

public class LocationDao {

    /**
     * Shares the singleton helper with DeviceDao, so both DAOs work against the same database.
     */
    private AppDatabaseHelper dbHelper = AppDatabaseHelper.getInstance(App.getInstance().getContext());

    /**
     * 保存位置
     */
    public void saveLocation(DeviceDetail location) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues point = new ContentValues();
        // DeviceID is the primary key of Locations, so replace uses it to find and overwrite the
        // device's previous record.
        point.put("DeviceID", location.getDeviceID());
        // String fields are added only when non-null, while the four coordinates and isGPS are
        // always written.
        if (location.getDeviceName() != null) {
            point.put("DeviceName", location.getDeviceName());
        }
        if (location.getDeviceUtcDate() != null) {
            point.put("DeviceUtcDate", location.getDeviceUtcDate());
        }
        // Latitude, longitude, oLat and oLng go into the four DOUBLE columns and come back in
        // that same order.
        point.put("Latitude", location.getLatitude());
        point.put("Longitude", location.getLongitude());
        point.put("OLatitude", location.getOLat());
        point.put("OLongitude", location.getOLng());
        if (location.getCourse() != null) {
            point.put("Course", location.getCourse());
        }
        if (location.getSpeed() != null) {
            point.put("Speed", location.getSpeed());
        }
        if (location.getCarNowStatus() != null) {
            point.put("CarNowStatus", location.getCarNowStatus());
        }
        if (location.getStatus() != null) {
            point.put("Status", location.getStatus());
        }
        if (location.getCarStopTime() != null) {
            point.put("CarStopTime", location.getCarStopTime());
        }
        point.put("isGPS", location.getIsGPS());
        if (db.isOpen()) {
            // INSERT OR REPLACE deletes the old row first, so a column skipped because its value
            // was null becomes NULL instead of keeping older data. For example, a save with
            // getSpeed() null clears the stored Speed.
            db.replace("Locations", null, point);
        }
    }

    /**
     * 查询位置
     */
    public DeviceDetail getLocation(int id) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Stays null unless a row is found, so callers must handle null for a device with no saved
        // location.
        DeviceDetail item = null;
        if (db.isOpen()) {

            // DeviceID is the primary key, so at most one row can match.
            Cursor cursor = db.rawQuery("select * from Locations where DeviceID = ?", new String[]{String.valueOf(id)});
            if (cursor != null && cursor.moveToFirst()) {
                item = new DeviceDetail();

                int deviceID = cursor.getInt(cursor.getColumnIndex("DeviceID"));
                String deviceName = cursor.getString(cursor.getColumnIndex("DeviceName"));
                String deviceUtcDate = cursor.getString(cursor.getColumnIndex("DeviceUtcDate"));
                double latitude = cursor.getDouble(cursor.getColumnIndex("Latitude"));
                double longitude = cursor.getDouble(cursor.getColumnIndex("Longitude"));
                double olatitude = cursor.getDouble(cursor.getColumnIndex("OLatitude"));
                double olongitude = cursor.getDouble(cursor.getColumnIndex("OLongitude"));
                String course = cursor.getString(cursor.getColumnIndex("Course"));
                String speed = cursor.getString(cursor.getColumnIndex("Speed"));
                String carNowStatus = cursor.getString(cursor.getColumnIndex("CarNowStatus"));
                String status = cursor.getString(cursor.getColumnIndex("Status"));
                String carStopTime = cursor.getString(cursor.getColumnIndex("CarStopTime"));
                int isGPS = cursor.getInt(cursor.getColumnIndex("isGPS"));
                // The icon read has its own try, so a failure there does not stop the remaining
                // fields from being copied below.
                try {
                    String icon = cursor.getString(cursor.getColumnIndex("icon"));
                    item.setIcon(icon);
                } catch (Exception e) {
                    // 表中没有 icon 列时忽略
                }


                item.setDeviceID(deviceID);
                item.setDeviceName(deviceName);
                item.setDeviceUtcDate(deviceUtcDate);
                item.setLatitude(latitude);
                item.setLongitude(longitude);
                item.setOLat(olatitude);
                item.setOLng(olongitude);
                item.setCourse(course);
                item.setSpeed(speed);
                item.setCarNowStatus(carNowStatus);
                item.setStatus(status);
                item.setCarStopTime(carStopTime);
                item.setIsGPS(isGPS);
            }
            cursor.close();
        }
        return item;
    }

}
