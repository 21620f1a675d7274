/*
 * Holds one region as plain fields with no logic; setters store values unchanged and fields never
 * set keep Java defaults. Only id, name, the coordinates and checked can be read back through its
 * methods.
 */
package com.dradetro.user.object;

public class RegionObject {
    private int id;
    private String name;
    private int district_id;
    private int active;
    private int deleted;
    /**
     * Coordinates here are double, unlike the string coordinates of ParkingSpotsObject, so they
     * can go straight into arithmetic; an object never set reports 0.0, 0.0.
     */
    private double latitude;
    private double longitude;
    private String created_at;
    private String updated_at;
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

    public void setDistrict_id(int district_id) {
        this.district_id = district_id;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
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

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
