/*
 * Holds a latitude, a longitude and an optional label, and moves them through Android Parcels.
 * writeToParcel and CREATOR must use the same order: a two-element double array, then the label
 * string.
 */
package com.yw.model;

import android.os.Parcel;
import android.os.Parcelable;

public class YWLatLng implements Parcelable{

	public double latitude;

	public double longitude;	
	
	public String label;
	
	public YWLatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
	
	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * Returns 0 because no file descriptors are written.
	 */
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeDoubleArray(new double[]{this.latitude, this.longitude});
		out.writeString(this.label);
	}
	
	public static final Parcelable.Creator<YWLatLng> CREATOR = new Parcelable.Creator<YWLatLng>() {  
        public YWLatLng createFromParcel(Parcel in) {  
        	// Builds with the no-arg constructor, then fills the public fields in the order
        	// writeToParcel wrote them.
        	YWLatLng coord = new YWLatLng();
        	// The array must have the length that was written, two, or readDoubleArray fails.
        	double[] latitudeLongitude = new double[2];
        	in.readDoubleArray(latitudeLongitude);
        	coord.latitude = latitudeLongitude[0];
        	coord.longitude = latitudeLongitude[1];
        	// A null label survives the round trip, since writeString and readString both allow
        	// null.
        	coord.label = in.readString();
        	
        	return coord;  
        }  
  
        public YWLatLng[] newArray(int size) {  
            return new YWLatLng[size];  
        }  
    };

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public YWLatLng(double latitude, double longitude, String label) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.label = label;
	}

	public YWLatLng() {
		
	}
}
