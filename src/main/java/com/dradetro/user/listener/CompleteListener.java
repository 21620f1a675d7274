/*
 * One-method callback, CompleteSuccess, passing a boolean status and a result string.
 */
package com.dradetro.user.listener;

public interface CompleteListener {

    public void CompleteSuccess(boolean status, String result);
}
