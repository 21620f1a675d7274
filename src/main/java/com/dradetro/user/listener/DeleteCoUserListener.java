/*
 * Callback with one method, DeleteCoUserSuccess, taking a boolean status and a message.
 */
package com.dradetro.user.listener;

public interface DeleteCoUserListener {

    public void DeleteCoUserSuccess(boolean status, String message);
}
