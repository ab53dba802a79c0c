/*
 * Sends the first point of a route once the user confirms in SendPointListener's dialog, reaching
 * the activity's points, mapType and helpers through owner.control. Without a stored device id it
 * only shows a toast. The marker's own coordinate is used unless both values are zero, in which
 * case points[1] is used, and for mapType 2 it goes through convertCoordinate. The frame carries
 * the count of added points, sequence 01, then little-endian longitude and latitude; type 12
 * replies in BluetoothControl send the rest.
 */
package com.yw.lkgps2.ble;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import com.nostra13.universalimageloader.utils.L;
import com.yw.lkgps2.R;
import com.yw.model.YWLatLng;
import com.app.utils.PreferenceStore;

class ConfirmSendListener implements DialogInterface.OnClickListener {
    final SendPointListener owner;

    ConfirmSendListener(SendPointListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (TextUtils.isEmpty(PreferenceStore.getInstance().getDeviceId())) {
            Toast.makeText(owner.control, owner.control.getResources().getString(R.string.no_device_id), Toast.LENGTH_SHORT).show();
            return;
        }
        String latitudeHexStr;
        String longitudeHexStr;
        // points[1] is the first added point, since points[0] holds the location fix; this needs
        // at least one added point.
        if(owner.lat == 0 && owner.lng == 0){// 坐标为0时使用第二个点
            if(owner.control.mapType == 2){// 百度地图
                YWLatLng wgsLatLng = owner.control.convertCoordinate(owner.control.points.get(1).latitude, owner.control.points.get(1).longitude);
                // Degrees times 1,000,000 as 8 hex digits, reversed below: 22.5 gives "015752a0",
                // then "a0525701".
                latitudeHexStr = owner.control.padLeft(Integer.toHexString((int)(wgsLatLng.getLatitude() * 1000000)), 8);
                longitudeHexStr = owner.control.padLeft(Integer.toHexString((int)(wgsLatLng.getLongitude() * 1000000)), 8);
            }else{// 其他 不转换
                latitudeHexStr = owner.control.padLeft(Integer.toHexString((int)(owner.control.points.get(1).latitude * 1000000)), 8);
                longitudeHexStr = owner.control.padLeft(Integer.toHexString((int)(owner.control.points.get(1).longitude * 1000000)), 8);
            }
        }else{// 使用传递过来的坐标
            if(owner.control.mapType == 2){// 百度地图
                YWLatLng wgsLatLng = owner.control.convertCoordinate(owner.lat, owner.lng);
                latitudeHexStr = owner.control.padLeft(Integer.toHexString((int)(wgsLatLng.getLatitude() * 1000000)), 8);
                longitudeHexStr = owner.control.padLeft(Integer.toHexString((int)(wgsLatLng.getLongitude() * 1000000)), 8);
            }else{// 其他 不转换
                latitudeHexStr = owner.control.padLeft(Integer.toHexString((int)(owner.lat * 1000000)), 8);
                longitudeHexStr = owner.control.padLeft(Integer.toHexString((int)(owner.lng * 1000000)), 8);
            }
        }

        // 转小端
        String latitude = owner.control.toLittleEndian(latitudeHexStr);
        String longitude = owner.control.toLittleEndian(longitudeHexStr);
        L.e("aaa", "下发经度为:"+longitude+"纬度为:"+latitude);
        String lastSequence = owner.control.padLeft(String.valueOf(owner.control.points.size() - 1), 2);
        // With a ten-digit device id and three added points: 4 + 10 + 2 + 2 + 2 + 8 + 8 + 2 = 38
        // characters = 19 bytes, minus 2 gives 17, sent as "11".
        String lengthHex = Integer.toHexString(("2411" + PreferenceStore.getInstance().getDeviceId() + "12" + lastSequence + "01" + longitude + latitude + "23").length() / 2 - 2);
        String wholeHex = "24" + owner.control.padLeft(lengthHex, 2) + PreferenceStore.getInstance().getDeviceId() + "12" + lastSequence + "01" + longitude + latitude + "23";
        L.e("aaa", "下发的参数为:" + wholeHex);
        boolean writeState = owner.control.writeCommand(wholeHex);
        if(!writeState){
            // what 0 shows the failure toast on the main thread.
            owner.control.messageHandler.sendEmptyMessage(0);
        }

    }

}
