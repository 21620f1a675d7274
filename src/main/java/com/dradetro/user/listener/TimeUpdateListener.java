/*
 * Callback whose UpdateSuccess method delivers a boolean flag and an ArrayList of time strings.
 */
package com.dradetro.user.listener;

import java.util.ArrayList;

public interface TimeUpdateListener {

    public void UpdateSuccess(boolean data, ArrayList<String> timeList);
}
