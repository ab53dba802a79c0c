package com.yw.model;

import java.io.Serializable;

/**
 * Carries one user account's profile, contact and alert settings. Every field is a String, int or
 * boolean, so the object works with standard Java serialization. Accessors read and write one
 * field each, except that the load flag has two getters and two setters. No field is derived from
 * another.
 */
public class UserInfo implements Serializable
{
  private String Address;
  private String CellPhone;
  private String FirstName;
  /**
   * HeadImg is kept as a string; nothing here loads or checks what it refers to.
   */
  private String HeadImg;
  /**
   * The Is... alert flags are strings, not booleans, so any text is stored and returned as given,
   * and each reads null until set.
   */
  private String IsEnter;
  private String IsExit;
  private String IsExpired;
  /**
   * IsLoad is the only boolean flag and starts false.
   */
  private boolean IsLoad;
  private String IsLowbat;
  private String IsOffLine;
  private String IsOpen;
  private String IsPowerOff;
  private String IsSOS;
  private String IsSelected;
  private String IsShake;
  private String IsShift;
  private String IsSound;
  private String IsVibrate;
  /**
   * Level and SelectionUserID are ints that read 0 until set.
   */
  private int Level;
  private String LoginName;
  /**
   * ParentID is a string here, while TreeNode keeps an int ParentID, so moving values between them
   * needs a conversion.
   */
  private String ParentID;
  /**
   * PrimaryEmail is stored as given; nothing here checks its format.
   */
  private String PrimaryEmail;
  private int SelectionUserID;
  /**
   * UserID starts at 0, the default an unset int gets, so getUserID returns 0 both before
   * setUserID and after setUserID(0).
   */
  private int UserID=0;
  private String UserName;
  
  /**
   * These two start as empty strings rather than null, so their getters return "" until set;
   * passing null to their setters makes them null.
   */
  private String name_of_owner_or_parent ="";
  private String host_or_parent_phone = "";
  
  public String getAddress()
  {
    return this.Address;
  }
  
  public String getCellPhone()
  {
    return this.CellPhone;
  }
  
  public String getFirstName()
  {
    return this.FirstName;
  }
  
  public String getHeadImg()
  {
    return this.HeadImg;
  }
  
  public String getHost_or_parent_phone() {
        return host_or_parent_phone;
    }
  
  public String getIsEnter()
  {
    return this.IsEnter;
  }
  
  public String getIsExit()
  {
    return this.IsExit;
  }
  
  public String getIsExpired()
  {
    return this.IsExpired;
  }
  
  public String getIsLowbat()
  {
    return this.IsLowbat;
  }
  
  public String getIsOffLine()
  {
    return this.IsOffLine;
  }
  
  public String getIsOpen()
  {
    return this.IsOpen;
  }
  
  public String getIsPowerOff()
  {
    return this.IsPowerOff;
  }
  
  public String getIsSOS()
  {
    return this.IsSOS;
  }
  
  public String getIsSelected()
  {
    return this.IsSelected;
  }
  
  public String getIsShake()
  {
    return this.IsShake;
  }
  
  public String getIsShift()
  {
    return this.IsShift;
  }
  
  public String getIsSound()
  {
    return this.IsSound;
  }
  
  public String getIsVibrate()
  {
    return this.IsVibrate;
  }
  
  public int getLevel()
  {
    return this.Level;
  }
  
  public String getLoginName()
  {
    return this.LoginName;
  }
    public String getName_of_owner_or_parent()
  {
    return this.name_of_owner_or_parent;
  }
    
  public String getParentID()
  {
    return this.ParentID;
  }
  
  public String getPrimaryEmail()
  {
    return this.PrimaryEmail;
  }
  
  public int getSelectionUserID()
  {
    return this.SelectionUserID;
  }
  
  public int getUserID()
  {
    return this.UserID;
  }
  
  public String getUserName()
  {
    return this.UserName;
  }
  
  /**
   * isIsLoad and isLoad both return IsLoad, so either name gives the same answer.
   */
  public boolean isIsLoad()
  {
    return this.IsLoad;
  }
  
  public boolean isLoad()
  {
    return this.IsLoad;
  }
  
  public void setAddress(String address)
  {
    this.Address = address;
  }
  
  public void setCellPhone(String cellPhone)
  {
    this.CellPhone = cellPhone;
  }
  
  public void setFirstName(String firstName)
  {
    this.FirstName = firstName;
  }
  
  public void setHeadImg(String headImg)
  {
    this.HeadImg = headImg;
  }
  /**
   * No format check: any string, including null, replaces the empty default.
   */
  public void setHost_or_parent_phone(String host_or_parent_phone) {
      this.host_or_parent_phone = host_or_parent_phone;
  }
  public void setIsEnter(String isEnter)
  {
    this.IsEnter = isEnter;
  }
  
  public void setIsExit(String isExit)
  {
    this.IsExit = isExit;
  }
  
  public void setIsExpired(String isExpired)
  {
    this.IsExpired = isExpired;
  }
  
  /**
   * setIsLoad and setLoad both write IsLoad; whichever runs last wins.
   */
  public void setIsLoad(boolean isLoad)
  {
    this.IsLoad = isLoad;
  }
  
  public void setIsLowbat(String isLowbat)
  {
    this.IsLowbat = isLowbat;
  }
  
  public void setIsOffLine(String isOffLine)
  {
    this.IsOffLine = isOffLine;
  }
  
  public void setIsOpen(String isOpen)
  {
    this.IsOpen = isOpen;
  }
  
  public void setIsPowerOff(String isPowerOff)
  {
    this.IsPowerOff = isPowerOff;
  }
  
  public void setIsSOS(String isSOS)
  {
    this.IsSOS = isSOS;
  }
  
  public void setIsSelected(String isSelected)
  {
    this.IsSelected = isSelected;
  }
  
  public void setIsShake(String isShake)
  {
    this.IsShake = isShake;
  }
  
  public void setIsShift(String isShift)
  {
    this.IsShift = isShift;
  }
  
  public void setIsSound(String isSound)
  {
    this.IsSound = isSound;
  }
  
  public void setIsVibrate(String isVibrate)
  {
    this.IsVibrate = isVibrate;
  }
  
  public void setLevel(int level)
  {
    this.Level = level;
  }
  
  public void setLoad(boolean load)
  {
    this.IsLoad = load;
  }
  
  public void setLoginName(String loginName)
  {
    this.LoginName = loginName;
  }
  public void setName_of_owner_or_parent(String name_of_owner_or_parent) {
      this.name_of_owner_or_parent = name_of_owner_or_parent;
  }
  public void setParentID(String parentID)
  {
    this.ParentID = parentID;
  }
  
  public void setPrimaryEmail(String primaryEmail)
  {
    this.PrimaryEmail = primaryEmail;
  }
  
  public void setSelectionUserID(int selectionUserID)
  {
    this.SelectionUserID = selectionUserID;
  }
  
  /**
   * No range check, so zero or negative ids are stored as given.
   */
  public void setUserID(int userID)
  {
    this.UserID = userID;
  }
  
  public void setUserName(String userName)
  {
    this.UserName = userName;
  }
}
