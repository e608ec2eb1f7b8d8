/*
 * Callbacks for delivering fetched inbox or archive threads and for signalling that threads were
 * archived.
 */
package com.miritec.MiriTec.messages.fragment;

import com.miritec.MiriTec.model.messages.MessagesThread;

import java.util.List;

public interface ThreadResponseListener {

    void threadsReceived(List<MessagesThread> responseObject, boolean isArchived, int unreadCount);

    void onThreadsArchived();
}
