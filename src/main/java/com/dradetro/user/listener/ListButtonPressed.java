/*
 * One-method callback, ListPressed, passing a boolean status and a result string.
 */
package com.dradetro.user.listener;

public interface ListButtonPressed {

    public void ListPressed(boolean status, String result);
}
