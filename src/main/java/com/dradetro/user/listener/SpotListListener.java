/*
 * Callback with one method, Success, taking a boolean result and message text.
 */
package com.dradetro.user.listener;

public interface SpotListListener {

    public void Success(boolean result, String message);
}
