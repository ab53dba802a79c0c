package com.yw.lkgps2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.yw.model.DeviceNotification;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;
import java.util.concurrent.Callable;

/** MsgCenterMap: one message's device and place on the map, its text in the info window. */
public class MsgCenterMapTest extends AppTestCase {

	private MsgCenterMap open() {
		DeviceNotification message = new DeviceNotification();
		message.setDeviceID(1001);
		message.setDeviceName("Delivery Van");
		message.setDeviceUTCTime("2024-05-01 08:00:00");
		message.setNotificationType(6);
		message.setMessage("Speed 92 km/h");
		message.setLat(22.5431);
		message.setLng(114.0579);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MsgCenterMap.class).putExtra("MsgModel", message);
		return Robolectric.buildActivity(MsgCenterMap.class, intent).setup().get();
	}

	private static Callable<Boolean> shows(final MsgCenterMap activity, final String text) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				TextView info = (TextView) activity.findViewById(R.id.text);
				return info != null && info.isShown() && info.getText().toString().endsWith(text);
			}
		};
	}

	@Test
	public void showsTheMessageWithItsAddress() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
		try {
			signIn("fleet", "fleet123", 2);
			MsgCenterMap activity = open();
			waitFor(shows(activity, "Address: 0 m from Civic Center"));
			assertEquals("Delivery Van\nState: Online\nTime: 2024-05-01 16:00:00\nAddress: 0 m from Civic Center",
					((TextView) activity.findViewById(R.id.text)).getText().toString());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void refusedAddressIsNotFoundAndAskedOnce() throws Exception {
		signIn("fleet", "wrong", 2);
		MsgCenterMap activity = open();
		waitFor(shows(activity, "Address: not found"));
		View info = activity.findViewById(R.id.text);
		Thread.sleep(300);
		waitFor(shows(activity, "Address: not found"));
		// no new request, so no new window
		assertSame(info, activity.findViewById(R.id.text));
	}
}
