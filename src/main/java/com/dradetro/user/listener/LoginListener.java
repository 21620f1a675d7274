/*
 * Callback interface whose LoginSuccess method takes a boolean status and a result string.
 */
package com.dradetro.user.listener;

public interface LoginListener {

    public void LoginSuccess(boolean status, String result);
}
