/*
 * Two outcome callbacks: Success with a flag that ReportListFragment treats as reload, and Failed
 * with a code and message.
 */
package com.dradetro.user.listener;

public interface DataSendListener {

    public void Success(boolean isReplace);

    public void Failed(int code, String message);
}
