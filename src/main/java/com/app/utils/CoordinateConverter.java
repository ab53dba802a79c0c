/*
 * Converts latitude/longitude pairs between the WGS-84, GCJ-02 and BD-09 forms named by its
 * methods, through stateless static calls that return new YWLatLng values. wgs84ToGcj02 is the
 * core step. It adds an offset built from transformLat and transformLon, and only for points
 * inside the isOutOfChina rectangle. gcj02ToWgs84 reverses that step approximately by calling it
 * forward, and bd09ToWgs84 chains bd09ToGcj02 into it, so both results carry the same
 * approximation.
 */
package com.app.utils;

import com.yw.model.YWLatLng;

import static java.lang.Math.abs;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

public class CoordinateConverter {
    public static double PI = 3.1415926535897932384626;
    /**
     * BD-09's own correction terms take pi scaled by 3000/180.
     */
    public static double X_PI = PI * 3000.0 / 180.0;
    public static double axis = 6378245.0;
    public static double ee = 0.00669342162296594323;

    public static YWLatLng bd09ToGcj02(double bdLat, double bdLng) {
        double x = bdLng - 0.0065;
        double y = bdLat - 0.006;
        // Shifts the point by fixed amounts, moves it to polar form, then nudges the radius and
        // angle by small sine and cosine terms of the shifted values before converting back.
        double z = sqrt(x * x + y * y) - 0.00002 * sin(y * X_PI);
        double theta = atan2(y, x) - 0.000003 * cos(x * X_PI);
        double gcjLng = z * cos(theta);
        double gcjLat = z * sin(theta);
        return new YWLatLng(gcjLat, gcjLng);
    }

    public static YWLatLng bd09ToWgs84(double bdLat, double bdLng) {
        YWLatLng gcjLatLng = bd09ToGcj02(bdLat, bdLng);
        return gcj02ToWgs84(gcjLatLng.getLatitude(), gcjLatLng.getLongitude());
    }

    public static YWLatLng gcj02ToWgs84(double gcjLat, double gcjLng) {
        YWLatLng wgsLatLng = wgs84ToGcj02(gcjLat, gcjLng);
        // This is an approximate inverse. If the forward step moves gcjLng 116.000 to 116.006, the
        // result is 116.000*2 - 116.006 = 115.994, which is exact only when the offset at the
        // answer equals the offset at the input. Outside the rectangle the forward step returns
        // its input, so the point comes back unchanged.
        double wgsLng = gcjLng * 2 - wgsLatLng.getLongitude();
        double wgsLat = gcjLat * 2 - wgsLatLng.getLatitude();
        return new YWLatLng(wgsLat, wgsLng);
    }

    public static YWLatLng wgs84ToGcj02(double lat, double lng) {
        if (isOutOfChina(lat, lng)) {
            return new YWLatLng(lat, lng);
        }

        // Both transforms take the point as offsets from longitude 105 and latitude 35, with the
        // longitude offset passed first.
        double dLat = transformLat(lng - 105.0, lat - 35.0);
        double dLng = transformLon(lng - 105.0, lat - 35.0);

        double radLat = lat / 180.0 * PI;
        double magic = sin(radLat);
        // magic becomes 1 - ee*sin²(lat), and the next lines divide the offsets by curvature terms
        // built from it. The longitude term also divides by cos(lat), so the same offset becomes a
        // larger change in degrees at higher latitudes.
        magic = 1 - ee * magic * magic;
        double sqrtMagic = sqrt(magic);
        dLat = (dLat * 180.0) / ((axis * (1 - ee)) / (magic * sqrtMagic) * PI);
        dLng = (dLng * 180.0) / (axis / sqrtMagic * cos(radLat) * PI);

        double mgLat = lat + dLat;
        double mgLng = lng + dLng;

        return new YWLatLng(mgLat, mgLng);
    }

    public static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * sqrt(abs(x));
        ret += (20.0 * sin(6.0 * x * PI) + 20.0 * sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * sin(y * PI) + 40.0 * sin(y / 3.0 * PI)) * 2.0 / 3.0;
        ret += (160.0 * sin(y / 12.0 * PI) + 320 * sin(y * PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    public static double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * sqrt(abs(x));
        ret += (20.0 * sin(6.0 * x * PI) + 20.0 * sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * sin(x * PI) + 40.0 * sin(x / 3.0 * PI)) * 2.0 / 3.0;
        ret += (150.0 * sin(x / 12.0 * PI) + 300.0 * sin(x / 30.0 * PI)) * 2.0 / 3.0;
        return ret;
    }

    public static boolean isOutOfChina(double lat, double lng) {
        // This is a plain rectangle test with strict comparisons, so a point lying exactly on a
        // limit counts as inside.
        return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }
}
