/*
 * Callback interface whose ConfirmSuccess method takes a boolean status and result text.
 */
package com.dradetro.user.listener;

public interface ConfirmBookingListener {

    public void ConfirmSuccess(boolean status, String result);
}
