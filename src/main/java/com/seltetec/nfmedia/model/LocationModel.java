/*
 * A Serializable holder of country, province and city names as text; models.LocationModel extends
 * it unchanged.
 */
package com.seltetec.nfmedia.model;

import java.io.Serializable;

/** Location from the Sina IP lookup. */
public class LocationModel implements Serializable {
    /**
     * The three fields are independent, and each stays null until its own setter runs, so a partly
     * filled location is possible.
     */
    private String country;
    private String province;
    private String city;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
