/*
 * Holds one user record: an id, name and photo that can be read back, plus contact and login
 * fields, integer flags, text timestamps, an API token string and a vehicle link id. Each setter
 * stores its argument without checking or converting it.
 */
package com.dradetro.user.object;

public class CarUsersObject {
    /**
     * This field is public while the rest are private, so code can assign it directly as well as
     * through setId. Both routes write the same value that getId returns.
     */
    public int id;
    private String name;
    private String email;
    private String phone;
    private String fbid;
    private String parent;
    private String photo;
    private String drivinglicence;
    private int active;
    private int deleted;
    private String created_at;
    private String updated_at;
    private String deleted_at;
    private String api_token;
    private boolean checked;
    /**
     * Defaults to 0 until setUser_vehicel_id is called, so a user with no vehicle link can't be
     * told apart from one linked to id 0.
     */
    private int user_vehicel_id;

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

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setFbid(String fbid) {
        this.fbid = fbid;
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

    public void setApi_token(String api_token) {
        this.api_token = api_token;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getUser_vehicel_id() {
        return user_vehicel_id;
    }

    public void setUser_vehicel_id(int user_vehicel_id) {
        this.user_vehicel_id = user_vehicel_id;
    }
}
