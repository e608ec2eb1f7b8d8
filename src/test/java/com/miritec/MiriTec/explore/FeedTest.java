/*
 * Photos and Likes tests reach the main screen through start, which waits for both feed pages (10
 * rows). The Places shadow replaces Geocoder, so place names come from the StubServer's geocode
 * answer. Screens opened from the feed go through open, which taps the view, pauses the screen
 * below and starts the next one from a parcelled copy of its intent. back then runs the lifecycle
 * order for leaving that screen. row scrolls a position into view before returning its child view,
 * because the ListView only has children for visible rows.
 */
package com.miritec.MiriTec.explore;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.obneza.refreshlistview.RefreshListView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.miritec.MiriTec.AppHost;
import com.miritec.MiriTec.AppTest;
import com.miritec.MiriTec.Environment;
import com.miritec.MiriTec.MainActivity;
import com.miritec.MiriTec.R;
import com.miritec.MiriTec.explore.activity.GalleryActivity;
import com.miritec.MiriTec.filter.FilterActivity;
import com.miritec.MiriTec.moreinfo.MoreActivity;
import com.miritec.MiriTec.whoareyou.SignInActivity;
import com.miritec.MiriTec.widget.LikeButton;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import androidx.test.platform.app.InstrumentationRegistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Photos and Likes tabs of the main screen, liking, and the full-screen gallery. */
@Config(shadows = FeedTest.Places.class)
public class FeedTest extends AppTest {

    /** The device's geocoder, which asks the stand-in server for the nearest named place. */
    @Implements(Geocoder.class)
    public static class Places {
        /**
         * Asks the server's geocode endpoint for the coordinates and splits the first result's
         * formatted_address on ", ". The first part becomes the locality and the second-to-last
         * part the admin area, so "Town, Region, Country" gives "Town" and "Region". The max
         * argument is not used; exactly one address is returned.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) throws IOException {
            // GOOGLE_URL resolves to the StubServer's maps path, so this is a plain HTTP request
            // on loopback.
            URL url = new URL(Environment.GOOGLE_URL + "/geocode/json?latlng=" + latitude + "," + longitude);
            JsonObject answer = JsonParser.parseReader(new InputStreamReader(url.openStream())).getAsJsonObject();
            String[] parts = answer.getAsJsonArray("results").get(0).getAsJsonObject()
                    .get("formatted_address").getAsString().split(", ");
            Address address = new Address(Locale.US);
            address.setLocality(parts[0]);
            address.setAdminArea(parts[parts.length - 2]);
            return Collections.singletonList(address);
        }
    }

    @Test
    public void photosTabLoadsNearTheUserPagesOnAndRefreshes() {
        // The location is set before start, so the first search is already centred on it.
        setDeviceLocation(34.0762, -118.3613);
        MainActivity main = start(false);
        ListView feed = feed(main);
        TextView header = (TextView) main.findViewById(R.id.fragment_photos_list_header_text_view);
        AppHost.waitUntil("the place in the title", () -> header.getText().toString().equals("13 pads near Fairfax, CA"));
        // The 10 rows come from two pages, which is why exactly two search calls are expected.
        AppHost.waitUntil("the second page", () -> rows(feed) == 10);
        assertEquals(2, AppHost.calls("GET /listings/search.json"));
        assertEquals("the nearest pad first", "620 N Ogden Dr", text(row(feed, 0), R.id.row_feed_street));
        // Row 7 is a building row that groups several pads, with its own pager holding one page
        // per pad.
        View building = row(feed, 7);
        assertEquals("Sunset Palms", text(building, R.id.building_name));
        assertEquals("(3 pads)", text(building, R.id.listing_count));
        assertEquals(3, ((ViewPager) building.findViewById(R.id.building_pager)).getAdapter().getCount());

        // Scrolls to the first row, so the pull starts with the list at its top.
        row(feed, 0);
        pull(feed);
        // A refresh loads both pages again, raising the search count from 2 to 4.
        AppHost.waitUntil("the feed loaded afresh", () -> AppHost.calls("GET /listings/search.json") == 4 && rows(feed) == 10);
        assertEquals("the title below the tab bar again", main.getResources().getDimensionPixelSize(R.dimen.tab_height),
                ((View) feed.getParent()).getPaddingTop());
        // Scrolling to the last row would request a further page if there were one; the count
        // staying at 4 shows there is none.
        row(feed, 9);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("no page past the last one", 4, AppHost.calls("GET /listings/search.json"));

        // Setting the active network to null makes the device appear offline.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        row(feed, 0);
        pull(feed);
        // Offline, the refresh header must not be left spinning, and the unchanged count shows no
        // request was sent.
        assertFalse("offline: the header lets go", ((RefreshListView) feed).isUpdating());
        assertEquals(4, AppHost.calls("GET /listings/search.json"));
    }

    @Test
    public void likesTabListsFavouritesAndSendsSignedOutUsersToSignUp() {
        MainActivity main = start(false);
        // In the explore bar of 3 tabs, index 2 is Likes and index 0 is Photos.
        tab(main, 3, 2);
        assertEquals("Tap the heart on a pad to keep it here.", text(main.getWindow().getDecorView(), R.id.error_text));
        AppHost.waitUntil("the empty likes", () -> main.findViewById(android.R.id.empty).isShown());

        tab(main, 3, 0);
        AppHost.waitUntil("the feed", () -> feed(main) != null);
        // Tapping like while signed out opens a prompt instead of sending a like.
        row(feed(main), 0).findViewById(R.id.row_feed_like_btn).performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sign up to keep the pads you like.", shadowOf(prompt).getMessage());
        // Confirming the prompt switches to the profile tab, which, signed out, shows the
        // SignUpFragment.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertNotNull("the profile tab asks to sign up", main.getSupportFragmentManager().findFragmentByTag("SignUpFragment"));

        signIn(main);
        // Index 0 of the main bar of 4 tabs is HOME, which brings the explore feed back.
        tab(main, 4, 0);
        AppHost.waitUntil("the feed", () -> feed(main) != null);
        tab(main, 3, 2);
        // The seeded user starts with 2 favourites, and the test waits until both are listed.
        AppHost.waitUntil("the favourites", () -> feed(main) != null && rows(feed(main)) == 2);
        assertEquals("1015 N Fairfax Ave", text(row(feed(main), 0), R.id.row_feed_street));
        assertEquals("8400 Sunset Blvd", text(row(feed(main), 1), R.id.row_feed_street));
        TextView header = (TextView) main.findViewById(R.id.fragment_photos_list_header_text_view);
        AppHost.waitUntil("the count in the title", () -> header.getText().toString().equals("2 favorites"));
    }

    @Test
    public void likeAndUnlikeFromFeedGalleryAndDetails() {
        MainActivity main = start(true);
        ListView feed = feed(main);
        LikeButton like = (LikeButton) row(feed, 0).findViewById(R.id.row_feed_like_btn);
        // The like shows at once, selected and counted, before any server answer.
        like.performClick();
        assertTrue(like.isSelected());
        assertEquals("1 like", like.getTextView().getText().toString());

        // Row 2 is already a favourite of the seeded user, so the gallery opens with its like
        // selected.
        GalleryActivity gallery = open(main, photo(row(feed, 2)));
        LikeButton galleryLike = (LikeButton) gallery.findViewById(R.id.likes_button);
        assertTrue("pad 2 is a favourite", galleryLike.isSelected());
        galleryLike.performClick();
        assertEquals("Like", galleryLike.getTextView().getText().toString());
        // onBackPressed finishes the gallery; back then pauses it, resumes the main screen, and
        // stops the gallery, and that resume is where the feed picks up the change.
        gallery.onBackPressed();
        back(gallery, main);
        assertFalse("the feed hears of it", ((LikeButton) row(feed, 2).findViewById(R.id.row_feed_like_btn)).isSelected());

        MoreActivity more = open(main, row(feed, 0).findViewById(R.id.row_feed_more_btn));
        LikeButton moreLike = (LikeButton) more.findViewById(R.id.row_more_like_button);
        // The details screen loads its pad on its own, so the test waits until its like shows
        // selected.
        AppHost.waitUntil("the details", () -> moreLike.isSelected());
        moreLike.performClick();
        assertEquals("Like", moreLike.getTextView().getText().toString());
        back(more, main);

        tab(main, 3, 2);
        // One favourite remains: row 2 was unliked in the gallery, and row 0, liked in the feed,
        // was unliked again in the details.
        AppHost.waitUntil("the favourites", () -> feed(main) != null && rows(feed(main)) == 1);
        assertEquals("8400 Sunset Blvd", text(row(feed(main), 0), R.id.row_feed_street));
    }

    @Test
    public void refusedLikesAndUnlikesAreRolledBack() throws Exception {
        MainActivity main = start(true);
        ListView feed = feed(main);
        // Restarting the server on the same port with a fresh store makes it refuse the like and
        // unlike requests that follow, while the app keeps its signed-in state.
        AppHost.startServer();
        LikeButton like = (LikeButton) row(feed, 0).findViewById(R.id.row_feed_like_btn);
        like.performClick();
        // The like first shows as selected, then is rolled back when the refusal arrives, with a
        // toast.
        assertTrue(like.isSelected());
        AppHost.waitUntil("the refusal", () -> !like.isSelected());
        assertEquals("Like", like.getTextView().getText().toString());
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());

        // Row 2 is a favourite, so this tap is an unlike, and it is undone in the same way.
        LikeButton unlike = (LikeButton) row(feed, 2).findViewById(R.id.row_feed_like_btn);
        unlike.performClick();
        assertFalse(unlike.isSelected());
        AppHost.waitUntil("the refusal", () -> unlike.isSelected());
        assertEquals("1 like", unlike.getTextView().getText().toString());
    }

    @Test
    public void galleryOpensFromFeedDetailsAndLandlordList() {
        MainActivity main = start(false);
        View row = row(feed(main), 2);
        ((ViewPager) row.findViewById(R.id.row_feed_pager)).setCurrentItem(1);
        // The row's pager was moved to page 1, so the gallery opens on that photo.
        GalleryActivity gallery = open(main, photo(row));
        ViewPager pages = (ViewPager) gallery.findViewById(R.id.image_slider);
        assertEquals("both photos of pad 2", 2, pages.getAdapter().getCount());
        assertEquals("at the tapped one", 1, pages.getCurrentItem());
        gallery.findViewById(R.id.likes_button).performClick();
        // Confirming the prompt while signed out starts the sign-in screen rather than sending a
        // like.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("signed out: to sign in", SignInActivity.class.getName(),
                shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());

        MoreActivity more = open(gallery, gallery.findViewById(R.id.more_holder));
        ViewPager morePhotos = (ViewPager) more.findViewById(R.id.more_image_pager);
        AppHost.waitUntil("the details", () -> morePhotos.getAdapter() != null && morePhotos.getAdapter().getCount() == 2);
        // A gallery opened from the details screen hides its like and more buttons.
        GalleryActivity fromDetails = open(more, photo(more.findViewById(R.id.more_image_pager)));
        assertFalse("no like or more here", fromDetails.findViewById(R.id.buttons_container).isShown());
        ((ViewPager) fromDetails.findViewById(R.id.image_slider)).setCurrentItem(1);
        fromDetails.onBackPressed();
        // Going back finishes the gallery and sets its result; the looper is idled so the finish
        // takes effect.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(fromDetails.isFinishing());
        // The gallery's result is handed to the details screen by hand, and the details pager then
        // follows the gallery's page.
        shadowOf(more).receiveResult(fromDetails.getIntent(), shadowOf(fromDetails).getResultCode(),
                shadowOf(fromDetails).getResultIntent());
        assertEquals("the details follow the gallery", 1, morePhotos.getCurrentItem());

        Activity pads = open(more, more.findViewById(R.id.more_view_other_pads));
        // The landlord's list is a second feed, found by the same helper, that holds 5 pads.
        AppHost.waitUntil("the landlord's pads", () -> feed(pads) != null && rows(feed(pads)) == 5);
        GalleryActivity fromLandlord = open(pads, photo(row(feed(pads), 0)));
        assertEquals(2, ((ViewPager) fromLandlord.findViewById(R.id.image_slider)).getAdapter().getCount());
    }

    @Test
    public void newestFirstKeepsTheDatesAfterTheGallery() {
        MainActivity main = start(false);
        FilterActivity filter = open(main, main.findViewById(R.id.filter_fab));
        // FilterTest.waitForCount is given the count text expected before any change to the
        // filter.
        FilterTest.waitForCount(filter, "13 pads");
        ((Spinner) filter.findViewById(R.id.sort_spinner)).setSelection(0);
        // Back from the filter sets its result; receiveResult passes that result to the main
        // screen, which reloads the feed sorted newest first.
        filter.onBackPressed();
        shadowOf(main).receiveResult(filter.getIntent(), shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        back(filter, main);
        AppHost.waitUntil("the newest first", () -> feed(main) != null
                && text(row(feed(main), 1), R.id.row_feed_time).equals("Mar 4, 2015"));
        GalleryActivity gallery = open(main, photo(row(feed(main), 1)));
        gallery.onBackPressed();
        back(gallery, main);
        // The row's date must survive the round trip through the gallery unchanged.
        assertEquals("still the date it was listed", "Mar 4, 2015", text(row(feed(main), 1), R.id.row_feed_time));
    }

    /**
     * Sets the last known GPS fix on the shadow LocationManager, which the app reads when it
     * searches near the user.
     */
    public static void setDeviceLocation(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** The main screen once both pages of the feed are in. */
    public static MainActivity start(boolean signedIn) {
        MainActivity main = mainScreen(signedIn);
        // 10 rows means both pages of the feed have loaded.
        AppHost.waitUntil("the feed", () -> feed(main) != null && rows(feed(main)) == 10);
        return main;
    }

    /** Taps tab number index of the tab bar with that many tabs (4: the main screen, 3: explore). */
    public static void tab(Activity main, int tabs, int index) {
        // Clicks the tab's indicator view, as a tap does, rather than calling setCurrentTab; then
        // advances the looper 100 ms so the switch can take effect.
        AppHost.tabs(main.getWindow().getDecorView(), tabs).getTabWidget().getChildTabViewAt(index).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** The shown list of pads, once it has rows. */
    public static ListView feed(Activity activity) {
        // Requires the list to be shown, so lists inside hidden tabs are skipped, and to have at
        // least one data row.
        return AppHost.find(activity.getWindow().getDecorView(), ListView.class,
                list -> list.getId() == android.R.id.list && list.isShown() && list.getAdapter() != null && rows(list) > 0);
    }

    static int rows(ListView list) {
        // Counts data rows only: 12 adapter items with 1 header and 1 footer give 10.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The row at that position, scrolled into view. */
    public static View row(ListView list, int position) {
        // The selection is offset by the header count, because adapter positions include the
        // headers.
        list.setSelection(position + list.getHeaderViewsCount());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Child views exist only for visible rows, so the index is taken relative to the first
        // visible position. Position 7 with 1 header and first visible position 5 gives child 3.
        return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    /** The photo on show in the first photo pager under root. */
    public static View photo(View root) {
        // Uses the first ViewPager found depth-first under root, and looks up the page whose tag
        // equals its position as an Integer.
        ViewPager pager = AppHost.find(root, ViewPager.class, p -> true);
        return pager.findViewWithTag(pager.getCurrentItem());
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps the view and opens the screen it starts, the one below pausing; as on a device, the intent is parcelled. */
    public static <T extends Activity> T open(Activity from, View tap) {
        tap.performClick();
        // The screen below is paused before the next one starts, as happens on a device.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(from);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails at once if the tap started nothing.
        assertNotNull("a screen opens", intent);
        Parcel parcel = Parcel.obtain();
        // Writing the intent to a Parcel and reading it back means extras that do not survive
        // parcelling fail here too.
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The copy's extras are unmarshalled with the app's class loader, so Parcelable extras of
        // app classes can be read.
        copy.setExtrasClassLoader(from.getClassLoader());
        return AppHost.start(copy);
    }

    /** The finished screen goes away: it pauses, the one below resumes and settles, then the first one stops. */
    public static void back(Activity top, Activity below) {
        // Idles 500 ms first, so the finish and any pending work settle before the lifecycle
        // calls.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(top);
        // The screen below resumes before the finished one stops, and the 100 ms idle lets it
        // settle in between.
        instrumentation.callActivityOnResume(below);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        instrumentation.callActivityOnStop(top);
    }

    /** A finger drawn down the list from its top. */
    static void pull(View list) {
        // Touch goes down at y 10, moves to y 40, 100 and on in steps of 60 up to 400 (seven
        // moves), and lifts at 400. Each event's time is t plus its y in milliseconds, and the
        // lift comes at t plus 500.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 40; y <= 400; y += 60) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 400, 0));
    }
}
