/*
 * Serializable record for a driver entry: name, id, a request flag string, a rating, and a
 * coordinate pair kept as strings and parsed to doubles when read.
 */
package com.driver.bean;

import java.io.Serializable;

public class NewOtherDriver implements Serializable {

    private String name;
    private String driverId;
    /**
     * Starts as "0"; only setIsRequest changes it, and no constructor takes it.
     */
    private String isRequest = "0";
    /**
     * Package-private with no initializer, so it is 0.0 unless the five-argument constructor or
     * setRating sets it.
     */
    float rating;
    private String latitude;
    private String longitude;

    public NewOtherDriver() {

    }

    public NewOtherDriver(String Name, String driverId) {

        this.name = Name;
        this.driverId = driverId;
    }

    public NewOtherDriver(String Name, String driverId, float rating, String lat, String lon) {

        this.name = Name;
        this.driverId = driverId;
        this.rating = rating;
        this.latitude = lat;
        this.longitude = lon;
    }

    public String getName() {
        return name;
    }

    public void setName(String Name) {
        this.name = Name;
    }

    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public void setIsRequest(String isRequest) {
        this.isRequest = isRequest;
    }

    public String getIsRequest() {
        return isRequest;
    }

    public float getRating() {
	    return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    /**
     * Parses the stored string on each call, and getLongitude behaves the same. Beans made with
     * the empty or two-argument constructor hold null here and throw NullPointerException until
     * setLatitude is called.
     */
    public double getLatitude() {
	    return Double.parseDouble(latitude);
    }

    public void setLatitude(String latitude) {
	    this.latitude = latitude;
    }

    public double getLongitude() {
	    return Double.parseDouble(longitude);
    }

    public void setLongitude(String longitude) {
	    this.longitude = longitude;
    }
}
