/*
 * Callback interface with one method, Success, receiving a boolean result and a message string.
 */
package com.dradetro.user.listener;

public interface AddEditCoUserDriverListener {

    public void Success(boolean result, String message);
}
