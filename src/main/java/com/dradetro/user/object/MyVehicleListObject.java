/*
 * Holds one vehicle entry: owner, type, brand and model ids, a model name string, registration
 * number, colour, photo, integer flags and a status, text timestamps and a checked mark. Getters
 * return exactly what the setters stored. Nothing converts between vehiclemodel_id and
 * vehiclemodel_string, so a caller filling one must fill the other to keep them matching.
 */
package com.dradetro.user.object;

public class MyVehicleListObject {
    private int id;
    private int user_id;
    /**
     * Type, brand and model are separate ids, with no check that the model belongs to the brand.
     * Any id left unset reads as 0.
     */
    private int vehicletype_id;
    private int vehiclebrand_id;
    private int vehiclemodel_id;
    private String vehiclemodel_string;
    /**
     * Registration number and colour are stored as given, with no trimming or case change.
     */
    private String reg_no;
    private String color;
    private String photo;
    private int active;
    private int deleted;
    /**
     * status is a bare int, readable through getStatus; its values get their meaning only from the
     * code that sets them.
     */
    private int status;
    private String created_at;
    private String updated_at;
    private String deleted_at;
    /**
     * Starts false and changes only through setChecked. Marking one instance leaves every other
     * instance unchanged.
     */
    private boolean checked;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getVehicletype_id() {
        return vehicletype_id;
    }

    public void setVehicletype_id(int vehicletype_id) {
        this.vehicletype_id = vehicletype_id;
    }

    public int getVehiclebrand_id() {
        return vehiclebrand_id;
    }

    public void setVehiclebrand_id(int vehiclebrand_id) {
        this.vehiclebrand_id = vehiclebrand_id;
    }

    public int getVehiclemodel_id() {
        return vehiclemodel_id;
    }

    public void setVehiclemodel_id(int vehiclemodel_id) {
        this.vehiclemodel_id = vehiclemodel_id;
    }

    public String getVehiclemodel_string() {
        return vehiclemodel_string;
    }

    public void setVehiclemodel_string(String vehiclemodel_string) {
        this.vehiclemodel_string = vehiclemodel_string;
    }

    public String getReg_no() {
        return reg_no;
    }

    public void setReg_no(String reg_no) {
        this.reg_no = reg_no;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getPhoto() {
        return photo;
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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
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
}
