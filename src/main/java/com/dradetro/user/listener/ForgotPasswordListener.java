/*
 * Single-method callback, Success, receiving a boolean result and a message string.
 */
package com.dradetro.user.listener;

public interface ForgotPasswordListener {

    public void Success(boolean result, String message);
}
