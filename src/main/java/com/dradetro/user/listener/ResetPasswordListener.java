/*
 * Callback interface whose ResetPasswordSuccess method takes a boolean result and message text.
 */
package com.dradetro.user.listener;

public interface ResetPasswordListener {

    public void ResetPasswordSuccess(boolean result, String message);
}
