/*
 * Plays a tracker over Robolectric's GATT shadows. Creating it registers a connection interceptor
 * on its device. When the app connects, the interceptor builds the service, saves the app's
 * callback and puts this object in its place, so every GATT event passes through here and is
 * forwarded. gatt, app and rx exist only after that, so accept and send need the app to have
 * connected first. Writes the app makes are logged, decoded and answered at once through send,
 * which calls the app's onCharacteristicChanged directly on the same thread.
 */
package com.yw.lkgps2.ble;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The Bluetooth device at the other end, played through Robolectric's Bluetooth shadows: it offers
 * the service of BluetoothControl's UUIDs, takes the connection the app opens, and answers each
 * frame the app writes: its names one per acknowledgement (0x14, 0x13), a result per rename (0x10)
 * and an acknowledgement per route point (0x12). A frame with another device id is refused.
 */
class BlePeer extends BluetoothGattCallback {

	static final String ADDRESS = "00:11:22:33:AA:BB";
	static final String ID = "12345678";

	final BluetoothDevice device;
	/** The names kept on the device. */
	final List<String> names = new ArrayList<String>();
	/** The route points received, as "lng,lat" in millionths of a degree. */
	final List<String> points = new ArrayList<String>();
	/** Every frame the app wrote, as hex text. */
	final List<String> frames = new ArrayList<String>();
	BluetoothGatt gatt;
	private BluetoothGattCallback app;
	private BluetoothGattCharacteristic rx;

	BlePeer() {
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
		shadowOf(device).setName("Tracker");
		shadowOf(device).setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
			@Override
			public void onNewGattConnection(BluetoothGatt newGatt) {
				BluetoothGattService service = new BluetoothGattService(BluetoothControl.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
				service.addCharacteristic(new BluetoothGattCharacteristic(BluetoothControl.WRITE_UUID,
						BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
				rx = new BluetoothGattCharacteristic(BluetoothControl.NOTIFY_UUID,
						BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
				// The standard Client Characteristic Configuration descriptor; the app's
				// notification switch is written here, and BluetoothControlTest reads it back as
				// descriptor 0.
				rx.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
						BluetoothGattDescriptor.PERMISSION_WRITE));
				service.addCharacteristic(rx);
				shadowOf(newGatt).addDiscoverableService(service);
				shadowOf(newGatt).allowCharacteristicNotification(rx);
				app = shadowOf(newGatt).getGattCallback();
				// Swapping in this object is what lets writes be seen; the saved app callback
				// still gets every event through the overrides below.
				shadowOf(newGatt).setGattCallback(BlePeer.this);
				// A later connection replaces gatt, so accept always acts on the newest one.
				gatt = newGatt;
			}
		});
	}

	/** The device takes the connection that the app opened last. */
	void accept() {
		shadowOf(gatt).notifyConnection(ADDRESS);
	}

	/** A frame from the device, as hex text. */
	void send(String hex) {
		rx.setValue(BluetoothControl.hexToBytes(hex));
		// Calls the app directly rather than through the shadow, so a reply is handled before the
		// write that caused it returns.
		app.onCharacteristicChanged(gatt, rx);
	}

	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
		app.onConnectionStateChange(gatt, status, newState);
	}

	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		app.onServicesDiscovered(gatt, status);
	}

	@Override
	public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
		app.onDescriptorWrite(gatt, descriptor, status);
	}

	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		// Forwarding first lets the app finish its write handling before the reply below reaches
		// it.
		app.onCharacteristicWrite(gatt, characteristic, status);
		String frame = BluetoothControl.bytesToHex(characteristic.getValue());
		frames.add(frame);
		// Frames are hex text: 4 chars of start and length, the 8-char id, a 2-char command, the
		// payload, and a 2-char end byte that payload drops. With id 12345678, the command is
		// chars 12-13 and the payload starts at 14.
		String command = frame.substring(4 + ID.length(), 6 + ID.length());
		String payload = frame.substring(6 + ID.length(), frame.length() - 2);
		// The command is cut out even from a refused frame, so the refusal echoes it with status
		// 03, e.g. "1403" for a name request.
		if (!frame.startsWith(ID, 4)) {
			reply(command + "03");
		} else if (command.equals("14")) {
			sendName(1);
		} else if (command.equals("13")) {
			// Payload chars 4-5 are the number of the entry just acknowledged, read as decimal to
			// match sendName's %02d; the next entry follows, so acknowledging 2 sends 3.
			sendName(Integer.parseInt(payload.substring(4, 6)) + 1);
		} else if (command.equals("10")) {
			String name = "";
			// The payload is a two-digit decimal entry number, then four hex digits per UTF-16
			// char; "020041" renames entry 2 to "A".
			for (int i = 2; i < payload.length(); i += 4) {
				name += (char) Integer.parseInt(payload.substring(i, i + 4), 16);
			}
			// Replaces an existing entry, so names must already hold that many.
			names.set(Integer.parseInt(payload.substring(0, 2)) - 1, name);
			reply("100000");
		} else if (command.equals("12")) {
			// Payload chars 0-3 are the point's sequence, echoed in the acknowledgement; chars
			// 4-11 and 12-19 are longitude and latitude as 4-byte little-endian integers.
			points.add(littleEndian(payload.substring(4, 12)) + "," + littleEndian(payload.substring(12, 20)));
			reply("1200" + payload.substring(0, 4));
		}
	}

	private static int littleEndian(String hex) {
		// Parsed as long because eight hex digits can exceed int range, then cast and
		// byte-reversed: "40420f00" gives 0x000f4240, which is 1000000, one degree.
		return Integer.reverseBytes((int) Long.parseLong(hex, 16));
	}

	/** Entry n of the name list: its count, its number, its name in UTF-16. */
	private void sendName(int n) {
		String name = "";
		for (char c : names.get(n - 1).toCharArray()) {
			name += String.format("%04x", (int) c);
		}
		// Count and number are two decimal digits each: with three names, entry 2 gives "130302"
		// followed by the name.
		reply(String.format("13%02d%02d", names.size(), n) + name);
	}

	private void reply(String body) {
		// The length byte counts the body's bytes plus one: body "100000" becomes "2404" +
		// "100000" + "23".
		send(String.format("24%02x", body.length() / 2 + 1) + body + "23");
	}
}
