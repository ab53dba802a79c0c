/*
 * Holds one notification about a device: its id and name, the device time as text, a position, a
 * message and two int codes. Every field is an int, double or String, so the object works with
 * standard Java serialization. Accessors read and write single fields only.
 */
package com.yw.model;

import java.io.Serializable;

public class DeviceNotification implements Serializable
{
  private int DeviceID;
  private String DeviceName;
  /**
   * The UTC time is stored as the string given; no parsing happens here.
   */
  private String DeviceUTCTime;
  private int ExceptionID;
  /**
   * Lat and Lng read 0.0, and the int ids 0, until set.
   */
  private double Lat;
  private double Lng;
  private String Message;
  private int NotificationType;
  
  public int getDeviceID()
  {
    return this.DeviceID;
  }
  
  public String getDeviceName()
  {
    return this.DeviceName;
  }
  
  public String getDeviceUTCTime()
  {
    return this.DeviceUTCTime;
  }
  
  public int getExceptionID()
  {
    return this.ExceptionID;
  }
  
  public double getLat()
  {
    return this.Lat;
  }
  
  public double getLng()
  {
    return this.Lng;
  }
  
  public String getMessage()
  {
    return this.Message;
  }
  
  public int getNotificationType()
  {
    return this.NotificationType;
  }
  
  public void setDeviceID(int deviceID)
  {
    this.DeviceID = deviceID;
  }
  
  public void setDeviceName(String deviceName)
  {
    this.DeviceName = deviceName;
  }
  
  public void setDeviceUTCTime(String deviceUTCTime)
  {
    this.DeviceUTCTime = deviceUTCTime;
  }
  
  public void setExceptionID(int exceptionID)
  {
    this.ExceptionID = exceptionID;
  }
  
  public void setLat(double lat)
  {
    this.Lat = lat;
  }
  
  public void setLng(double lng)
  {
    this.Lng = lng;
  }
  
  public void setMessage(String message)
  {
    this.Message = message;
  }
  
  public void setNotificationType(int notificationType)
  {
    this.NotificationType = notificationType;
  }
}
