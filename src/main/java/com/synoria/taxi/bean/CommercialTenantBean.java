package com.synoria.taxi.bean;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * The identity a merchant (owner) registers with.
 */
public class CommercialTenantBean implements Serializable {
    private String firstName;
    private String lastName;
    private String birthCity;
    private int birthCountry;
    private long birthDate;
    @SerializedName("IDNum")
    private String IDNum;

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

    public String getBirthCity() {
        return birthCity;
    }

    public void setBirthCity(String birthCity) {
        this.birthCity = birthCity;
    }

    public int getBirthCountry() {
        return birthCountry;
    }

    public void setBirthCountry(int birthCountry) {
        this.birthCountry = birthCountry;
    }

    public long getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(long birthDate) {
        this.birthDate = birthDate;
    }

    public String getIDNum() {
        return IDNum;
    }

    public void setIDNum(String IDNum) {
        this.IDNum = IDNum;
    }
}
