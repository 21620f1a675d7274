/*
 * Holds one slot record as plain fields; setters store values unchanged. Only name has a getter,
 * so the id, status flags and timestamps set here cannot be read back through its methods, and a
 * name never set reads as null.
 */
package com.dradetro.user.object;

public class SlotsObject {
    private int id;
    private String name;
    private int active;
    private int deleted;
    private String created_at;
    private String updated_at;
    private String deleted_at;

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
