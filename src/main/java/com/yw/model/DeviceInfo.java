/*
 * Carries one device's account, status and owner data. Every field is a String or an int, so the
 * whole object can go through Java serialization without extra work. Getters and setters read and
 * write one field each with no checks. None derives a value from another field, so ModelName and
 * Model, or DeviceID and SelectionDeviceID, stay in step only if callers set both.
 */
package com.yw.model;

import java.io.Serializable;

public class DeviceInfo implements Serializable {

    private String CarUserName;
    private String CellPhone;
    /**
     * HireExpireDate is kept as text, and IsExpired is set on its own; nothing here compares the
     * date with the clock to fill IsExpired.
     */
    private String HireExpireDate;
    /**
     * The Is... flags are strings, not booleans, so whatever text the source supplies is stored
     * and returned unchanged, and each reads null until set.
     */
    private String IsExpired;
    private String IsOffLine;
    private String IsOpen;
    private String IsLowbat;
    private String IsSOS;
    private String IsSound;
    private String IsVibrate;
    private String IsShake;
    private String IsSelected;

    private String IsEnter;
    private String IsExit;
    private String IsPowerOff;
    private String IsShift;

    /**
     * SerialNumber is text, so leading zeros or letters survive as given.
     */
    private String SerialNumber;

    private String ModelName;

    private String PhoneNum;
    private String CarNum;
    private String CarNowStatus;
    private String DeviceName;
    /**
     * DeviceID starts at 0, the same value an unset int field gets, so 0 from getDeviceID cannot
     * tell an unset id from a real one.
     */
    private int DeviceID = 0;
    /**
     * ParentId is a string here, while Level, Model and ShowDW below are ints that read 0 until
     * set.
     */
    private String ParentId;
    private int SelectionDeviceID;
    private int Level;
    private int Model;
    private int ShowDW;

    /**
     * These owner profile fields start as empty strings rather than null, so their getters return
     * "" before any setter runs, unlike the other String fields, which return null.
     */
    private String gender="";
    private String weight="";
    private String age="";
    private String type="";
    private String birthday="";
    /**
     * name_of_owner_or_parent and host_or_parent_phone share their names and empty defaults with
     * the matching fields in UserInfo, but nothing in either class copies values between them.
     */
    private String name_of_owner_or_parent ="";
    private String host_or_parent_phone = "";

    /**
     * icon is an int here, starting at 0, unlike the String icon of DeviceDetail.
     */
    private int icon = 0;
    
    
    public String getAge() {
        return age;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getCarNowStatus() {
        return CarNowStatus;
    }

    public String getCarNum() {
        return CarNum;
    }

    public String getCarUserName() {
        return CarUserName;
    }

    public String getCellPhone() {
        return CellPhone;
    }

    public int getDeviceID() {
        return DeviceID;
    }

    public String getDeviceName() {
        return DeviceName;
    }

    public String getGender() {
        return gender;
    }

    public String getHireExpireDate() {
        return HireExpireDate;
    }

    public String getHost_or_parent_phone() {
        return host_or_parent_phone;
    }

    public int getIcon() {
        return icon;
    }

    public String getIsEnter() {
        return IsEnter;
    }

    public String getIsExit() {
        return IsExit;
    }

    public String getIsExpired() {
        return IsExpired;
    }

    public String getIsLowbat() {
        return IsLowbat;
    }

    public String getIsOffLine() {
        return IsOffLine;
    }

    public String getIsOpen() {
        return IsOpen;
    }

    public String getIsPowerOff() {
        return IsPowerOff;
    }

    public String getIsSOS() {
        return IsSOS;
    }

    public String getIsSelected() {
        return IsSelected;
    }

    public String getIsShake() {
        return IsShake;
    }

    public String getIsShift() {
        return IsShift;
    }

    public String getIsSound() {
        return IsSound;
    }

    public String getIsVibrate() {
        return IsVibrate;
    }

    public int getLevel() {
        return Level;
    }

    public int getModel() {
        return Model;
    }

    public String getModelName() {
        return ModelName;
    }

    public String getName_of_owner_or_parent() {
        return name_of_owner_or_parent;
    }

    public String getParentId() {
        return ParentId;
    }

    public String getPhoneNum() {
        return PhoneNum;
    }

    public int getSelectionDeviceID() {
        return SelectionDeviceID;
    }

    public String getSerialNumber() {
        return SerialNumber;
    }

    public int getShowDW() {
        return ShowDW;
    }

    public String getType() {
        return type;
    }

    public String getWeight() {
        return weight;
    }

    /**
     * Passing null replaces the empty-string default with null, so later reads of age can be null.
     */
    public void setAge(String age) {
        this.age = age;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setCarNowStatus(String carNowStatus) {
        this.CarNowStatus = carNowStatus;
    }

    public void setCarNum(String carNum) {
        this.CarNum = carNum;
    }

    public void setCarUserName(String carUserName) {
        this.CarUserName = carUserName;
    }

    public void setCellPhone(String cellPhone) {
        this.CellPhone = cellPhone;
    }

    /**
     * No range check: zero or negative ids are stored as given.
     */
    public void setDeviceID(int deviceID) {
        this.DeviceID = deviceID;
    }

    public void setDeviceName(String deviceName) {
        this.DeviceName = deviceName;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setHireExpireDate(String hireExpireDate) {
        this.HireExpireDate = hireExpireDate;
    }

    public void setHost_or_parent_phone(String host_or_parent_phone) {
        this.host_or_parent_phone = host_or_parent_phone;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setIsEnter(String isEnter) {
        this.IsEnter = isEnter;
    }

    public void setIsExit(String isExit) {
        this.IsExit = isExit;
    }

    public void setIsExpired(String isExpired) {
        this.IsExpired = isExpired;
    }

    public void setIsLowbat(String isLowbat) {
        this.IsLowbat = isLowbat;
    }

    public void setIsOffLine(String isOffLine) {
        this.IsOffLine = isOffLine;
    }

    public void setIsOpen(String isOpen) {
        this.IsOpen = isOpen;
    }

    public void setIsPowerOff(String isPowerOff) {
        this.IsPowerOff = isPowerOff;
    }

    public void setIsSOS(String isSOS) {
        this.IsSOS = isSOS;
    }

    /**
     * Any string is accepted, including null, with no check on its content.
     */
    public void setIsSelected(String isSelected) {
        this.IsSelected = isSelected;
    }

    public void setIsShake(String isShake) {
        this.IsShake = isShake;
    }

    public void setIsShift(String isShift) {
        this.IsShift = isShift;
    }

    public void setIsSound(String isSound) {
        this.IsSound = isSound;
    }

    public void setIsVibrate(String isVibrate) {
        this.IsVibrate = isVibrate;
    }

    public void setLevel(int level) {
        this.Level = level;
    }

    /**
     * Sets the numeric Model only; ModelName keeps its old value.
     */
    public void setModel(int model) {
        this.Model = model;
    }

    public void setModelName(String modelName) {
        this.ModelName = modelName;
    }

    public void setName_of_owner_or_parent(String name_of_owner_or_parent) {
        this.name_of_owner_or_parent = name_of_owner_or_parent;
    }

    public void setParentId(String parentId) {
        this.ParentId = parentId;
    }

    public void setPhoneNum(String phoneNum) {
        this.PhoneNum = phoneNum;
    }

    /**
     * Writes only SelectionDeviceID; DeviceID is not touched.
     */
    public void setSelectionDeviceID(int selectionDeviceID) {
        this.SelectionDeviceID = selectionDeviceID;
    }

    public void setSerialNumber(String serialNumber) {
        this.SerialNumber = serialNumber;
    }

    public void setShowDW(int showDW) {
        this.ShowDW = showDW;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }
}
