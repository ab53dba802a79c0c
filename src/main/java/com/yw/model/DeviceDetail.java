package com.yw.model;

/**
 * A plain holder that is not Serializable. No setter checks its value, and every string field
 * starts null.
 */
public class DeviceDetail {
	private String region;
	/**
	 * speed, heading, altitude and odometer default to 0.0. No unit or range is enforced here, so
	 * negative values are stored as given.
	 */
	private double speed;
	private double heading;
	/**
	 * signalLevel, state and batteryLevel default to 0 and accept any int, including values
	 * outside whatever range the caller expects.
	 */
	private int signalLevel;
	private double altitude;
	private double odometer;
	/**
	 * lastUpdate is stored as the string given, without parsing.
	 */
	private String lastUpdate;
	private String serial;
	private String vendor;
	private String hostname;
	private String deviceType;
	private String simNumber;
	private int state;
	
	private String notes;
	private int batteryLevel;
	
	private String owner;
	
	public void setState(int state) {
		this.state = state;
	}

	public void setHeading(double heading) {
		this.heading = heading;
	}

	public void setSignalLevel(int signalLevel) {
		this.signalLevel = signalLevel;
	}

	public String getHostname() {
		return hostname;
	}

	public int getState() {
		return state;
	}

	public String getSerial() {
		return serial;
	}

	public String getVendor() {
		return vendor;
	}

	public void setLastUpdate(String lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public double getSpeed() {
		return speed;
	}

	public double getHeading() {
		return heading;
	}

	public int getSignalLevel() {
		return signalLevel;
	}

	public double getAltitude() {
		return altitude;
	}

	public double getOdometer() {
		return odometer;
	}

	public String getLastUpdate() {
		return lastUpdate;
	}

	public String getRegion() {
		return region;
	}

	public void setSpeed(double speed) {
		this.speed = speed;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}

	public void setOdometer(double odometer) {
		this.odometer = odometer;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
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

	public void setHostname(String hostname) {
		this.hostname = hostname;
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
