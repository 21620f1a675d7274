/*
 * One-method callback, AdvancedSearchClose, passing a boolean status and a result string.
 */
package com.dradetro.user.listener;

public interface AdvancedSearchScreenListener {

    public void AdvancedSearchClose(boolean status, String result);
}
