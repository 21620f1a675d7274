/*
 * Callback with one method, coUserRemoved, which receives an int userId.
 */
package com.dradetro.user.listener;

public interface RemoveCoUserListener {

    public void coUserRemoved(int userId);
}
