/*
 * Answers each service by reading and editing one shared in-memory JSON model. start loads the
 * data file, turns its relative times into epoch milliseconds, binds the server and records base,
 * which replies put into URLs. handle is synchronized, so requests run one at a time against data,
 * files and lastId. A POST goes through call, which picks the service method by its path. Most
 * methods first resolve the caller through account, which checks the key, login name and password.
 * They reach devices only through devicesOf and device, which keep a user within its own user
 * tree. Records made while running take their ids from ++lastId.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.GZIPOutputStream;

/**
 * Stand-in for the tracking web service, for local runs and tests; it is not the real service.
 * It speaks the protocol of com.app.utils.HttpRequest: POST {base}/{Service} with a UTF-8 form
 * body (the app's `key` included), answered by XML whose <string> element holds the JSON, or the
 * bare value that some callers read; gzip when the request accepts it. GET /getapp2.aspx answers
 * the base URL on its first line, which Login saves as ServerPath.
 *
 * Answers are computed from stubs/server/data.json, loaded afresh on each start; what the calls
 * change stays in memory while it runs. Times in the data are minutes before the start ("ago"),
 * but a health reading's is days before the start's day and a local clock time, so that each day
 * has its readings at the same hours; replies give them in UTC.
 */
public class TrackerServer implements HttpHandler {

	static final String DATA_FILE = "stubs/server/data.json";
	static final String DASH = "yyyy-MM-dd HH:mm:ss";
	static final String SLASH = "yyyy/MM/dd HH:mm:ss";
	static final long MINUTE = 60 * 1000L;
	/** A device whose last fix is older than this is offline. */
	static final long OFFLINE_AFTER = 60 * MINUTE;
	static final String[] COURSES = {"due north", "northeast", "due east", "southeast", "due south", "southwest", "due west", "northwest"};
	/** The alarm flags in the order of a stored AlarmSet and of UpdateDeviceAlarmSet's alarmSet. */
	static final String[] FLAGS = {"IsOpen", "IsSound", "IsShake", "IsSOS", "IsOffLine", "IsLowbat", "IsEnter", "IsExit", "IsPowerOff", "IsExpired", "IsVibrate"};
	/** Form fields of UpdateUserInfo and the user keys they set. */
	static final String[][] USER_FIELDS = {{"userName", "UserName"}, {"contact", "FirstName"}, {"cellPhone", "CellPhone"}, {"primaryEmail", "PrimaryEmail"}, {"address1", "Address1"}};
	/** Form fields of UpdateDeviveInfo and UpdateDeviveInfoByPet and the device keys they set. */
	static final String[][] DEVICE_FIELDS = {{"deviceName", "DeviceName"}, {"carNum", "CarNum"}, {"cellPhone", "CellPhone"}, {"carUserName", "CarUserName"}, {"phoneNum", "PhoneNum"},
			{"icon", "icon"}, {"petType", "PetType"}, {"petWeight", "PetWeight"}, {"petSex", "PetSex"}, {"petBirthday", "PetBirthday"}, {"petAge", "PetAge"}};
	/** Per health type (GetPetReport's typeID): GetPetStatus's keys for the "#" parts of a reading, then for its time. */
	static final String[][] HEALTH_KEYS = {{"Xinlv", "XinlvTime"}, {"Gaoya", "Diya", "XueyaTime"}, {"Bushu", "Zlsc", "BushuTime"}, {"Smsj", "SmsjTime"}, {"Wendu", "WenduTime"}, {"Xinqing", "XingingTime"}};

	private HttpServer http;
	private JSONObject data;
	private String base;
	/** Files that calls uploaded (voices, images, texts, photos) by their URL path. */
	private Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** The last id given to a record made while running; above every id of the data file. */
	private int lastId = 1000;

	/** Starts on 127.0.0.1 at the port (0 = a free one), with a fresh copy of the data file. */
	public static TrackerServer start(int port) throws IOException {
		TrackerServer server = new TrackerServer();
		try {
			server.data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
			server.anchorTimes(System.currentTimeMillis());
		} catch (JSONException e) {
			throw new IOException("Bad " + DATA_FILE, e);
		}
		server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.http.createContext("/", server);
		server.http.start();
		server.base = "http://127.0.0.1:" + server.getPort();
		return server;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** Runs on the port given as the first argument until the process is killed. */
	public static void main(String[] args) throws Exception {
		TrackerServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println(server.base);
		Thread.currentThread().join();
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String type = "text/plain; charset=utf-8";
		byte[] body = null;
		int status = 404;
		try {
			if ("POST".equals(exchange.getRequestMethod())) {
				Object reply = call(path.substring(1), form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
				if (reply != null) {
					type = "text/xml; charset=utf-8";
					body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<string xmlns=\"http://tempuri.org/\">" + escape(reply.toString()) + "</string>").getBytes(StandardCharsets.UTF_8);
				}
			} else if (path.equals("/getapp2.aspx")) {
				body = (base + "\r\n").getBytes(StandardCharsets.UTF_8);
			} else if (path.equals("/instructions.aspx")) {
				type = "text/html; charset=utf-8";
				body = manual(form(String.valueOf(exchange.getRequestURI().getRawQuery())).get("modelType"));
			} else {
				type = "application/octet-stream";
				body = file(path);
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
		}
		if (body != null) {
			status = 200;
			String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
			// Only service replies are compressed, as HttpRequest asks; files go plain.
			if (type.startsWith("text/xml") && accept != null && accept.contains("gzip")) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				GZIPOutputStream gzip = new GZIPOutputStream(out);
				gzip.write(body);
				gzip.close();
				body = out.toByteArray();
				exchange.getResponseHeaders().set("Content-Encoding", "gzip");
			}
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(status, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		} else {
			exchange.sendResponseHeaders(status, -1);
		}
		exchange.close();
	}

	/** The reply of one service: JSON, or the bare text that DelDeviceVoice's caller reads; null for an unknown service. */
	private Object call(String service, Map<String, String> p) throws JSONException {
		switch (service) {
			case "Login":
				return login(p);
			case "GetUserInfo":
				return userInfo(p);
			case "UpdateUserInfo":
				return updateUser(p);
			case "UpdateUserHeadPhoto":
				return updatePhoto(p);
			case "UpdatePassword":
				return updatePassword(p);
			case "CheckVersion":
				return account(p) == null ? code(0) : code(1).put("AppVersion", data.getString("AppVersion"));
			case "GetInstructionsUrl":
				return account(p) == null ? code(0) : code(1).put("InstructionsUrl", base + "/instructions.aspx");
			case "GetDeviceInfo":
				return deviceInfo(p);
			case "UpdateDeviveInfo":
			case "UpdateDeviveInfoByPet":
				return updateDevice(p);
			case "UpdateDeviceAlarmSet":
				return updateAlarms(p);
			case "GetDeviceList":
				return deviceList(p);
			case "GetAllDeviceByUserID":
				return searchDevices(p);
			case "GetLocation":
				return locate(p);
			case "GetLocationList":
				return locateAll(p);
			case "GetAddress":
				return address(p);
			case "GetDevicesHistory":
				return history(p);
			case "GetGeofenceList":
				return fences(p);
			case "DelGeoFence":
				return deleteFence(p);
			case "SaveGeoFence":
				return saveFence(p);
			case "GetDevicesCarStatus":
				return tyres(p);
			case "GetDeviceSetFormat":
				return setFormats(p);
			case "GetDeviceSetFormatByPet":
				return deviceSetFormat(p);
			case "UpdateCommandNameByPet":
				return renameCommand(p);
			case "SendCommand":
				return sendCommand(p);
			case "GetCommandSet":
				return commandValues(p);
			case "GetSendCommands":
				return sentCommands(p);
			case "GetResponse":
				return commandResponse(p);
			case "GetNewWarn":
				return newWarnings(p);
			case "GetExceptionMessage":
				return messages(p);
			case "DeleteExceptionMessage":
				return deleteMessages(p);
			case "GetPetStatus":
				return healthStatus(p);
			case "GetPetReport":
				return healthReport(p);
			case "GetVoiceList":
				return voiceList(p);
			case "GetVoiceNew":
				return newVoices(p);
			case "SendVoice":
			case "SendImg":
			case "SendTxt":
				return upload(service, p);
			case "DelDeviceVoice":
				return deleteVoice(p);
			default:
				return null;
		}
	}

	// ---- accounts -------------------------------------------------------------------------------

	/** Code 1 signed in, 4 no such account, 0 wrong password (or a wrong key). */
	private JSONObject login(Map<String, String> p) throws JSONException {
		JSONObject account = findAccount(p.get("loginType"), p.get("loginName"));
		if (!keyed(p)) {
			return code(0);
		}
		return code(account == null ? 4 : account.getString("Password").equals(p.get("password")) ? 1 : 0);
	}

	private JSONObject userInfo(Map<String, String> p) throws JSONException {
		JSONObject user = account(p);
		if (user == null || !isUser(user)) {
			return code(0);
		}
		return flags(copy(code(1), user, "UserID", "UserName", "LoginName", "HeadImg", "FirstName", "CellPhone", "PrimaryEmail", "Address1"), user);
	}

	private JSONObject updateUser(Map<String, String> p) throws JSONException {
		JSONObject user = account(p);
		if (user == null || !isUser(user)) {
			return code(0);
		}
		for (String[] field : USER_FIELDS) {
			if (p.containsKey(field[0])) {
				user.put(field[1], p.get(field[0]));
			}
		}
		return code(1);
	}

	/** The photo comes as hex of its bytes; it is served at the PhotoUrl that becomes the user's HeadImg. */
	private JSONObject updatePhoto(Map<String, String> p) throws JSONException {
		JSONObject user = account(p);
		byte[] photo = hex(p.get("photo"));
		if (user == null || !isUser(user) || photo == null || photo.length == 0) {
			return code(0);
		}
		String path = "/photo/" + user.getInt("UserID") + "-" + (++lastId) + ".png";
		files.put(path, photo);
		user.put("HeadImg", base + path);
		return code(1).put("PhotoUrl", base + path);
	}

	/** A user or device signed in with its old password takes newPassword; an empty one is refused. */
	private JSONObject updatePassword(Map<String, String> p) throws JSONException {
		JSONObject account = account(p);
		String password = p.get("newPassword");
		if (account == null || password == null || password.length() == 0) {
			return code(0);
		}
		account.put("Password", password);
		return code(1);
	}

	private JSONObject deviceInfo(Map<String, String> p) throws JSONException {
		JSONObject device = device(account(p), p.get("deviceId"));
		if (device == null) {
			return code(0);
		}
		return flags(copy(code(1), device, "DeviceId", "SerialNumber", "CarNum", "DeviceName", "CellPhone", "PhoneNum", "CarUserName", "HireExpireDate", "Model", "ModelName", "ShowDW", "icon",
				"PetType", "PetSex", "PetWeight", "PetAge", "PetBirthday"), device);
	}

	private JSONObject updateDevice(Map<String, String> p) throws JSONException {
		JSONObject device = device(account(p), p.get("deviceId"));
		if (device == null) {
			return code(0);
		}
		for (String[] field : DEVICE_FIELDS) {
			if (p.containsKey(field[0])) {
				device.put(field[1], field[1].equals("icon") ? (Object) num(p.get(field[0])) : p.get(field[0]));
			}
		}
		return code(1);
	}

	/** TypeId 0 sets the signed-in user's alarms, 1 the device's; alarmSet holds the flags in FLAGS order. */
	private JSONObject updateAlarms(Map<String, String> p) throws JSONException {
		JSONObject account = account(p);
		JSONObject target = "0".equals(p.get("TypeId")) ? (account != null && isUser(account) ? account : null) : device(account, p.get("deviceId"));
		String[] flags = String.valueOf(p.get("alarmSet")).split("-");
		if (target == null || flags.length < FLAGS.length) {
			return code(0);
		}
		target.put("AlarmSet", String.join("-", Arrays.copyOf(flags, FLAGS.length)));
		return code(1);
	}

	/**
	 * One level of the user tree: the user asked for (first), its child users, and its own devices,
	 * ticked when named in `devices`; RemoveDevices lists the named ids that the account no longer has.
	 */
	private JSONObject deviceList(Map<String, String> p) throws JSONException {
		JSONObject account = account(p);
		int userId = num(p.get("userId"));
		if (account == null || !isUser(account) || !userTree(account.getInt("UserID")).contains(userId)) {
			return code(0);
		}
		List<String> selected = ids(p.get("devices"));
		JSONArray users = new JSONArray();
		for (JSONObject user : list(data.getJSONArray("users"))) {
			if (user.getInt("UserID") == userId) {
				users.put(userItem(user, selected));
			}
		}
		for (JSONObject user : list(data.getJSONArray("users"))) {
			if (user.getString("ParentID").equals(String.valueOf(userId))) {
				users.put(userItem(user, selected));
			}
		}
		JSONArray devices = new JSONArray();
		for (JSONObject device : list(data.getJSONArray("devices"))) {
			if (device.getInt("ParentId") == userId) {
				devices.put(listItem(device, selected));
			}
		}
		List<String> visible = new ArrayList<String>();
		for (JSONObject device : devicesOf(account)) {
			visible.add(String.valueOf(device.getInt("DeviceId")));
		}
		List<String> removed = new ArrayList<String>();
		for (String id : selected) {
			if (!visible.contains(id)) {
				removed.add(id);
			}
		}
		return code(1).put("UserCode", 1).put("UserList", users).put("DeviceCode", devices.length() > 0 ? 1 : 2).put("DeviceList", devices)
				.put("RemoveDevices", String.join(",", removed));
	}

	/** The account's devices after maxDeviceId whose name, IMEI or plate holds searchKey; Code 2 when none. */
	private JSONObject searchDevices(Map<String, String> p) throws JSONException {
		JSONObject account = account(p);
		if (account == null || !isUser(account)) {
			return code(0);
		}
		String key = p.containsKey("searchKey") ? p.get("searchKey").trim().toLowerCase(Locale.ROOT) : "";
		List<String> selected = ids(p.get("deviceIds"));
		JSONArray found = new JSONArray();
		for (JSONObject device : devicesOf(account)) {
			String text = (device.getString("DeviceName") + " " + device.getString("SerialNumber") + " " + device.getString("CarNum")).toLowerCase(Locale.ROOT);
			if (device.getInt("DeviceId") > num(p.get("maxDeviceId")) && text.contains(key) && found.length() < num(p.get("pageSize"))) {
				found.put(listItem(device, selected));
			}
		}
		return code(found.length() > 0 ? 1 : 2).put("DeviceList", found);
	}

	// ---- positions ------------------------------------------------------------------------------

	private JSONObject locate(Map<String, String> p) throws JSONException {
		JSONObject device = device(account(p), p.get("deviceId"));
		if (device == null) {
			return code(0).put("Message", "No such device for this login");
		}
		return location(device).put("Code", 1);
	}

	private JSONObject locateAll(Map<String, String> p) throws JSONException {
		JSONObject account = account(p);
		if (account == null) {
			return code(0);
		}
		JSONArray locations = new JSONArray();
		for (String id : ids(p.get("deviceIds"))) {
			JSONObject device = device(account, id);
			if (device != null) {
				locations.put(location(device));
			}
		}
		return code(1).put("LocationList", locations);
	}

	/** The last fix of a device with its state, in the fields GetLocation and GetLocationList give. */
	private JSONObject location(JSONObject device) throws JSONException {
		JSONArray fix = lastFix(device);
		return new JSONObject().put("DeviceID", device.getInt("DeviceId")).put("DeviceName", device.getString("DeviceName")).put("DeviceUtcDate", utc(fix.getLong(0), DASH))
				.put("Latitude", fix.getDouble(1)).put("Longitude", fix.getDouble(2)).put("OLat", fix.getDouble(1)).put("OLng", fix.getDouble(2))
				.put("Course", course(fix.getInt(4))).put("Speed", fix.get(3).toString()).put("CarNowStatus", status(device)).put("Status", "")
				.put("CarStopTime", String.valueOf(stopMinutes(device))).put("isGPS", fix.getInt(5) == 1 ? 1 : 0).put("icon", device.getInt("icon")).put("Model", device.getInt("Model"));
	}

	/** The distance to the nearest place of the data. */
	private JSONObject address(Map<String, String> p) throws JSONException {
		JSONObject device = device(account(p), p.get("deviceId"));
		double lat;
		double lng;
		try {
			lat = Double.parseDouble(p.get("lat"));
			lng = Double.parseDouble(p.get("lng"));
		} catch (RuntimeException e) {
			return code(0);
		}
		if (device == null) {
			return code(0);
		}
		JSONObject nearest = null;
		double meters = 0;
		for (JSONObject place : list(data.getJSONArray("places"))) {
			double d = distance(lat, lng, place.getDouble("lat"), place.getDouble("lng"));
			if (nearest == null || d < meters) {
				nearest = place;
				meters = d;
			}
		}
		String text = meters < 1000 ? String.format(Locale.US, "%d m from %s", Math.round(meters), nearest.getString("name"))
				: String.format(Locale.US, "%.1f km from %s", meters / 1000, nearest.getString("name"));
		return code(1).put("DeviceID", device.getInt("DeviceId")).put("Address", text);
	}

	/**
	 * The fixes between startTime and endTime (UTC), LBS ones only with showLBS 1, at most
	 * selectCount. Code 2 when the device's hire has expired.
	 */
	private JSONObject history(Map<String, String> p) throws JSONException {
		JSONObject device = device(account(p), p.get("deviceId"));
		long from;
		long to;
		try {
			from = parseUtc(p.get("startTime"));
			to = parseUtc(p.get("endTime"));
		} catch (ParseException e) {
			return code(0);
		}
		if (device == null) {
			return code(0);
		}
		if (device.getString("HireExpireDate").compareTo(utc(System.currentTimeMillis(), "yyyy-MM-dd")) < 0) {
			return code(2);
		}
		int most = p.containsKey("selectCount") ? num(p.get("selectCount")) : Integer.MAX_VALUE;
		JSONArray track = device.getJSONArray("track");
		JSONArray points = new JSONArray();
		JSONObject last = null;
		for (int i = 0; i < track.length() && points.length() < most; i++) {
			JSONArray fix = track.getJSONArray(i);
			if (fix.getLong(0) < from || fix.getLong(0) > to || (fix.getInt(5) == 2 && !"1".equals(p.get("showLBS")))) {
				continue;
			}
			long next = i + 1 < track.length() ? track.getJSONArray(i + 1).getLong(0) : System.currentTimeMillis();
			boolean moving = fix.getDouble(3) > 0;
			last = new JSONObject().put("LocationID", i + 1).put("DeviceUtcDate", utc(fix.getLong(0), DASH)).put("Lat", fix.getDouble(1)).put("Lng", fix.getDouble(2))
					.put("Speed", fix.get(3).toString()).put("Course", course(fix.getInt(4))).put("CarNowStatus", moving ? "Move" : "Stop")
					.put("StopTimeMinute", String.valueOf(moving ? 0 : (next - fix.getLong(0)) / MINUTE)).put("DataType", String.valueOf(fix.getInt(5)));
			points.put(last);
		}
		return code(1).put("DeviceName", device.getString("DeviceName")).put("Devices", points)
				.put("LastLocationID", last == null ? "" : String.valueOf(last.getInt("LocationID"))).put("LastDeviceUtcDate", last == null ? "" : last.getString("DeviceUtcDate"));
	}

	private JSONObject fences(Map<String, String> p) throws JSONException {
		JSONObject device = device(account(p), p.get("deviceId"));
		if (device == null) {
			return code(0);
		}
		JSONArray fences = device.getJSONArray("fences");
		return code(fences.length() > 0 ? 1 : 2).put("GeoFenceList", fences);
	}

	private JSONObject deleteFence(Map<String, String> p) throws JSONException {
		JSONObject account = account(p);
		if (account == null) {
			return code(0);
		}
		for (JSONObject device : devicesOf(account)) {
			JSONArray fences = device.getJSONArray("fences");
			for (int i = 0; i < fences.length(); i++) {
				if (String.valueOf(fences.getJSONObject(i).getInt("GeofenceID")).equals(p.get("geoFenceId"))) {
					fences.remove(i);
					return code(1);
				}
			}
		}
		return code(0);
	}

	/** A circular fence of the device: geoFenceId 0 adds one, another id changes that fence. Code 0 for a blank name or a bad number. */
	private JSONObject saveFence(Map<String, String> p) throws JSONException {
		JSONObject device = device(account(p), p.get("deviceId"));
		String name = p.containsKey("fenceName") ? p.get("fenceName").trim() : "";
		int id;
		JSONObject fence = new JSONObject();
		try {
			id = Integer.parseInt(p.get("geoFenceId"));
			fence.put("Latitude", Double.parseDouble(p.get("lat"))).put("Longitude", Double.parseDouble(p.get("lng"))).put("Radius", Integer.parseInt(p.get("radius")));
		} catch (RuntimeException e) {
			return code(0);
		}
		if (device == null || name.isEmpty()) {
			return code(0);
		}
		JSONArray fences = device.getJSONArray("fences");
		if (id == 0) {
			fences.put(fence.put("GeofenceID", ++lastId).put("CreatedTime", utc(System.currentTimeMillis(), DASH)));
		} else {
			for (int i = 0; i < fences.length() && !fence.has("GeofenceID"); i++) {
				if (fences.getJSONObject(i).getInt("GeofenceID") == id) {
					fences.put(i, fence.put("GeofenceID", id).put("CreatedTime", fences.getJSONObject(i).getString("CreatedTime")));
				}
			}
			if (!fence.has("GeofenceID")) {
				return code(0);
			}
		}
		fence.put("FenceName", name).put("GeoFenceType", "1").put("Entry", "1".equals(p.get("entry")) ? "1" : "0").put("Exit", "1".equals(p.get("exit")) ? "1" : "0");
		return code(1).put("GeofenceID", fence.getInt("GeofenceID"));
	}

	/** 16 "#" fields: the device id, pressures (1/100 bar) from field 1, temperatures (°C) from field 11, the time last. */
	private JSONObject tyres(Map<String, String> p) throws JSONException {
		JSONObject device = device(account(p), p.get("deviceId"));
		if (device == null || !device.has("tyres")) {
			return code(0);
		}
		String[] fields = new String[16];
		Arrays.fill(fields, "0");
		fields[0] = String.valueOf(device.getInt("DeviceId"));
		JSONArray pressures = device.getJSONObject("tyres").getJSONArray("pressure");
		JSONArray temperatures = device.getJSONObject("tyres").getJSONArray("temperature");
		for (int i = 0; i < pressures.length(); i++) {
			fields[1 + i] = pressures.get(i).toString();
			fields[11 + i] = temperatures.get(i).toString();
		}
		fields[15] = utc(lastFix(device).getLong(0), DASH);
		return code(1).put("CarStatus", String.join("#", fields));
	}

	// ---- commands -------------------------------------------------------------------------------

	/** The command set of every model that the account has. */
	private JSONObject setFormats(Map<String, String> p) throws JSONException {
		JSONObject account = account(p);
		if (account == null) {
			return code(0);
		}
		List<String> models = new ArrayList<String>();
		JSONArray formats = new JSONArray();
		for (JSONObject device : devicesOf(account)) {
			if (!models.contains(device.getString("ModelName"))) {
				models.add(device.getString("ModelName"));
				formats.put(format(device.getString("ModelName"), null));
			}
		}
		return code(1).put("list", formats);
	}

	/** One device's command set, with the names given to its commands. */
	private JSONObject deviceSetFormat(Map<String, String> p) throws JSONException {
		JSONObject device = device(account(p), p.get("deviceId"));
		if (device == null) {
			return code(0);
		}
		return code(1).put("list", new JSONArray().put(format(device.getString("ModelName"), device.optJSONObject("names"))));
	}

	/** A model's command set ({model, set}), the base URL put into its commands, names renamed per `names`. */
	private JSONObject format(String model, JSONObject names) throws JSONException {
		JSONArray set = new JSONArray();
		JSONArray items = data.getJSONObject("commandSets").optJSONArray(model);
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject item = new JSONObject(items.getJSONObject(i).toString());
			item.put("command", item.getString("command").replace("{base}", base));
			if (names != null && names.has(item.getString("command"))) {
				item.put("name", names.getString(item.getString("command")));
			}
			set.put(item);
		}
		return new JSONObject().put("model", model).put("set", set);
	}

	/** The name of a command in a device's set; null when the set has no such command. */
	private String commandName(JSONObject device, String command) throws JSONException {
		for (JSONObject item : list(format(device.getString("ModelName"), device.optJSONObject("names")).getJSONArray("set"))) {
			if (item.getString("command").equals(command)) {
				return item.getString("name");
			}
		}
		return null;
	}

	private JSONObject renameCommand(Map<String, String> p) throws JSONException {
		JSONObject device = device(account(p), p.get("deviceId"));
		String name = String.valueOf(p.get("commandName")).trim();
		if (device == null || p.get("commandName") == null || name.isEmpty() || commandName(device, p.get("command")) == null) {
			return code(0);
		}
		if (!device.has("names")) {
			device.put("names", new JSONObject());
		}
		device.getJSONObject("names").put(p.get("command"), name);
		return code(1);
	}

	/**
	 * Queues a command. A device that is not offline takes it at once (Code 1; a REC makes it send
	 * back a new clip); an offline one keeps it waiting (Code 13).
	 */
	private JSONObject sendCommand(Map<String, String> p) throws JSONException {
		JSONObject device = device(account(p), p.get("deviceId"));
		if (device == null) {
			return code(0);
		}
		boolean online = !status(device).equals("Offline");
		long now = System.currentTimeMillis();
		JSONObject command = new JSONObject().put("CommandID", ++lastId).put("DeviceId", device.getInt("DeviceId")).put("CommandType", String.valueOf(p.get("commandType")))
				.put("Param", p.containsKey("commandParam") ? p.get("commandParam") : "").put("time", now).put("responded", online);
		data.getJSONArray("commands").put(command);
		if (online && command.getString("CommandType").equals("REC")) {
			data.getJSONArray("voices").put(new JSONObject().put("VoiceId", ++lastId).put("DeviceId", device.getInt("DeviceId")).put("Source", "1").put("Length", 10).put("time", now).put("IsRead", "0"));
		}
		return code(online ? 1 : 13).put("CommandID", command.getInt("CommandID"));
	}

	/** The last parameters sent with each command, as "|"-joined values. */
	private JSONObject commandValues(Map<String, String> p) throws JSONException {
		JSONObject device = device(account(p), p.get("deviceId"));
		if (device == null) {
			return code(0);
		}
		Map<String, String> values = new LinkedHashMap<String, String>();
		for (JSONObject command : commandsOf(device, false)) {
			if (command.getString("Param").length() > 0) {
				values.put(command.getString("CommandType"), command.getString("Param"));
			}
		}
		JSONArray list = new JSONArray();
		for (Map.Entry<String, String> value : values.entrySet()) {
			list.put(new JSONObject().put("Command", value.getKey()).put("Value", value.getValue()));
		}
		return code(1).put("List", list);
	}

	/** Sent commands, newest first: those after maxCommandId when it is above 0, else page pageNo. Code 2 when none. */
	private JSONObject sentCommands(Map<String, String> p) throws JSONException {
		JSONObject device = device(account(p), p.get("deviceId"));
		if (device == null) {
			return code(0);
		}
		int after = num(p.get("maxCommandId"));
		int size = num(p.get("pageSize"));
		int first = after > 0 ? 0 : (Math.max(1, num(p.get("pageNo"))) - 1) * size;
		JSONArray list = new JSONArray();
		List<JSONObject> commands = commandsOf(device, true);
		for (int i = first; i < commands.size() && list.length() < size; i++) {
			JSONObject command = commands.get(i);
			if (command.getInt("CommandID") <= after) {
				break;
			}
			boolean answered = command.getBoolean("responded");
			String name = commandName(device, command.getString("CommandType"));
			list.put(new JSONObject().put("CommandID", command.getInt("CommandID")).put("CommandName", name == null ? command.getString("CommandType") : name)
					.put("SendResult", answered ? "Sent" : "Waiting for the device").put("SendTime", utc(command.getLong("time"), DASH))
					.put("ResultState", answered ? "Answered" : "No answer yet").put("ResponseTime", answered ? utc(command.getLong("time"), DASH) : ""));
		}
		return code(list.length() > 0 ? 1 : 2).put("CmdQueueList", list);
	}

	/** Whether the device has answered a command: state 0 with isResponse 1 or 0; 2002 when there is no such command. */
	private JSONObject commandResponse(Map<String, String> p) throws JSONException {
		if (!keyed(p)) {
			return state(1);
		}
		for (JSONObject command : list(data.getJSONArray("commands"))) {
			if (command.getInt("CommandID") == num(p.get("CommandID"))) {
				return state(0).put("isResponse", command.getBoolean("responded") ? 1 : 0);
			}
		}
		return state(2002);
	}

	/** A device's commands by CommandID, newest first or oldest first. */
	private List<JSONObject> commandsOf(JSONObject device, boolean newestFirst) throws JSONException {
		List<JSONObject> commands = new ArrayList<JSONObject>();
		for (JSONObject command : list(data.getJSONArray("commands"))) {
			if (command.getInt("DeviceId") == device.getInt("DeviceId")) {
				commands.add(command);
			}
		}
		return sorted(commands, "CommandID", newestFirst);
	}

	// ---- alarm messages -------------------------------------------------------------------------

	/** Messages after maxMessageId, newest first, at most pageSize; Code 4 (signed out) when the login fails. */
	private JSONObject newWarnings(Map<String, String> p) throws JSONException {
		JSONObject account = account(p);
		if (account == null) {
			return code(4);
		}
		JSONArray list = new JSONArray();
		for (JSONObject message : messagesOf(devicesOf(account))) {
			if (message.getInt("ExceptionID") > num(p.get("maxMessageId")) && list.length() < num(p.get("pageSize"))) {
				list.put(message(message));
			}
		}
		return code(list.length() > 0 ? 1 : 2).put("MessageList", list);
	}

	/**
	 * One device's messages, or all the account's with deviceId "0", newest first: isNew 0 those
	 * after messageId, 1 those before it, 2 the newest; at most pageSize. Code 2 when none.
	 */
	private JSONObject messages(Map<String, String> p) throws JSONException {
		JSONObject account = account(p);
		if (account == null) {
			return code(0);
		}
		List<JSONObject> devices = devicesOf(account);
		if (isUser(account) && !"0".equals(p.get("deviceId"))) {
			JSONObject device = device(account, p.get("deviceId"));
			if (device == null) {
				return code(0);
			}
			devices = Collections.singletonList(device);
		}
		int id = num(p.get("messageId"));
		int isNew = num(p.get("isNew"));
		JSONArray list = new JSONArray();
		for (JSONObject message : messagesOf(devices)) {
			int messageId = message.getInt("ExceptionID");
			if ((isNew == 2 || (isNew == 0 && messageId > id) || (isNew == 1 && messageId < id)) && list.length() < num(p.get("pageSize"))) {
				list.put(message(message));
			}
		}
		return code(list.length() > 0 ? 1 : 2).put("MessageList", list);
	}

	private JSONObject deleteMessages(Map<String, String> p) throws JSONException {
		JSONObject account = account(p);
		if (account == null) {
			return code(0);
		}
		List<String> ids = ids(p.get("exceptionIds"));
		List<JSONObject> visible = messagesOf(devicesOf(account));
		JSONArray all = data.getJSONArray("messages");
		int removed = 0;
		for (int i = all.length() - 1; i >= 0; i--) {
			if (visible.contains(all.getJSONObject(i)) && ids.contains(String.valueOf(all.getJSONObject(i).getInt("ExceptionID")))) {
				all.remove(i);
				removed++;
			}
		}
		return code(removed > 0 ? 1 : 0);
	}

	/** The messages of some devices, newest first. */
	private List<JSONObject> messagesOf(List<JSONObject> devices) throws JSONException {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject message : list(data.getJSONArray("messages"))) {
			for (JSONObject device : devices) {
				if (device.getInt("DeviceId") == message.getInt("DeviceId")) {
					found.add(message);
				}
			}
		}
		return sorted(found, "ExceptionID", true);
	}

	/** A message as the callers read it, placed where its device was at that time. */
	private JSONObject message(JSONObject message) throws JSONException {
		JSONObject device = findDevice(message.getInt("DeviceId"));
		JSONArray at = device.getJSONArray("track").getJSONArray(0);
		for (JSONArray fix : arrays(device.getJSONArray("track"))) {
			if (fix.getLong(0) <= message.getLong("time")) {
				at = fix;
			}
		}
		return copy(new JSONObject(), message, "ExceptionID", "NotificationType", "Message").put("DeviceID", device.getInt("DeviceId")).put("DeviceName", device.getString("DeviceName"))
				.put("DeviceUTCTime", utc(message.getLong("time"), DASH)).put("Lat", at.getDouble(1)).put("Lng", at.getDouble(2));
	}

	// ---- health ---------------------------------------------------------------------------------

	/** The newest reading of each type with its UTC time ("yyyy/MM/dd HH:mm:ss"); Code 13 for a device with no health service. */
	private JSONObject healthStatus(Map<String, String> p) throws JSONException {
		JSONObject account = account(p);
		if (account == null) {
			return code(0);
		}
		JSONObject device = device(account, p.get("deviceID"));
		if (device == null || !device.has("health")) {
			return code(13);
		}
		JSONArray[] newest = new JSONArray[HEALTH_KEYS.length];
		for (JSONArray reading : arrays(device.getJSONArray("health"))) {
			int type = reading.getInt(0);
			if (newest[type] == null || reading.getLong(1) > newest[type].getLong(1)) {
				newest[type] = reading;
			}
		}
		JSONObject status = code(1);
		for (int type = 0; type < newest.length; type++) {
			if (newest[type] != null) {
				String[] keys = HEALTH_KEYS[type];
				String[] parts = newest[type].getString(2).split("#");
				for (int i = 0; i < keys.length - 1 && i < parts.length; i++) {
					status.put(keys[i], parts[i]);
				}
				status.put(keys[keys.length - 1], utc(newest[type].getLong(1), SLASH));
			}
		}
		return status;
	}

	/** The readings of typeID between startTime and endTime (UTC), oldest first. */
	private JSONObject healthReport(Map<String, String> p) throws JSONException {
		JSONObject account = account(p);
		long from;
		long to;
		try {
			from = parseUtc(p.get("startTime"));
			to = parseUtc(p.get("endTime"));
		} catch (ParseException e) {
			return code(0);
		}
		if (account == null) {
			return code(0);
		}
		JSONObject device = device(account, p.get("deviceId"));
		if (device == null || !device.has("health")) {
			return code(13);
		}
		List<JSONObject> readings = new ArrayList<JSONObject>();
		for (JSONArray reading : arrays(device.getJSONArray("health"))) {
			if (reading.getInt(0) == num(p.get("typeID")) && reading.getLong(1) >= from && reading.getLong(1) <= to) {
				readings.add(new JSONObject().put("time", reading.getLong(1)).put("data", reading.getString(2)));
			}
		}
		JSONArray report = new JSONArray();
		for (JSONObject reading : sorted(readings, "time", false)) {
			report.put(reading.put("time", utc(reading.getLong("time"), DASH)));
		}
		return code(1).put("Report", report);
	}

	// ---- voices ---------------------------------------------------------------------------------
	// These calls carry no login, only the key and a DeviceID.

	/** Page PageNo of a device's clips, newest first; state 2002 when the page is empty. */
	private JSONObject voiceList(Map<String, String> p) throws JSONException {
		JSONObject device = keyed(p) ? findDevice(num(p.get("DeviceID"))) : null;
		if (device == null) {
			return state(1);
		}
		int size = num(p.get("PageCount"));
		List<JSONObject> clips = clipsOf(device, true);
		JSONArray page = new JSONArray();
		for (int i = (Math.max(1, num(p.get("PageNo"))) - 1) * size; i < clips.size() && page.length() < size; i++) {
			page.put(clip(clips.get(i)));
		}
		return state(page.length() > 0 ? 0 : 2002).put("arr", page);
	}

	/** The clips that the device sent after VoiceId, oldest first. */
	private JSONObject newVoices(Map<String, String> p) throws JSONException {
		JSONObject device = keyed(p) ? findDevice(num(p.get("DeviceID"))) : null;
		if (device == null) {
			return state(1);
		}
		JSONArray clips = new JSONArray();
		for (JSONObject voice : clipsOf(device, false)) {
			if (voice.getString("Source").equals("1") && voice.getInt("VoiceId") > num(p.get("VoiceId"))) {
				clips.put(clip(voice));
			}
		}
		return state(0).put("arr", clips);
	}

	/** SendVoice (Voice: AMR bytes in hex, Length seconds), SendImg (ImgHex: PNG in hex) or SendTxt (Msg); each is served at the Path answered. */
	private JSONObject upload(String service, Map<String, String> p) throws JSONException {
		JSONObject device = keyed(p) ? findDevice(num(p.get("DeviceID"))) : null;
		byte[] bytes = service.equals("SendTxt") ? String.valueOf(p.get("Msg")).getBytes(StandardCharsets.UTF_8) : hex(p.get(service.equals("SendImg") ? "ImgHex" : "Voice"));
		if (device == null || bytes == null || (service.equals("SendTxt") && p.get("Msg") == null)) {
			return state(1);
		}
		int id = ++lastId;
		String path = service.equals("SendVoice") ? "/voice/" + id + ".amr" : service.equals("SendImg") ? "/img/" + id + ".png" : "/txt/" + id + ".txt";
		files.put(path, bytes);
		JSONObject reply = state(0).put(service.equals("SendImg") ? "imgID" : "id", id).put("Path", base + path).put("IsRead", "0");
		if (service.equals("SendVoice")) {
			data.getJSONArray("voices").put(new JSONObject().put("VoiceId", id).put("DeviceId", device.getInt("DeviceId")).put("Source", "0").put("Length", num(p.get("Length")))
					.put("time", System.currentTimeMillis()).put("IsRead", "0"));
			reply.put("VoiceId", id);
		}
		return reply;
	}

	/** The bare "1" when the clip is deleted, else "0". */
	private String deleteVoice(Map<String, String> p) throws JSONException {
		JSONArray voices = data.getJSONArray("voices");
		for (int i = 0; keyed(p) && i < voices.length(); i++) {
			if (voices.getJSONObject(i).getInt("VoiceId") == num(p.get("VoiceID"))) {
				voices.remove(i);
				files.remove("/voice/" + num(p.get("VoiceID")) + ".amr");
				return "1";
			}
		}
		return "0";
	}

	private List<JSONObject> clipsOf(JSONObject device, boolean newestFirst) throws JSONException {
		List<JSONObject> clips = new ArrayList<JSONObject>();
		for (JSONObject voice : list(data.getJSONArray("voices"))) {
			if (voice.getInt("DeviceId") == device.getInt("DeviceId")) {
				clips.add(voice);
			}
		}
		return sorted(clips, "VoiceId", newestFirst);
	}

	/** A clip as the voice screens read it; Source "1" is a clip the device sent. */
	private JSONObject clip(JSONObject voice) throws JSONException {
		return copy(new JSONObject(), voice, "VoiceId", "Source", "IsRead").put("Length", String.valueOf(voice.getInt("Length")))
				.put("CreateTime", utc(voice.getLong("time"), DASH)).put("Path", base + "/voice/" + voice.getInt("VoiceId") + ".amr");
	}

	// ---- files ----------------------------------------------------------------------------------

	/** An uploaded file, or the clip of a data-file voice: an AMR-NB header and a no-data frame per 20 ms of its length. */
	private byte[] file(String path) throws JSONException {
		if (files.containsKey(path)) {
			return files.get(path);
		}
		for (JSONObject voice : list(data.getJSONArray("voices"))) {
			if (path.equals("/voice/" + voice.getInt("VoiceId") + ".amr")) {
				byte[] amr = new byte[6 + voice.getInt("Length") * 50];
				Arrays.fill(amr, (byte) 0x7C);
				System.arraycopy("#!AMR\n".getBytes(StandardCharsets.US_ASCII), 0, amr, 0, 6);
				return amr;
			}
		}
		return null;
	}

	/** The page at GetInstructionsUrl: the commands of the model asked for. */
	private byte[] manual(String model) throws JSONException {
		JSONArray items = data.getJSONObject("commandSets").optJSONArray(model);
		if (items == null) {
			return null;
		}
		StringBuilder html = new StringBuilder("<html><body><h1>").append(escape(model)).append("</h1><ul>");
		for (JSONObject item : list(items)) {
			html.append("<li>").append(escape(item.getString("name"))).append("</li>");
		}
		return html.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8);
	}

	// ---- data helpers ---------------------------------------------------------------------------

	/** Turns each "ago" of the data (minutes before the start) into a time in milliseconds. */
	private void anchorTimes(long start) throws JSONException {
		for (String name : new String[] {"messages", "commands", "voices"}) {
			for (JSONObject item : list(data.getJSONArray(name))) {
				item.put("time", start - item.getLong("ago") * MINUTE);
			}
		}
		for (JSONObject device : list(data.getJSONArray("devices"))) {
			for (JSONArray fix : arrays(device.getJSONArray("track"))) {
				fix.put(0, start - fix.getLong(0) * MINUTE);
			}
			if (device.has("health")) {
				for (JSONArray reading : arrays(device.getJSONArray("health"))) {
					Calendar day = Calendar.getInstance();
					day.setTimeInMillis(start);
					day.add(Calendar.DAY_OF_MONTH, -reading.getInt(1));
					String[] clock = reading.getString(2).split(":");
					day.set(Calendar.HOUR_OF_DAY, Integer.parseInt(clock[0]));
					day.set(Calendar.MINUTE, Integer.parseInt(clock[1]));
					day.set(Calendar.SECOND, 0);
					day.set(Calendar.MILLISECOND, 0);
					reading.put(1, day.getTimeInMillis());
					reading.remove(2);
				}
			}
		}
	}

	private boolean keyed(Map<String, String> p) throws JSONException {
		return data.getString("apiKey").equals(p.get("key"));
	}

	/** The user (loginType 2, or none) or the device (1 by IMEI, 3 by car plate) with that login name. */
	private JSONObject findAccount(String loginType, String name) throws JSONException {
		boolean user = loginType == null || loginType.equals("2");
		String key = user ? "LoginName" : loginType.equals("3") ? "CarNum" : "SerialNumber";
		for (JSONObject account : list(data.getJSONArray(user ? "users" : "devices"))) {
			if (name != null && name.length() > 0 && name.equals(account.getString(key))) {
				return account;
			}
		}
		return null;
	}

	/** The account that a call's loginName, password and loginType sign in as; null when refused. */
	private JSONObject account(Map<String, String> p) throws JSONException {
		JSONObject account = keyed(p) ? findAccount(p.get("loginType"), p.get("loginName")) : null;
		return account != null && account.getString("Password").equals(p.get("password")) ? account : null;
	}

	private static boolean isUser(JSONObject account) {
		return account.has("UserID");
	}

	/** The ids of a user and of every user under it. */
	private List<Integer> userTree(int userId) throws JSONException {
		List<Integer> ids = new ArrayList<Integer>();
		ids.add(userId);
		for (int i = 0; i < ids.size(); i++) {
			for (JSONObject user : list(data.getJSONArray("users"))) {
				if (user.getString("ParentID").equals(String.valueOf(ids.get(i)))) {
					ids.add(user.getInt("UserID"));
				}
			}
		}
		return ids;
	}

	/** The devices an account sees: a device itself, or each device of a user's tree. */
	private List<JSONObject> devicesOf(JSONObject account) throws JSONException {
		List<JSONObject> devices = new ArrayList<JSONObject>();
		if (!isUser(account)) {
			devices.add(account);
			return devices;
		}
		List<Integer> users = userTree(account.getInt("UserID"));
		for (JSONObject device : list(data.getJSONArray("devices"))) {
			if (users.contains(device.getInt("ParentId"))) {
				devices.add(device);
			}
		}
		return devices;
	}

	/** The account's device with that id (a device login may also say "0"); null when it has none. */
	private JSONObject device(JSONObject account, String id) throws JSONException {
		if (account == null) {
			return null;
		}
		for (JSONObject device : devicesOf(account)) {
			if (String.valueOf(device.getInt("DeviceId")).equals(id) || (!isUser(account) && "0".equals(id))) {
				return device;
			}
		}
		return null;
	}

	private JSONObject findDevice(int id) throws JSONException {
		for (JSONObject device : list(data.getJSONArray("devices"))) {
			if (device.getInt("DeviceId") == id) {
				return device;
			}
		}
		return null;
	}

	/** True when the user has devices of its own and all are among the selected ids. */
	private boolean allSelected(int userId, List<String> selected) throws JSONException {
		boolean any = false;
		for (JSONObject device : list(data.getJSONArray("devices"))) {
			if (device.getInt("ParentId") == userId) {
				any = true;
				if (!selected.contains(String.valueOf(device.getInt("DeviceId")))) {
					return false;
				}
			}
		}
		return any;
	}

	/** A user as GetDeviceList gives it, ticked when all of its own devices are selected. */
	private JSONObject userItem(JSONObject user, List<String> selected) throws JSONException {
		return copy(new JSONObject(), user, "UserID", "UserName", "HeadImg", "ParentID").put("IsSelected", allSelected(user.getInt("UserID"), selected) ? "1" : "0");
	}

	/** A device as the device lists give it, with every key the app's stored device list needs. */
	private JSONObject listItem(JSONObject device, List<String> selected) throws JSONException {
		return copy(new JSONObject(), device, "DeviceId", "ParentId", "CellPhone", "DeviceName", "SerialNumber", "ShowDW", "Model", "ModelName", "icon")
				.put("CarNowStatus", status(device)).put("IsSelected", selected.contains(String.valueOf(device.getInt("DeviceId"))) ? "1" : "0");
	}

	private JSONArray lastFix(JSONObject device) throws JSONException {
		JSONArray track = device.getJSONArray("track");
		return track.getJSONArray(track.length() - 1);
	}

	/** Offline when the last fix is old, else Move or Stop by its speed. */
	private String status(JSONObject device) throws JSONException {
		JSONArray fix = lastFix(device);
		if (System.currentTimeMillis() - fix.getLong(0) > OFFLINE_AFTER) {
			return "Offline";
		}
		return fix.getDouble(3) > 0 ? "Move" : "Stop";
	}

	/** Minutes since the device last moved; 0 while it moves. */
	private long stopMinutes(JSONObject device) throws JSONException {
		if (status(device).equals("Move")) {
			return 0;
		}
		JSONArray track = device.getJSONArray("track");
		long since = lastFix(device).getLong(0);
		for (int i = track.length() - 1; i >= 0 && track.getJSONArray(i).getDouble(3) == 0; i--) {
			since = track.getJSONArray(i).getLong(0);
		}
		return (System.currentTimeMillis() - since) / MINUTE;
	}

	private JSONObject flags(JSONObject to, JSONObject from) throws JSONException {
		String[] values = from.getString("AlarmSet").split("-");
		for (int i = 0; i < FLAGS.length; i++) {
			to.put(FLAGS[i], values[i]);
		}
		return to;
	}

	// ---- plain helpers --------------------------------------------------------------------------

	private static JSONObject code(int code) throws JSONException {
		return new JSONObject().put("Code", code);
	}

	private static JSONObject state(int state) throws JSONException {
		return new JSONObject().put("state", state);
	}

	private static JSONObject copy(JSONObject to, JSONObject from, String... keys) throws JSONException {
		for (String key : keys) {
			if (from.has(key)) {
				to.put(key, from.get(key));
			}
		}
		return to;
	}

	private static List<JSONObject> list(JSONArray array) throws JSONException {
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			items.add(array.getJSONObject(i));
		}
		return items;
	}

	private static List<JSONArray> arrays(JSONArray array) throws JSONException {
		List<JSONArray> items = new ArrayList<JSONArray>();
		for (int i = 0; i < array.length(); i++) {
			items.add(array.getJSONArray(i));
		}
		return items;
	}

	private static List<JSONObject> sorted(List<JSONObject> items, final String key, final boolean descending) {
		Collections.sort(items, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				int order = Long.compare(a.optLong(key), b.optLong(key));
				return descending ? -order : order;
			}
		});
		return items;
	}

	/** The ids of a comma list, empty ones left out. */
	private static List<String> ids(String text) {
		List<String> ids = new ArrayList<String>();
		for (String id : String.valueOf(text).split(",")) {
			if (id.trim().length() > 0 && !id.equals("null")) {
				ids.add(id.trim());
			}
		}
		return ids;
	}

	private static int num(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static Map<String, String> form(String text) {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : text.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				params.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	/** Bytes from lower- or upper-case hex; null for text that is not hex. */
	private static byte[] hex(String text) {
		if (text == null || text.length() % 2 != 0) {
			return null;
		}
		byte[] bytes = new byte[text.length() / 2];
		try {
			for (int i = 0; i < bytes.length; i++) {
				bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return bytes;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String utc(long time, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(time));
	}

	/** A UTC time written "yyyy-MM-dd HH:mm:ss" or "yyyy/MM/dd HH:mm:ss". */
	private static long parseUtc(String text) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat(DASH, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.parse(String.valueOf(text).replace('/', '-')).getTime();
	}

	/** The compass word of a heading in degrees. */
	private static String course(int degrees) {
		return COURSES[(int) Math.round(((degrees % 360) + 360) % 360 / 45.0) % 8];
	}

	/** Metres between two points on a sphere of the earth's radius. */
	private static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
