/*
 * Keeps one process-wide SQLiteOpenHelper for the local database file holding the Devices, Users
 * and Locations tables, at schema version 4. SQLiteOpenHelper calls onCreate when the file does
 * not yet exist and onUpgrade when an older file is opened, on the first request for a readable or
 * writable database. The DAO classes fetch this shared instance through getInstance and run their
 * queries on the database it returns.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AppDatabaseHelper extends SQLiteOpenHelper {


    /**
     * Created lazily in getInstance and then reused, so every DAO shares one helper and the
     * database object it caches.
     */
    private static AppDatabaseHelper instance;

    private AppDatabaseHelper(Context context) {
        // SQLiteOpenHelper compares version 4 with the version stored in the file: a new file goes
        // to onCreate, and a file at a lower version goes to onUpgrade. The null argument selects
        // the default cursor factory.
        super(context, getDbFileName(), null, 4);
    }

    public static AppDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // Stores the application context rather than the caller's, so the static helper does
            // not keep an Activity or other short-lived context alive.
            instance = new AppDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 数据库文件名
     */
    private static String getDbFileName() {
        // A bare file name, which SQLiteOpenHelper resolves inside the app's own databases
        // directory.
        return "acsh_demo.db";
    }

    /**
     * Runs only for a fresh database file, so it builds each table at the current layout,
     * including the ShowDW and isGPS columns that onUpgrade adds to older files. A later column
     * change has to be made both here and in onUpgrade.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // 设备表
        String deviceSql = "CREATE TABLE Devices (" +
                //手机号
                "CellPhone TEXT, " +
                //设备名称
                "DeviceName TEXT, " +
                //设备编号
                "SerialNumber TEXT, " +
                //车牌号
                "CarNum TEXT, " +
                //车状态
                "CarNowStatus TEXT, " +
                //到期日期
                "HireExpireDate TEXT, " +
                //设备型号
                "ModelName TEXT, " +
                //型号
                "Model INTEGER, " +
                "ShowDW INTEGER, " +
                //SIM卡号
                "PhoneNum TEXT, " +
                //设备用户
                "CarUserName TEXT, " +
                //SOS
                "IsSOS TEXT, " +
                //震动
                "IsVibrate TEXT, " +
                //是否离线
                "IsOffLine TEXT, " +
                //是否欠压
                "IsLowbat TEXT, " +
                //是否断电
                "IsPowerOff TEXT, " +
                //是否进入
                "IsEnter TEXT, " +
                //是否离开
                "IsExit TEXT, " +
                //是否过期
                "IsExpired TEXT, " +
                //是否开启
                "IsOpen TEXT, " +
                //声音
                "IsSound TEXT, " +
                //震动
                "IsShake TEXT, " +
                //偏移
                "IsShift TEXT, " +
                //设备组ID
                "ParentId TEXT, " +
                //是否选中
                "IsSelected TEXT, " +
                //Level
                "Level INTEGER, " +
                //设备类型
                "type TEXT, " +
                //性别
                "gender TEXT, " +
                // 体重
                "weight TEXT, " +
                // 生日
                "birthday TEXT, " +
                // 年龄
                "age TEXT, " +
                //设备图标
                "Icon INTEGER, " +
                //选中的设备ID
                "SelectionDeviceID INTEGER, " +
                "DeviceID INTEGER PRIMARY KEY);";

        // 用户表
        String userSql = "CREATE TABLE Users (" +
                //用户名称
                "UserName TEXT, " +
                //登录名称
                "LoginName TEXT, " +
                //用户头像
                "HeadImg TEXT, " +
                //用户名
                "FirstName TEXT, " +
                //手机号
                "CellPhone TEXT, " +
                //电邮
                "PrimaryEmail TEXT, " +
                //地址
                "Address TEXT, " +
                //SOS
                "IsSOS TEXT, " +
                //震动
                "IsVibrate TEXT, " +
                //是否离线
                "IsOffLine TEXT, " +
                //是否欠压
                "IsLowbat TEXT, " +
                //是否断电
                "IsPowerOff TEXT, " +
                //是否进入
                "IsEnter TEXT, " +
                //是否离开
                "IsExit TEXT, " +
                //是否过期
                "IsExpired TEXT, " +
                //是否开启
                "IsOpen TEXT, " +
                //声音
                "IsSound TEXT, " +
                //震动
                "IsShake TEXT, " +
                //偏移
                "IsShift TEXT, " +
                //父id
                "ParentID TEXT, " +
                //是否选中
                "IsSelected TEXT, " +
                //Level
                "Level INTEGER, " +
                "SelectionUserID INTEGER, " +
                "UserID INTEGER PRIMARY KEY);";

        // 位置表
        String locationSql = "CREATE TABLE Locations (" +
                //设备名称
                "DeviceName TEXT, " +
                //UTC 时间
                "DeviceUtcDate TEXT, " +
                //纬度
                "Latitude DOUBLE, " +
                //经度
                "Longitude DOUBLE, " +
                //原纬度
                "OLatitude DOUBLE, " +
                //原经度
                "OLongitude DOUBLE, " +
                //方位
                "Course TEXT, " +
                //速度
                "Speed TEXT, " +
                //车状态
                "CarNowStatus TEXT, " +
                //状态
                "Status TEXT, " +
                //停车时间
                "CarStopTime TEXT, " +
                //gps定位/基站定位
                "isGPS INTEGER, " +
                //设备ID
                "DeviceID INTEGER PRIMARY KEY" +
                ");";

        // Devices, Users and Locations are each keyed by an INTEGER PRIMARY KEY id column, which
        // is what the DAOs' replace calls match on. SQLiteOpenHelper runs onCreate inside a
        // transaction, so a failure in any one of these statements leaves no partial schema.
        db.execSQL(deviceSql);
        db.execSQL(userSql);
        db.execSQL(locationSql);
    }

    /**
     * Each ALTER adds a column that onCreate also declares; rows already in the table get NULL in
     * the new column.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 逐级升级，case 之间故意不加 break
        switch (oldVersion) {
            // Example: oldVersion 1 runs the ShowDW ALTER and then falls into case 2, which runs
            // the isGPS one; oldVersion 2 runs only the isGPS ALTER.
            case 1:
                db.execSQL("alter table Devices add column ShowDW integer");
            case 2:
                // isGPS belongs to Locations, not Devices.
                db.execSQL("alter table Locations add column isGPS integer");
        }
    }
}
