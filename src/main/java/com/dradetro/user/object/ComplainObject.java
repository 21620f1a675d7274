/*
 * Holds one complaint or message entry with the ids it refers to (parent, user, admin, spot,
 * vehicle, driver, booking), a title, details, a photo string and three in-memory flags. The three
 * booleans start false and are not derived from the ids. Whoever builds the object must set
 * myMessage and sent to match it.
 */
package com.dradetro.user.object;

public class ComplainObject {
    private int id;
    /**
     * An entry gets a parent of 0 when setParent is never called, since int fields default to 0.
     */
    private int parent;
    private int user_id;
    private int admin_id;
    private int parkingspot_id;
    private int vehicle_id;
    private int driver_id;
    private int booking_id;
    private String title;
    private String details;
    private String photo;
    /**
     * sourcetype is a bare int with no named values here; its meaning comes from whoever sets it.
     */
    private int sourcetype;
    private int active;
    private int deleted;
    /**
     * created_at can be read back but stays text. Sorting entries by it as strings works only if
     * every value uses the same zero-padded layout; as text, "9:05" sorts after "10:00".
     */
    private String created_at;
    private String updated_at;
    private String deleted_at;
    /**
     * Each of these flags is independent, so changing sent, for example, leaves myMessage and
     * checked untouched.
     */
    private boolean checked;
    private boolean myMessage;
    private boolean sent;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setParent(int parent) {
        this.parent = parent;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setAdmin_id(int admin_id) {
        this.admin_id = admin_id;
    }

    public int getParkingspot_id() {
        return parkingspot_id;
    }

    public void setParkingspot_id(int parkingspot_id) {
        this.parkingspot_id = parkingspot_id;
    }

    public int getVehicle_id() {
        return vehicle_id;
    }

    public void setVehicle_id(int vehicle_id) {
        this.vehicle_id = vehicle_id;
    }

    public void setDriver_id(int driver_id) {
        this.driver_id = driver_id;
    }

    public int getBooking_id() {
        return booking_id;
    }

    public void setBooking_id(int booking_id) {
        this.booking_id = booking_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setSourcetype(int sourcetype) {
        this.sourcetype = sourcetype;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public String getCreated_at() {
        return created_at;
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

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isMyMessage() {
        return myMessage;
    }

    public void setMyMessage(boolean myMessage) {
        this.myMessage = myMessage;
    }

    public boolean isSent() {
        return sent;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }
}
