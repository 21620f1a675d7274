/*
 * Holds a user id, a couser id, a user type id, a name, phone and photo, integer flags and text
 * timestamps. Every method is a setter that stores its argument as given.
 */
package com.dradetro.user.object;

public class CousersObject {
    private int id;
    /**
     * user_id and couser_id are separate ints that both default to 0, so their order matters.
     * Swapping the arguments stores a different pair, and nothing here checks it.
     */
    private int user_id;
    private int couser_id;
    private int usertype_id;
    private String name;
    private String phone;
    private String photo;
    private int active;
    private int deleted;
    /**
     * Timestamps are plain text and are not parsed.
     */
    private String created_at;
    private String updated_at;
    private String deleted_at;

    public void setId(int id) {
        this.id = id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setCouser_id(int couser_id) {
        this.couser_id = couser_id;
    }

    public void setUsertype_id(int usertype_id) {
        this.usertype_id = usertype_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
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
}
