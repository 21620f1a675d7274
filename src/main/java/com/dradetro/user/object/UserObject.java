/*
 * Holds one user record as plain fields with setters only, so no value can be read back through
 * its methods. Setters store input unchanged, with no checks.
 */
package com.dradetro.user.object;

public class UserObject {
    private int id;
    private String name;
    private String email;
    private String phone;
    /**
     * fbid and nid are int here but String in UsersObject, so an identifier with letters, leading
     * zeros or more than ten digits cannot be held in this class.
     */
    private int fbid;
    private int nid;
    private String parent;
    private String photo;
    private String drivinglicence;
    /**
     * active and deleted are plain ints; any value is accepted.
     */
    private int active;
    private int deleted;
    /**
     * Timestamps are stored as the strings given, with no date parsing.
     */
    private String created_at;
    private String updated_at;
    private String deleted_at;

    public void setId(int id) {
        this.id = id;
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

    public void setFbid(int fbid) {
        this.fbid = fbid;
    }

    public void setNid(int nid) {
        this.nid = nid;
    }

    public void setParent(String parent) {
        this.parent = parent;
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
}
