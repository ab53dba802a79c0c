/*
 * Carries one device's position and status snapshot: two coordinate pairs, speed, course, time,
 * name, icon, stop time and address. Getters and setters read and write single fields with no
 * validation or derived values. No setter changes any other field, so callers must set every value
 * they later read.
 */
package com.yw.model;

public class DeviceDetail {
	/**
	 * status, course, carNowStatus and carStopTime are free strings; nothing here checks them
	 * against a fixed set of values.
	 */
	private String status;
	/**
	 * latitude, longitude, oLat and oLng default to 0.0. No unit or range is enforced here, so
	 * negative values are stored as given.
	 */
	private double latitude;
	private double longitude;
	/**
	 * model, deviceID and isGPS default to 0 and accept any int, including values
	 * outside whatever range the caller expects.
	 */
	private int model;
	/**
	 * oLat and oLng are a second coordinate pair kept apart from latitude and longitude; setting
	 * one pair leaves the other unchanged.
	 */
	private double oLat;
	private double oLng;
	/**
	 * speed is stored as the string given, without parsing.
	 */
	private String speed;
	private String deviceName;
	/**
	 * deviceUtcDate is kept as the string given; no date parsing or time-zone handling happens
	 * here.
	 */
	private String deviceUtcDate;
	private String course;
	private String carNowStatus;
	private String carStopTime;
	private int deviceID;
	
	/**
	 * icon, deviceName and address start null, so their getters return null until set.
	 */
	private String icon;
	private int isGPS;
	
	private String address;
	
	public void setDeviceID(int deviceID) {
		this.deviceID = deviceID;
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

	public int getDeviceID() {
		return deviceID;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getDeviceUtcDate() {
		return deviceUtcDate;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	public void setStatus(String status) {
		this.status = status;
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

	public String getStatus() {
		return status;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public String getCarNowStatus() {
		return carNowStatus;
	}

	public void setOLat(double oLat) {
		this.oLat = oLat;
	}

	public void setOLng(double oLng) {
		this.oLng = oLng;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public void setDeviceUtcDate(String deviceUtcDate) {
		this.deviceUtcDate = deviceUtcDate;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIcon() {
		return icon;
	}

	public int getIsGPS() {
		return isGPS;
	}

	public String getAddress() {
		return address;
	}

	public void setCarNowStatus(String carNowStatus) {
		this.carNowStatus = carNowStatus;
	}

	public String getCarStopTime() {
		return carStopTime;
	}

	public void setCourse(String course) {
		this.course = course;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setIsGPS(int isGPS) {
		this.isGPS = isGPS;
	}

	public void setCarStopTime(String carStopTime) {
		this.carStopTime = carStopTime;
	}
	
	
}
