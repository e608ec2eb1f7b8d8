/*
 * Robolectric tests of a pad's details screen, opened from a feed row's more button. They check
 * the shown fields, the four travel times, the map preview and a changed route origin, then chat,
 * share, the landlord's other pads, reporting and hiding. The last test checks how contact and
 * reporting depend on being signed in. Results come back from child screens by forwarding the
 * child's result with receiveResult before back, as in FilterTest. The StubServer call log shows
 * which requests were made.
 */
package com.miritec.MiriTec.explore;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.miritec.MiriTec.AppHost;
import com.miritec.MiriTec.AppTest;
import com.miritec.MiriTec.MainActivity;
import com.miritec.MiriTec.R;
import com.miritec.MiriTec.messages.ChatActivity;
import com.miritec.MiriTec.model.Listing;
import com.miritec.MiriTec.moreinfo.LandlordPadsActivity;
import com.miritec.MiriTec.moreinfo.MoreActivity;
import com.miritec.MiriTec.ui.RouteActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static com.miritec.MiriTec.explore.FeedTest.back;
import static com.miritec.MiriTec.explore.FeedTest.feed;
import static com.miritec.MiriTec.explore.FeedTest.open;
import static com.miritec.MiriTec.explore.FeedTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The details screen of a pad and what it leads to. */
public class MoreTest extends AppTest {

    @Test
    public void detailsShowThePadTravelTimesAndAChosenOrigin() {
        // The device location is set before start, so the distance is first measured from "My
        // location".
        FeedTest.setDeviceLocation(34.0762, -118.3613);
        MainActivity main = FeedTest.start(false);
        // Row 6 of the feed is the pad fetched as listing 3, as the call check below confirms.
        MoreActivity more = open(main, row(feed(main), 6).findViewById(R.id.row_feed_more_btn));
        // The four times are joined and compared as one string, so the wait ends only once all of
        // them have arrived.
        AppHost.waitUntil("the four travel times", () -> (text(more, R.id.more_driving) + text(more, R.id.more_transit)
                + text(more, R.id.more_bicycle) + text(more, R.id.more_walking)).equals("4 mins7 mins11 mins34 mins"));
        assertTrue("fetched by id", StubServer.CALLS.contains("GET /listings/3.json {}"));
        // shown and ids are parallel arrays of 14 entries each: the expected text at each index
        // belongs to the view id at the same index.
        String[] shown = {"$4,800", "3 beds", "2 baths", "House", "Dogs OK", "No cats", "Available now",
                "Similar pads rent for $4,500", "Three-bedroom house with a yard", "David K.", "Kim Realty",
                "Member since 2013", "See 5 more pads", "1.4 mi from My location"};
        int[] ids = {R.id.more_price, R.id.more_beds, R.id.more_baths, R.id.more_property_text, R.id.more_dogs,
                R.id.more_cats, R.id.more_available_text, R.id.more_similar_apartments_text,
                R.id.more_description_short_description, R.id.more_landlord_name, R.id.more_landlord_company,
                R.id.more_landlord_member_since, R.id.more_view_other_pads, R.id.more_map_distance};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(shown[i], text(more, ids[i]));
        }
        // The map's camera is read through the map fragment; latitude allows a 1e-9 tolerance and
        // zoom must be exactly 17.
        CameraPosition preview = ((MapFragment) more.getFragmentManager().findFragmentById(R.id.more_map)).getMap()
                .getCameraPosition();
        assertEquals(34.0931, preview.target.latitude, 1e-9);
        assertEquals(17, preview.zoom, 0);

        TextView distance = (TextView) more.findViewById(R.id.more_map_distance);
        Spanned link = (Spanned) distance.getText();
        // The distance text is a Spanned; its first ClickableSpan is invoked directly, the same
        // call a tap on the link makes, and that opens the route screen.
        link.getSpans(0, link.length(), ClickableSpan.class)[0].onClick(distance);
        RouteActivity route = AppHost.next(more);
        AutoCompleteTextView from = (AutoCompleteTextView) route.findViewById(R.id.route_search);
        from.setText("Hollywod");
        AppHost.waitUntil("no such place", () -> from.getAdapter().getCount() == 1);
        assertEquals("My location", from.getAdapter().getItem(0).toString());
        // "town" yields two places, and pick with 0 selects the first, Koreatown.
        from.setText("town");
        AppHost.waitUntil("the places", () -> from.getAdapter().getCount() == 2);
        pick(from, 0);
        AppHost.waitUntil("the times from there", () -> text(route, R.id.more_walking).equals("1.5 hrs"));
        assertEquals("Koreatown, Los Angeles, CA, USA", from.getText().toString());
        route.onBackPressed();
        shadowOf(more).receiveResult(route.getIntent(), shadowOf(route).getResultCode(), shadowOf(route).getResultIntent());
        back(route, more);
        // The returned origin replaces "My location" both in the distance line and in the walking
        // time.
        assertEquals("3.5 mi from Koreatown, Los Angeles, CA, USA", text(more, R.id.more_map_distance));
        assertEquals("ninety minutes", "1.5 hrs", text(more, R.id.more_walking));
    }

    @Test
    public void detailsLeadToChatShareOtherPadsReportAndHiding() {
        MainActivity main = FeedTest.start(true);
        MoreActivity more = open(main, row(feed(main), 2).findViewById(R.id.row_feed_more_btn));
        AppHost.waitUntil("the details", () -> text(more, R.id.more_price).equals("$3,100"));

        more.findViewById(R.id.more_conversation_button).performClick();
        // getNextStartedActivity takes the intent started by the preceding click, so each check
        // reads only that click's intent.
        Intent chat = shadowOf(more).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(2, ((Listing) chat.getParcelableExtra(ChatActivity.LISTING)).getId());

        more.findViewById(R.id.row_more_sharing).performClick();
        // The sharing row starts a chooser, and the actual share intent is the one stored under
        // EXTRA_INTENT.
        Intent share = shadowOf(more).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).matches(
                "2 beds, 2 baths Apartment in West Hollywood for \\$3100: http://127.0.0.1:\\d+/listings/2"));

        LandlordPadsActivity pads = open(more, more.findViewById(R.id.more_view_other_pads));
        AppHost.waitUntil("the landlord's pads", () -> feed(pads) != null && FeedTest.rows(feed(pads)) == 5);
        assertEquals("5 pads", text(pads, R.id.count_pads));
        assertEquals("Maria A.", text(pads, R.id.more_landlord_name));
        back(pads, more);

        Activity report = open(more, more.findViewById(R.id.more_report_listing));
        View send = AppHost.find(report.getWindow().getDecorView(), TextView.class, v -> "SEND".equals(v.getText().toString()));
        ((EditText) report.findViewById(R.id.report_option_text)).setText("  ");
        send.performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("a blank report is not sent", 0, AppHost.calls("POST /listings/report_spam.json"));
        ((EditText) report.findViewById(R.id.report_option_text)).setText("The photos show another flat");
        send.performClick();
        // The progress dialog shown while sending is replaced by the thanks dialog, whose Close
        // button finishes the report screen.
        AppHost.waitUntil("the thanks", () -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        AppHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class,
                v -> v.getText().toString().equalsIgnoreCase("Close")).performClick();
        assertTrue(report.isFinishing());
        back(report, more);

        more.findViewById(R.id.more_hide_listing).performClick();
        // The first AdapterView in the hide dialog is its list of reasons, and position 3 is
        // clicked with that row's own id.
        AdapterView<?> reasons = AppHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), AdapterView.class, v -> true);
        reasons.performItemClick(null, 3, reasons.getItemIdAtPosition(3));
        AppHost.waitUntil("the pad hidden", more::isFinishing);
        back(more, main);
        Activity filter = open(main, main.findViewById(R.id.filter_fab));
        // The hidden pad is gone from the count, 12 instead of 13, until the show-listings button
        // brings it back.
        FilterTest.waitForCount(filter, "12 pads");
        filter.findViewById(R.id.show_listings_button).performClick();
        FilterTest.waitForCount(filter, "13 pads");
    }

    @Test
    public void contactAndReportDependOnTheAccountAndTheLandlord() {
        MainActivity main = FeedTest.start(false);
        MoreActivity more = open(main, row(feed(main), 5).findViewById(R.id.row_feed_more_btn));
        AppHost.waitUntil("the details", () -> text(more, R.id.more_landlord_name).equals("Sarah C."));
        more.findViewById(R.id.more_conversation_button).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Signed out, the conversation button opens the sign-up form and hides itself; back then
        // closes the form rather than the screen.
        assertTrue("signed out: the sign-up form", more.isShowingSignUpContact());
        assertFalse(more.findViewById(R.id.more_conversation_button).isShown());
        more.onBackPressed();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertFalse(more.isShowingSignUpContact());

        Activity report = open(more, more.findViewById(R.id.more_report_listing));
        ((EditText) report.findViewById(R.id.report_option_text)).setText("Asks for a deposit by wire");
        AppHost.find(report.getWindow().getDecorView(), TextView.class, v -> "SEND".equals(v.getText().toString())).performClick();
        // String.valueOf keeps the comparison from failing with an exception while no alert has
        // been shown yet.
        AppHost.waitUntil("the refusal", () -> "Must be signed in to report a listing."
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        back(report, more);

        signIn(more);
        more.findViewById(R.id.more_conversation_button).performClick();
        Dialog call = ShadowDialog.getLatestDialog();
        // Signed in, this landlord gets a call dialog rather than a chat, showing her name.
        assertEquals("she takes no messages", "Sarah C.", ((TextView) call.findViewById(R.id.landlord_name)).getText().toString());
        call.findViewById(R.id.call_button).performClick();
        Intent dial = shadowOf(more).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The call button starts a dial intent with the number as a tel: URI.
        assertEquals("tel:3235550103", dial.getDataString());
    }

    static String text(Activity activity, int id) {
        // Looks the id up from the decor view, so views anywhere in the window are found.
        return FeedTest.text(activity.getWindow().getDecorView(), id);
    }

    /** Picks a suggestion from the drop-down with the arrow keys and Enter. */
    static void pick(AutoCompleteTextView field, int position) {
        field.showDropDown();
        // Sends position + 2 DOWN presses, then one ENTER. For position 0, that is DOWN at i = 0
        // and 1 and ENTER at i = 2. Each key is a down and up pair followed by 50 ms of looper
        // time.
        for (int i = 0; i <= position + 2; i++) {
            int key = i <= position + 1 ? KeyEvent.KEYCODE_DPAD_DOWN : KeyEvent.KEYCODE_ENTER;
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }
}
