/*
 * Exercises the settings screen reached from the PROFILE tab: the row links, the sounds switch and
 * telling friends. openSettings starts the main screen, switches tabs and follows the settings
 * button, and each test begins there. The nested Contacts provider, registered under the contacts
 * authority in tellFriends, supplies the three numbers the share screen lists. The sounds test
 * counts MediaPlayer creations through Robolectric's listener to tell whether a sound played.
 */
package com.miritec.MiriTec.otherstuff;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.miritec.MiriTec.AppHost;
import com.miritec.MiriTec.AppTest;
import com.miritec.MiriTec.MainActivity;
import com.miritec.MiriTec.R;
import com.miritec.MiriTec.otherstuff.fragments.BearFragment;
import com.miritec.MiriTec.util.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.IntSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen, opened from the profile tab, and telling friends from it. */
public class SettingsTest extends AppTest {

    /** The phone's contacts, one row per number, as the contacts provider answers a Phone query. */
    public static class Contacts extends ContentProvider {
        /**
         * Ignores the URI, projection, selection and sort and always returns the same three rows;
         * "data1" holds each number.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[] {"_id", "display_name", "data1"});
            c.addRow(new Object[] {1, "Ann Lee", "555-0101"});
            c.addRow(new Object[] {2, "Bob", "555-0102"});
            // The padded name checks name parsing: the expected share request shows it trimmed and
            // split at its first space.
            c.addRow(new Object[] {3, " Mary Ann Lee ", "555-0103"});
            return c;
        }

        /**
         * Only queries are used: the provider accepts creation, and every write does nothing and
         * returns null or 0.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private SettingsActivity openSettings() {
        MainActivity main = mainScreen(true);
        AppHost.tabs(main.getWindow().getDecorView(), 4).setCurrentTab(MainActivity.PROFILE);
        // The profile fragment must be laid out before its settings button can be found.
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.settings).performClick();
        return AppHost.next(main);
    }

    @Test
    public void settingsRows() {
        SettingsActivity settings = openSettings();
        assertNotNull("the profile's settings button opens the settings", settings);

        settings.findViewById(R.id.other_stuff_row_story).performClick();
        Activity story = AppHost.next(settings);
        assertTrue(story instanceof OurStoryActivity);
        assertNotNull(AppHost.find(story.getWindow().getDecorView(), TextView.class,
                t -> t.getText().toString().equals(story.getString(R.string.our_story_body))));

        settings.findViewById(R.id.other_stuff_row_suggest).performClick();
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The suggest row starts a chooser wrapping a SENDTO mail intent; the address is the part
        // before "?", and the rest includes the app name and version.
        assertEquals("feedback@app.example", mail.getData().getSchemeSpecificPart().split("\\?")[0]);
        assertTrue(mail.getDataString().contains(settings.getString(R.string.app_name) + " 1.0.2"));

        // Rate us does nothing while no store app is there to open the link, and opens it once one is.
        settings.findViewById(R.id.other_stuff_row_rate).performClick();
        assertNull(shadowOf(settings).getNextStartedActivity());
        // The registered intent has the same action and market URI the row builds, so the package
        // manager can resolve it.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + settings.getPackageName()));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store.example";
        store.activityInfo.name = "Store";
        shadowOf(settings.getPackageManager()).addResolveInfoForIntent(market, store);
        settings.findViewById(R.id.other_stuff_row_rate).performClick();
        assertEquals(market.getData(), shadowOf(settings).getNextStartedActivity().getData());

        // The team screen is a fragment in the settings activity, found by its tag once the looper
        // has run the transaction.
        settings.findViewById(R.id.imb_bear).performClick();
        ShadowLooper.idleMainLooper();
        BearFragment bear = (BearFragment) settings.getSupportFragmentManager().findFragmentByTag(BearFragment.FRAGMENT_TAG);
        bear.getView().findViewById(R.id.tim_twitter).performClick();
        assertEquals("https://twitter.com/search?q=@tim", shadowOf(settings).getNextStartedActivity().getDataString());
        // Back first pops the team fragment; only the second back finishes the settings.
        settings.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertNull("back closes the team first", settings.getSupportFragmentManager().findFragmentByTag(BearFragment.FRAGMENT_TAG));
        assertFalse(settings.isFinishing());
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void soundsSwitchSilencesTheApp() {
        AtomicInteger players = new AtomicInteger();
        // Every MediaPlayer Robolectric creates increments the counter, so a played sound shows as
        // one more player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.incrementAndGet());
        SettingsActivity settings = openSettings();
        SwitchCompat sounds = (SwitchCompat) settings.findViewById(R.id.other_stuff_switch_sounds);
        // How many players a sound of the app starts.
        IntSupplier sound = () -> {
            int before = players.get();
            Utils.playSound(settings, R.raw.error);
            return players.get() - before;
        };
        assertTrue("sounds are on until turned off", sounds.isChecked());
        assertEquals(1, sound.getAsInt());

        // Turning sounds off means playSound creates no player at all.
        sounds.performClick();
        assertEquals(0, sound.getAsInt());
        // The setting persists: a new settings screen built after finishing shows the switch off.
        settings.finish();
        assertFalse("the next settings screen shows them off", ((SwitchCompat) Robolectric.buildActivity(
                SettingsActivity.class).setup().get().findViewById(R.id.other_stuff_switch_sounds)).isChecked());

        // The first screen's switch is still usable, and turning it back on restores the sound.
        sounds.performClick();
        assertEquals(1, sound.getAsInt());
    }

    @Test
    public void tellFriends() {
        // Registering the provider under the contacts authority routes the share screen's contact
        // query to the three rows above.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.other_stuff_row_tell).performClick();
        ShareFriendsActivity share = AppHost.next(settings);
        ListView list = (ListView) share.findViewById(R.id.share_contact_list);
        // One select-all row plus one row per number.
        assertEquals("select all and three numbers", 4, list.getAdapter().getCount());

        // A tapped contact shows the check, tapped again the grey dot.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertTrue(checkShown(list.getChildAt(2)));
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertFalse(checkShown(list.getChildAt(2)));

        // All of them, none again, all of them, then Ann taken off again.
        list.performItemClick(list.getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();
        // The title counts the selected friends once the looper has updated the action bar.
        assertEquals("3 friends", share.getSupportActionBar().getTitle().toString());
        list.performItemClick(list.getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();
        // A second select-all clears every check.
        assertEquals(0, list.getCheckedItemCount());
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Select all, then unticking the first contact also clears the select-all row and leaves
        // two friends.
        list.performItemClick(list.getChildAt(1), 1, 1);
        ShadowLooper.idleMainLooper();
        assertFalse(list.isItemChecked(0));
        assertEquals("2 friends", share.getSupportActionBar().getTitle().toString());
        // Send is enabled while at least one friend is chosen here.
        assertTrue(shadowOf(share).getOptionsMenu().findItem(R.id.share_send).isEnabled());

        shadowOf(share).clickMenuItem(R.id.share_send);
        AppHost.waitUntil("the share", share::isFinishing);
        // The unticked contact is left out; a one-word name is sent with no last_name.
        assertTrue(StubServer.CALLS.contains("POST /sms/share.json {\"contacts\":["
                + "{\"first_name\":\"Bob\",\"phone\":\"555-0102\"},"
                + "{\"first_name\":\"Mary\",\"last_name\":\"Ann Lee\",\"phone\":\"555-0103\"}]}"));
    }

    private static boolean checkShown(View row) {
        // getCurrent returns the drawable the row's state picks; a checked row shows a bitmap, an
        // unchecked one a different drawable.
        return ((ImageView) row.findViewById(R.id.row_share_checkmark)).getDrawable().getCurrent() instanceof BitmapDrawable;
    }
}
