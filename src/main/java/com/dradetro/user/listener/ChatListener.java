/*
 * Four chat callbacks: fetching the list and sending each report success or failure; failures pass
 * an int code.
 */
package com.dradetro.user.listener;

public interface ChatListener {

    public void GetChatListSuccess();

    public void GetChatListFailed(int code);

    public void ChatSendSuccess(int spotId);

    public void ChatSendFailed(int code);
}
