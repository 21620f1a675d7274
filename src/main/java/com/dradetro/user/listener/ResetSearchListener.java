/*
 * Single callback, ResetSearch, passing a latitude and a longitude as two doubles.
 */
package com.dradetro.user.listener;

public interface ResetSearchListener {

    public void ResetSearch(double lat, double lng);
}
