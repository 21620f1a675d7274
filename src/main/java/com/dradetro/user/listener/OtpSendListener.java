/*
 * Outcome callbacks: OtpSuccess takes no arguments, and OtpFailed gets an int code and a message.
 */
package com.dradetro.user.listener;

public interface OtpSendListener {

    public void OtpSuccess();

    public void OtpFailed(int code, String message);
}
