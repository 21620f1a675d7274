/*
 * One-method callback, ParkingListClose, passing a boolean status and a result string.
 */
package com.dradetro.user.listener;

public interface ParkingListListener {

    public void ParkingListClose(boolean status, String result);
}
