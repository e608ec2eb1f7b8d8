/*
 * Covers the MESSAGE tab's inbox and archive against the stub server, and holds the helpers
 * ChatTest reuses: starting the app signed in, opening the tab, reading rows, touch gestures, and
 * opening and leaving a chat. Lists are read from the views on screen: threads finds the
 * RefreshListView whose wrapped adapter is a ThreadsAdapter, and rows joins each visible row after
 * the pull header. Gestures dispatch MotionEvents and advance the main looper between them, so
 * long presses and swipe handling can run. Chat round trips drive the lifecycle by hand: the main
 * screen is paused and stopped while the chat runs, then restarted, given the chat's result and
 * resumed.
 */
package com.miritec.MiriTec.messages;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.github.obneza.refreshlistview.RefreshListView;
import com.miritec.MiriTec.AppHost;
import com.miritec.MiriTec.AppTest;
import com.miritec.MiriTec.MainActivity;
import com.miritec.MiriTec.R;
import com.miritec.MiriTec.api.listener.ThreadListResponseListener;
import com.miritec.MiriTec.fragment.PaymentFragment;
import com.miritec.MiriTec.messages.fragment.ThreadsAdapter;
import com.miritec.MiriTec.model.messages.MessagesThread;
import com.miritec.MiriTec.util.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The MESSAGE tab's inbox and archive, the unread markers and the RENT tab, with the seeded user signed in. */
public class ThreadsTest extends AppTest {
    /**
     * Expected rows as rows() renders them; each ends in "|", so concatenating them gives a whole
     * list in order.
     */
    static final String MARIA = "Maria A.: Yes, it is. Would you like to see it on Saturday?|";
    static final String DAVID = "David K.: Great, thanks!|";
    static final String SARAH = "Sarah C.: One covered spot comes with the unit.|";

    @Test
    public void inboxAndArchiveShowTheLatestMessageOfEachThread() throws Exception {
        MainActivity main = start().get();
        RefreshListView list = messages(main);
        assertEquals(MARIA + DAVID, rows(list));
        // Position 1 is the first row after the pull header: the unread thread; position 2 is a
        // thread whose last message the user sent.
        assertTrue(icon(list, 1, R.drawable.icn_msg_unread));
        assertTrue(icon(list, 2, R.drawable.icn_msg_sent));

        // The reply is posted outside the app, so only a pull shows it, with that thread moved to
        // the top.
        replyElsewhere(main, 2, "Is Sunday OK too?");
        pull(list);
        AppHost.waitUntil("the pulled inbox", () -> rows(list).equals("David K.: Is Sunday OK too?|" + MARIA));
        assertFalse("the spinner stops", list.isUpdating());

        // The archive is tab 1 of the list's two tabs; its single thread is shown as read.
        AppHost.tabs(list, 2).setCurrentTab(1);
        AppHost.waitUntil("the archive", () -> rows(list).equals(SARAH));
        assertTrue(icon(list, 1, R.drawable.icn_msg_read));
    }

    @Test
    public void listsAreFetchedAgainOnlyWhenEmptyOrAnHourOld() throws Exception {
        MainActivity main = start().get();
        messages(main);
        // The time of the last fetch, set by the first opening of the tab.
        long refreshed = main.getRefreshTimestamp();
        replyElsewhere(main, 2, "Is Sunday OK too?");

        // Reopening within the hour must use the cached list: the reply from elsewhere is not
        // shown and the timestamp stays the same.
        reopenMessages(main);
        AppHost.waitUntil("the cached inbox", () -> rows(threads(main)).equals(MARIA + DAVID));
        assertEquals(refreshed, main.getRefreshTimestamp());

        // Backdating the last refresh by an hour plus one millisecond makes the next opening fetch
        // again, which brings the replied thread to the top.
        main.setRefreshTimestamp(refreshed - DateUtils.HOUR_IN_MILLIS - 1);
        reopenMessages(main);
        AppHost.waitUntil("the inbox fetched again",
                () -> rows(threads(main)).startsWith("David K.: Is Sunday OK too?|"));
    }

    @Test
    public void aFailedRefreshKeepsTheRows() throws Exception {
        MainActivity main = start().get();
        RefreshListView list = messages(main);
        AppHost.startServer(); // a fresh server knows no session, so the refresh is refused
        pull(list);
        // Both conditions are needed: the spinner stopping alone could come before the refused GET
        // has been counted.
        AppHost.waitUntil("the refused refresh", () -> !list.isUpdating()
                && AppHost.calls("GET /messages.json") > 0);
        assertEquals(MARIA + DAVID, rows(list));
    }

    @Test
    public void swipedAndSelectedThreadsMoveToTheArchiveAndStayThere() throws Exception {
        MainActivity main = start().get();
        RefreshListView list = messages(main);
        // A swipe across row 2 asks, with an archive button, before anything is archived.
        AlertDialog dialog = swipe(list, 2);
        assertEquals(main.getString(R.string.archive_this_pad), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        dialog.cancel();
        assertEquals("backing out of the dialog keeps the thread", MARIA + DAVID, rows(list));
        List<MessagesThread> inbox = main.getMessageThreads();
        // The archive triggers a new fetch, seen as a different list object in main, and leaves
        // one thread.
        swipe(list, 2).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.waitUntil("the swiped thread archived and the inbox fetched again",
                () -> rows(list).equals(MARIA) && main.getMessageThreads() != inbox);

        // A 700 ms hold without moving is a long press, which enters selection mode.
        gesture(list, 50, rowY(list, 1), 50, rowY(list, 1), 700);
        TabHost tabs = AppHost.tabs(list, 2);
        assertEquals("selection mode hides the tabs", View.GONE, tabs.getVisibility());
        // The first tap selects, the second unselects, and the third selects again before
        // archiving.
        tap(list, 1);
        tap(list, 1);
        assertFalse("a second tap unselects",
                ((RadioButton) row(list, 1).findViewById(R.id.selected)).isChecked());
        tap(list, 1);
        list.getRootView().findViewById(R.id.archive).performClick();
        assertEquals(View.VISIBLE, tabs.getVisibility());
        AppHost.waitUntil("the selected thread archived",
                () -> list.getAdapter().getCount() == 1 && list.getEmptyView().isShown());

        tabs.setCurrentTab(1);
        pull(list);
        AppHost.waitUntil("the archive", () -> rows(list).equals(MARIA + DAVID + SARAH) && !list.isUpdating());
        // An archived row opens no dialog, so the latest dialog is still the one already answered,
        // no longer showing.
        assertFalse("archived rows do not swipe", swipe(list, 1).isShowing());
    }

    @Test
    public void theUnreadCountMarksTheMessagesTabAndTheInbox() throws Exception {
        ActivityController<MainActivity> controller = start();
        MainActivity main = controller.get();
        // The app's bar has four tabs; child 1 is the messages tab, whose icon switches to the
        // badged selector while a thread is unread.
        ImageView messageTab = (ImageView) AppHost.tabs(main.getWindow().getDecorView(), 4).getTabWidget().getChildTabViewAt(1);
        AppHost.waitUntil("the unread badge", () -> icon(messageTab, R.drawable.selector_new_tab_messages));
        TabHost inbox = AppHost.tabs(messages(main), 2);
        // The inbox tab's label counts unread threads in parentheses.
        assertEquals("Inbox (1)", ((TextView) inbox.getTabWidget().getChildTabViewAt(0)).getText().toString());

        // Opening and leaving the one unread thread clears both the badge and the count.
        back(openChat(controller, 1), controller);
        AppHost.waitUntil("no unread badge", () -> icon(messageTab, R.drawable.selector_tab_messages));
        assertEquals("Inbox", ((TextView) inbox.getTabWidget().getChildTabViewAt(0)).getText().toString());
    }

    @Test
    public void theRentTabShowsThePaymentScreen() {
        MainActivity main = start().get();
        AppHost.tabs(main.getWindow().getDecorView(), 4).setCurrentTab(MainActivity.RENT);
        // The tab switch commits its fragment on the main looper, which must run before the
        // content frame is read.
        ShadowLooper.idleMainLooper();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content_fl);
        assertTrue(shown instanceof PaymentFragment);
        assertTrue(shown.getView().isShown());
    }

    @Test
    public void aThreadParsesWithoutItsLastSenderOrItsListingsLandlord() throws Exception {
        // org.json reads unquoted keys and single-quoted strings, so the thread JSON can be
        // written this way; its only message has a null sender and its listing a null landlord.
        MessagesThread thread = ThreadListResponseListener.parseThread(new JSONObject("{is_landlord: false, id: 2,"
                + " sender: {display_profile_image_url: '', profile_photo_display: '', last_name: 'Kim', first_name: 'David',"
                + " id: 9002, phone: ''}, landlord: {}, archived: false, listing: {id: 8, photos: [], landlord: null},"
                + " read: true, messages: [{body: 'Great, thanks!', created_at: '2015-02-20T20:01:00-0800', sender: null}]}"));
        // With no sender on the last message, the last sender's id comes out as -1.
        assertEquals(-1, thread.getLastSentID());
        assertEquals("Great, thanks!", thread.getLastMessage());
        assertNull(thread.getListing().getLandlord());
    }

    /** The program's start with the seeded user signed in: the splash, then the main screen. */
    static ActivityController<MainActivity> start() {
        Activity splash = AppHost.launch();
        signIn(splash);
        // Advancing the clock 1.5 s lets the splash's pending work run before the intent it
        // started is read.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        return Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
    }

    /** The MESSAGE tab, once its inbox shows rows. */
    static RefreshListView messages(MainActivity main) {
        AppHost.tabs(main.getWindow().getDecorView(), 4).setCurrentTab(MainActivity.MESSAGE);
        // More than one child is needed because child 0 is the pull header; the list is looked up
        // again on return, since the tab can rebuild it.
        AppHost.waitUntil("the inbox", () -> threads(main) != null && threads(main).getChildCount() > 1);
        return threads(main);
    }

    /**
     * Leaving for HOME and coming back builds a new list view, as the assertNotSame shows, so
     * callers must look the list up again with threads.
     */
    static void reopenMessages(MainActivity main) {
        AppHost.tabs(main.getWindow().getDecorView(), 4).setCurrentTab(MainActivity.HOME);
        ShadowLooper.idleMainLooper();
        RefreshListView old = threads(main);
        AppHost.tabs(main.getWindow().getDecorView(), 4).setCurrentTab(MainActivity.MESSAGE);
        ShadowLooper.idleMainLooper();
        assertNotSame(old, threads(main));
    }

    static RefreshListView threads(Activity main) {
        // The list has a header, so its adapter is a HeaderViewListAdapter and the ThreadsAdapter
        // is the one wrapped inside it.
        return AppHost.find(main.getWindow().getDecorView(), RefreshListView.class, l -> l.getAdapter() != null
                && ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter() instanceof ThreadsAdapter);
    }

    /** The rows on screen as "name: message|". */
    static String rows(ListView list) {
        StringBuilder rows = new StringBuilder();
        // Runs from the first position after the headers to the last visible one, so rows scrolled
        // off are left out; with one header, first visible 0 and three children, positions 1 and 2
        // are read.
        for (int i = list.getHeaderViewsCount(); i < list.getFirstVisiblePosition() + list.getChildCount(); i++) {
            View row = row(list, i);
            rows.append(((TextView) row.findViewById(R.id.name)).getText()).append(": ")
                    .append(((TextView) row.findViewById(R.id.message)).getText()).append('|');
        }
        return rows.toString();
    }

    /** The row at a list position (the pull header is position 0). */
    static View row(ListView list, int position) {
        // The child index is the position minus the first visible position: with position 3 and
        // first visible 1, child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static boolean icon(ListView list, int position, int drawable) {
        return icon((ImageView) row(list, position).findViewById(R.id.read_check), drawable);
    }

    static boolean icon(ImageView view, int drawable) {
        // Compares the resource id the shown drawable was created from, which the Robolectric
        // shadow records.
        return shadowOf(view.getDrawable()).getCreatedFromResId() == drawable;
    }

    static float rowY(ListView list, int position) {
        return row(list, position).getTop() + row(list, position).getHeight() / 2f;
    }

    /** A finger put down, held, moved in ten steps and lifted. */
    static void gesture(View view, float x0, float y0, float x1, float y1, long holdMs) {
        // Every event shares the down time; with x0 10 and x1 110 the moves go to 20, 30 and on to
        // 110, in float steps, 10 ms apart.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        ShadowLooper.idleMainLooper(holdMs, TimeUnit.MILLISECONDS);
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y1, 0));
        // The closing 300 ms lets click, long-press and swipe handling posted by the list finish
        // before the caller checks.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    static void tap(ListView list, int position) {
        // A tap is a gesture with no hold and no movement, at the row's vertical center.
        gesture(list, 50, rowY(list, position), 50, rowY(list, position), 0);
    }

    /** The dialog shown last, after swiping a row. */
    static AlertDialog swipe(ListView list, int position) {
        // A horizontal drag from 10 px in from the left edge to 10 px short of the right edge, at
        // the row's center height.
        gesture(list, 10, rowY(list, position), list.getWidth() - 10, rowY(list, position), 0);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void pull(ListView list) {
        // Pending work runs first so the list has its final height, then the drag goes from near
        // the top to near the bottom.
        ShadowLooper.idleMainLooper();
        gesture(list, 50, 5, 50, list.getHeight() - 5, 0);
    }

    /** Taps an inbox row; the main screen stops while the chat it opened loads and runs. */
    static ActivityController<ChatActivity> openChat(ActivityController<MainActivity> main, int position) {
        // Rows open the chat for a result with CHAT_ACTIVITY, which back() relies on to hand the
        // result back.
        tap(threads(main.get()), position);
        ShadowActivity.IntentForResult started = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(MainActivity.CHAT_ACTIVITY, started.requestCode);
        main.pause().stop();
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, started.intent).setup();
        ListView messages = (ListView) chat.get().findViewById(R.id.compose_list);
        // Returns only once the chat shows at least one message row.
        AppHost.waitUntil("the thread", () -> messages.getAdapter().getCount() > 0);
        return chat;
    }

    /** The back key in the chat, and the main screen given its result and resumed. */
    static void back(ActivityController<ChatActivity> chat, ActivityController<MainActivity> main) {
        // Back must finish the chat; its result code is then read from the finished activity.
        chat.get().onBackPressed();
        assertTrue(chat.get().isFinishing());
        chat.pause().stop().destroy();
        // Restart, then the result, then resume: the platform delivers activity results before
        // onResume.
        main.restart();
        shadowOf(main.get()).receiveResult(chat.get().getIntent(), shadowOf(chat.get()).getResultCode(), null);
        main.resume();
    }

    /** The signed-in user replies to a thread from another device. */
    static void replyElsewhere(Activity activity, int thread, String body) throws IOException {
        // Posts straight to the stub server at the base URL from the system property with the
        // app's auth token, so the app's cached lists know nothing of the reply.
        HttpURLConnection post = (HttpURLConnection) new URL(System.getProperty("miritec.baseUrl") + "/messages/"
                + thread + "/reply.json?auth_token=" + Utils.getAuthToken(activity)).openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/json");
        // The body is put into the JSON as it is, so it must not contain quotes or backslashes.
        post.getOutputStream().write(("{\"message\":{\"body\":\"" + body + "\"}}").getBytes(StandardCharsets.UTF_8));
        assertEquals(200, post.getResponseCode());
    }
}
