/*
 * Sends thread-list, message, reply, conversation and archive requests through MiriTecApi and
 * hands each asynchronous result to the listener held at the moment the callback fires, so a
 * listener set after a request still receives its result. Thread-list refreshes keep one counter
 * per box, index 0 for the inbox and 1 for the archive, and drop any response whose captured
 * counter no longer matches, so only the newest refresh of a box reaches the listener. Replies
 * with a thread id of zero or less fall back to starting a new conversation, and successful sends
 * play the delivered sound whether or not a listener is set.
 */
package com.miritec.MiriTec.messages.fragment.injecting;

import android.content.Context;

import com.miritec.MiriTec.R;
import com.miritec.MiriTec.api.miritec.ArchiveMessagesBody;
import com.miritec.MiriTec.api.miritec.Message;
import com.miritec.MiriTec.api.miritec.MessageBody;
import com.miritec.MiriTec.api.miritec.MiriTecApi;
import com.miritec.MiriTec.api.miritec.ThreadListResponse;
import com.miritec.MiriTec.messages.MessagesListener;
import com.miritec.MiriTec.messages.fragment.ThreadResponseListener;
import com.miritec.MiriTec.model.messages.MessagesThread;
import com.miritec.MiriTec.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Sends thread and message requests through MiriTecApi and passes each result to whichever listener
 * is set when the callback runs. If that listener is null, the result is dropped.
 */
public class MessagesController {
    /**
     * Only openThread writes to this logger, at debug level.
     */
    private static final Logger logger = LoggerFactory.getLogger(MessagesController.class);

    /**
     * Receives thread-list and archive results; read inside each callback rather than captured
     * when the request is sent.
     */
    private ThreadResponseListener responseListener;
    /**
     * Receives single-thread messages, new-conversation ids and request errors; like
     * responseListener, it is read when the callback runs.
     */
    private MessagesListener messagesListener;

    private final Context context;
    private final MiriTecApi miriTecApi;

    /*
     * Use refreshSessions to tell if the last request we sent out is the
     * same request that is returning a result. If the value matches
     * the session that was set at the time the request was sent,
     * then that request is the most recent.
     * Use an int array to handle both the inbox and archive at the same time.
     */
    private volatile int[] refreshSessions = new int[2];

    /**
     * The context is kept for fetching the auth token on every request and for playing the
     * delivered sound.
     */
    public MessagesController(final Context context, final MiriTecApi miriTecApi) {
        this.context = context;
        this.miriTecApi = miriTecApi;
    }

    /**
     * Requests the thread list for one box; for example, two quick refresh(false) calls raise
     * refreshSessions[0] to 1 and then 2, so when the first response arrives it carries 1, fails
     * the match and is dropped.
     */
    public void refresh(final boolean archive) {
        // Pre-increment stores and captures the same new value, so this request counts as the
        // newest until another refresh of the same box.
        final int myRefreshSession = ++refreshSessions[archive ? 1 : 0];
        miriTecApi.getThreadList(Utils.getAuthToken(context), archive, new Callback<ThreadListResponse>() {
            @Override
            public void success(ThreadListResponse threadListResponse, Response response) {
                // Stale responses from an older refresh of this box are discarded here, even if
                // they arrive after the newer one.
                if (myRefreshSession == refreshSessions[archive ? 1 : 0] && responseListener != null) {
                    List<MessagesThread> threads = threadListResponse.getThreads();
                    // Unread threads are counted on the client; with three threads of which one is
                    // read, the listener gets 2.
                    int unreadCount = 0;
                    for (MessagesThread th : threads) {
                        if (!th.isRead()) {
                            unreadCount += 1;
                        }
                    }

                    responseListener.threadsReceived(threads, archive, unreadCount);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (myRefreshSession == refreshSessions[archive ? 1 : 0] && responseListener != null) {
                    // A failed refresh reports a null list and an unread count of 0, so the
                    // listener must accept null threads.
                    responseListener.threadsReceived(null, archive, 0);
                }
            }
        });
    }

    /**
     * Fetches one thread's messages; unlike refresh there is no stale check, so overlapping calls
     * may deliver in any order.
     */
    public void openThread(int threadId) {
        logger.debug("opening thread");
        miriTecApi.getMessages(threadId, Utils.getAuthToken(context), new Callback<MessagesThread>() {
            @Override
            public void success(MessagesThread messagesThread, Response response) {
                if (messagesListener != null) {
                    messagesListener.messagesReceived(messagesThread);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (messagesListener != null) {
                    messagesListener.onErrorReceived(error);
                }
            }
        });
    }

    /**
     * Builds a draft carrying only body and listing id, then sends it as a new conversation.
     */
    public void startConversation(String body, long listingId) {
        Message draft = new Message();
        draft.setBody(body);
        draft.setListingId(listingId);
        startConversation(draft);
    }

    public void startConversation(Message draft) {
        final String sentAuth = Utils.getAuthToken(context);
        MessageBody messageBody = new MessageBody();
        messageBody.setMessage(draft);
        miriTecApi.startConversation(sentAuth, messageBody, new Callback<MessagesThread>() {
            @Override
            public void success(MessagesThread messagesThread, Response response) {
                // The sound plays before the listener check, so it plays even with no listener
                // set.
                Utils.playSound(context, R.raw.msg_delivered);
                if (messagesListener != null) {
                    // The new thread id is reported before its messages, so the listener knows the
                    // id by the time messagesReceived runs.
                    messagesListener.onConversationStarted(messagesThread.getId());
                    messagesListener.messagesReceived(messagesThread);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (messagesListener != null) {
                    messagesListener.onErrorReceived(error);
                }
            }
        });
    }

    /**
     * Same as the body-only reply but also sets the location city and state on the draft.
     */
    public void sendReply(int threadId, long listingId, String body, String city, String state) {
        Message draft = new Message();
        draft.setBody(body);
        draft.setListingId(listingId);
        draft.setLocationCity(city);
        draft.setLocationState(state);
        sendReply(threadId, listingId, draft);
    }

    public void sendReply(int threadId, long listingId, String body) {
        Message draft = new Message();
        draft.setBody(body);
        draft.setListingId(listingId);
        sendReply(threadId, listingId, draft);
    }

    /**
     * A successful reply only plays the sound; no listener is told, so the caller must refresh or
     * reopen the thread to see the new message.
     */
    public void sendReply(int threadId, long listingId, Message draft) {
        MessageBody messageBody = new MessageBody();
        messageBody.setMessage(draft);

        final String sentAuth = Utils.getAuthToken(context);

        // A threadId of zero or less means there is no thread yet, so the draft goes out through
        // startConversation and its success path instead.
        if (threadId > 0) {
            miriTecApi.replyToMessage(threadId, sentAuth, messageBody, new Callback<Void>() {

                @Override
                public void success(Void result, Response response) {
                    Utils.playSound(context, R.raw.msg_delivered);
                }

                @Override
                public void failure(RetrofitError error) {
                    if (messagesListener != null) {
                        messagesListener.onErrorReceived(error);
                    }
                }
            });
        } else {
            startConversation(draft);
        }
    }


    /**
     * Archives the given threads in one request; a null set sends nothing and calls no listener.
     */
    public void archive(Set<Integer> selectedThreadIds) {
        if (selectedThreadIds != null) {
            // The set is copied into a list in the set's own iteration order, because the archive
            // body stores a List.
            List<Integer> threadIds = new ArrayList<Integer>();
            for (Integer threadId : selectedThreadIds) {
                threadIds.add(threadId);
            }

            MessageBody messageBody = new MessageBody();
            ArchiveMessagesBody archiveMessagesBody = new ArchiveMessagesBody();

            archiveMessagesBody.setThreads(threadIds);
            messageBody.setMessage(archiveMessagesBody);

            miriTecApi.archiveThread(Utils.getAuthToken(context), messageBody, new Callback<Void>() {
                @Override
                public void success(Void o, Response response) {
                    if (responseListener != null) {
                        responseListener.onThreadsArchived();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // Archive failures are only printed; no listener is told.
                    error.printStackTrace();
                }
            });
        }
    }

    /**
     * Refreshes only the inbox, counting as a new inbox session like any other refresh(false).
     */
    public void push() {
        refresh(false);
    }

    /**
     * Passing null stops delivery of thread results; requests still in flight then drop their
     * results.
     */
    public void setResponseListener(final ThreadResponseListener responseListener) {
        this.responseListener = responseListener;
    }

    public void setMessagesListener(final MessagesListener messagesListener) {
        this.messagesListener = messagesListener;
    }
}
