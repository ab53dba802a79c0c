package com.yw.model;

/**
 * A plain holder that is not Serializable. No setter checks its value, and every string field
 * starts null.
 */
public class DeviceDetail {
	private String region;
	/**
	 * latitude, longitude, oLat and oLng default to 0.0. No unit or range is enforced here, so
	 * negative values are stored as given.
	 */
	private double latitude;
	private double longitude;
	/**
	 * model, state and batteryLevel default to 0 and accept any int, including values
	 * outside whatever range the caller expects.
	 */
	private int model;
	private double oLat;
	private double oLng;
	/**
	 * speed is stored as the string given, without parsing.
	 */
	private String speed;
	private String serial;
	private String deviceUtcDate;
	private String course;
	private String deviceType;
	private String simNumber;
	private int state;
	
	private String notes;
	private int batteryLevel;
	
	private String owner;
	
	public void setState(int state) {
		this.state = state;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setModel(int model) {
		this.model = model;
	}

	public String getCourse() {
		return course;
	}

	public int getState() {
		return state;
	}

	public String getSerial() {
		return serial;
	}

	public String getDeviceUtcDate() {
		return deviceUtcDate;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public int getModel() {
		return model;
	}

	public double getOLat() {
		return oLat;
	}

	public double getOLng() {
		return oLng;
	}

	public String getSpeed() {
		return speed;
	}

	public String getRegion() {
		return region;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setOLat(double oLat) {
		this.oLat = oLat;
	}

	public void setOLng(double oLng) {
		this.oLng = oLng;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public void setDeviceUtcDate(String deviceUtcDate) {
		this.deviceUtcDate = deviceUtcDate;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getNotes() {
		return notes;
	}

	public int getBatteryLevel() {
		return batteryLevel;
	}

	public String getOwner() {
		return owner;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getSimNumber() {
		return simNumber;
	}

	public void setCourse(String course) {
		this.course = course;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public void setBatteryLevel(int batteryLevel) {
		this.batteryLevel = batteryLevel;
	}

	public void setSimNumber(String simNumber) {
		this.simNumber = simNumber;
	}
	
	
}
