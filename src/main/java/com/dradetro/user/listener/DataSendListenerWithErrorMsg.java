/*
 * Single callback, Success, combining a boolean status with a message string in one call.
 */
package com.dradetro.user.listener;

public interface DataSendListenerWithErrorMsg {
    public void Success(boolean status, String message);
}
