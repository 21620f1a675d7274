/*
 * One-method callback, ReportSuccess, delivering a boolean status and a message string.
 */
package com.dradetro.user.listener;

public interface ReportListener {

    public void ReportSuccess(boolean status, String message);
}
