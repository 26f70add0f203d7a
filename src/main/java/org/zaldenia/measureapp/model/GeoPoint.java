/*
 * Holds one coordinate pair in two package-visible doubles. Each field has two getter/setter
 * pairs, so a write through either name changes what both read.
 */
package org.zaldenia.measureapp.model;

/**
 * One latitude/longitude pair read from the server's geometry. The survey screens use the short
 * accessors (getLat/getLng), point_info_details the long ones; both read the same two fields.
 */
public class GeoPoint {
    /**
     * Both fields default to 0.0 until set.
     */
    double latitude, longitude;

    public double getLat() {
        return latitude;
    }

    public void setLat(double lat) {
        this.latitude = lat;
    }

    public double getLng() {
        return longitude;
    }

    public void setLng(double lng) {
        this.longitude = lng;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
