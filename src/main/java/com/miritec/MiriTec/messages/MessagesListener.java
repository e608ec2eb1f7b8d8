/*
 * Callbacks through which the messages controller reports a loaded thread, a new conversation id
 * or a request error.
 */
package com.miritec.MiriTec.messages;

import com.miritec.MiriTec.model.messages.MessagesThread;

import retrofit.RetrofitError;

public interface MessagesListener {
    public void messagesReceived(MessagesThread thread);

    public void onConversationStarted(int threadId);

    public void onErrorReceived(RetrofitError retrofitError);
}
