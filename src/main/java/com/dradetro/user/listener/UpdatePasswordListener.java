/*
 * Callback interface whose UpdateSuccess method takes a boolean result and message text.
 */
package com.dradetro.user.listener;

public interface UpdatePasswordListener {

    public void UpdateSuccess(boolean result, String message);
}
