/*
 * Holds one vehicle brand as plain fields; setters store values unchanged. id, name and checked
 * can be read back, while the status flags and timestamps can only be set.
 */
package com.dradetro.user.object;

public class VehicleBrandsObject {
    private int id;
    private String name;
    private int active;
    private int deleted;
    private String created_at;
    private String updated_at;
    /**
     * checked starts false for a new object; setChecked changes it and isChecked reads it.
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

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
