package com.yw.model;

/**
 * Not Serializable or Parcelable, unlike YWLatLng. The string fields start null.
 */
public class LocationInfo {

	
	private String name;
	private String city;
   	/**
   	 * accuracy, latitude and longitude all default to 0.0 until set. An unset location cannot be
   	 * told apart from one at 0,0 by these fields alone.
   	 */
   	private double accuracy;
	private double latitude;
	private double longitude;
	private String phone;
	private String address;
	
	private String zone;
	
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	
	public String getZone() {
		return zone;
	}
	
	public String getName() {
		return name;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getAccuracy() {
		return accuracy;
	}

	public String getAddress() {
		return address;
	}

	public String getCity() {
		return city;
	}

	public String getPhone() {
		return phone;
	}

	public void setZone(String zone) {
		this.zone = zone;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public void setAddress(String address) {
		this.address = address;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setAccuracy(double accuracy) {
		this.accuracy = accuracy;
	}

	public void setTag(String tag){
		
	}
	
	public void setMode(int mode){
		
	}
}
