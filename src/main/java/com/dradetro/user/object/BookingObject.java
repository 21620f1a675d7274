/*
 * Carries one booking as a flat set of fields whose names keep their snake_case spelling. Setters
 * store exactly what they are given, and nothing here validates, converts or links fields. A
 * status id and status name, or an amount and a payable amount, stay consistent only if the caller
 * sets both.
 */
package com.dradetro.user.object;

public class BookingObject {
    /**
     * Numeric ids default to 0 until set. A booking never given a spot, vehicle, user or driver
     * therefore reports 0, which the getters can't tell apart from a real id of 0.
     */
    private int id;
    private int parkingspot_id;
    private int vehicle_id;
    private int user_id;
    private int driver_id;
    /**
     * The date and times are held as the text they were given. Any ordering or arithmetic on them
     * needs the caller to parse that text in a known format first.
     */
    private String parking_date;
    private String start_at;
    private String end_at;
    /**
     * Money values are strings, so adding or comparing them requires parsing, e.g. new
     * BigDecimal(amount). A null value makes that parse throw NullPointerException, and
     * non-numeric text makes it throw NumberFormatException.
     */
    private String amount;
    private int active;
    private int deleted;
    private String created_at;
    private String updated_at;
    private String deleted_at;
    private int paid;
    /**
     * Both the numeric status and its display name are stored, and setting one does not update the
     * other.
     */
    private int status_id;
    private String status_name;
    private int spot_rating;
    private String payable_amount;
    private String parkingspot_adress;
    private String vehicle_reg_no;
    /**
     * Spot coordinates are text here. Double.parseDouble("23.76") gives 23.76 for a map position,
     * while null throws NullPointerException and non-numeric text throws NumberFormatException.
     */
    private String parkingspot_latitude;
    private String parkingspot_longitude;
    /**
     * Starts false and changes only through setChecked.
     */
    private boolean checked;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getDriver_id() {
        return driver_id;
    }

    public void setDriver_id(int driver_id) {
        this.driver_id = driver_id;
    }

    public String getParking_date() {
        return parking_date;
    }

    public void setParking_date(String parking_date) {
        this.parking_date = parking_date;
    }

    public String getStart_at() {
        return start_at;
    }

    public void setStart_at(String start_at) {
        this.start_at = start_at;
    }

    public String getEnd_at() {
        return end_at;
    }

    public void setEnd_at(String end_at) {
        this.end_at = end_at;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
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

    public void setPaid(int paid) {
        this.paid = paid;
    }

    public void setStatus_id(int status_id) {
        this.status_id = status_id;
    }

    public String getStatus_name() {
        return status_name;
    }

    public void setStatus_name(String status_name) {
        this.status_name = status_name;
    }

    public int getSpot_rating() {
        return spot_rating;
    }

    public void setSpot_rating(int spot_rating) {
        this.spot_rating = spot_rating;
    }

    public String getPayable_amount() {
        return payable_amount;
    }

    public void setPayable_amount(String payable_amount) {
        this.payable_amount = payable_amount;
    }

    public String getParkingspot_adress() {
        return parkingspot_adress;
    }

    public void setParkingspot_adress(String parkingspot_adress) {
        this.parkingspot_adress = parkingspot_adress;
    }

    public String getVehicle_reg_no() {
        return vehicle_reg_no;
    }

    public void setVehicle_reg_no(String vehicle_reg_no) {
        this.vehicle_reg_no = vehicle_reg_no;
    }

    public String getParkingspot_latitude() {
        return parkingspot_latitude;
    }

    public void setParkingspot_latitude(String parkingspot_latitude) {
        this.parkingspot_latitude = parkingspot_latitude;
    }

    public String getParkingspot_longitude() {
        return parkingspot_longitude;
    }

    public void setParkingspot_longitude(String parkingspot_longitude) {
        this.parkingspot_longitude = parkingspot_longitude;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
