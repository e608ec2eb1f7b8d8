/*
 * Shows listings on a Google map as single pins and numbered cluster bubbles, and shows a floating
 * detail overlay for the selected pin. When the camera settles above a zoom threshold, it asks
 * LocationSearchService for pins in the visible region, and MAP-type responses are applied by
 * setClusters and setListings. Those two methods compare the new data with marker-keyed maps, so
 * unchanged markers stay on the map. Tapping a listing pin selects it and animates the camera;
 * when the animation finishes, the overlay opens and PositionUpdaterRunnable keeps it above the
 * pin. Tapping a cluster zooms to its bounds. onResume must fill the icon cache before any listing
 * marker is built, because onPause empties it.
 */
package com.miritec.MiriTec.explore.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.miritec.MiriTec.Environment;
import com.miritec.MiriTec.MainActivity;
import com.miritec.MiriTec.R;
import com.miritec.MiriTec.MiriTecApplication;
import com.miritec.MiriTec.adapter.MapWindowAdapter;
import com.miritec.MiriTec.explore.adapter.PagerClickListener;
import com.miritec.MiriTec.explore.adapter.PhotoPagerAdapter;
import com.miritec.MiriTec.explore.injecting.ListingSearchListener;
import com.miritec.MiriTec.explore.injecting.LocationSearchService;
import com.miritec.MiriTec.gps.CurrentLocationManager;
import com.miritec.MiriTec.listener.OnLocationButtonClick;
import com.miritec.MiriTec.model.Cluster;
import com.miritec.MiriTec.model.ClusterBounds;
import com.miritec.MiriTec.model.Listing;
import com.miritec.MiriTec.model.ListingsResponse;
import com.miritec.MiriTec.moreinfo.MoreActivity;
import com.miritec.MiriTec.ui.StreetViewActivity;
import com.miritec.MiriTec.util.GooglePlayServiceHelper;
import com.miritec.MiriTec.util.Utils;
import com.miritec.MiriTec.widget.LikeButton;
import com.miritec.MiriTec.widget.PricePanel;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import timber.log.Timber;

/**
 * Serves as the search-result listener, the Play services connection callback and failure
 * listener, the map click listener and the handler for the external location button.
 */
public class LocationMapFragment extends Fragment implements ListingSearchListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, GoogleMap.OnMapClickListener, OnLocationButtonClick {

    private Activity mActivity;

    private static final Logger logger = LoggerFactory.getLogger(LocationMapFragment.class);
    /**
     * Delay in milliseconds between overlay reposition passes, about one frame at 60 frames per
     * second.
     */
    private static final long POPUP_POSITION_REFRESH_INTERVAL = 16;

    /**
     * Pin icons keyed by drawable resource id. They are filled in onResume and cleared in onPause,
     * so createListingMarker finds nothing here while the fragment is paused.
     */
    private final SparseArray<BitmapDescriptor> bitmaps = new SparseArray<BitmapDescriptor>();

    private ProgressDialog mProgressDialog;

    private MapView mapView;
    private GoogleMap googleMap;
    private ProgressBar spinner;

    private LikeButton likeButton;
    private TextView streetViewButton;
    private TextView addressText;
    private TextView padsCount;
    private View overlay;
    private FrameLayout.LayoutParams overlayLayoutParams;
    private PricePanel pricePanel;
    private ViewPager photoPager;
    private PhotoPagerAdapter pagerAdapter;
    private View multiPadView;
    private ListView padList;
    private View singlePadView;
    private PadListAdapter padListAdapter;

    private Typeface clusterFont;

    private GooglePlayServiceHelper mGooglePlayServiceHelper;
    private GoogleApiClient mLocationClient;

    private Handler mHandler;

    /**
     * Half the overlay width, recorded on each layout so the overlay can be centred horizontally
     * on the pin.
     */
    private int popupXOffset;
    /**
     * Full overlay height, recorded on each layout so the bottom edge of the overlay can sit above
     * the pin.
     */
    private int popupYOffset;
    /**
     * Pin height in pixels, used to lift the overlay clear of the pin graphic.
     */
    private int markerOffset;
    private View approxView;
    /**
     * Coordinates the overlay follows; set when the overlay opens.
     */
    private LatLng trackedPosition;

    private LocationSearchService locationSearchService = MiriTecApplication.getConfiguration().getLocationSearchService();
    /**
     * Each listing marker on the map mapped to its listing; setListings compares this map with new
     * responses.
     */
    private final Map<Marker, Listing> currentListings = new HashMap<Marker, Listing>();
    /**
     * Each cluster marker on the map mapped to its cluster; setClusters compares this map with new
     * responses.
     */
    private final Map<Marker, Cluster> currentClusters = new HashMap<Marker, Cluster>();

    /**
     * Marker of the selected listing. deselectLastMarker sets it back to null, but lastListing
     * keeps its value, so street view and the photo pager still have a listing.
     */
    private Marker lastMarker;
    private Listing lastListing;
    /**
     * Counter for debouncing camera changes; only the most recently scheduled load runnable
     * matches it.
     */
    private int moveNumber;
    private PositionUpdaterRunnable positionUpdaterRunnable = new PositionUpdaterRunnable();

    /**
     * True after a new view is created, so the next onResume draws the parent's cached response
     * once.
     */
    private boolean recreate;
    private Toast farOutToast;
    /**
     * Lets onConnected skip one camera move when onResume has already positioned the camera.
     */
    private boolean moveCameraAfterConnect = true;

    private GoogleMap.OnCameraChangeListener onCameraChangedListener =
            new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    onCameraChanged();
                }
            };

    private GoogleMap.OnMarkerClickListener onMarkerClickListener =
            new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    return onMarkerClicked(marker);
                }
            };

    /**
     * Opens the overlay only when the camera animation completes; a cancelled animation leaves the
     * overlay closed.
     */
    private GoogleMap.CancelableCallback mapAnimationListener =
            new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    openInfoWindow();
                }

                @Override
                public void onCancel() {
                    //do nothing
                }
            };

    private View.OnClickListener streetViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Uses lastListing, which is still set after the pin is deselected.
            StreetViewActivity.startActivity(getActivity(), lastListing.getCoordinates(), false);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_explore_map, container, false);

        mActivity = getActivity();
        mHandler = new Handler(Looper.getMainLooper());
        mapView = (MapView) view.findViewById(R.id.map_view);
        // A view made again on this fragment has a map of its own, which initMapIfNeed takes up.
        googleMap = null;
        // Gives the saved bundle this class's class loader before MapView reads its own entries
        // from it.
        if (savedInstanceState != null) {
            savedInstanceState.setClassLoader(getClass().getClassLoader());
        }
        // MapView must receive onCreate before initMapIfNeed asks it for the map.
        mapView.onCreate(savedInstanceState);
        spinner = (ProgressBar) view.findViewById(R.id.spinner);

        mGooglePlayServiceHelper = new GooglePlayServiceHelper();
        initMapIfNeed();
        // Maps initialisation comes before onResume uses BitmapDescriptorFactory to build the pin
        // icons.
        MapsInitializer.initialize(mActivity);

        likeButton = (LikeButton) view.findViewById(R.id.like_button);
        likeButton.setActivityContext(mActivity);
        streetViewButton = (TextView) view.findViewById(R.id.street_view_button);
        overlay = view.findViewById(R.id.overlay);
        // The listener stays registered, so the offsets follow the overlay whenever its size
        // changes, for example when switching between single-pad and multi-pad content.
        overlay.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                popupXOffset = overlay.getWidth() / 2;
                popupYOffset = overlay.getHeight();

            }
        });
        overlayLayoutParams = (FrameLayout.LayoutParams) overlay.getLayoutParams();
        approxView = overlay.findViewById(R.id.approximate_holder);
        pricePanel = (PricePanel) overlay.findViewById(R.id.price_panel);

        photoPager = (ViewPager) view.findViewById(R.id.preview_pager);
        pagerAdapter = new PhotoPagerAdapter(mActivity);
        photoPager.setAdapter(pagerAdapter);
        pagerAdapter.setOnClickListener(new PagerClickListener() {
            @Override
            public void onPhotoClick(View v, PhotoPagerAdapter adapter, int position, Listing listing) {
                // Opens the detail screen for the selected listing at the tapped photo index.
                startMoreActivity(lastListing, position);
            }
        });

        multiPadView = view.findViewById(R.id.multi_pad_view);
        singlePadView = view.findViewById(R.id.single_pad_view);

        padsCount = (TextView) view.findViewById(R.id.pads_count);
        addressText = (TextView) view.findViewById(R.id.address);
        padList = (ListView) view.findViewById(R.id.pad_list);
        padListAdapter = new PadListAdapter(mActivity);
        padList.setAdapter(padListAdapter);
        padList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // In multi-pad mode, each row is a sub-listing of the selected building, opened
                // here directly.
                MoreActivity.startActivity(getActivity(), (Listing) padListAdapter.getItem(position), 0, true);
            }
        });

        markerOffset = getResources().getDimensionPixelSize(R.dimen.marker_height);
        streetViewButton.setOnClickListener(streetViewClickListener);

        mProgressDialog = new ProgressDialog(mActivity);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_bar_style));
        mProgressDialog.setMessage(getString(R.string.loading));

        clusterFont = Typeface.createFromAsset(mActivity.getAssets(), getString(R.string.font_whitney_semibold));

        // Built once and reused each time the camera is zoomed out past the load threshold.
        farOutToast = Toast.makeText(getActivity(), R.string.you_are_far_out, Toast.LENGTH_SHORT);
        // Consumed in onResume so cached data is drawn only once for each created view.
        recreate = true;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        if(mActivity == null) {
            mActivity = getActivity();
        }
        mapView.onResume();
        // Retries getting the map if it was not ready in onCreateView, and re-registers the
        // listeners that onDetach removed.
        initMapIfNeed();

        // The icons are rebuilt on each resume because onPause clears them; they must exist before
        // updateData below creates markers.
        bitmaps.put(R.drawable.g_pin_active, BitmapDescriptorFactory.fromResource(R.drawable.g_pin_active));
        bitmaps.put(R.drawable.g_pin_new, BitmapDescriptorFactory.fromResource(R.drawable.g_pin_new));
        bitmaps.put(R.drawable.g_pin_viewed, BitmapDescriptorFactory.fromResource(R.drawable.g_pin_viewed));
        bitmaps.put(R.drawable.g_pin_building_active, BitmapDescriptorFactory.fromResource(R.drawable.g_pin_building_active));
        bitmaps.put(R.drawable.g_pin_building, BitmapDescriptorFactory.fromResource(R.drawable.g_pin_building));
        bitmaps.put(R.drawable.g_pin_building_viewed, BitmapDescriptorFactory.fromResource(R.drawable.g_pin_building_viewed));
        bitmaps.put(R.drawable.g_pin_fav, BitmapDescriptorFactory.fromResource(R.drawable.g_pin_fav));
        bitmaps.put(R.drawable.g_pin_unknown, BitmapDescriptorFactory.fromResource(R.drawable.g_pin_unknown));

        // The parent must be an ExploreFragment; this fragment also takes its cached MAP response
        // from it.
        ExploreFragment exploreFragment = (ExploreFragment)getParentFragment();
        if(exploreFragment.isReload()) {
            boolean firstLaunchMap = Utils.isFirstTimeMap(mActivity);
            // Only the first map launch builds the location client. The client's connect call is
            // in onStart, which has already run for this resume.
            if (firstLaunchMap) {
                Utils.storeIsFirstTimeMap(mActivity, false);
                initLocationClient();
            }
            int zoom = Utils.getZoom(mActivity);
            LatLng position = Utils.getLocation(mActivity);
            // A zoom of zero or less means none is stored. The fallback order is the map's own
            // fix, then the GPS last known fix, then CurrentLocationManager, then the default
            // constant. For example, with no map or GPS fix and no manager location, the camera
            // goes to the default at zoom 12.
            if(zoom<=0) {
                zoom = 12;
                Location location = googleMap.getMyLocation();
                if (location == null) {
                    location = ((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }
                if (location == null) {
                    if (CurrentLocationManager.getCurrentLocationManager().getLocation() != null) {
                        position = CurrentLocationManager.getCurrentLocationManager().getLocation();
                    } else {
                        position = new LatLng(Environment.DEFAULT_LATITUDE, Environment.DEFAULT_LONGITUDE); //default location= LA
                    }
                } else {
                    // Saves the GPS fix so a later launch can restore it.
                    Utils.storeLastKnownLocation(getActivity(), location.getLatitude(), location.getLongitude());
                    position = new LatLng(location.getLatitude(), location.getLongitude());
                }
            }
            if(position != null) {
                // The camera is placed here, so the connect-time recentring is skipped once.
                moveCameraAfterConnect = false;
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, zoom));
            }
        } else {
            // Without a reload, the camera keeps its position and the connect-time move is also
            // skipped once.
            moveCameraAfterConnect = false;
        }

        if (recreate) {
            // Draws the parent's cached MAP response; later resumes keep the markers already on
            // the map.
            updateData(exploreFragment.getListingResponse(LocationSearchService.MAP));
            recreate = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mLocationClient != null) {
            // Connects only if onResume built the client on a first map launch; onStop disconnects
            // it again.
            mLocationClient.connect();
        }
    }

    @Override
    public void onStop() {
        if (mLocationClient != null) {
            mLocationClient.disconnect();
        }
        super.onStop();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();

        // After this, createListingMarker returns null until the next onResume refills the cache.
        bitmaps.clear();

        spinner.setVisibility(View.GONE);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Drops pending debounce loads and the overlay update loop so neither runs after detach.
        mHandler.removeCallbacksAndMessages(null);
        mapAnimationListener.onCancel();
        // Unhooks the map callbacks from this fragment; setUpMap attaches them again through
        // initMapIfNeed.
        googleMap.setOnCameraChangeListener(null);
        googleMap.setOnMarkerClickListener(null);
        googleMap.setOnMapClickListener(null);
    }

    private void initMapIfNeed() {
        Activity activity = getActivity();
        if (googleMap == null) {
            // getMap can return null when the map is not yet available; a later call in onResume
            // tries again.
            googleMap = mapView.getMap();
        }
        if (googleMap != null) {
            setUpMap();
        } else if (googleMap == null && mGooglePlayServiceHelper.checkGooglePlayServices(activity)) {
            activity.finish();
        }
    }

    private void initLocationClient() {
        if (mLocationClient == null) {
            // Built only once; this fragment receives both its connection callbacks and its
            // failure callbacks.
            mLocationClient = new GoogleApiClient.Builder(getActivity())
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
    }

    /**
     * Draws a new square bitmap on every call: a filled disc of radius w/2 - 2 (yellow when
     * selected, black otherwise), a white ring, and the cluster count centred in white.
     */
    private Bitmap createClusterMarker(Cluster cluster, boolean selected) {
        int w = getResources().getDimensionPixelSize(R.dimen.cluster_size);
        int h = getResources().getDimensionPixelSize(R.dimen.cluster_size);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        if (selected) {
            paint.setColor(getResources().getColor(R.color.cluster_yellow));
        } else {
            paint.setColor(getResources().getColor(R.color.cluster_black));
        }
        canvas.drawCircle(w / 2, h / 2, w / 2 - 2, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);

        int strokeWidth = getResources().getDimensionPixelSize(R.dimen.cluster_stroke);
        paint.setStrokeWidth(strokeWidth);

        RectF rect = new RectF();
        // The ring is inset by half the stroke plus 4 px so the stroke stays inside the disc. For
        // example, with w = 60 and stroke 4, the oval spans 6 to 54 on both axes.
        rect.set(0 + strokeWidth / 2 + 4, 0 + strokeWidth / 2 + 4, w - strokeWidth / 2 - 4, h - strokeWidth / 2 - 4);
        canvas.drawOval(rect, paint);

        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(clusterFont);
        int textSize = getResources().getDimensionPixelSize(R.dimen.cluster_text_size);

        String labelString = String.valueOf(cluster.getClusterCount());
        Rect bounds = new Rect();
        textPaint.setTextSize(textSize);
        textPaint.getTextBounds(labelString, 0, labelString.length(), bounds);

        // Shifts the text left by half its width and moves the baseline down by half its height so
        // the digits look centred. For example, a 20×14 label in a 60 px bitmap is drawn at x =
        // 20, y = 37.
        canvas.drawText(labelString, w / 2 - bounds.width() / 2,
                h / 2 + bounds.height() / 2,
                textPaint);

        return bitmap;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Forwards to MapView so the map can store its own camera and state in the bundle.
        mapView.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Picks the icon in priority order. For type "listing": selected, then favorited, then viewed,
     * then new. For type "building": selected, then viewed, then plain; favorites are not checked.
     * Any other type gets the unknown pin. For example, a favorited, viewed, unselected listing
     * gets g_pin_fav.
     */
    private BitmapDescriptor createListingMarker(Listing listing, boolean selected, boolean viewed) {
        int resource = 0;
        if ("listing".equals(listing.getType())) {
            if (selected) {
                resource = R.drawable.g_pin_active;
            } else {
                if (listing.isFavorited()) {
                    resource = R.drawable.g_pin_fav;
                } else {
                    if (viewed) {
                        resource = R.drawable.g_pin_viewed;
                    } else {
                        resource = R.drawable.g_pin_new;
                    }
                }
            }
        } else if ("building".equals(listing.getType())) {
            if (selected) {
                resource = R.drawable.g_pin_building_active;
            } else {
                if (viewed) {
                    resource = R.drawable.g_pin_building_viewed;
                } else {
                    resource = R.drawable.g_pin_building;
                }
            }
        } else {
            resource = R.drawable.g_pin_unknown;
        }
        return bitmaps.get(resource);
    }

    /**
     * Sets listeners and initial parameters on the map when it is ready to receive updates.
     */
    private void setUpMap() {
        logger.debug("map setting up");
        // The blue location dot stays on while the built-in button is hidden;
        // onLocationButtonClick handles recentring instead.
        googleMap.setMyLocationEnabled(true);
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.getUiSettings().setRotateGesturesEnabled(false);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.setOnMapClickListener(this);
        Utils.moveMapMyLocationButton(mapView);

        googleMap.setOnCameraChangeListener(onCameraChangedListener);
        googleMap.setOnMarkerClickListener(onMarkerClickListener);
        googleMap.setInfoWindowAdapter(new MapWindowAdapter(getActivity()));
    }

    /**
     * Updates the action bar subtitle, not the title, and only while the fragment is attached to
     * an activity.
     */
    private void setTitle(String title) {
        if (isAdded()) {
            ActionBarActivity activity = (ActionBarActivity) mActivity;
            if (!isDetached() && activity != null) {
                ActionBar bar = activity.getSupportActionBar();
                if (bar != null) {
                    bar.setSubtitle(Utils.getStyledActionBarText(activity, title));
                }
            }
        }
    }

    /**
     * Sends the visible box as north-east and south-west corners, plus the map's pixel size and
     * zoom, to the search service.
     */
    public void measureAndLoadBubbles() {
        int height = mapView.getHeight();
        int width = mapView.getWidth();
        float zoom = googleMap.getCameraPosition().zoom;
        LatLngBounds visibleRegion = googleMap.getProjection().getVisibleRegion().latLngBounds;

        locationSearchService.loadClustersAndPins(
                visibleRegion.northeast.latitude,
                visibleRegion.northeast.longitude,
                visibleRegion.southwest.latitude,
                visibleRegion.southwest.longitude,
                width, height, zoom);
    }

    public void startMoreActivity(Listing listing, int currentItem) {
        if (isAdded()) {
            MoreActivity.startActivity(mActivity, listing, currentItem);
        }
    }

    @Override
    public void onListingResponseReceived(ListingsResponse listingsResponse, int requestType) {
        // Responses for other request types are ignored here.
        if (requestType == LocationSearchService.MAP) {
            updateData(listingsResponse);
        }
    }

    public void updateData(ListingsResponse listingsResponse) {
        // A null response leaves the markers and the spinner as they are and clears the subtitle.
        if (listingsResponse != null) {
            setClusters(listingsResponse.getClusters());
            setListings(listingsResponse.getListings());
            spinner.setVisibility(View.GONE);
        } else {
            setTitle("");
        }
    }

    public void setClusters(Collection<Cluster> clusters) {
        // Markers are collected first and removed from the map after the loop, because removing
        // entries while iterating the entry set would break the iteration.
        Set<Marker> keysToRemove = new HashSet<Marker>();

        for (Map.Entry<Marker, Cluster> possibleRemove : currentClusters.entrySet()) {
            // Matching relies on Cluster equality, so a cluster equal to one already drawn keeps
            // its existing marker.
            if (!clusters.contains(possibleRemove.getValue())) {
                Marker marker = possibleRemove.getKey();
                keysToRemove.add(marker);
                marker.remove();
            }
        }

        for (Marker key : keysToRemove) {
            currentClusters.remove(key);
        }

        // Removes already-drawn clusters from the caller's collection, so that collection must be
        // modifiable and is changed by this call. For example, with {A, B} drawn and {B, C}
        // received, A's marker is removed, B is kept and only C is added.
        clusters.removeAll(currentClusters.values());

        for (Cluster cluster : clusters) {
            MarkerOptions options = new MarkerOptions()
                    .position(new LatLng(cluster.getLatitude(), cluster.getLongitude()))
                    .icon(BitmapDescriptorFactory.fromBitmap(createClusterMarker(cluster, false)));
            Marker marker = googleMap.addMarker(options);
            currentClusters.put(marker, cluster);
        }
    }

    public void setListings(Collection<Listing> listings) {
        logger.debug("setting listings " + listings.size());
        Set<Marker> keysToRemove = new HashSet<Marker>();

        for (Map.Entry<Marker, Listing> possibleRemove : currentListings.entrySet()) {
            Marker marker = possibleRemove.getKey();
            // The selected marker is kept even when the new data no longer contains its listing,
            // so the open overlay keeps its pin.
            if (!listings.contains(possibleRemove.getValue()) && !marker.equals(lastMarker)) {
                keysToRemove.add(marker);
                marker.remove();
            }
        }

        for (Marker key : keysToRemove) {
            currentListings.remove(key);
        }

        // Changes the caller's collection so that only listings without a marker remain to be
        // drawn.
        listings.removeAll(currentListings.values());

        LatLng[] viewedCoordinates = Utils.getViewedMarkerCoordinates(mActivity);
        for (Listing listing : listings) {
            LatLng coordinates = listing.getCoordinates();
            BitmapDescriptor  bitmap = null;
            // A pin counts as viewed only when its coordinates exactly equal a stored viewed
            // coordinate; each new listing is checked against the whole stored list.
            for (LatLng viewedCoordinate : viewedCoordinates) {
                if (viewedCoordinate.equals(coordinates)) {
                    bitmap = createListingMarker(listing, false, true);
                    break;
                }
            }
            if (bitmap == null) {
                bitmap = createListingMarker(listing, false, false);
            }

            MarkerOptions options = new MarkerOptions()
                    .position(listing.getCoordinates())
                    .icon(bitmap);
            Marker marker = googleMap.addMarker(options);
            currentListings.put(marker, listing);
        }

    }

    public void moveCameraTo(double latitudeNorthEast, double longitudeNorthEast,
                             double latitudeSouthWest, double longitudeSouthWest) {

        logger.debug("latitudeNorthEast " + latitudeNorthEast);
        logger.debug("longitudeNorthEast " + longitudeNorthEast);
        logger.debug("latitudeSouthWest " + latitudeSouthWest);
        logger.debug("longitudeSouthWest " + longitudeSouthWest);

        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        builder.include(new LatLng(latitudeNorthEast, longitudeNorthEast));
        builder.include(new LatLng(latitudeSouthWest, longitudeSouthWest));

        // A padding of 0 fits the two corners exactly to the map edges.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), 0);

        // The 500 ms animation has no callback, so zooming to a cluster does not open the overlay.
        googleMap.animateCamera(cameraUpdate, 500, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    private void onCameraChanged() {
        CameraPosition cameraPosition = googleMap.getCameraPosition();
        ((MainActivity)getActivity()).updateLocationButtonColor(cameraPosition.target, googleMap.getMyLocation());

        // At zoom 7 or less, no pins are requested; the spinner is hidden and the far-out toast is
        // shown instead.
        if (cameraPosition.zoom > 7) { //TODO: temp value, need determine constant
            mHandler.postDelayed(
                    new Runnable() {
                        // Increments the shared counter when the runnable is built and keeps that
                        // value. After the 50 ms delay, only the runnable from the latest change
                        // still matches. For example, changes at 0, 20 and 40 ms get indices 1, 2
                        // and 3; only the third loads, at 90 ms.
                        private final int moveIndex = ++moveNumber;

                        @Override
                        public void run() {
                            // A null activity means the fragment has been detached, so no load is
                            // started.
                            if (moveNumber == moveIndex && getActivity() != null) {
                                spinner.setVisibility(View.VISIBLE);
                                measureAndLoadBubbles();
                            }
                        }
                    },
                    50);
        } else {
            spinner.setVisibility(View.GONE);
            farOutToast.show();
        }

    }

    private boolean onMarkerClicked(final Marker marker) {
        if (marker == null) {
            return false;
        }
        // Records the tapped marker's id, for both listing pins and clusters.
        Utils.setLastViewedMarkerId(mActivity, marker.getId());

        // The previous selection goes back to its viewed icon before a new one is chosen.
        deselectLastMarker();

        Listing listing = currentListings.get(marker);
        if (listing != null) {
            lastListing = listing;
            lastMarker = marker;
            marker.setIcon(createListingMarker(lastListing, true, false));

            marker.setTitle("Nothing");
            marker.showInfoWindow();
            // Stores the coordinates so setListings later draws this pin with the viewed icon.
            Utils.addViewedMarkerCoordinate(mActivity, lastListing.getCoordinates());
            logger.debug("listingClicked " + lastListing.getId());

            VisibleRegion vr =  googleMap.getProjection().getVisibleRegion();

            // The south edge minus the north edge is negative, so delta is minus one fifth of the
            // visible height. Subtracting it moves the camera centre north of the pin. For
            // example, with a view from 34.0 to 34.5, the centre goes to the pin's latitude plus
            // 0.1, leaving space above the pin for the overlay.
            double delta = (vr.latLngBounds.southwest.latitude - vr.latLngBounds.northeast.latitude) / 5.0;

            googleMap.animateCamera(
                    CameraUpdateFactory.newLatLngZoom(new LatLng(lastListing.getCoordinates().latitude - delta,
                                                                 lastListing.getCoordinates().longitude),
                                                 googleMap.getCameraPosition().zoom),
                    500, mapAnimationListener);
        } else {
            if (currentClusters.containsKey(marker)) {
                Cluster cluster = currentClusters.get(marker);

                marker.setIcon(BitmapDescriptorFactory.fromBitmap(createClusterMarker(cluster, true)));

                ClusterBounds bounds = cluster.getBounds();// bounds.minLongitude -- west, bounds.maxLongitude -- east
                moveCameraTo(
                        bounds.getMaxLatitude(), bounds.getMinLongitude(), //north-west corner
                        bounds.getMinLatitude(), bounds.getMaxLongitude()); //south-east corner
            }
        }

        // Returning true for any non-null marker stops the map's default marker handling, since
        // this method does its own camera move and info window.
        return true;
    }

    private void deselectLastMarker() {
        // Only a visible marker is reset; otherwise lastMarker stays set. lastListing is kept in
        // both cases.
        if (lastMarker != null && lastListing != null && lastMarker.isVisible()) {
            lastMarker.setIcon(createListingMarker(lastListing, false, true));
            lastMarker = null;
        }
    }

    /**
     * Adds listing data to the overlay.
     */
    public void openInfoWindow() {
        logger.debug("adding view");
        if (mActivity == null) {
            return;
        }

        // The overlay follows these coordinates on each pass of PositionUpdaterRunnable.
        trackedPosition = lastListing.getCoordinates();
        approxView.setVisibility(lastListing.isApproximateAddress() ? View.VISIBLE : View.INVISIBLE);

        // A listing with a non-empty sub-listing list is shown as a building with a list of pads
        // instead of a photo pager.
        boolean multiPad = lastListing.getListings() != null && lastListing.getListings().size() > 0;
        multiPadView.setVisibility(multiPad ? View.VISIBLE : View.GONE);
        singlePadView.setVisibility(multiPad ? View.GONE : View.VISIBLE);

        if (multiPad) {
            updateMultiPadOverlay();
        } else {
            updateSinglePadOverlay();
        }
        overlay.setVisibility(View.VISIBLE);
        // Starts the reposition loop, which keeps posting itself for as long as the overlay is
        // visible.
        mHandler.post(positionUpdaterRunnable);
    }

    private void updateMultiPadOverlay() {
        List<Listing> listings = lastListing.getListings();
        int count = listings.size();

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)multiPadView.getLayoutParams();
        // Exactly two pads uses a shorter panel height; every other count uses the standard
        // building height.
        if (count == 2) {
            params.height = (int)getResources().getDimension(R.dimen.two_building_infowindow_height);
        } else {
            params.height = (int)getResources().getDimension(R.dimen.building_infowindow_height);
        }
        multiPadView.setLayoutParams(params);

        padListAdapter.setListings(listings);
        padsCount.setText(getResources().getQuantityString(R.plurals.pads_caps, count, count));

        String apartmentName = lastListing.getBuildingName();
        // With no building name, null is passed to setText, which shows empty text.
        if (apartmentName != null) {
            apartmentName = "at " + apartmentName;
        }
        addressText.setText(apartmentName);
    }

    public void updateSinglePadOverlay() {
        likeButton.setListing(lastListing);
        pricePanel.setApartmentData(lastListing);
        pagerAdapter.setPhotos(lastListing);
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Hiding the overlay also ends the reposition loop, because the loop reposts itself only
        // while the overlay is visible.
        overlay.setVisibility(View.GONE);
        deselectLastMarker();
    }

    @Override
    public void onLocationButtonClick() {
        if (googleMap != null) {
            // Without a fix from the map's location layer, the button does nothing; otherwise it
            // zooms to street level, 18, and stores the fix.
            Location location = googleMap.getMyLocation();
            if (location != null) {
                Utils.storeLastKnownLocation(getActivity(), location.getLatitude(), location.getLongitude());
                LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
                CameraUpdate center = CameraUpdateFactory.newLatLngZoom(position, 18);
                googleMap.animateCamera(center);
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (connectionResult.hasResolution()) {
            try {
                // Starts the Play services resolution screen with request code 9000.
                connectionResult.startResolutionForResult(mActivity, 9000);
                getCurrentLocation();
            } catch (IntentSender.SendIntentException e) {
                Timber.e(e, "filter activity");
                e.printStackTrace();
            }
        } else {
            // Without a resolution, prompts the user to open the location settings.
            getCurrentLocation();
            displayPromptForEnablingGPS();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Skips one recentring when onResume has already placed the camera, then resets the flag
        // so later connections recentre again.
        if (moveCameraAfterConnect) {
            getCurrentLocation();
        }
        moveCameraAfterConnect = true;
    }

    @Override
    public void onConnectionSuspended(int i) {
        Toast.makeText(mActivity, "Disconnected. Please re-connect.",
                Toast.LENGTH_SHORT).show();
    }

    private void getCurrentLocation() {
        // Only a connected client gives a location; after a failed connect the camera stays put.
        if (!mLocationClient.isConnected()) {
            return;
        }
        // The fused provider's last fix is used first; without one, the camera jumps to the
        // default location at once and follows location updates from then on.
        Location currentLocation = LocationServices.FusedLocationApi.getLastLocation(mLocationClient);
        if (currentLocation != null) {
            LatLng currLocation = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
            moveToPosition(currLocation, 12);
        } else {
            // Each update from this listener recentres the camera at zoom 12.
            LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, LocationRequest.create(), new LocationListener(){

                @Override
                public void onLocationChanged(Location currentLocation) {
                    LatLng currLocation = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                    moveToPosition(currLocation, 12);
                }
            });
            LatLng currLocation = new LatLng(Environment.DEFAULT_LATITUDE, Environment.DEFAULT_LONGITUDE); //default location= LA
            moveToPosition(currLocation, 12);
        }
    }

    private void moveToPosition(LatLng current, int zoom) {
        if (current != null) {
            // Jumps without animation, and the resulting camera change still starts a pin load
            // through onCameraChanged.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(current, zoom));
        }
    }

    private void displayPromptForEnablingGPS() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        final String action = Settings.ACTION_LOCATION_SOURCE_SETTINGS;
        final String message = getString(R.string.check_gps_settings);

        builder.setMessage(message)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface d, int id) {
                                // OK opens the system location source settings screen.
                                startActivity(new Intent(action));
                                d.dismiss();
                            }
                        }
                )
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface d, int id) {
                                d.cancel();
                                // Cancel tries to get a location again with the current client.
                                getCurrentLocation();
                            }
                        }
                );
        builder.create().show();
    }

    private class PositionUpdaterRunnable implements Runnable {
        /**
         * Starting at MIN_VALUE makes the first pass always place the overlay.
         */
        private int lastXPosition = Integer.MIN_VALUE;
        private int lastYPosition = Integer.MIN_VALUE;

        @Override
        public void run() {
            if (overlay.getVisibility() == View.VISIBLE) {
                // Posts the next pass before doing the work, so the loop keeps running while the
                // overlay is visible and stops on its own once the overlay is hidden.
                mHandler.postDelayed(this, POPUP_POSITION_REFRESH_INTERVAL);
            }

            if (trackedPosition != null) {
                // Projects the tracked coordinates to screen pixels on every pass, so the overlay
                // follows panning and zooming.
                Point targetPosition = googleMap.getProjection().toScreenLocation(
                        trackedPosition);
                if (lastXPosition != targetPosition.x
                        || lastYPosition != targetPosition.y) {
                    // For example, with the pin at (300, 800), a 200×150 overlay and a 40 px
                    // marker, the margins become left 200 and top 610, so the overlay's bottom
                    // sits 40 px above the pin point.
                    overlayLayoutParams.leftMargin = targetPosition.x
                            - popupXOffset;
                    overlayLayoutParams.topMargin = targetPosition.y
                            - popupYOffset - markerOffset;
                    // A new layout is requested only when the pin has moved on screen, not on
                    // every pass.
                    overlay.requestLayout();
                    lastXPosition = targetPosition.x;
                    lastYPosition = targetPosition.y;
                }

            }
        }
    }
}
