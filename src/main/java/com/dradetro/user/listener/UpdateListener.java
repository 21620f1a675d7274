/*
 * Single callback, UpdateSuccess, receiving a boolean result and a message string.
 */
package com.dradetro.user.listener;

public interface UpdateListener {

    public void UpdateSuccess(boolean result, String message);
}
