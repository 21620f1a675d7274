/*
 * Holds one booking status as an id, a name, integer flags and text timestamps. Setters store
 * values unchanged, and only the id, name, default flag and checked mark can be read back.
 */
package com.dradetro.user.object;

public class BookingStatusObject {
    private int id;
    private String name;
    private int deleted;
    private int active;
    /**
     * Kept as an int rather than a boolean, so a caller choosing the preselected status must
     * decide which values count as selected. Nothing here stops several statuses from carrying the
     * same value.
     */
    private int default_selected_in_app;
    private String created_at;
    private String updated_at;
    private String deleted_at;
    /**
     * Read through getChecked rather than isChecked. Starts false and changes only through
     * setChecked.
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

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public int getDefault_selected_in_app() {
        return default_selected_in_app;
    }

    public void setDefault_selected_in_app(int default_selected_in_app) {
        this.default_selected_in_app = default_selected_in_app;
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

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
