/*
 * Callback whose PhoneExist method takes a boxed Boolean, which can be null, and a message.
 */
package com.dradetro.user.listener;

public interface PhoneExistListener {

    public void PhoneExist(Boolean value, String message);
}
