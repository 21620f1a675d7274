/*
 * Holds one parking spot as plain fields with get and set methods and no logic of its own, so a
 * value reads back exactly as it was last set. Fields never set keep Java defaults: null for
 * strings, 0 for numbers and false for checked. Only some fields have getters; the id links,
 * status flags, timestamps and checked can be set but not read back through its methods. Nothing
 * validates or converts input, so a setter stores null, empty or out-of-range values as they come.
 */
package com.dradetro.user.object;

public class ParkingSpotsObject {
    private int id;
    private String name;
    private int user_id;
    private int district_id;
    private int area_id;
    private String phone;
    private String post_code;
    private String address;
    /**
     * Coordinates are held as text, not as numbers as in RegionObject, so a caller must parse them
     * before any distance or map arithmetic; a non-numeric value is stored without complaint.
     */
    private String latitude;
    private String longitude;
    private int spotrate_id;
    /**
     * rate is free text kept beside spotrate_id; the class keeps no link between the two, so
     * setting one leaves the other as it was.
     */
    private String rate;
    private String restrictions;
    private String facilities;
    private String open_at;
    private String close_at;
    private String schedules;
    /**
     * avg_rating and distance are float, so they keep about seven significant digits; nothing here
     * computes distance, it holds whatever a caller set.
     */
    private float avg_rating;
    private float distance;
    /**
     * active and deleted are plain ints rather than booleans, and any int is accepted.
     */
    private int active;
    private int deleted;
    /**
     * Timestamps stay as the strings given; no date parsing happens here.
     */
    private String created_at;
    private String updated_at;
    private String deleted_at;
    private boolean checked;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setDistrict_id(int district_id) {
        this.district_id = district_id;
    }

    public void setArea_id(int area_id) {
        this.area_id = area_id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPost_code(String post_code) {
        this.post_code = post_code;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setSpotrate_id(int spotrate_id) {
        this.spotrate_id = spotrate_id;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getRestrictions() {
        return restrictions;
    }

    public void setRestrictions(String restrictions) {
        this.restrictions = restrictions;
    }

    public String getFacilities() {
        return facilities;
    }

    public void setFacilities(String facilities) {
        this.facilities = facilities;
    }

    public String getOpen_at() {
        return open_at;
    }

    public void setOpen_at(String open_at) {
        this.open_at = open_at;
    }

    public String getClose_at() {
        return close_at;
    }

    public void setClose_at(String close_at) {
        this.close_at = close_at;
    }

    public String getSchedules() {
        return schedules;
    }

    public void setSchedules(String schedules) {
        this.schedules = schedules;
    }

    public float getAvg_rating() {
        return avg_rating;
    }

    public void setAvg_rating(float avg_rating) {
        this.avg_rating = avg_rating;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setDeleted_at(String deleted_at) {
        this.deleted_at = deleted_at;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
