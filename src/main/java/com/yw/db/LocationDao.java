/*
 * Keeps one location record per device in the Locations SQLite table and converts between
 * LocationModel objects and its rows. Every method gets a database from the shared helper fetched
 * in the constructor and skips its work when that database is not open: reads then return an empty
 * map, an empty list or null. Writes take one of three paths: saveLocationList wipes and refills
 * the table, saveLocation upserts one row, and updateDevice or updateLocation change the rows
 * matching a DeviceID. Reads build a fresh LocationModel column by column and return it as a map
 * keyed by the ID's decimal string, a list in cursor order, or a single model.
 */
package com.yw.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.yw.model.LocationModel;
import com.app.utils.App;
import app.database.AppDatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationDao {
	/**
	 * The column-name constants are public so that callers building ContentValues for
	 * updateLocation use the same keys the reads expect.
	 */
	public static final String TABLE_NAME = "Locations";
	public static final String DEVICEID = "DeviceID";
	public static final String DEVICENAME = "DeviceName";
	public static final String DEVICEUTCDATE = "DeviceUtcDate";
	public static final String LATITUDE = "Latitude";
	public static final String LONGITUDE = "Longitude";
	public static final String OLATITUDE = "OLatitude";
	public static final String OLONGITUDE = "OLongitude";
	public static final String COURSE = "Course";
	public static final String SPEED = "Speed";
	public static final String CARNOWSTATUS = "CarNowStatus";
	public static final String STATUS = "Status";
	public static final String CARSTOPTIME = "CarStopTime";
	public static final String ISGPS = "isGPS";

	/**
	 * One helper instance, obtained once per DAO, supplies every database handle used below.
	 */
	private AppDatabaseHelper dbHelper;

	public LocationDao() {
		dbHelper = AppDatabaseHelper.getInstance(App.getInstance().getContext());
	}

	/**
	 * 保存devicelist，替换表中全部数据
	 * */
	public void saveLocationList(List<LocationModel> DeviceList) {
		// The delete runs before any insert, so devices absent from the new list lose their rows;
		// an empty list leaves the table empty.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.delete(TABLE_NAME, null, null);// 先删除所有数据
			ContentValues values;
			for (LocationModel mLocationModel : DeviceList) {
				values = new ContentValues();

				values.put(DEVICEID, mLocationModel.getDeviceID());
				// Null strings are left out of values instead of being stored; because replace
				// writes a whole row, an omitted column gets its declared default rather than the
				// previous value.
				if (mLocationModel.getDeviceName() != null)
					values.put(DEVICENAME, mLocationModel.getDeviceName());
				if (mLocationModel.getDeviceUtcDate() != null)
					values.put(DEVICEUTCDATE, mLocationModel.getDeviceUtcDate());
				// The four coordinate values are written with no null check, so each row always
				// carries both coordinate pairs.
				values.put(LATITUDE, mLocationModel.getLatitude());
				values.put(LONGITUDE, mLocationModel.getLongitude());
				values.put(OLATITUDE, mLocationModel.getOLatitude());
				values.put(OLONGITUDE, mLocationModel.getOLongitude());
				if (mLocationModel.getCourse() != null)
					values.put(COURSE, mLocationModel.getCourse());
				if (mLocationModel.getSpeed() != null)
					values.put(SPEED, mLocationModel.getSpeed());
				if (mLocationModel.getCarNowStatus() != null)
					values.put(CARNOWSTATUS, mLocationModel.getCarNowStatus());
				if (mLocationModel.getStatus() != null)
					values.put(STATUS, mLocationModel.getStatus());
				if (mLocationModel.getCarStopTime() != null)
					values.put(CARSTOPTIME, mLocationModel.getCarStopTime());
				values.put(ISGPS, mLocationModel.getIsGPS());
				// replace acts as INSERT OR REPLACE: a row that clashes on a unique key is removed
				// and this one is inserted in its place.
				db.replace(TABLE_NAME, null, values);
			}

		}

	}
	
	/**
	 * 返回 LocationModel，以DeviceID为键
	 * */
	public Map<String, LocationModel> getLocationMap() {
		// Reads every row with select *, so each column constant must name a column of the table
		// for getColumnIndex to find it.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Map<String, LocationModel> models = new HashMap<String, LocationModel>();
		if (db.isOpen()) {
			String sql = "select * from " + TABLE_NAME;
			Cursor cursor = db.rawQuery(sql, null);
			// Rows are mapped one at a time; the model is filled from the same columns that
			// saveLocationList writes.
			while (cursor.moveToNext()) {
				int DeviceID = cursor.getInt(cursor
						.getColumnIndex(DEVICEID));
				String DeviceName = cursor.getString(cursor
						.getColumnIndex(DEVICENAME));
				String DeviceUtcDate = cursor.getString(cursor
						.getColumnIndex(DEVICEUTCDATE));
				double Latitude = cursor.getDouble(cursor
						.getColumnIndex(LATITUDE));
				double Longitude = cursor.getDouble(cursor
						.getColumnIndex(LONGITUDE));
				double OLatitude = cursor.getDouble(cursor
						.getColumnIndex(OLATITUDE));
				double OLongitude = cursor.getDouble(cursor
						.getColumnIndex(OLONGITUDE));
				String Course = cursor.getString(cursor
						.getColumnIndex(COURSE));
				String Speed = cursor.getString(cursor
						.getColumnIndex(SPEED));
				String CarNowStatus = cursor.getString(cursor
						.getColumnIndex(CARNOWSTATUS));
				String Status = cursor.getString(cursor
						.getColumnIndex(STATUS));
				String CarStopTime = cursor.getString(cursor
						.getColumnIndex(CARSTOPTIME));
				int isGPS = cursor.getInt(cursor.getColumnIndex(ISGPS));

				LocationModel mLocationModel = new LocationModel();
				mLocationModel.setDeviceID(DeviceID);
				mLocationModel.setDeviceName(DeviceName);
				mLocationModel.setDeviceUtcDate(DeviceUtcDate);
				mLocationModel.setLatitude(Latitude);
				mLocationModel.setLongitude(Longitude);
				mLocationModel.setOLatitude(OLatitude);
				mLocationModel.setOLongitude(OLongitude);
				mLocationModel.setCourse(Course);
				mLocationModel.setSpeed(Speed);
				mLocationModel.setCarNowStatus(CarNowStatus);
				mLocationModel.setStatus(Status);
				mLocationModel.setCarStopTime(CarStopTime);
				mLocationModel.setIsGPS(isGPS);
				// Keys are decimal strings, so device 42 is looked up with "42", not the int; if
				// two rows share an ID, the one read later overwrites the earlier entry.
				models.put(String.valueOf(DeviceID), mLocationModel);
			}
			// The cursor is closed only after the loop has read every row.
			cursor.close();
		}
		return models;
	}
	

	/**
	 * 返回 LocationList
	 * */
	public List<LocationModel> getLocationLists() {
		// Same mapping as getLocationMap, but every row is kept in cursor order, including rows
		// with repeated IDs.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<LocationModel> models = new ArrayList<LocationModel>();
		if (db.isOpen()) {
			String sql = "select * from " + TABLE_NAME;
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				int DeviceID = cursor.getInt(cursor
						.getColumnIndex(DEVICEID));
				String DeviceName = cursor.getString(cursor
						.getColumnIndex(DEVICENAME));
				String DeviceUtcDate = cursor.getString(cursor
						.getColumnIndex(DEVICEUTCDATE));
				double Latitude = cursor.getDouble(cursor
						.getColumnIndex(LATITUDE));
				double Longitude = cursor.getDouble(cursor
						.getColumnIndex(LONGITUDE));
				double OLatitude = cursor.getDouble(cursor
						.getColumnIndex(OLATITUDE));
				double OLongitude = cursor.getDouble(cursor
						.getColumnIndex(OLONGITUDE));
				String Course = cursor.getString(cursor
						.getColumnIndex(COURSE));
				String Speed = cursor.getString(cursor
						.getColumnIndex(SPEED));
				String CarNowStatus = cursor.getString(cursor
						.getColumnIndex(CARNOWSTATUS));
				String Status = cursor.getString(cursor
						.getColumnIndex(STATUS));
				String CarStopTime = cursor.getString(cursor
						.getColumnIndex(CARSTOPTIME));
				int isGPS = cursor.getInt(cursor.getColumnIndex(ISGPS));

				LocationModel mLocationModel = new LocationModel();
				mLocationModel.setDeviceID(DeviceID);
				mLocationModel.setDeviceName(DeviceName);
				mLocationModel.setDeviceUtcDate(DeviceUtcDate);
				mLocationModel.setLatitude(Latitude);
				mLocationModel.setLongitude(Longitude);
				mLocationModel.setOLatitude(OLatitude);
				mLocationModel.setOLongitude(OLongitude);
				mLocationModel.setCourse(Course);
				mLocationModel.setSpeed(Speed);
				mLocationModel.setCarNowStatus(CarNowStatus);
				mLocationModel.setStatus(Status);
				mLocationModel.setCarStopTime(CarStopTime);
				mLocationModel.setIsGPS(isGPS);
				models.add(mLocationModel);
			}
			cursor.close();
		}
		return models;
	}

	/**
	 * 返回 Location
	 * */
	public LocationModel getLocation(int Id) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		LocationModel mLocationModel = null;
		if (db.isOpen()) {
			String sql = "select * from " + TABLE_NAME + " where " + DEVICEID
					+ " = ?";
			// The ID is bound as a string parameter instead of being concatenated into the SQL.
			Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(Id) });
			
			// Only the first matching row is read; with no match the method skips the mapping and
			// returns null.
			if(cursor != null && cursor.moveToFirst()){
				mLocationModel = new LocationModel();
				int DeviceID = cursor.getInt(cursor
						.getColumnIndex(DEVICEID));
				String DeviceName = cursor.getString(cursor
						.getColumnIndex(DEVICENAME));
				String DeviceUtcDate = cursor.getString(cursor
						.getColumnIndex(DEVICEUTCDATE));
				double Latitude = cursor.getDouble(cursor
						.getColumnIndex(LATITUDE));
				double Longitude = cursor.getDouble(cursor
						.getColumnIndex(LONGITUDE));
				double OLatitude = cursor.getDouble(cursor
						.getColumnIndex(OLATITUDE));
				double OLongitude = cursor.getDouble(cursor
						.getColumnIndex(OLONGITUDE));
				String Course = cursor.getString(cursor
						.getColumnIndex(COURSE));
				String Speed = cursor.getString(cursor
						.getColumnIndex(SPEED));
				String CarNowStatus = cursor.getString(cursor
						.getColumnIndex(CARNOWSTATUS));
				String Status = cursor.getString(cursor
						.getColumnIndex(STATUS));
				String CarStopTime = cursor.getString(cursor
						.getColumnIndex(CARSTOPTIME));
				int isGPS = cursor.getInt(cursor.getColumnIndex(ISGPS));

				mLocationModel.setDeviceID(DeviceID);
				mLocationModel.setDeviceName(DeviceName);
				mLocationModel.setDeviceUtcDate(DeviceUtcDate);
				mLocationModel.setLatitude(Latitude);
				mLocationModel.setLongitude(Longitude);
				mLocationModel.setOLatitude(OLatitude);
				mLocationModel.setOLongitude(OLongitude);
				mLocationModel.setCourse(Course);
				mLocationModel.setSpeed(Speed);
				mLocationModel.setCarNowStatus(CarNowStatus);
				mLocationModel.setStatus(Status);
				mLocationModel.setCarStopTime(CarStopTime);
				mLocationModel.setIsGPS(isGPS);
			}
			
			cursor.close();
		}
		// Null means either the database was not open or no row has this DeviceID.
		return mLocationModel;
	}

	/**
	 * 根据DeviceID更新LocationModel
	 * */
	public void updateDevice(int deviceID, LocationModel mLocationModel) {
		// Unlike replace, update leaves columns that are omitted from values unchanged, so a null
		// name or status here keeps the stored one.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// DEVICEID is taken from the model while the WHERE clause uses the parameter;
		// updateDevice(5, model with ID 9) moves the row from ID 5 to ID 9.
		values.put(DEVICEID, mLocationModel.getDeviceID());
		if (mLocationModel.getDeviceName() != null)
			values.put(DEVICENAME, mLocationModel.getDeviceName());
		if (mLocationModel.getDeviceUtcDate() != null)
			values.put(DEVICEUTCDATE, mLocationModel.getDeviceUtcDate());
		values.put(LATITUDE, mLocationModel.getLatitude());
		values.put(LONGITUDE, mLocationModel.getLongitude());
		values.put(OLATITUDE, mLocationModel.getOLatitude());
		values.put(OLONGITUDE, mLocationModel.getOLongitude());
		if (mLocationModel.getCourse() != null)
			values.put(COURSE, mLocationModel.getCourse());
		if (mLocationModel.getSpeed() != null)
			values.put(SPEED, mLocationModel.getSpeed());
		if (mLocationModel.getCarNowStatus() != null)
			values.put(CARNOWSTATUS, mLocationModel.getCarNowStatus());
		if (mLocationModel.getStatus() != null)
			values.put(STATUS, mLocationModel.getStatus());
		if (mLocationModel.getCarStopTime() != null)
			values.put(CARSTOPTIME, mLocationModel.getCarStopTime());
		values.put(ISGPS, mLocationModel.getIsGPS());
		// The values are built before this check; if the database is not open, nothing is written.
		if (db.isOpen()) {
			db.update(TABLE_NAME, values, DEVICEID + " = ?",
					new String[] { String.valueOf(deviceID) });
		}
	}

	/**
	 * 根据DeviceID更新Location
	 * */
	public void updateLocation(int deviceID, ContentValues values) {
		// The caller's ContentValues are applied as given, so only the columns it contains change;
		// if no row matches the ID, nothing is updated.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.update(TABLE_NAME, values, DEVICEID + " = ?",
					new String[] { String.valueOf(deviceID) });
		}
	}

	/**
	 * 删除Location
	 * */
	public void deleteLocation(int deviceID) {
		// Removes every row with this DeviceID; an unknown ID deletes nothing.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.delete(TABLE_NAME, DEVICEID + " = ?",
					new String[] { String.valueOf(deviceID) });
		}
	}

	/**
	 * 保存LocationModel
	 * */
	public void saveLocation(LocationModel mLocationModel) {
		// Same field mapping as saveLocationList for one model, but the table is not cleared
		// first.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(DEVICEID, mLocationModel.getDeviceID());
		if (mLocationModel.getDeviceName() != null)
			values.put(DEVICENAME, mLocationModel.getDeviceName());
		if (mLocationModel.getDeviceUtcDate() != null)
			values.put(DEVICEUTCDATE, mLocationModel.getDeviceUtcDate());
		values.put(LATITUDE, mLocationModel.getLatitude());
		values.put(LONGITUDE, mLocationModel.getLongitude());
		values.put(OLATITUDE, mLocationModel.getOLatitude());
		values.put(OLONGITUDE, mLocationModel.getOLongitude());
		if (mLocationModel.getCourse() != null)
			values.put(COURSE, mLocationModel.getCourse());
		if (mLocationModel.getSpeed() != null)
			values.put(SPEED, mLocationModel.getSpeed());
		if (mLocationModel.getCarNowStatus() != null)
			values.put(CARNOWSTATUS, mLocationModel.getCarNowStatus());
		if (mLocationModel.getStatus() != null)
			values.put(STATUS, mLocationModel.getStatus());
		if (mLocationModel.getCarStopTime() != null)
			values.put(CARSTOPTIME, mLocationModel.getCarStopTime());
		values.put(ISGPS, mLocationModel.getIsGPS());
		if (db.isOpen()) {
			// Rows that clash on a unique key are replaced, as in saveLocationList, and other rows
			// are left untouched.
			db.replace(TABLE_NAME, null, values);
		}
	}
}
