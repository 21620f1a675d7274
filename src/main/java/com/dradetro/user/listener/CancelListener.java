/*
 * Callback with one method, CancelSuccess, carrying a boolean status and a result string.
 */
package com.dradetro.user.listener;

public interface CancelListener {

    public void CancelSuccess(boolean status, String result);
}
