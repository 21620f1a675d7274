/*
 * Single callback, PaidBookingSuccess, delivering a boolean status and a result string.
 */
package com.dradetro.user.listener;

public interface PaidBookingListener {

    public void PaidBookingSuccess(boolean status, String result);
}
