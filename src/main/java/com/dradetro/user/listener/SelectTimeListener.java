/*
 * One-method callback, selectTime, that receives a time as a string.
 */
package com.dradetro.user.listener;

public interface SelectTimeListener {

    public void selectTime(String time);
}
