/*
 * Two callbacks, SignUpCheck and SignUpWithoutPhone, each taking a boolean status and a message.
 */
package com.dradetro.user.listener;

public interface SignUpListener {

    public void SignUpCheck(boolean status, String message);

    public void SignUpWithoutPhone(boolean status, String message);
}
