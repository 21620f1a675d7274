/*
 * One-method callback, Success, passing a status flag and two strings, DB_message and message.
 */
package com.dradetro.user.listener;

public interface SpotSchedulesListener {

    public void Success(boolean status, String DB_message, String message);
}
