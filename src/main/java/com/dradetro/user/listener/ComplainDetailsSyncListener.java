/*
 * Single callback, ComplainDetailsSyncSuccess, receiving a boolean status and a message string.
 */
package com.dradetro.user.listener;

public interface ComplainDetailsSyncListener {

    public void ComplainDetailsSyncSuccess(boolean status, String message);
}
