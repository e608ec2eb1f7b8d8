/*
 * Drives the chat screen through Robolectric against the stub server: threads opened from inbox
 * rows, new threads started from a listing's contact button, replies, the call and listing links,
 * and failed loads. Each test starts the app signed in with ThreadsTest.start and builds
 * ChatActivity from the intent the previous screen recorded. It then polls with AppHost.waitUntil
 * until the server's asynchronous answers reach the views. The helpers at the end read the message
 * list's adapter as a list of bodies. The last test drives MessagesAdapter directly, with no
 * server, to check the sent-from line under a landlord's message.
 */
package com.miritec.MiriTec.messages;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.github.obneza.refreshlistview.RefreshListView;
import com.miritec.MiriTec.AppHost;
import com.miritec.MiriTec.AppTest;
import com.miritec.MiriTec.MainActivity;
import com.miritec.MiriTec.R;
import com.miritec.MiriTec.api.miritec.Sender;
import com.miritec.MiriTec.messages.fragment.MessagesAdapter;
import com.miritec.MiriTec.model.Listing;
import com.miritec.MiriTec.model.Photo;
import com.miritec.MiriTec.model.messages.Message;
import com.miritec.MiriTec.widget.CustomFontTextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A chat opened from an inbox row or from a listing's contact button, with the seeded user signed in. */
public class ChatTest extends AppTest {

    /**
     * Inbox row 1 is the unread thread with two messages; leaving it must mark it read and fetch
     * both lists again.
     */
    @Test
    public void aTappedRowOpensItsThreadAndBackRefreshesBothLists() {
        ActivityController<MainActivity> controller = ThreadsTest.start();
        MainActivity main = controller.get();
        ThreadsTest.messages(main);
        ActivityController<ChatActivity> chat = ThreadsTest.openChat(controller, 1);
        AppHost.waitUntil("the thread", () -> bodies(chat.get()).size() == 2);
        assertEquals(Arrays.asList("Hi! Is the apartment still available?",
                "Yes, it is. Would you like to see it on Saturday?"), bodies(chat.get()));
        // The header names the other party and shows the listing's address once the thread has
        // loaded.
        assertEquals("Talk to Maria A.", text(chat.get(), R.id.name_text));
        assertEquals("1015 N Fairfax Ave, West Hollywood, CA", text(chat.get(), R.id.details_address));

        // Inbox fetches counted before going back; the return must add exactly two more, one for
        // the inbox and one for the archive, and the wait below requires both.
        int fetched = AppHost.calls("GET /messages.json");
        ThreadsTest.back(chat, controller);
        AppHost.waitUntil("the inbox, the thread now read, and the archive fetched",
                () -> ThreadsTest.icon(ThreadsTest.threads(main), 1, R.drawable.icn_msg_read) && AppHost.calls("GET /messages.json") == fetched + 2
                        && main.getArchiveThread() != null && !main.getArchiveThread().isEmpty());
        // The archive tab's rows must come from the list already fetched on return, so no further
        // GET is counted by the assert that follows.
        AppHost.tabs(ThreadsTest.threads(main), 2).setCurrentTab(1);
        AppHost.waitUntil("the archive", () -> ThreadsTest.rows(ThreadsTest.threads(main)).equals(ThreadsTest.SARAH));
        assertEquals("the archive came with the return from the chat", fetched + 2, AppHost.calls("GET /messages.json"));
    }

    /**
     * Row 2 is a thread of three messages on listing 8.
     */
    @Test
    public void aReplyIsSentShownAndMovesItsThreadToTheTop() {
        ActivityController<MainActivity> controller = ThreadsTest.start();
        MainActivity main = controller.get();
        ThreadsTest.messages(main);
        ActivityController<ChatActivity> chat = ThreadsTest.openChat(controller, 2);
        AppHost.waitUntil("the thread", () -> bodies(chat.get()).size() == 3);
        EditText composer = (EditText) chat.get().findViewById(R.id.compose_input);
        View send = chat.get().findViewById(R.id.send_button);
        // A text of only spaces counts as blank, so send stays disabled until real text is typed.
        composer.setText("   ");
        assertFalse("blank text cannot be sent", send.isEnabled());
        composer.setText("Can I see it on Sunday?");
        assertTrue(send.isEnabled());
        send.performClick();

        // The composer clears and the reply shows at index 3, after the thread's three, right
        // after the click and before the server has answered; the POST is only awaited afterwards.
        assertEquals("", composer.getText().toString());
        assertEquals("Can I see it on Sunday?", bodies(chat.get()).get(3));
        // The recorded call must target thread 2's endpoint and carry the listing id and the typed
        // body in its JSON.
        AppHost.waitUntil("the reply", () -> StubServer.CALLS.stream().anyMatch(call -> call.startsWith("POST /messages/2/")
                && call.contains("\"listing_id\":8") && call.contains("\"body\":\"Can I see it on Sunday?\"")));
        ThreadsTest.back(chat, controller);
        // After going back, the replied thread is first in the inbox with the new text, above the
        // other seeded thread.
        AppHost.waitUntil("the thread on top", () -> ThreadsTest.rows(ThreadsTest.threads(main))
                .equals("David K.: Can I see it on Sunday?|" + ThreadsTest.MARIA));
    }

    /**
     * Contacting the same listing twice must reuse the thread created by the first message, not
     * start a second one.
     */
    @Test
    public void theContactButtonStartsOneThreadPerListing() {
        MainActivity main = ThreadsTest.start().get();
        Activity listing = firstListing(main);

        ActivityController<ChatActivity> chat = contact(listing);
        AppHost.waitUntil("the empty thread", () -> bodies(chat.get()).size() == 1);
        // A new chat holds one row with no sender, the placeholder that carries the intro text and
        // its link.
        assertNull("a placeholder row", ((Message) messages(chat.get()).getAdapter().getItem(0)).getSender());
        EditText composer = (EditText) chat.get().findViewById(R.id.compose_input);
        // The composer comes prefilled with a greeting naming the landlord, so send is enabled
        // without typing.
        assertEquals("Hi Maria, is this pad still available?", composer.getText().toString());
        View send = chat.get().findViewById(R.id.send_button);
        assertTrue(send.isEnabled());
        View link = messages(chat.get()).getChildAt(0).findViewById(R.id.message_text);
        assertTrue(((TextView) link).getText().toString().endsWith(main.getString(R.string.convo_start_msg_link)));
        // A down and an up at the same time and point form a tap, which the link in the
        // placeholder's text turns into a start of AvoidScamsActivity.
        long t = SystemClock.uptimeMillis();
        link.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        link.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(AvoidScamsActivity.class.getName(),
                shadowOf(chat.get()).getNextStartedActivity().getComponent().getClassName());
        send.performClick();
        // The greeting lands at index 1, after the placeholder, and is posted as a reply to thread
        // 4, the thread the server gives the new conversation.
        assertEquals("Hi Maria, is this pad still available?", bodies(chat.get()).get(1));
        AppHost.waitUntil("the first message",
                () -> AppHost.calls("POST /messages/4/reply.json") > 0);
        // The first chat is finished and destroyed before the second contact, so the second chat
        // loads its thread from the server afresh.
        chat.get().onBackPressed();
        chat.pause().stop().destroy();

        ActivityController<ChatActivity> again = contact(listing);
        AppHost.waitUntil("the same thread",
                () -> bodies(again.get()).equals(Arrays.asList("Hi Maria, is this pad still available?")));
        again.pause().stop().destroy();
        RefreshListView inbox = ThreadsTest.messages(main);
        // The inbox gains the new thread on top, ahead of the two seeded rows.
        AppHost.waitUntil("one new thread in the inbox", () -> ThreadsTest.rows(inbox)
                .equals("Maria A.: Hi Maria, is this pad still available?|" + ThreadsTest.MARIA + ThreadsTest.DAVID));
    }

    @Test
    public void fromAChatTheUserCallsTheLandlordAndOpensTheListing() {
        ActivityController<MainActivity> controller = ThreadsTest.start();
        ThreadsTest.messages(controller.get());
        ChatActivity chat = ThreadsTest.openChat(controller, 2).get();
        // The listing details appear only after the listing has loaded, and the call button is
        // looked up after that by its caption.
        AppHost.waitUntil("the listing", () -> chat.findViewById(R.id.details_holder).isShown());

        AppHost.find(chat.getWindow().getDecorView(), CustomFontTextView.class,
                v -> v.getText().toString().equals(chat.getString(R.string.call_caps))).performClick();
        Intent dial = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Dialing does not call directly: the intent is ACTION_DIAL with the landlord's number as
        // a tel: URI.
        assertEquals("tel:3105550102", dial.getDataString());

        chat.findViewById(R.id.details_holder).performClick();
        Intent more = shadowOf(chat).getNextStartedActivity();
        // The listing travels as a Listing parcelable under "intent_extra_listing"; it is listing
        // 8.
        assertEquals(8, ((Listing) more.getParcelableExtra("intent_extra_listing")).getId());
        Activity listing = AppHost.start(more);
        assertFalse("no contact button on a listing opened from its chat",
                listing.findViewById(R.id.more_conversation_button).isShown());
    }

    /**
     * The listing callback can arrive with no landlord and no photos and must not disturb the
     * prefilled greeting.
     */
    @Test
    public void aListingWithoutLandlordOrPhotosKeepsTheEmptyThread() {
        MainActivity main = ThreadsTest.start().get();
        Activity listing = firstListing(main);
        ActivityController<ChatActivity> chat = contact(listing);
        AppHost.waitUntil("the empty thread", () -> bodies(chat.get()).size() == 1);
        EditText composer = (EditText) chat.get().findViewById(R.id.compose_input);
        // Clearing the composer first means the wait below can only pass once onListingReceived
        // has filled it again.
        composer.setText("");
        // A bare listing with an empty photo list is handed straight to the callback; the greeting
        // still names the landlord, taken from the thread.
        Listing bare = new Listing();
        bare.setPhotos(new ArrayList<Photo>());
        chat.get().onListingReceived(bare);
        AppHost.waitUntil("the empty thread again, the landlord named from the thread",
                () -> composer.getText().toString().equals("Hi Maria, is this pad still available?"));
    }

    @Test
    public void aFailedLoadClosesTheLoadingDialogWithANotice() {
        MainActivity main = ThreadsTest.start().get();
        // Going by the wait messages, 99 as the second argument asks for a missing thread and, in
        // the next call, 99 as the first asks for a missing listing.
        ChatActivity.startActivity(main, 2, 99);
        // ChatActivity is started for a result, so its intent is read from the for-result record.
        Robolectric.buildActivity(ChatActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup();
        AppHost.waitUntil("the missing thread reported", () -> ShadowToast.shownToastCount() > 0);
        // A failed load must dismiss the loading dialog and toast the try-again text.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(main.getString(R.string.error_try_again), ShadowToast.getTextOfLatestToast());

        ChatActivity.startActivity(main, 99, 1);
        Robolectric.buildActivity(ChatActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup();
        // More than one toast, because the first failure's toast is already counted.
        AppHost.waitUntil("the missing listing reported", () -> ShadowToast.shownToastCount() > 1);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theNewestMessageAndOneBeforeAGapShowWhereTheyWereSent() {
        // The adapter is built on a bare activity with null as its second argument, so only its
        // own row views are checked.
        MessagesAdapter adapter = new MessagesAdapter(Robolectric.buildActivity(Activity.class).setup().get(), null);
        // An hour ago, so the message is not marked as just sent.
        long t = System.currentTimeMillis() - 60 * 60000;
        adapter.setMessages(null, Arrays.asList(fromLandlord(t)));
        assertEquals("Sent from West Hollywood, CA", underText(adapter, 0));
        // Two landlord messages six minutes apart: the first still carries the sent-from line, as
        // the gap before the next one calls for.
        adapter.setMessages(null, Arrays.asList(fromLandlord(t), fromLandlord(t + 6 * 60000)));
        assertEquals("Sent from West Hollywood, CA", underText(adapter, 0));
    }

    /**
     * A landlord message with a city, the state "CA" and body "Hi"; its sender's id matches the
     * 9001 given to the constructor.
     */
    private static Message fromLandlord(long at) {
        Message message = new Message(null, null, "Alvarez", "Maria", 9001, null, 2, "CA", "Hi", null, new Date(at), 1,
                "West Hollywood");
        Sender sender = new Sender();
        sender.setId(9001);
        message.setSender(sender);
        return message;
    }

    /**
     * Returns "" when the line is hidden, so a hidden line and an empty one compare the same;
     * getView with no recycled view inflates a fresh row.
     */
    private static String underText(MessagesAdapter adapter, int position) {
        TextView under = (TextView) adapter.getView(position, null, null).findViewById(R.id.under_text);
        return under.getVisibility() == View.VISIBLE ? under.getText().toString() : "";
    }

    /** The feed's first listing, opened from its "more" button, with its contact button shown. */
    private static Activity firstListing(MainActivity main) {
        // The more button is searched for anywhere in the window, because feed rows load
        // asynchronously and are not reachable by a single findViewById.
        AppHost.waitUntil("the feed", () -> view(main, R.id.row_feed_more_btn) != null);
        view(main, R.id.row_feed_more_btn).performClick();
        Activity listing = AppHost.next(main);
        AppHost.waitUntil("the contact button", () -> listing.findViewById(R.id.more_conversation_button).isShown());
        return listing;
    }

    /**
     * Unlike an inbox row, the contact button starts the chat with a plain start, so the intent
     * comes from getNextStartedActivity.
     */
    private static ActivityController<ChatActivity> contact(Activity listing) {
        listing.findViewById(R.id.more_conversation_button).performClick();
        return Robolectric.buildActivity(ChatActivity.class, shadowOf(listing).getNextStartedActivity()).setup();
    }

    private static View view(Activity activity, int id) {
        return AppHost.find(activity.getWindow().getDecorView(), View.class, v -> v.getId() == id);
    }

    private static ListView messages(Activity chat) {
        return (ListView) chat.findViewById(R.id.compose_list);
    }

    /**
     * Every adapter row counts, the placeholder of a new thread included, so indexes match the
     * rows shown.
     */
    private static List<String> bodies(Activity chat) {
        List<String> bodies = new ArrayList<>();
        for (int i = 0; i < messages(chat).getAdapter().getCount(); i++) {
            bodies.add(((Message) messages(chat).getAdapter().getItem(i)).getBody());
        }
        return bodies;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
