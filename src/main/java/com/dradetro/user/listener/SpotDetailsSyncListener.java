/*
 * Single callback, SpotDetailsSyncSuccess, receiving a boolean status and a message string.
 */
package com.dradetro.user.listener;

public interface SpotDetailsSyncListener {

    public void SpotDetailsSyncSuccess(boolean status, String message);
}
