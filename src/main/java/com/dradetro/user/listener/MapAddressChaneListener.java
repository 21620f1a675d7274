/*
 * Same shape as AddressChangeListener: AdressChanged with a status, address text and a place id.
 */
package com.dradetro.user.listener;

public interface MapAddressChaneListener {

    public void AdressChanged(boolean status, String address, String placeId);
}
