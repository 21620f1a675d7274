/*
 * Single callback, CancelBookingSuccess, delivering a boolean status and a result string.
 */
package com.dradetro.user.listener;

public interface CancelBookingListener {

    public void CancelBookingSuccess(boolean status, String result);
}
