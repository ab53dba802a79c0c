/*
 * Holds one location sample: time, status, mileage, coordinates, course, speed and a data type.
 * Getters and setters read and write single fields with no checks. Nothing here derives mileage or
 * speed from the coordinates.
 */
package com.yw.model;

public class LocationInfo {

	
	/**
	 * deviceUtcDate is stored as the given text, with no date parsing.
	 */
	private String deviceUtcDate;
	private String carNowStatus;
   	/**
   	 * mileage, latitude and longitude all default to 0.0 until set. An unset location cannot be
   	 * told apart from one at 0,0 by these fields alone.
   	 */
   	private double mileage;
	private double latitude;
	private double longitude;
	/**
	 * course and speed are strings, unlike the double mileage, so numeric work needs parsing by
	 * the caller.
	 */
	private String course;
	private String speed;
	
	/**
	 * dataType stays null until setDataType is called.
	 */
	private String dataType;
	
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	
	public String getDataType() {
		return dataType;
	}
	
	public String getDeviceUtcDate() {
		return deviceUtcDate;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getMileage() {
		return mileage;
	}

	public String getSpeed() {
		return speed;
	}

	public String getCarNowStatus() {
		return carNowStatus;
	}

	public String getCourse() {
		return course;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public void setDeviceUtcDate(String deviceUtcDate) {
		this.deviceUtcDate = deviceUtcDate;
	}
	
	public void setSpeed(String speed) {
		this.speed = speed;
	}

	public void setCarNowStatus(String carNowStatus) {
		this.carNowStatus = carNowStatus;
	}

	public void setCourse(String course) {
		this.course = course;
	}

	public void setMileage(double mileage) {
		this.mileage = mileage;
	}

	public void setTag(String tag){
		
	}
	
	public void setMode(int mode){
		
	}
}
