/*
 * A public-field node with slots for a DeviceInfo, a UserInfo, a type, a level, a parent id and a
 * selection flag.
 */
package com.yw.model;

import java.io.Serializable;

public class TreeNode implements Serializable
{
  public DeviceInfo mDeviceModel;
  public UserInfo mUserModel;
  public int type = 0;
  public int Level;
  
  public int ParentID;
  public boolean IsSelect;
}
