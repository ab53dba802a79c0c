/*
 * Handles the info window's send button, holding the activity and the marker coordinates passed in
 * by showMarkerInfo. When connected, it shows a confirmation whose OK button runs
 * ConfirmSendListener with this listener; otherwise it opens the activity's reconnect prompt.
 */
package com.yw.lkgps2.ble;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.yw.lkgps2.R;

class SendPointListener implements View.OnClickListener {
    final BluetoothControl control;
    final double lng;
    final double lat;

    SendPointListener(BluetoothControl control, double lat, double lng) {
        this.control = control;
        this.lat = lat;
        this.lng = lng;
    }

    @Override
    public void onClick(View v) {
        if(control.connected){
            AlertDialog confirmDialog = new AlertDialog.Builder(control)
                    .setTitle(control.getResources().getString(R.string.title_prompt))
                    .setMessage(control.getResources().getString(R.string.confirm_send))
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    })
                    .create(); // 创建对话框
            // The buttons are attached after create; ConfirmSendListener reads control, lat and
            // lng from this object.
            confirmDialog.setButton(control.getResources().getString(R.string.prompt_ok), new ConfirmSendListener(this));
            confirmDialog.setButton2(control.getResources().getString(R.string.prompt_cancel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            confirmDialog.show();
        }else{
            control.showConnectPrompt();
        }
    }
}
