package com.synoria.taxi.bean;

import com.lidroid.xutils.db.annotation.Id;
import java.io.Serializable;

/**
 * A user as the user services send it (Gson, field names are the JSON keys) and as the user table
 * keeps it: account, profile, and for a taxi driver the car and licences.
 */
public class UserInfoBean implements Serializable {
    @Id
    private int id; // row id in the user table
    private long userId;
    private int userType; // 1 passenger, 2 driver
    private String loginId;
    private String identityType;
    private String password;
    private String nickName;
    private String realName;
    private String firstName;
    private String lastName;
    private int gender;
    private long birthDate;
    private String image;
    private String avatar;
    private String nativeImageUrl;
    private String email;
    private String mobile;
    private String countryCode;
    private String nationalAbb;
    private String city;
    private String imei;
    private int certify;
    private boolean boobuzFilled;
    private String visible;
    private int miles;
    private long updateTime;
    private float rank;
    private int trades;
    private String plateNum;
    private String color;
    private String company;
    private String constructor;
    private String model;
    private int seatNum;
    private String driverLicenseNum;
    private String driverLicensePostcode;
    private String taxiLicenseNum;
    private String taxiLicensePostcode;

    /** The mobile number to dial: the country code followed by the number. */
    public String getMobileWithCountryCode() {
        if (mobile == null) {
            return null;
        }
        return countryCode == null ? mobile : countryCode + mobile;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public String getIdentityType() {
        return identityType;
    }

    public void setIdentityType(String identityType) {
        this.identityType = identityType;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public long getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(long birthDate) {
        this.birthDate = birthDate;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNativeImageUrl() {
        return nativeImageUrl;
    }

    public void setNativeImageUrl(String nativeImageUrl) {
        this.nativeImageUrl = nativeImageUrl;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getNationalAbb() {
        return nationalAbb;
    }

    public void setNationalAbb(String nationalAbb) {
        this.nationalAbb = nationalAbb;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setCertify(int certify) {
        this.certify = certify;
    }

    public void setBoobuzFilled(boolean boobuzFilled) {
        this.boobuzFilled = boobuzFilled;
    }

    public String getVisible() {
        return visible;
    }

    public void setVisible(String visible) {
        this.visible = visible;
    }

    public int getMiles() {
        return miles;
    }

    public void setMiles(int miles) {
        this.miles = miles;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public float getRank() {
        return rank;
    }

    public void setRank(float rank) {
        this.rank = rank;
    }

    public int getTrades() {
        return trades;
    }

    public void setTrades(int trades) {
        this.trades = trades;
    }

    public String getPlateNum() {
        return plateNum;
    }

    public void setPlateNum(String plateNum) {
        this.plateNum = plateNum;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getConstructor() {
        return constructor;
    }

    public void setConstructor(String constructor) {
        this.constructor = constructor;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public int getSeatNum() {
        return seatNum;
    }

    public void setSeatNum(int seatNum) {
        this.seatNum = seatNum;
    }

    public String getDriverLicenseNum() {
        return driverLicenseNum;
    }

    public void setDriverLicenseNum(String driverLicenseNum) {
        this.driverLicenseNum = driverLicenseNum;
    }

    public String getDriverLicensePostcode() {
        return driverLicensePostcode;
    }

    public void setDriverLicensePostcode(String driverLicensePostcode) {
        this.driverLicensePostcode = driverLicensePostcode;
    }

    public String getTaxiLicenseNum() {
        return taxiLicenseNum;
    }

    public void setTaxiLicenseNum(String taxiLicenseNum) {
        this.taxiLicenseNum = taxiLicenseNum;
    }

    public String getTaxiLicensePostcode() {
        return taxiLicensePostcode;
    }

    public void setTaxiLicensePostcode(String taxiLicensePostcode) {
        this.taxiLicensePostcode = taxiLicensePostcode;
    }
}
