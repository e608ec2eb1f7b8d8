/*
 * Once wrapped in MessageBody, the ids reach the server as message.threads.
 */
package com.miritec.MiriTec.api.miritec;

import java.util.List;

/**
 * Payload of archiveThread: {"threads":[ids]}.
 */
public class ArchiveMessagesBody {

    private List<Integer> threads;

    public void setThreads(List<Integer> threads) {
        this.threads = threads;
    }
}
