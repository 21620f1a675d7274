/*
 * Callback whose only method, Success, takes a boolean status and a result string.
 */
package com.dradetro.user.listener;

public interface SpotDetailsListener {

    public void Success(boolean status, String result);
}
