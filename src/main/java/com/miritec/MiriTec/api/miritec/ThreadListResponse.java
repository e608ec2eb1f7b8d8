/*
 * Gson target for getThreadList: the response's threads array fills the list, which stays null if
 * that key is absent.
 */
package com.miritec.MiriTec.api.miritec;

import com.miritec.MiriTec.model.messages.MessagesThread;

import java.util.List;

public class ThreadListResponse {

    private List<MessagesThread> threads;

    public List<MessagesThread> getThreads() {
        return threads;
    }

    public void setThreads(List<MessagesThread> threads) {
        this.threads = threads;
    }
}
