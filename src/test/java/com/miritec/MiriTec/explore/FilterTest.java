/*
 * Robolectric tests of the filter screen and its tags screen, both reached from the main feed.
 * Each test opens a screen, waits for the pads count to settle, changes controls, and reads back
 * the count. The child's result is handed to its parent by hand: onBackPressed, then receiveResult
 * with the child's intent, result code and result intent, then back. Skipping that chain means the
 * parent never sees the new filters or tags. waitForCount, chip and drag are the shared helpers,
 * and MoreTest calls waitForCount too.
 */
package com.miritec.MiriTec.explore;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.miritec.MiriTec.AppHost;
import com.miritec.MiriTec.AppTest;
import com.miritec.MiriTec.MainActivity;
import com.miritec.MiriTec.R;
import com.miritec.MiriTec.filter.FilterActivity;
import com.miritec.MiriTec.model.Filters;
import com.miritec.MiriTec.util.Utils;
import com.miritec.MiriTec.widget.RangeSeekBar;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static com.miritec.MiriTec.explore.FeedTest.back;
import static com.miritec.MiriTec.explore.FeedTest.feed;
import static com.miritec.MiriTec.explore.FeedTest.open;
import static com.miritec.MiriTec.explore.FeedTest.row;
import static com.miritec.MiriTec.explore.MoreTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The filters screen and its tags screen. */
@Config(shadows = FeedTest.Places.class)
public class FilterTest extends AppTest {

    @Test
    public void filtersNarrowTheCountAndTheFeedFollows() {
        MainActivity main = FeedTest.start(false);
        FilterActivity filter = open(main, main.findViewById(R.id.filter_fab));
        // The first count is taken before any change, so every later count below it shows the
        // effect of a filter.
        waitForCount(filter, "13 pads");

        EditText place = (EditText) filter.findViewById(R.id.search_src_text);
        // Typing only after the field shows the current place keeps the typed query from being
        // replaced by that value.
        AppHost.waitUntil("the place's name", () -> place.getText().toString().equals("West Hollywood, CA"));
        place.requestFocus();
        // A misspelt query still lists the one "My location" row at position 0, so a miss is seen
        // as a count of exactly 1.
        place.setText("Hollywod");
        ListView places = (ListView) filter.findViewById(R.id.location_search_view);
        AppHost.waitUntil("no such place", () -> places.getCount() == 1);
        assertEquals("My location", places.getItemAtPosition(0).toString());
        place.setText("Hollywood");
        AppHost.waitUntil("the places", () -> places.getCount() == 2);
        assertEquals("Hollywood, Los Angeles, CA, USA", places.getItemAtPosition(1).toString());
        // Position 1 is the matched place, because position 0 stays "My location"; choosing it
        // drops the count from 13 to 6.
        places.performItemClick(null, 1, 1);
        waitForCount(filter, "6 pads");

        // The price bar is the first child of its layout; a 0.74 share of the track reads back as
        // the label checked on the next line.
        drag((RangeSeekBar) ((ViewGroup) filter.findViewById(R.id.seekbar_layout)).getChildAt(0), 0.74f);
        assertEquals("Up to $3700", text(filter, R.id.current_price));
        ViewGroup beds = (ViewGroup) filter.findViewById(R.id.button_bedroom_set);
        // Children 1 and 2 of the bedroom set are switched on, and child 0 is left as it was.
        beds.getChildAt(1).performClick();
        beds.getChildAt(2).performClick();
        filter.findViewById(R.id.dogs).performClick();
        filter.findViewById(R.id.roommate).performClick();
        ((Spinner) filter.findViewById(R.id.sort_spinner)).setSelection(3);
        waitForCount(filter, "2 pads");

        filter.onBackPressed();
        // Robolectric does not pass a finished activity's result to its caller, so the filter's
        // result code and intent are forwarded to main here.
        shadowOf(main).receiveResult(filter.getIntent(), shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        back(filter, main);
        // The feed can be null until main rebuilds it, so the wait checks for null before counting
        // rows.
        AppHost.waitUntil("the feed with the filters", () -> feed(main) != null && FeedTest.rows(feed(main)) == 2);
        assertEquals("cheapest first", "1015 N Fairfax Ave", FeedTest.text(row(feed(main), 0), R.id.row_feed_street));
        assertEquals("7600 Hampton Ave", FeedTest.text(row(feed(main), 1), R.id.row_feed_street));
        TextView header = (TextView) main.findViewById(R.id.fragment_photos_list_header_text_view);
        AppHost.waitUntil("the place in the title", () -> header.getText().toString().equals("2 pads near Hollywood, CA"));

        // Filters saved without a place, opened again: a change with no location known asks for GPS.
        Filters saved = Utils.getFiltersFromSharedPreferences(main);
        // Clearing only the latitude makes the saved filters carry no usable place when the screen
        // opens again.
        saved.setLatitude(null);
        Utils.storeFiltersInFiltersPreferences(main, saved);
        FilterActivity again = open(main, main.findViewById(R.id.filter_fab));
        again.findViewById(R.id.dogs).performClick();
        // One toggle is enough to ask for a location, and with none known the latest alert must
        // carry the GPS settings message.
        assertEquals(again.getString(R.string.check_gps_settings),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void tagsArePickedSearchedTypedAndHandedBack() {
        MainActivity main = FeedTest.start(false);
        // The menu item is a second route to the same screen, and AppHost.next returns the
        // activity it started.
        shadowOf(main).clickMenuItem(R.id.explore_filter);
        FilterActivity filter = AppHost.next(main);
        waitForCount(filter, "13 pads");

        Activity tags = open(filter, filter.findViewById(R.id.whats_important));
        ViewGroup suggested = (ViewGroup) tags.findViewById(R.id.suggestion_view);
        ViewGroup chosen = (ViewGroup) tags.findViewById(R.id.tags_view);
        // All 11 suggestions must be in place before chips are clicked, or chip would find
        // nothing.
        AppHost.waitUntil("the suggestions", () -> suggested.getChildCount() == 11);
        chip(suggested, "parking").performClick();
        chip(suggested, "gym").performClick();
        assertEquals(2, chosen.getChildCount());
        // Clicking a chosen chip removes it and shows it again among the suggestions.
        chip(chosen, "parking").performClick();
        assertEquals("parking is suggested again", 1, chosen.getChildCount());
        assertTrue(chip(suggested, "parking").isShown());

        EditText search = (EditText) tags.findViewById(R.id.search_src_text);
        ListView found = (ListView) tags.findViewById(R.id.tag_search_results);
        search.setText("xyz");
        // Nothing is awaited here, so the looper is idled for a fixed half second before checking
        // that no result list appeared.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertFalse("nothing found: the suggestions stay", found.isShown());
        search.setText("poo");
        AppHost.waitUntil("the tag found", () -> found.isShown() && found.getCount() == 1);
        found.performItemClick(null, 0, 0);
        search.setText("rooftop");
        // The IME search action adds the typed word as a tag and empties the field.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("gym, pool and the typed rooftop", 3, chosen.getChildCount());
        assertEquals("", search.getText().toString());

        tags.onBackPressed();
        shadowOf(filter).receiveResult(tags.getIntent(), shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
        back(tags, filter);
        ViewGroup onFilter = (ViewGroup) filter.findViewById(R.id.selected_tags_view);
        assertTrue(chip(onFilter, "gym").isShown() && chip(onFilter, "pool").isShown() && chip(onFilter, "rooftop").isShown());
        // With gym, pool and rooftop handed back, the count drops to 1.
        waitForCount(filter, "1 pads");
    }

    /** Waits for the count the radar shows when a turn ends; the host plays the radar as a device draws it. */
    static void waitForCount(Activity filter, String count) {
        // Each poll runs the main looper for 100 ms and then steps the radar's animation to the
        // current animation time, as drawing a frame would. The count is shown when a turn ends,
        // and without this step the turn would not advance.
        AppHost.waitUntil(count, () -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Animation radar = filter.findViewById(R.id.radar).getAnimation();
            if (radar != null) {
                radar.getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
            }
            return text(filter, R.id.pads_count).equals(count);
        });
    }

    static View chip(ViewGroup tags, String label) {
        // Returns the TextView under tags whose text equals label.
        return AppHost.find(tags, TextView.class, v -> label.equals(v.getText().toString()));
    }

    /** Draws the upper thumb of the price bar to that share of its track. */
    static void drag(RangeSeekBar bar, float share) {
        // The thumbs are taken to sit one radius in from each end, with radius a third of the
        // height. For example, width 300 and height 30 give radius 10, and a share of 0.74 gives x
        // = 10 + 280 × 0.74 = 217.2.
        float radius = bar.getHeight() / 3f;
        float x = radius + (bar.getWidth() - 2 * radius) * share;
        long t = SystemClock.uptimeMillis();
        // The press starts at the right end, where the upper thumb rests at the top price, so that
        // thumb is the one grabbed.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() - radius, radius, 0));
        // All three events share downTime t, with event times 50 ms apart, so they form one
        // gesture.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, radius, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, radius, 0));
    }
}
