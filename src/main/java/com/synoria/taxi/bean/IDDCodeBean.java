package com.synoria.taxi.bean;

/**
 * A country dialling code entry: abbreviation (CN), shown name and code (+86).
 */
public class IDDCodeBean {
    private String countryAbbreviation;
    private String countryName;
    private String phoneCode;

    public String getCountryAbbreviation() {
        return countryAbbreviation;
    }

    public void setCountryAbbreviation(String countryAbbreviation) {
        this.countryAbbreviation = countryAbbreviation;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public void setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
    }
}
