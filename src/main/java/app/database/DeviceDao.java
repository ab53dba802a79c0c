/*
 * Reads and writes rows of the Devices table through the shared database helper, mapping each row
 * to and from a DeviceInfo whose fields match the columns one for one. Rows are keyed by DeviceID:
 * saveDevice replaces a whole row, while updateDevice changes only the columns it is given.
 * getDevicesByParent returns the rows under one parent, sorted by name, as TreeNode entries
 * carrying level, parent id and selection. Each method obtains the database through the helper,
 * runs one statement and closes any cursor it opened.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.yw.model.DeviceInfo;
import com.yw.model.TreeNode;
import com.app.utils.App;

import java.util.ArrayList;
import java.util.List;

public class DeviceDao {

    /**
     * Runs for each new DeviceDao, so App.getInstance() must already hold a context by then; every
     * DAO instance receives the same helper.
     */
    private AppDatabaseHelper dbHelper = AppDatabaseHelper.getInstance(App.getInstance().getContext());

    /**
     * 保存设备
     */
    public void saveDevice(DeviceInfo device) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues point = new ContentValues();
        // DeviceID is always put because it is the primary key that replace matches on.
        point.put("DeviceID", device.getDeviceID());
        // String columns are added only when their getter returns non-null. Model, ShowDW, Icon,
        // SelectionDeviceID and Level are always written.
        if (device.getCellPhone() != null) {
            point.put("CellPhone", device.getCellPhone());
        }
        if (device.getDeviceName() != null) {
            point.put("DeviceName", device.getDeviceName());
        }
        if (device.getSerialNumber() != null) {
            point.put("SerialNumber", device.getSerialNumber());
        }
        if (device.getCarNum() != null) {
            point.put("CarNum", device.getCarNum());
        }
        if (device.getCarNowStatus() != null) {
            point.put("CarNowStatus", device.getCarNowStatus());
        }
        if (device.getHireExpireDate() != null) {
            point.put("HireExpireDate", device.getHireExpireDate());
        }
        if (device.getModelName() != null) {
            point.put("ModelName", device.getModelName());
        }
        point.put("Model", device.getModel());
        point.put("ShowDW", device.getShowDW());
        if (device.getPhoneNum() != null) {
            point.put("PhoneNum", device.getPhoneNum());
        }
        if (device.getCarUserName() != null) {
            point.put("CarUserName", device.getCarUserName());
        }
        if (device.getIsSOS() != null) {
            point.put("IsSOS", device.getIsSOS());
        }
        if (device.getIsVibrate() != null) {
            point.put("IsVibrate", device.getIsVibrate());
        }
        if (device.getIsOffLine() != null) {
            point.put("IsOffLine", device.getIsOffLine());
        }
        if (device.getIsLowbat() != null) {
            point.put("IsLowbat", device.getIsLowbat());
        }
        if (device.getIsPowerOff() != null) {
            point.put("IsPowerOff", device.getIsPowerOff());
        }
        if (device.getIsEnter() != null) {
            point.put("IsEnter", device.getIsEnter());
        }
        if (device.getIsExit() != null) {
            point.put("IsExit", device.getIsExit());
        }
        if (device.getIsExpired() != null) {
            point.put("IsExpired", device.getIsExpired());
        }
        if (device.getIsOpen() != null) {
            point.put("IsOpen", device.getIsOpen());
        }
        if (device.getIsSound() != null) {
            point.put("IsSound", device.getIsSound());
        }
        if (device.getIsShake() != null) {
            point.put("IsShake", device.getIsShake());
        }
        if (device.getIsShift() != null) {
            point.put("IsShift", device.getIsShift());
        }
        if (device.getParentId() != null) {
            point.put("ParentId", device.getParentId());
        }
        if (device.getIsSelected() != null) {
            point.put("IsSelected", device.getIsSelected());
        }
        if (device.getType() != null) {
            point.put("type", device.getType());
        }
        if (device.getGender() != null) {
            point.put("gender", device.getGender());
        }
        if (device.getWeight() != null) {
            point.put("weight", device.getWeight());
        }
        if (device.getAge() != null) {
            point.put("age", device.getAge());
        }
        if (device.getBirthday() != null) {
            point.put("birthday", device.getBirthday());
        }
        point.put("Icon", device.getIcon());
        point.put("SelectionDeviceID", device.getSelectionDeviceID());
        point.put("Level", device.getLevel());
        // When the database is not open, nothing is written and no error is reported.
        if (db.isOpen()) {
            // replace is SQLite INSERT OR REPLACE: an existing row with this DeviceID is deleted
            // and a new one inserted. Any column left out of point therefore ends up NULL instead
            // of keeping its old value. For example, saving a device whose getCarNum() is null
            // clears a CarNum stored earlier.
            db.replace("Devices", null, point);
        }
    }

    /**
     * 删除所有
     */
    public void deleteAllDevices() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            // A null where clause removes every row of Devices; the Users and Locations tables are
            // left untouched.
            db.delete("Devices", null, null);
        }
    }

    /**
     * 更新设备
     */
    public void updateDevice(int id, ContentValues point) {
        // Changes only the columns present in point, on the row whose DeviceID equals id. If no
        // such row exists, nothing happens and no row is created, unlike saveDevice. The keys of
        // point must be Devices column names such as "IsSelected", and Android's update rejects an
        // empty point.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            // id is bound as text, and SQLite converts it for the INTEGER key column, so id 7
            // matches the row stored with DeviceID 7.
            db.update("Devices", point, "DeviceID = ?", new String[]{String.valueOf(id)});
        }
    }

    /**
     * 查询设备
     */
    public DeviceInfo getDevice(int id) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Created before the query, so a missing id or a closed database yields a DeviceInfo with
        // no setters applied rather than null. Callers who need to tell absence apart can ask
        // hasDevice first.
        DeviceInfo item = new DeviceInfo();
        if (db.isOpen()) {

            // DeviceID is the primary key, so at most one row matches and only the first row is
            // read.
            Cursor cursor = db.rawQuery("select * from Devices where DeviceID = ?", new String[]{String.valueOf(id)});
            if (cursor != null && cursor.moveToFirst()) {
                // Columns are looked up by name, so the column order in the CREATE TABLE statement
                // does not matter here.
                int deviceID = cursor.getInt(cursor.getColumnIndex("DeviceID"));
                String cellPhone = cursor.getString(cursor.getColumnIndex("CellPhone"));
                String deviceName = cursor.getString(cursor.getColumnIndex("DeviceName"));
                String serialNumber = cursor.getString(cursor.getColumnIndex("SerialNumber"));
                String carNum = cursor.getString(cursor.getColumnIndex("CarNum"));
                String carNowStatus = cursor.getString(cursor.getColumnIndex("CarNowStatus"));
                String hireExpireDate = cursor.getString(cursor.getColumnIndex("HireExpireDate"));
                String modelName = cursor.getString(cursor.getColumnIndex("ModelName"));
                int model = cursor.getInt(cursor.getColumnIndex("Model"));
                int showDw = cursor.getInt(cursor.getColumnIndex("ShowDW"));
                String phoneNum = cursor.getString(cursor.getColumnIndex("PhoneNum"));
                String carUserName = cursor.getString(cursor.getColumnIndex("CarUserName"));
                String isSOS = cursor.getString(cursor.getColumnIndex("IsSOS"));
                String isVibrate = cursor.getString(cursor.getColumnIndex("IsVibrate"));
                String isOffLine = cursor.getString(cursor.getColumnIndex("IsOffLine"));
                String isLowbat = cursor.getString(cursor.getColumnIndex("IsLowbat"));
                String isPowerOff = cursor.getString(cursor.getColumnIndex("IsPowerOff"));
                String isEnter = cursor.getString(cursor.getColumnIndex("IsEnter"));
                String isExit = cursor.getString(cursor.getColumnIndex("IsExit"));
                String isExpired = cursor.getString(cursor.getColumnIndex("IsExpired"));
                String isOpen = cursor.getString(cursor.getColumnIndex("IsOpen"));
                String isSound = cursor.getString(cursor.getColumnIndex("IsSound"));
                String isShake = cursor.getString(cursor.getColumnIndex("IsShake"));
                String isShift  = cursor.getString(cursor.getColumnIndex("IsShift"));
                // ParentId is a TEXT column and comes back as a String, while Level, Icon, Model
                // and the other INTEGER columns are read with getInt.
                String parentId = cursor.getString(cursor.getColumnIndex("ParentId"));
                String isSelected = cursor.getString(cursor.getColumnIndex("IsSelected"));
                int level = cursor.getInt(cursor.getColumnIndex("Level"));
                String type = cursor.getString(cursor.getColumnIndex("type"));
                String gender = cursor.getString(cursor.getColumnIndex("gender"));
                String weight = cursor.getString(cursor.getColumnIndex("weight"));
                String age = cursor.getString(cursor.getColumnIndex("age"));
                String birthday = cursor.getString(cursor.getColumnIndex("birthday"));
                int icon = cursor.getInt(cursor.getColumnIndex("Icon"));
                int selectionDeviceID = cursor.getInt(cursor.getColumnIndex("SelectionDeviceID"));

                // Every column read above is copied onto item. Keep this list, the one in
                // getDevicesByParent, saveDevice and the Devices table in step when a column is
                // added.
                item.setDeviceID(deviceID);
                item.setCellPhone(cellPhone);
                item.setDeviceName(deviceName);
                item.setSerialNumber(serialNumber);
                item.setCarNum(carNum);
                item.setCarNowStatus(carNowStatus);
                item.setHireExpireDate(hireExpireDate);
                item.setModelName(modelName);
                item.setModel(model);
                item.setShowDW(showDw);
                item.setPhoneNum(phoneNum);
                item.setCarUserName(carUserName);
                item.setIsSOS(isSOS);
                item.setIsVibrate(isVibrate);
                item.setIsOffLine(isOffLine);
                item.setIsLowbat(isLowbat);
                item.setIsPowerOff(isPowerOff);
                item.setIsEnter(isEnter);
                item.setIsExit(isExit);
                item.setIsExpired(isExpired);
                item.setIsOpen(isOpen);
                item.setIsSound(isSound);
                item.setIsShake(isShake);
                item.setIsShift(isShift);
                item.setParentId(parentId);
                item.setIsSelected(isSelected);
                item.setLevel(level);
                item.setType(type);
                item.setGender(gender);
                item.setWeight(weight);
                item.setAge(age);
                item.setBirthday(birthday);
                item.setIcon(icon);
                item.setSelectionDeviceID(selectionDeviceID);
            }
            cursor.close();
        }
        return item;
    }

    /**
     * 通过父id查询设备
     */
    public List<TreeNode> getDevicesByParent(int parentId) {
        // Returns an empty list, never null, when nothing matches or the database is not open.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<TreeNode> items = new ArrayList<>();
        if (db.isOpen()) {
            // parentId is bound as text against the TEXT column ParentId, so a row matches only
            // when its stored string equals String.valueOf(parentId). For example, parentId 12
            // matches "12" but not "012". Rows come back sorted by DeviceName.
            Cursor cursor = db.rawQuery("select * from Devices where ParentId = ? order by DeviceName", new String[]{String.valueOf(parentId)});
            // The cursor starts before the first row, so moveToNext visits each matching row once
            // and returns false after the last.
            while (cursor.moveToNext()) {
                int deviceID = cursor.getInt(cursor.getColumnIndex("DeviceID"));
                String cellPhone = cursor.getString(cursor.getColumnIndex("CellPhone"));
                String deviceName = cursor.getString(cursor.getColumnIndex("DeviceName"));
                String serialNumber = cursor.getString(cursor.getColumnIndex("SerialNumber"));
                String carNum = cursor.getString(cursor.getColumnIndex("CarNum"));
                String carNowStatus = cursor.getString(cursor.getColumnIndex("CarNowStatus"));
                String hireExpireDate = cursor.getString(cursor.getColumnIndex("HireExpireDate"));
                String modelName = cursor.getString(cursor.getColumnIndex("ModelName"));
                int model = cursor.getInt(cursor.getColumnIndex("Model"));
                int showDw = cursor.getInt(cursor.getColumnIndex("ShowDW"));
                String phoneNum = cursor.getString(cursor.getColumnIndex("PhoneNum"));
                String carUserName = cursor.getString(cursor.getColumnIndex("CarUserName"));
                String isSOS = cursor.getString(cursor.getColumnIndex("IsSOS"));
                String isVibrate = cursor.getString(cursor.getColumnIndex("IsVibrate"));
                String isOffLine = cursor.getString(cursor.getColumnIndex("IsOffLine"));
                String isLowbat = cursor.getString(cursor.getColumnIndex("IsLowbat"));
                String isPowerOff = cursor.getString(cursor.getColumnIndex("IsPowerOff"));
                String isEnter = cursor.getString(cursor.getColumnIndex("IsEnter"));
                String isExit = cursor.getString(cursor.getColumnIndex("IsExit"));
                String isExpired = cursor.getString(cursor.getColumnIndex("IsExpired"));
                String isOpen = cursor.getString(cursor.getColumnIndex("IsOpen"));
                String isSound = cursor.getString(cursor.getColumnIndex("IsSound"));
                String isShake = cursor.getString(cursor.getColumnIndex("IsShake"));
                String isShift  = cursor.getString(cursor.getColumnIndex("IsShift"));
                // Named id because the method parameter already uses the name parentId.
                String id = cursor.getString(cursor.getColumnIndex("ParentId"));
                String isSelected = cursor.getString(cursor.getColumnIndex("IsSelected"));
                int level = cursor.getInt(cursor.getColumnIndex("Level"));
                String type = cursor.getString(cursor.getColumnIndex("type"));
                String gender = cursor.getString(cursor.getColumnIndex("gender"));
                String weight = cursor.getString(cursor.getColumnIndex("weight"));
                String age = cursor.getString(cursor.getColumnIndex("age"));
                String birthday = cursor.getString(cursor.getColumnIndex("birthday"));
                int icon = cursor.getInt(cursor.getColumnIndex("Icon"));
                int selectionDeviceID = cursor.getInt(cursor.getColumnIndex("SelectionDeviceID"));

                // A new DeviceInfo for each row, so list entries never share one object.
                DeviceInfo item = new DeviceInfo();
                item.setDeviceID(deviceID);
                item.setCellPhone(cellPhone);
                item.setDeviceName(deviceName);
                item.setSerialNumber(serialNumber);
                item.setCarNum(carNum);
                item.setCarNowStatus(carNowStatus);
                item.setHireExpireDate(hireExpireDate);
                item.setModelName(modelName);
                item.setModel(model);
                item.setShowDW(showDw);
                item.setPhoneNum(phoneNum);
                item.setCarUserName(carUserName);
                item.setIsSOS(isSOS);
                item.setIsVibrate(isVibrate);
                item.setIsOffLine(isOffLine);
                item.setIsLowbat(isLowbat);
                item.setIsPowerOff(isPowerOff);
                item.setIsEnter(isEnter);
                item.setIsExit(isExit);
                item.setIsExpired(isExpired);
                item.setIsOpen(isOpen);
                item.setIsSound(isSound);
                item.setIsShake(isShake);
                item.setIsShift(isShift);
                item.setParentId(id);
                item.setIsSelected(isSelected);
                item.setLevel(level);
                item.setType(type);
                item.setGender(gender);
                item.setWeight(weight);
                item.setAge(age);
                item.setBirthday(birthday);
                item.setIcon(icon);
                item.setSelectionDeviceID(selectionDeviceID);

                // Each node gets type 1 and carries the full DeviceInfo in mDeviceModel, with
                // Level, ParentID and IsSelect copied out of it.
                TreeNode treeNode = new TreeNode();
                treeNode.type = 1;
                treeNode.mDeviceModel = item;
                treeNode.Level = item.getLevel();
                // The where clause ensures the ParentId text equals String.valueOf(parentId), so
                // this parse gives back parentId. For example, 12 is bound as "12", matches "12",
                // and parses to 12.
                treeNode.ParentID = Integer.valueOf(item.getParentId());
                // Only the exact string "1" counts as selected; "0", "true", any other text or
                // NULL means unselected.
                treeNode.IsSelect = "1".equals(item.getIsSelected());

                // Nodes are appended in cursor order, so the list stays sorted by DeviceName.
                items.add(treeNode);
            }
            cursor.close();
        }
        return items;
    }

    /**
     * 通过ID判断设备是否存在
     */
    public boolean hasDevice(int id) {
        // Returns true when a row has this DeviceID, and false when none does or the database is
        // not open; the cursor is closed on both paths.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("select * from Devices where DeviceID = ?", new String[]{String.valueOf(id)});
            if (cursor != null && cursor.moveToFirst()) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

    /**
     * 根据ID删除设备
     */
    public void deleteDevice(int id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            // Deleting an id that is not present removes nothing and raises no error.
            db.delete("Devices", "DeviceID = ?", new String[]{String.valueOf(id)});
        }
    }
}
