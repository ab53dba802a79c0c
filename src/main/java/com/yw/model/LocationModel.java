/*
 * Mutable holder for one device's reported position and status, filled and read through its
 * getters and setters. It keeps two coordinate pairs, a numeric device ID and flag, and text
 * fields such as date, course, speed and address that are stored exactly as given. No value is
 * parsed, validated or derived from another field.
 */
package com.yw.model;

public class LocationModel {
    /**
     * Starts at 0, so a model whose ID was never set reports device 0.
     */
    private int DeviceID=0;
    /**
     * Every text field starts as null until its setter is called; course and speed are kept as raw
     * strings, not numbers.
     */
    private String DeviceName,DeviceUtcDate,Course,Speed,CarNowStatus,Status,CarStopTime,Address;
    /**
     * Held as a plain int flag with no range check; any value passed to the setter is kept.
     */
    private int isGPS;
    /**
     * The two coordinate pairs are independent: setting one pair leaves the other at its previous
     * value, 0.0 by default.
     */
    private double Latitude,Longitude,OLatitude,OLongitude;
    
    public int getDeviceID() {
        return DeviceID;
    }
    public void setDeviceID(int deviceID) {
        DeviceID = deviceID;
    }
    public String getDeviceName() {
        return DeviceName;
    }
    public void setDeviceName(String deviceName) {
        DeviceName = deviceName;
    }
    public String getDeviceUtcDate() {
        return DeviceUtcDate;
    }
    public void setDeviceUtcDate(String deviceUtcDate) {
        DeviceUtcDate = deviceUtcDate;
    }
    public double getLatitude() {
        return Latitude;
    }
    public void setLatitude(double latitude) {
        Latitude = latitude;
    }
    public double getLongitude() {
        return Longitude;
    }
    public void setLongitude(double longitude) {
        Longitude = longitude;
    }
    public String getCourse() {
        return Course;
    }
    
    
    public double getOLatitude() {
        return OLatitude;
    }
    public void setOLatitude(double oLatitude) {
        OLatitude = oLatitude;
    }
    public double getOLongitude() {
        return OLongitude;
    }
    public void setOLongitude(double oLongitude) {
        OLongitude = oLongitude;
    }
    public void setCourse(String course) {
        Course = course;
    }
    public String getSpeed() {
        return Speed;
    }
    public void setSpeed(String speed) {
        Speed = speed;
    }
    public String getCarNowStatus() {
        return CarNowStatus;
    }
    public void setCarNowStatus(String carNowStatus) {
        CarNowStatus = carNowStatus;
    }
    public String getStatus() {
        return Status;
    }
    public void setStatus(String status) {
        Status = status;
    }
    public String getCarStopTime() {
        return CarStopTime;
    }
    public void setCarStopTime(String carStopTime) {
        CarStopTime = carStopTime;
    }
    public String getAddress() {
        return Address;
    }
    public void setAddress(String address) {
        Address = address;
    }
    public int getIsGPS() {
        return isGPS;
    }
    public void setIsGPS(int isGPS) {
        this.isGPS = isGPS;
    }
}
