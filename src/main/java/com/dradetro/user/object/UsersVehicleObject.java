/*
 * Links a user, a vehicle and a user type by their ids, as plain fields with setters only, so no
 * value can be read back through its methods. The ids are ints with no check that they refer to
 * existing records; ids never set stay 0.
 */
package com.dradetro.user.object;

public class UsersVehicleObject {
    private int id;
    private int user_id;
    private int vehicle_id;
    private int usertype_id;
    /**
     * active and deleted accept any int.
     */
    private int active;
    private int deleted;
    private String created_at;
    private String updated_at;
    private String deleted_at;

    public void setId(int id) {
        this.id = id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setVehicle_id(int vehicle_id) {
        this.vehicle_id = vehicle_id;
    }

    public void setUsertype_id(int usertype_id) {
        this.usertype_id = usertype_id;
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
