/*
 * Callback reporting an address change as a status flag, address text and a place id.
 */
package com.dradetro.user.listener;

public interface AddressChangeListener {

    public void AdressChanged(boolean status, String address, String placeId);
}
