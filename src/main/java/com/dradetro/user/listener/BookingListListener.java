/*
 * Callback whose only method, Success, takes a boolean result and message text.
 */
package com.dradetro.user.listener;

public interface BookingListListener {

    public void Success(boolean result, String message);
}
