/*
 * Holds one photo string for a parking spot id along with a deleted flag, text timestamps and a
 * checked mark. getPhoto returns exactly what setPhoto stored, or null if it was never set.
 */
package com.dradetro.user.object;

public class MediasObject {
    private int id;
    private int parkingspot_id;
    private String photo;
    /**
     * Defaults to 0 until setDeleted is called.
     */
    private int deleted;
    private String created_at;
    private String updated_at;
    private String deleted_at;
    /**
     * Starts false and changes only through setChecked.
     */
    private boolean checked;

    public void setId(int id) {
        this.id = id;
    }

    public void setParkingspot_id(int parkingspot_id) {
        this.parkingspot_id = parkingspot_id;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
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
