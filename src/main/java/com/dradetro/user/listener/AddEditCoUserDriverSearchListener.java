/*
 * Single-method callback, SearchSuccess, receiving a boolean result plus a message string.
 */
package com.dradetro.user.listener;

public interface AddEditCoUserDriverSearchListener {

    public void SearchSuccess(boolean result, String message);
}
