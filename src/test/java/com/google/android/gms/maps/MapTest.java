/*
 * Robolectric tests of the map tab and of the API client's map queries. The first test drives
 * MainActivity through loading pins, opening a cluster, single-pad and building overlays,
 * zoom-dependent loading, and centring on the device location. The second checks that the three
 * map queries still get answers under a German default locale. The helpers poll the main looper
 * until a pin appears in LocationMapFragment's marker map or the spinner hides, and count search
 * requests through AppHost.calls.
 */
package com.google.android.gms.maps;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.miritec.MiriTec.AppHost;
import com.miritec.MiriTec.AppTest;
import com.miritec.MiriTec.MainActivity;
import com.miritec.MiriTec.R;
import com.miritec.MiriTec.api.APIClient;
import com.miritec.MiriTec.api.listener.PadListingResponseListener;
import com.miritec.MiriTec.explore.FeedTest;
import com.miritec.MiriTec.explore.fragment.LocationMapFragment;
import com.miritec.MiriTec.model.Listing;
import com.miritec.MiriTec.model.ListingsResponse;
import com.miritec.MiriTec.model.Param;
import com.miritec.MiriTec.moreinfo.MoreActivity;
import com.miritec.MiriTec.ui.StreetViewActivity;
import com.miritec.MiriTec.widget.LikeButton;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static com.miritec.MiriTec.explore.FeedTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Map tab: in package maps to tap markers as the map does. */
public class MapTest extends AppTest {

    @Test
    public void mapLoadsWhatIsInViewAndShowsTappedPads() {
        MainActivity main = FeedTest.start(true);
        FeedTest.tab(main, 3, 1);
        View screen = main.getWindow().getDecorView();
        GoogleMap map = ((MapView) main.findViewById(R.id.map_view)).getMap();
        // Waiting for this pad's marker also waits for the first batch of pins to reach the map.
        Marker pad12 = waitFor(main, 34.0965, -118.342);
        assertEquals("one pad and a cluster of the others", 2, map.mMarkers.size());
        // Removing the single pad's marker leaves only the cluster at index 0, whatever order the
        // list holds. Adding it back restores the marker set.
        map.mMarkers.remove(pad12);
        Marker cluster = map.mMarkers.get(0);
        map.mMarkers.add(pad12);

        // Tapping the cluster zooms in, checked below as zoom above 13, and its pads then appear
        // as their own markers.
        map.clickMarker(cluster);
        Marker pad2 = waitFor(main, 34.0884, -118.3552);
        assertTrue("zoomed in", map.getCameraPosition().zoom > 13);
        map.clickMarker(pad2);
        AppHost.waitUntil("the pad's overlay", () -> main.findViewById(R.id.overlay).isShown());
        assertTrue(main.findViewById(R.id.single_pad_view).isShown());
        assertEquals("3,100", text(main.findViewById(R.id.price_panel), R.id.price));
        // The preview pager has one page per photo of this pad, two here.
        assertEquals(2, ((android.support.v4.view.ViewPager) main.findViewById(R.id.preview_pager)).getAdapter().getCount());
        LikeButton like = (LikeButton) main.findViewById(R.id.like_button);
        assertEquals("1 like", like.getTextView().getText().toString());
        like.performClick();
        // After one click the label reads "Like" instead of the count.
        assertEquals("Like", like.getTextView().getText().toString());
        main.findViewById(R.id.street_view_button).performClick();
        // peek leaves the intent queued, so AppHost.next can still start the street view activity
        // from it.
        Intent streetView = shadowOf(main).peekNextStartedActivity();
        assertEquals(new LatLng(34.0884, -118.3552), streetView.getParcelableExtra("intent_extra_destination"));
        assertTrue(AppHost.next(main) instanceof StreetViewActivity);

        // At zoom 16 over this point the marker is a building with several pads, so tapping it
        // opens the multi-pad overlay instead of the single one.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(34.0952, -118.3707), 16));
        map.clickMarker(waitFor(main, 34.0952, -118.3707));
        AppHost.waitUntil("the building's overlay", () -> main.findViewById(R.id.multi_pad_view).isShown());
        assertEquals("3 PADS", text(screen, R.id.pads_count));
        assertEquals("at Sunset Palms", text(screen, R.id.address));
        ListView pads = (ListView) main.findViewById(R.id.pad_list);
        TextView price = (TextView) pads.getAdapter().getView(0, null, pads).findViewById(R.id.price);
        // Prices in the building list use the dark colour on the white overlay.
        assertEquals("dark on the white overlay", main.getResources().getColor(R.color.price_dark), price.getCurrentTextColor());
        // Row 1 of the list opens the details of listing 5.
        pads.performItemClick(null, 1, 1);
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(MoreActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(5, ((Listing) details.getParcelableExtra("intent_extra_listing")).getId());

        // Settling first keeps the loads already triggered out of the count.
        settle(main);
        int loads = searches();
        // Zooming out to 6 shows the zoom-in toast and sends no search.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(map.getCameraPosition().target, 6));
        settle(main);
        assertEquals("Zoom in to see pads", ShadowToast.getTextOfLatestToast());
        assertEquals("nothing asked from far out", loads, searches());
        // Two quick camera moves before one settle make a single search, as one pinch would.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(map.getCameraPosition().target, 14));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(map.getCameraPosition().target, 15));
        settle(main);
        assertEquals("one load for the pinch", loads + 1, searches());

        FeedTest.setDeviceLocation(34.0838, -118.369);
        // The my-location button centres the camera on the device's location at zoom 18, and pins
        // are loaded there.
        main.findViewById(R.id.my_location).performClick();
        assertEquals(new LatLng(34.0838, -118.369), map.getCameraPosition().target);
        assertEquals(18, map.getCameraPosition().zoom, 0);
        waitFor(main, 34.0838, -118.369);
    }

    @Test
    public void boundsAndZoomGoOutWithDecimalPointsInAnyLanguage() {
        // The default locale is restored in finally, so later tests run with the device's locale
        // even if this one fails.
        Locale device = Locale.getDefault();
        // The German locale writes decimals with a comma, for example 34,1. The queries must still
        // give answers, as the test's name requires.
        Locale.setDefault(Locale.GERMANY);
        try {
            APIClient client = APIClient.getSharedClient(RuntimeEnvironment.getApplication());
            List<Integer> found = new ArrayList<>();
            // Each answer appends its total, and each error appends -1. A failed request then
            // shows in the list instead of hanging the wait.
            PadListingResponseListener listener = new PadListingResponseListener() {
                @Override
                public void onAPIResponse(ListingsResponse response) {
                    found.add(response.getTotalResults());
                }

                @Override
                public void onAPIError(Exception error) {
                    found.add(-1);
                }
            };
            List<Param> none = new ArrayList<>();
            // All three calls get the same bounds, size, zoom and an empty filter list, so each
            // should report the same total.
            client.getPadListingBubbles(34.1, -118.3, 34.07, -118.4, 320, 430, 15f, none, listener);
            client.getPadListingPins(34.1, -118.3, 34.07, -118.4, 320, 430, 15f, none, listener);
            client.getPadListingPinsAndClusters(34.1, -118.3, 34.07, -118.4, 320, 430, 15f, none, listener);
            AppHost.waitUntil("the three answers", () -> found.size() == 3);
            assertEquals("the pads in the bounds each time", Arrays.asList(13, 13, 13), found);
        } finally {
            Locale.setDefault(device);
        }
    }

    /** The marker of the pad at that point, once the map fragment has put it on the map. */
    @SuppressWarnings("unchecked")
    static Marker waitFor(MainActivity main, double latitude, double longitude) {
        Marker[] found = new Marker[1];
        // Each poll idles the main looper for 60 ms, so posted map work and loads can run before
        // the markers are checked.
        AppHost.waitUntil("a marker at " + latitude + "," + longitude, () -> {
            ShadowLooper.idleMainLooper(60, TimeUnit.MILLISECONDS);
            Fragment explore = main.getSupportFragmentManager().findFragmentById(R.id.content_fl);
            Fragment fragment = explore.getChildFragmentManager().findFragmentByTag("LocationMapFragment");
            try {
                // The marker-to-listing map is a private field of the fragment, read by
                // reflection.
                Field pins = LocationMapFragment.class.getDeclaredField("currentListings");
                pins.setAccessible(true);
                for (Map.Entry<Marker, Listing> pin : ((Map<Marker, Listing>) pins.get(fragment)).entrySet()) {
                    // LatLng equality compares the exact doubles, so the coordinates must match
                    // the fixture exactly.
                    if (pin.getValue().getCoordinates().equals(new LatLng(latitude, longitude))) {
                        found[0] = pin.getKey();
                    }
                }
            } catch (ReflectiveOperationException e) {
                // A reflection failure ends the wait with an error instead of polling on.
                throw new AssertionError(e);
            }
            return found[0] != null;
        });
        // If several pins share the point, the last one found in the map's iteration order is
        // returned.
        return found[0];
    }

    /** Lets a pending load go out and its pins come back. */
    static void settle(MainActivity main) {
        // Idling 100 ms lets a delayed load go out before the wait for the spinner.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The spinner shows while a load runs, so it being hidden means the pins have come back.
        AppHost.waitUntil("the pins", () -> !main.findViewById(R.id.spinner).isShown());
    }

    static int searches() {
        // The number of GET requests to the listing search recorded so far by AppHost.
        return AppHost.calls("GET /listings/search.json");
    }
}
