/*
 * Describes one geofence: name, type, entry and exit settings as strings, a creation time, an id,
 * and a latitude, longitude and radius. All fields are Strings, ints or doubles, so it serializes
 * without extra code. Each accessor touches one field.
 */
package com.yw.model;

import java.io.Serializable;

public class Geofence implements Serializable
{
	private String CreatedTime;
	private String Entry;
	private String Exit;
	private String FenceName;
	private String GeoFenceType;
	/**
	 * GeofenceID starts at 0, which matches an int field's default, so 0 also marks an object
	 * whose id was never set.
	 */
	private int GeofenceID=0;
	private double Latitude;
	private double Longitude;
	/**
	 * Radius is an int, so fractional values cannot be held, and zero or negative values are
	 * stored without checks.
	 */
	private int Radius;
	
	public String getCreatedTime()
	{
		return this.CreatedTime;
	}
	
	public String getEntry()
	{
		return this.Entry;
	}
	
	public String getExit()
	{
		return this.Exit;
	}
	
	public String getFenceName()
	{
		return this.FenceName;
	}
	
	public String getGeoFenceType()
	{
		return this.GeoFenceType;
	}
	
	public int getGeofenceID()
	{
		return this.GeofenceID;
	}
	
	public double getLatitude()
	{
		return this.Latitude;
	}
	
	public double getLongitude()
	{
		return this.Longitude;
	}
	
	public int getRadius()
	{
		return this.Radius;
	}
	
	public void setCreatedTime(String createdTime)
	{
		this.CreatedTime = createdTime;
	}
	
	public void setEntry(String entry)
	{
		this.Entry = entry;
	}
	
	public void setExit(String exit)
	{
		this.Exit = exit;
	}
	
	public void setFenceName(String fenceName)
	{
		this.FenceName = fenceName;
	}
	
	public void setGeoFenceType(String geoFenceType)
	{
		this.GeoFenceType = geoFenceType;
	}
	
	public void setGeofenceID(int geofenceID)
	{
		this.GeofenceID = geofenceID;
	}
	
	public void setLatitude(double latitude)
	{
		this.Latitude = latitude;
	}
	
	public void setLongitude(double longitude)
	{
		this.Longitude = longitude;
	}
	
	public void setRadius(int radius)
	{
		this.Radius = radius;
	}
}
