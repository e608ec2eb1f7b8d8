package com.miritec.MiriTec.api.miritec;

/**
 * Wraps a payload under a "message" key: a Message to send, or an ArchiveMessagesBody. Gson
 * writes the payload by its runtime type.
 */
public class MessageBody {

    private Object message;

    public void setMessage(Object message) {
        this.message = message;
    }
}
