/*
 * Holds one user's account data as plain fields with get and set methods and no logic. id, name,
 * email and photo are public, so callers may read or write them directly as well as through the
 * accessors, and both routes touch the same field. Setters store values unchanged with no checks.
 * Fields never set keep Java defaults: null for strings and 0 for the counters.
 */
package com.dradetro.user.object;

public class UsersObject {
    public int id;
    public String name;
    public String email;
    private String phone;
    /**
     * fbid and nid are String here but int in UserObject, so values carried between the two
     * classes need converting, and a non-numeric value fits only here.
     */
    private String fbid;
    private String nid;
    private String parent;
    public String photo;
    private String drivinglicence;
    private int active;
    private int deleted;
    private String created_at;
    private String updated_at;
    private String deleted_at;
    /**
     * api_token is stored as given; this object does not persist it anywhere.
     */
    private String api_token;
    /**
     * current_due, available_point and referredby_id are ints with no range check, so a negative
     * or zero value is kept as is; a referredby_id never set reads as 0.
     */
    private int current_due;
    private int available_point;
    private int referredby_id;
    /**
     * booking_for_referrer has a setter but no getter.
     */
    private int booking_for_referrer;
    private String referral_code;
    /**
     * checked starts false and is read through isChecked.
     */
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

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setFbid(String fbid) {
        this.fbid = fbid;
    }

    public void setNid(String nid) {
        this.nid = nid;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setDrivinglicence(String drivinglicence) {
        this.drivinglicence = drivinglicence;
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

    public String getApi_token() {
        return api_token;
    }

    public void setApi_token(String api_token) {
        this.api_token = api_token;
    }

    public int getCurrent_due() {
        return current_due;
    }

    public void setCurrent_due(int current_due) {
        this.current_due = current_due;
    }

    public int getAvailable_point() {
        return available_point;
    }

    public void setAvailable_point(int available_point) {
        this.available_point = available_point;
    }

    public int getReferredby_id() {
        return referredby_id;
    }

    public void setReferredby_id(int referredby_id) {
        this.referredby_id = referredby_id;
    }

    public void setBooking_for_referrer(int booking_for_referrer) {
        this.booking_for_referrer = booking_for_referrer;
    }

    public String getReferral_code() {
        return referral_code;
    }

    public void setReferral_code(String referral_code) {
        this.referral_code = referral_code;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
