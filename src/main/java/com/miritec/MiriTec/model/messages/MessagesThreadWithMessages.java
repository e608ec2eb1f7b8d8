/*
 * Pairs a thread with a separately supplied list of messages, keeping both references exactly as
 * passed, without copying them or checking them for null.
 */
package com.miritec.MiriTec.model.messages;

import java.util.List;

public class MessagesThreadWithMessages {

    private final MessagesThread thread;
    private final List<Message> messages;

    public MessagesThreadWithMessages(final MessagesThread thread,
                                      final List<Message> messages) {
        this.thread = thread;
        this.messages = messages;
    }

    public MessagesThread getThread() {
        return this.thread;
    }

    public List<Message> getMessages() {
        return this.messages;
    }

}
