/*
 * Outcome callbacks: Success takes no arguments, and Failed gets an int code and a message.
 */
package com.dradetro.user.listener;

public interface DataSendListenerWith2Method {

    public void Success();

    public void Failed(int code, String message);
}
