/*
 * Single callback, ProgressBookingSuccess, receiving a boolean status and a message string.
 */
package com.dradetro.user.listener;

public interface ProgressBookingListener {

    public void ProgressBookingSuccess(boolean status, String message);
}
