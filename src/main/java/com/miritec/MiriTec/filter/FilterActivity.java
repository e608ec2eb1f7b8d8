/*
 * Lets the user set a price range, bedroom and bath counts, pet and property-type toggles, tags
 * and a sort order, and shows on an embedded map how many listings match around a chosen location.
 * Most widget changes call saveFilter and then searchPads. saveFilter copies the widgets into a
 * new Filters, which is stored in preferences and kept in mFilters. searchPads starts a radar
 * animation and sends a listings request. The count appears only when the animation repeats after
 * a reply has set mAnswerReceived. The location comes from saved filters, the map's my-location
 * callback, a fused location client (built only when no filters were saved), or a place suggestion
 * resolved through geoService. Touching or scrolling expands the map, which slides the filter
 * block away.
 */
package com.miritec.MiriTec.filter;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SwitchCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.miritec.MiriTec.Environment;
import com.miritec.MiriTec.R;
import com.miritec.MiriTec.MiriTecApplication;
import com.miritec.MiriTec.api.APIClient;
import com.miritec.MiriTec.api.GeoService;
import com.miritec.MiriTec.api.PlaceNameListener;
import com.miritec.MiriTec.api.SuggestionListener;
import com.miritec.MiriTec.api.google.Suggestion;
import com.miritec.MiriTec.api.listener.PadListingResponseListener;
import com.miritec.MiriTec.app.BaseActivity;
import com.miritec.MiriTec.fragment.OnMapTouchListener;
import com.miritec.MiriTec.fragment.TouchableMapFragment;
import com.miritec.MiriTec.model.Filters;
import com.miritec.MiriTec.model.ListingsResponse;
import com.miritec.MiriTec.model.Param;
import com.miritec.MiriTec.model.Tag;
import com.miritec.MiriTec.ui.PlaceAutoCompleteAdapter;
import com.miritec.MiriTec.util.GooglePlayServiceHelper;
import com.miritec.MiriTec.util.Utils;
import com.miritec.MiriTec.widget.ButtonSet;
import com.miritec.MiriTec.widget.CustomFontTextView;
import com.miritec.MiriTec.widget.FlowLayout;
import com.miritec.MiriTec.widget.RangeSeekBar;
import com.miritec.MiriTec.widget.ScrollEndListener;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

import timber.log.Timber;

/**
 * The activity is its own listener for search text, suggestion clicks, clicks on the info window
 * and search overlay, geo service results, scroll-start events and the Google API client's
 * connection callbacks.
 */
public class FilterActivity extends BaseActivity implements SearchView.OnQueryTextListener,
        AdapterView.OnItemClickListener, View.OnClickListener, PlaceNameListener, SuggestionListener, ScrollEndListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code for TagsActivity, checked again in onActivityResult.
     */
    private static final int TAGS_RESPONSE = 1;
    /**
     * JSON array text of the selected tags: sent to and returned by TagsActivity, parsed by
     * loadTagsView and stored by saveFilter; empty means no tags.
     */
    private String mTagsText = "";
    private FlowLayout mTagsView;
    private CustomFontTextView mTags;
    private ToggleButton mApartment;
    private ToggleButton mHouse;
    private ToggleButton mRoomMate;
    private RangeSeekBar mSeekBar;
    private ButtonSet mButtonBedroomSet;
    private ButtonSet mButtonBathSet;
    private SwitchCompat mShowListings;
    private Button mReset;
    private ToggleButton mDogs;
    private ToggleButton mCats;
    private ToggleButton mCondo;
    private ImageView mRadarView;
    private Animation mRotateAnimation;
    private TextView padsText;
    private TextView radiusText;
    /**
     * Search radius in miles shown in radiusText. updateRadius recomputes it from the map only
     * when the zoom changes and never lets it drop below 0.1; resetViews restores 2.0.
     */
    private Float mRadius = 2.0F;
    private Animation animFadeOut;
    private Animation animFadeIn;
    private Animation animationSlideUp;
    private Animation animationSlideDown;
    private View mMapContainer;
    /**
     * Zoom used for camera moves and compared with the live camera zoom in updateRadius.
     * saveFilter stores it through intValue, so a zoom of 13.7 is saved and reloaded as 13.
     */
    private Float mZoomLevel = 12.0F;
    private String mSearchTerm;
    private Spinner sortSpinner;
    private View mInfoWindow;
    private CustomFontTextView mBathsText;
    private CustomFontTextView mPriceText;
    private CustomFontTextView mBedsText;
    private View mMapButtons;
    private LinearLayout mFilterBlock;
    private Filters mFilters;
    private SearchView mSearchView;
    private ListView mLocationResultsView;
    /**
     * Place names and place details come back asynchronously through onPlaceNameReceived and
     * onGeoDetailsReceived, while this activity is registered in onResume.
     */
    private final GeoService geoService = MiriTecApplication.getConfiguration().getGeoService();
    private PlaceAutoCompleteAdapter searchResultAdapter;
    private View searchBackground;
    /**
     * Matches a dollar sign followed by digits, such as "$1200" inside a longer label, so
     * getSpannablePrice can colour the amounts.
     */
    public static final Pattern PRICE_PATTERN = Pattern.compile("\\$[0-9]+");
    private GooglePlayServiceHelper mGooglePlayServiceHelper;
    /**
     * Creation time of the newest PadResponseListener; a response is shown only when its
     * listener's timestamp still equals this value.
     */
    private long lastTimestamp;
    private CustomFontTextView mStatusView;
    /**
     * Keeps the GPS prompt to at most one showing per resume; onResume clears it.
     */
    private boolean isShowedGPSSetting = false;
    private TouchableMapFragment mMap;
    /**
     * True while the map is expanded; read by the map touch listener, toggleMapModeOn and the
     * slide animation listener.
     */
    private boolean isMapExpanded = false;
    private ScrollView mScrollView;
    /**
     * Set when the user leaves for location settings from the GPS prompt; onResume then requests
     * listings once and clears it.
     */
    private boolean isRequestPads = false;
    private Integer mMinPrice;
    private Integer mMaxPrice;
    private GoogleMap mGoogleMap;
    /**
     * Set by onResultReceived; the radar listener checks it at each animation repeat to decide
     * when to show the count.
     */
    private boolean mAnswerReceived = false;
    private View radarCircleView;
    private String mPads;
    private LatLng mLocation;
    private GoogleApiClient mLocationClient;
    /**
     * Becomes true once a result has been shown; onBackPressed saves the filter only after that.
     */
    private boolean isSearchWasCompleted = false;
    /**
     * Lets updateMapHeight size the layout on the first global layout only.
     */
    private boolean first = true;
    /**
     * Vertical offset of the collapsed map, a negative quarter of the filter block's top margin;
     * the expand and collapse animations move between this value and 0.
     */
    private float mapAnimationDistance = 0f;
    /**
     * Index in the sort spinner used as the default selection, both at setup and on reset.
     */
    private static final int CLOSEST = 1;

    /**
     * Shared listener for the filter widgets. Saving has to come first, because the filtered
     * search reads mFilters, which saveFilter replaces.
     */
    private final View.OnClickListener mDefaultListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            saveFilter();
            searchPads();
        }
    };

    private View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startTagActivity();
        }
    };
    /**
     * Shows a result only at the boundary between two turns of the radar, so the spin is never cut
     * off partway through.
     */
    private final android.view.animation.Animation.AnimationListener mRadarAnimationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            // The reply can arrive mid-turn; once the flag is seen, the image is cleared, the
            // count is shown, the animation is cancelled and the flag is reset so the next search
            // starts clean. The radius label is refreshed too.
            if (mAnswerReceived) {
                mRadarView.setImageResource(0);
                viewCurrentPositionWithResults();
                animation.cancel();
                mAnswerReceived = false;
                isSearchWasCompleted = true;
                updateRadius();
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }
    };
    private LatLng lastPosition;
    /**
     * Reacts to camera changes only while the map fragment reports no touch in progress. The
     * camera target becomes the search location, and the radius, saved filter, place name and
     * count are all refreshed. lastPosition is recorded so onMapMoved can tell whether the camera
     * has since moved.
     */
    private final GoogleMap.OnCameraChangeListener cameraChangeListener = new GoogleMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
            if (!mMap.isMapTouched()) {
                lastPosition = cameraPosition.target;
                LatLng latLng = mGoogleMap.getCameraPosition().target;
                if (mLocation == null || mLocation.latitude != latLng.latitude
                        || mLocation.longitude != latLng.longitude) {
                    mLocation = latLng;
                }
                updateRadius();
                saveFilter();
                updatePlaceName();
                searchPads();
            }
        }

    };

    /**
     * Order matters here: every widget is bound before loadFilter writes into them, and
     * setupSpinner runs before loadFilter because loadFilter sets the spinner's selection. The map
     * is set up before whereAmI, which may move its camera.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.yellow)));
        setContentView(R.layout.fragment_filter);

        mGooglePlayServiceHelper = new GooglePlayServiceHelper();

        Resources resources = getResources();
        // Bounds of the price bar. The same resource values mark "no limit" at either end in
        // displaySeekBarText, saveFilter and getShortPriceText.
        mMinPrice = resources.getInteger(R.integer.filter_min_price);
        mMaxPrice = resources.getInteger(R.integer.filter_max_price);
        int incrementRange = resources.getInteger(R.integer.filter_min_range);
        int minPriceRange = resources.getInteger(R.integer.filter_min_price_range);
        // The bar is built in code from the bounds, the step and the minimum gap between its
        // thumbs, then added to seekbar_layout below.
        mSeekBar = new RangeSeekBar(mMinPrice, mMaxPrice, incrementRange, minPriceRange,
                getBaseContext());
        mSeekBar.setNotifyWhileDragging(true);

        mSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {

            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar bar, int minValue, int maxValue) {
                Log.i("Debug", "User selected new range values: MIN=" + minValue + ", MAX="
                        + maxValue);

                displaySeekBarText(minValue, maxValue);
                saveFilter();
                searchPads();
            }

            @Override
            public void onRangeSeekBarDragged(RangeSeekBar bar, int minValue, int maxValue) {

                displaySeekBarText(minValue, maxValue);

            }
        });

        // add RangeSeekBar to pre-defined layout
        ViewGroup layout = (ViewGroup) findViewById(R.id.seekbar_layout);

        layout.addView(mSeekBar);
        mTagsView = (FlowLayout) findViewById(R.id.selected_tags_view);
        mTagsView.setOnClickListener(tagClickListener);
        mButtonBedroomSet = (ButtonSet) findViewById(R.id.button_bedroom_set);
        mButtonBedroomSet.setOnClickListener(mDefaultListener);
        mButtonBathSet = (ButtonSet) findViewById(R.id.button_bath_set);
        mButtonBathSet.setOnClickListener(mDefaultListener);

        mDogs = (ToggleButton) findViewById(R.id.dogs);
        mDogs.setOnClickListener(mDefaultListener);
        mCats = (ToggleButton) findViewById(R.id.cats);
        mCats.setOnClickListener(mDefaultListener);
        mCondo = (ToggleButton) findViewById(R.id.condo);
        mCondo.setOnClickListener(mDefaultListener);
        mApartment = (ToggleButton) findViewById(R.id.apartment);
        mApartment.setOnClickListener(mDefaultListener);
        mHouse = (ToggleButton) findViewById(R.id.house);
        mHouse.setOnClickListener(mDefaultListener);
        mRoomMate = (ToggleButton) findViewById(R.id.roommate);
        mRoomMate.setOnClickListener(mDefaultListener);
        mScrollView = (ScrollView) findViewById(R.id.filter_scroll);
        // Fires on every layout pass, but updateMapHeight does its work only on the first one.
        mScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                updateMapHeight();
            }
        });
        // All four property types start checked; loadFilter may overwrite them from saved filters.
        mCondo.setChecked(true);
        mApartment.setChecked(true);
        mHouse.setChecked(true);
        mRoomMate.setChecked(true);
        mFilterBlock = (LinearLayout) findViewById(R.id.filter_block);
        mInfoWindow = findViewById(R.id.infowindow);
        mInfoWindow.setOnClickListener(this);
        animFadeOut = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_out);
        animFadeIn = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in);
        padsText = (TextView) findViewById(R.id.pads_count);
        radiusText = (TextView) findViewById(R.id.radius);
        mMapContainer = findViewById(R.id.map_container);

        mRotateAnimation = AnimationUtils.loadAnimation(this, R.anim.round_rotation);
        mRotateAnimation.setAnimationListener(mRadarAnimationListener);
        mRadarView = (ImageView) findViewById(R.id.radar);

        mReset = (Button) findViewById(R.id.filter_reset);
        mReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetViews();
            }
        });
        mTags = (CustomFontTextView) findViewById(R.id.whats_important);
        mLocationResultsView = (ListView) findViewById(R.id.location_search_view);
        searchResultAdapter = new PlaceAutoCompleteAdapter(this, R.layout.filter_search_item,
                geoService);
        mLocationResultsView.setAdapter(searchResultAdapter);
        mLocationResultsView.setOnItemClickListener(this);
        searchBackground = findViewById(R.id.search_background);
        searchBackground.setOnClickListener(this);
        mShowListings = (SwitchCompat) findViewById(R.id.show_listings_button);
        mShowListings.setOnClickListener(mDefaultListener);
        mMapButtons = findViewById(R.id.filter_map_layout);
        mMapButtons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMapModeOff();
            }
        });
        mBathsText = (CustomFontTextView) findViewById(R.id.map_baths);
        mPriceText = (CustomFontTextView) findViewById(R.id.map_price);
        mBedsText = (CustomFontTextView) findViewById(R.id.map_beds);
        mStatusView = (CustomFontTextView) findViewById(R.id.current_price);
        radarCircleView = findViewById(R.id.radarCircle);
        mTags.setOnClickListener(tagClickListener);

        // Must precede loadFilter, which restores the spinner position.
        setupSpinner();
        loadFilter();

        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selection events are ignored until a location is known, because the no-filter
                // search reads mLocation directly.
                if (mLocation != null) {
                    saveFilter();
                    searchPads();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        initMapIfNeeded();
        loadTagsView();
        whereAmI();
        animationSlideUp = AnimationUtils.loadAnimation(this, R.anim.filter_slide_up);
        // Both slides share one listener, which picks the final visibility of the buttons and the
        // filter block from isMapExpanded.
        animationSlideUp.setAnimationListener(slideDownAnimationListener);
        animationSlideDown = AnimationUtils.loadAnimation(this, R.anim.filter_slide_down);
        animationSlideDown.setAnimationListener(slideDownAnimationListener);
    }

    /**
     * On the first layout, sizes the map to the scroll view's height minus the toggle bar and sets
     * the filter block's top margin. The margin is 60% of the height, unless that leaves more room
     * than the block needs, in which case the block sits flush at the bottom. Example: height
     * 1000, toggle 100, block 300 gives a map of 900 and a margin of 600; since 400 > 300 the
     * margin becomes 700, and the map offset is -700/4 = -175.
     */
    public void updateMapHeight() {
        if (first) {
            int toggleHeight = getResources().getDimensionPixelSize(R.dimen.filter_toggle_height);
            int height = mScrollView.getHeight();
            mMapContainer.getLayoutParams().height = height - toggleHeight;
            int filterHeight = mFilterBlock.getHeight();

            int filterMarginTop = (int) (height * 0.6);
            if (height - filterMarginTop > filterHeight)
                filterMarginTop = height - filterHeight;

            ViewGroup.MarginLayoutParams filterLayoutParams = (ViewGroup.MarginLayoutParams) mFilterBlock
                    .getLayoutParams();
            filterLayoutParams.setMargins(0, filterMarginTop, 0, 0);
            // Integer division: -700 / 4 gives -175 before it is converted to float.
            mapAnimationDistance = filterMarginTop * -1 / 4;
            mMapContainer.setY(mapAnimationDistance);
            first = false;
        }
    }

    /**
     * setUpSearchView reads the saved search term from mFilters, so it depends on loadFilter
     * having run in onCreate; mSearchView stays null until this method runs.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.filter, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        setUpSearchView(searchView);
        return true;

    }

    /**
     * The home button goes through onBackPressed; every item is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * While the search overlay is showing, back only clears focus, and the focus listener then
     * hides the overlay. Otherwise the activity finishes with RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        if (isSearchWasCompleted) {
            saveFilter();
        }
        if (searchBackground.getVisibility() == View.VISIBLE)
            mSearchView.clearFocus();
        else
            closeActivity();
    }

    /**
     * Entries come from sort_array; CLOSEST is selected until loadFilter restores a saved
     * position.
     */
    private void setupSpinner() {
        sortSpinner = (Spinner) this.findViewById(R.id.sort_spinner);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.sort_array, R.layout.filter_spinner_text);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(R.layout.filter_spinner_text_selected);
        // Apply the adapter to the spinner
        sortSpinner.setAdapter(adapter);
        sortSpinner.setSelection(CLOSEST);

    }

    /**
     * Expands the map; it does nothing if the map is already expanded. The scroll view stops
     * intercepting touches so the map gets gestures. The compact summaries are filled in, the
     * filter block slides down, the map moves from mapAnimationDistance to 0, and the my-location
     * button is shown.
     */
    private void toggleMapModeOn() {
        if (!isMapExpanded) {
            mScrollView.requestDisallowInterceptTouchEvent(true);
            mScrollView.setActivated(false);
            mPriceText.setText(getShortPriceText());
            // Baths pass 0 as the zero label, so index 0 is shown as 1; beds pass the studio
            // label, so index 0 reads as studio and index n as n.
            String text = getTextOrAny(mButtonBathSet.getValues(), R.string.any_baths,
                    R.plurals.baths, 0);

            mBathsText.setText(text);

            text = getTextOrAny(mButtonBedroomSet.getValues(), R.string.any_beds, R.plurals.beds,
                    R.string.studio);
            mBedsText.setText(text);
            isMapExpanded = true;

            mFilterBlock.startAnimation(animationSlideDown);

            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mMapContainer, "translationY",
                    mapAnimationDistance, 0);
            objectAnimator.setDuration(getResources().getInteger(R.integer.slide_animation_duration));
            objectAnimator.start();

            mGoogleMap.getUiSettings().setMyLocationButtonEnabled(true);
        }
    }

    /**
     * Summarises the checked indices: adjacent runs become "a - b", gaps are joined by " & ", and
     * the last index gets "+". Example for beds with studio at index 0 and checks T,T,T,F,T:
     * "Studio", then " - " at 1, 2 extends the run, 3 closes it with "2", then 4 adds " & 4+". The
     * plural is chosen for the last checked index plus one, here 5. With nothing checked, the
     * "any" string is returned.
     */
    private String getTextOrAny(boolean[] values, int anyString, int label, int zeroLabel) {
        StringBuilder result = new StringBuilder();
        int prevChecked = -2;
        boolean hasDash = false;
        // Without a zero label, numbering starts at 1, so index i is shown as i + 1.
        int offset = zeroLabel == 0 ? 1 : 0;
        for (int i = 0; i < values.length; i++) {

            if (values[i]) {
                if (result.length() != 0) {
                    // A gap of more than one index since the last checked box starts a new "&"
                    // part.
                    if (i - prevChecked > 1) {
                        result.append(" & ");
                        result.append(i + offset);
                    } else {
                        if (!hasDash)
                            result.append(" - ");
                        // A run reaching the final index is closed at once, since no unchecked box
                        // follows to close it.
                        if (i == values.length - 1)
                            result.append(i + offset);
                        else
                            hasDash = true;
                    }
                } else {
                    if (zeroLabel != 0 && i == 0) {
                        result.append(getString(zeroLabel));
                    } else {
                        result.append(i + offset);
                    }
                }
                if (i == values.length - 1)
                    result.append("+");
                prevChecked = i;
            } else if (hasDash) {
                result.append(prevChecked + offset);
                hasDash = false;
            }
        }
        if (result.length() != 0) {
            result.append(" ");
            // Quantity is the last checked index plus one, so the plural follows the largest
            // selection.
            result.append(getResources().getQuantityString(label, prevChecked + 1));
        } else {
            result.append(getString(anyString));
        }
        return result.toString();
    }

    /**
     * Reverses toggleMapModeOn without checking the current state: the block slides up, the map
     * returns to mapAnimationDistance, the my-location button is hidden and the scroll view may
     * intercept touches again.
     */
    private void toggleMapModeOff() {
        mScrollView.setActivated(true);
        isMapExpanded = false;

        mFilterBlock.startAnimation(animationSlideUp);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mMapContainer, "translationY", 0,
                mapAnimationDistance);
        objectAnimator.setDuration(getResources().getInteger(R.integer.slide_animation_duration));
        objectAnimator.start();

        mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
        mScrollView.requestDisallowInterceptTouchEvent(false);
    }

    /**
     * Finds the map fragment only once. If it is missing and the helper's Play services check
     * returns true, the activity finishes.
     */
    private void initMapIfNeeded() {
        if (mMap == null) {
            mMap = (TouchableMapFragment) getFragmentManager().findFragmentById(R.id.map);
        }
        if (mMap != null) {
            setupMap();
        } else if (mMap == null && mGooglePlayServiceHelper.checkGooglePlayServices(this)) {
            finish();
        }
    }

    /**
     * getMap can return null, in which case no map listener is attached and mGoogleMap stays null.
     */
    private void setupMap() {
        mGoogleMap = mMap.getMap();
        if (mGoogleMap != null) {
            mMap.setOnMapTouchListener(new OnMapTouchListener() {

                @Override
                public void onMapTouched() {
                    // The first touch expands the map; touches on an expanded map stop the radar
                    // and clear its image.
                    if (!isMapExpanded) {
                        toggleMapModeOn();
                    } else {
                        mRotateAnimation.cancel();
                        mRadarView.setImageResource(0);
                    }

                }

                @Override
                public void onMapMoved() {

                    // Hides the result window and refreshes the radius only in expanded mode, and
                    // only once the camera target differs from the last settled position.
                    if (isMapExpanded && lastPosition != null
                            && !lastPosition.equals(mGoogleMap.getCameraPosition().target)) {

                        showInfoWindow(false);
                        updateRadius();
                    }
                }
            });
            mGoogleMap.setMyLocationEnabled(true);
            Utils.moveMapMyLocationButton(mMap.getView());
            mGoogleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {

                @Override
                public void onMyLocationChange(Location location) {
                    // Only the first fix, and only when no location is known yet, seeds the search
                    // location; later fixes are ignored.
                    if (mLocation == null) {
                        mLocation = new LatLng(location.getLatitude(), location.getLongitude());
                        saveFilter();
                        animateToCurrentPosition();
                    }
                }
            });

            mGoogleMap.setOnCameraChangeListener(cameraChangeListener);

            // The my-location button stays hidden in collapsed mode; toggleMapModeOn shows it.
            mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
            mGoogleMap.getUiSettings().setRotateGesturesEnabled(false);
        }
    }

    /**
     * Recomputes the radius only when the camera zoom differs from mZoomLevel, and raises anything
     * below 0.1 miles to 0.1. The label is rewritten on every call, whether or not the value
     * changed.
     */
    private void updateRadius() {
        float zoom = mGoogleMap.getCameraPosition().zoom;
        if (mZoomLevel != zoom) {
            mZoomLevel = zoom;
            mRadius = getZoomToDistance();
            if (mRadius < 0.1f) {
                mRadius = 0.1f;
            }
        }
        radiusText.setText(Utils.MILES_FORMAT.format(mRadius) + getString(R.string.filter_miles));
    }

    /**
     * true only starts the fade-in; the caller sets the view visible. false fades out and hides
     * the view only when it is currently visible.
     */
    private void showInfoWindow(boolean visible) {
        if (visible) {
            mInfoWindow.startAnimation(animFadeIn);
        } else if (mInfoWindow.getVisibility() == View.VISIBLE) {
            mInfoWindow.startAnimation(animFadeOut);
            mInfoWindow.setVisibility(View.GONE);
        }

    }

    /**
     * Asynchronous; the name arrives in onPlaceNameReceived.
     */
    private void updatePlaceName() {
        geoService.getPlaceName(mLocation, getBaseContext());
    }

    /**
     * Picks the label by which ends of the bar have moved off their bounds, replacing the "/a" and
     * "/b" placeholders with the values. With bounds 0 and 5000, a selection of 500..5000 uses the
     * min-only string with 500; if both ends are at their bounds, the "any price" label is used
     * without spans.
     */
    private void displaySeekBarText(Integer minValue, Integer maxValue) {
        String output = "";
        boolean isAny = false;
        // Equality uses intValue because == on two Integer objects compares identity; the > and <
        // comparisons unbox on their own.
        if (minValue > mMinPrice && maxValue.intValue() == mMaxPrice.intValue()) {
            output = getResources().getString(R.string.filter_min_value_picked);
            output = output.replace("/a", minValue.toString());

        } else if (minValue.intValue() == mMinPrice.intValue() && maxValue < mMaxPrice) {

            output = getResources().getString(R.string.filter_max_value_picked);
            output = output.replace("/a", maxValue.toString());

        } else if (minValue > mMinPrice && mMaxPrice > maxValue) {
            output = getResources().getString(R.string.filter_min_and_max_value_picked);
            output = output.replace("/a", minValue.toString());
            output = output.replace("/b", maxValue.toString());
        } else {
            output = getResources().getString(R.string.any_price);
            isAny = true;
        }
        if (!isAny) {
            mStatusView.setText(getSpannablePrice(output));
        } else {
            mStatusView.setText(output);
        }

    }

    /**
     * Greys the whole label with the light colour, then overlays the darker colour on each dollar
     * amount found by PRICE_PATTERN.
     */
    private Spannable getSpannablePrice(String output) {
        int darkerColor = getResources().getColor(R.color.gray_14);
        int lightColor = getResources().getColor(R.color.gray_26);
        Matcher m = PRICE_PATTERN.matcher(output);
        List<String> allMatches = new ArrayList<String>();
        while (m.find()) {
            allMatches.add(m.group());
        }

        Spannable spannabled = new SpannableString(output);

        spannabled.setSpan(new ForegroundColorSpan(lightColor), 0, output.length(),

                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        for (String price : allMatches) {
            // indexOf finds the first occurrence, so a repeated amount colours only its first
            // position.
            int start = output.indexOf(price);
            int end = start + price.length();

            spannabled.setSpan(new ForegroundColorSpan(darkerColor), start, end,

                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannabled;
    }

    /**
     * Shows the field expanded with a hint and no IME action. Returning true from the close
     * listener stops the view from collapsing. The saved term is restored, and the text field is
     * styled and given the focus listener. Focus is cleared at the end so the overlay is not open
     * at start.
     */
    private void setUpSearchView(SearchView searchView) {
        mSearchView = searchView;
        mSearchView.setQueryHint(getString(R.string.i_want_to_live_near));
        mSearchView.setIconified(false);
        mSearchView.setImeOptions(EditorInfo.IME_ACTION_NONE);
        searchView.findViewById(R.id.search_plate).setBackgroundResource(
                R.drawable.filters_searchview_underline);

        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                return true;
            }
        });

        if (mFilters != null && mFilters.getSearchTerm() != null) {
            mSearchTerm = mFilters.getSearchTerm();
            mSearchView.setQuery(mSearchTerm, false);
        }
        EditText editText = getSearchViewEditText();
        editText.setOnFocusChangeListener(mSearchViewFocusListener);
        editText.setTextColor(getResources().getColor(android.R.color.white));
        Typeface tf = Typeface.createFromAsset(this.getAssets(),
                getString(R.string.font_whitney_regular));
        editText.setTypeface(tf);
        mSearchView.setOnQueryTextListener(this);

        mSearchView.clearFocus();

    }

    private EditText getSearchViewEditText() {
        // Uses the support SearchView's internal text field id.
        return (EditText) mSearchView.findViewById(R.id.search_src_text);
    }

    private final View.OnFocusChangeListener mSearchViewFocusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Gaining focus opens the suggestion overlay. Losing it closes the overlay and puts
            // back either the chosen term or the "current location" label, when mLocation matches
            // the device's position.
            if (hasFocus) {
                searchBackground.setVisibility(View.VISIBLE);
                if (searchResultAdapter.getCount() == 0) {
                    getLocationForSearch("");
                }
            } else {
                searchBackground.setVisibility(View.GONE);
                String locationName = mSearchTerm;
                if (checkMyLocation()) {
                    locationName = getResources().getString(R.string.more_current_location);
                }
                mSearchView.setQuery(locationName, false);

            }

        }
    };

    /**
     * Suggestions are requested only while the overlay is visible, so setQuery calls made while
     * unfocused do not start lookups. Returning false leaves the default handling in place.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        if (searchBackground.getVisibility() == View.VISIBLE)
            getLocationForSearch(newText);
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * Runs the adapter's Filter on the UI thread; empty terms are skipped.
     */
    private void getLocationForSearch(final String searchTerm) {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (!searchTerm.isEmpty()) {
                    searchResultAdapter.getFilter().filter(searchTerm);
                }
            }
        });
    }

    /**
     * Builds a new Filters from the widgets on each call instead of updating the old one. A
     * maximum at the upper bound is stored as 0, meaning no maximum, and loadFilter maps 0 back.
     * Latitude and longitude are set only when a location is known. The result is stored in
     * preferences and becomes mFilters, which later searches read.
     */
    private void saveFilter() {
        // get user filter inputs from UI here

        Filters filters = new Filters();
        filters.setMinPrice(mSeekBar.getSelectedMinValue());
        filters.setMaxPrice(mSeekBar.getSelectedMaxValue() == getResources().getInteger(
                R.integer.filter_max_price) ? 0 : mSeekBar.getSelectedMaxValue());
        filters.setBedroomValues(mButtonBedroomSet.getValues());
        filters.setBathValues(mButtonBathSet.getValues());
        filters.setCats(mCats.isChecked());
        filters.setDogs(mDogs.isChecked());
        filters.setCondo(mCondo.isChecked());
        filters.setApartment(mApartment.isChecked());
        filters.setHouse(mHouse.isChecked());
        filters.setRoomMate(mRoomMate.isChecked());
        filters.setShowListings(mShowListings.isChecked());
        filters.setTags(mTagsText);
        filters.setZoomLevel(mZoomLevel.intValue());
        if (mLocation != null) {
            filters.setLatitude(mLocation.latitude);
            filters.setLongitude(mLocation.longitude);
        }

        filters.setSearchTerm(mSearchTerm);
        filters.setSortPosition(sortSpinner.getSelectedItemPosition());
        filters.setRadius(mRadius);

        Utils.storeFiltersInFiltersPreferences(this, filters);

        mFilters = filters;

    }

    /**
     * Returns without touching the widgets when no filters were saved, so mFilters stays null;
     * whereAmI then builds a location client and searchPads uses the no-filter search.
     */
    private void loadFilter() {
        mFilters = Utils.getFiltersFromSharedPreferences(this);
        if (mFilters != null) {
            mButtonBedroomSet.setValues(mFilters.getBedroomValues());
            mButtonBathSet.setValues(mFilters.getBathValues());
            mCats.setChecked(mFilters.getCats());
            mDogs.setChecked(mFilters.getDogs());
            mCondo.setChecked(mFilters.getCondo());
            mApartment.setChecked(mFilters.getApartment());
            mHouse.setChecked(mFilters.getHouse());
            mRoomMate.setChecked(mFilters.getRoomMate());
            mZoomLevel = (float) mFilters.getZoomLevel();
            // A stored maximum of 0 means no limit, so it is turned back into the upper bound for
            // both the bar and the label.
            mSeekBar.setSelectedMaxValue(mFilters.getMaxPrice() == 0 ? getResources().getInteger(
                    R.integer.filter_max_price) : mFilters.getMaxPrice());
            mSeekBar.setSelectedMinValue(mFilters.getMinPrice());
            displaySeekBarText(
                    mFilters.getMinPrice(),
                    mFilters.getMaxPrice() == 0 ? getResources().getInteger(
                            R.integer.filter_max_price) : mFilters.getMaxPrice());
            sortSpinner.setSelection(mFilters.getSortPosition(), true);
            mShowListings.setChecked(mFilters.getShowListings());
            mTagsText = mFilters.getTags();
            mRadius = mFilters.getRadius();
            // A saved location is used only when both coordinates are present and non-zero, so a
            // saved latitude of 0 is ignored.
            if (mFilters.getLatitude() != null && mFilters.getLongitude() != null
                    && mFilters.getLongitude() != 0 && mFilters.getLatitude() != 0) {
                mLocation = new LatLng(mFilters.getLatitude(), mFilters.getLongitude());
            }

        }
        // Runs whether or not filters were loaded, showing the saved radius or the 2.0 default.
        radiusText.setText(Utils.MILES_FORMAT.format(mRadius) + getString(R.string.filter_miles));

    }

    /**
     * Adds one pill to the tag row with the given label, optional left icon and background.
     */
    private void addViewToTagView(String label, Drawable icon, int backgound) {
        CustomFontTextView tagView = new CustomFontTextView(this);
        tagView.setText(label);
        tagView.setTextColor(Color.GRAY);
        tagView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        tagView.setTypeface(getString(R.string.font_whitney_regular));
        int padding = getResources().getDimensionPixelSize(R.dimen.filter_column_padding);
        tagView.setPadding(padding, 0, padding, 0);
        tagView.setCompoundDrawablePadding(padding);
        tagView.setBackgroundResource(backgound);
        mTagsView.addView(tagView);
    }

    private void startTagActivity() {
        // The current-tab extra received by this activity is passed on to TagsActivity unchanged.
        int currentTab = getIntent().getIntExtra("intent_extra_current_tab", 0);
        Intent i = new Intent(this, TagsActivity.class);
        i.putExtra("tags", mTagsText);
        i.putExtra("intent_extra_current_tab", currentTab);
        startActivityForResult(i, TAGS_RESPONSE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On RESULT_OK with data, the tags are replaced, redrawn, saved and searched. Focus is
        // cleared for any result on this request code.
        if (requestCode == TAGS_RESPONSE) {
            if (resultCode == RESULT_OK && data != null) {
                mTagsText = data.getStringExtra("tags");

                loadTagsView();
                saveFilter();

                searchPads();
            }
            mSearchView.clearFocus();
        }
    }

    /**
     * Restores every widget to its default and saves. That save still carries the old location,
     * because the location is resolved afterwards. The device fix is used and stored as last
     * known; failing that, the stored last-known location is used and the "my location" label is
     * shown. The camera then moves and a search runs.
     */
    private void resetViews() {
        mTagsView.removeAllViews();
        mTagsView.setVisibility(View.GONE);
        mTags.setVisibility(View.VISIBLE);
        mButtonBathSet.reset();
        mButtonBedroomSet.reset();
        mDogs.setChecked(false);
        mCats.setChecked(false);
        mCondo.setChecked(true);
        mApartment.setChecked(true);
        mHouse.setChecked(true);
        mRoomMate.setChecked(true);
        mShowListings.setChecked(false);
        sortSpinner.setSelection(CLOSEST);
        mTagsText = "";
        mSearchView.setQuery("", false);
        Resources resources = getResources();
        mSeekBar.setSelectedMaxValue(resources.getInteger(R.integer.filter_max_price));
        mSeekBar.setSelectedMinValue(resources.getInteger(R.integer.filter_min_price));
        mRadius = 2.0F;
        mZoomLevel = 12.0F;
        displaySeekBarText(getResources().getInteger(R.integer.filter_min_price), getResources()
                .getInteger(R.integer.filter_max_price));
        saveFilter();
        Location location = mGoogleMap.getMyLocation();
        if (location != null) {
            mLocation = new LatLng(location.getLatitude(), location.getLongitude());
            Utils.storeLastKnownLocation(this, location.getLatitude(), location.getLongitude());
        } else {
            mLocation = Utils.getLastKnownLocation(this);
            mSearchView.setQuery(getString(R.string.more_my_location), false);
        }
        moveToCurrentPosition();
        searchPads();

    }

    @Override
    protected void onStop() {
        // The location client exists only when whereAmI built it; it is connected between onStart
        // and onStop.
        if (mLocationClient != null && mLocationClient.isConnected()) {
            mLocationClient.disconnect();
        }
        super.onStop();
        Environment.onStopActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mLocationClient != null && !mLocationClient.isConnected() && !mLocationClient.isConnecting()) {
            mLocationClient.connect();
        }
        Environment.onStartActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The listeners are cleared so geo results do not reach a paused activity; onResume
        // registers them again.
        geoService.setPlaceNameListener(null);
        geoService.setSuggestionListener(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        initMapIfNeeded();
        geoService.setPlaceNameListener(this);
        geoService.setSuggestionListener(this);
        // Returning from location settings triggers one request, and the flag is cleared so later
        // resumes do not repeat it.
        if (isRequestPads) {
            getPadList();
            isRequestPads = !isRequestPads;
        }
        isShowedGPSSetting = false;
    }

    /**
     * Parses mTagsText and rebuilds the tag row. On malformed JSON, the trace is printed and the
     * placeholder text is shown. With tags, a tag icon comes first, then a blue pill per tag; an
     * "add tags" pill is added only when there is exactly one tag.
     */
    private void loadTagsView() {
        mTagsView.removeAllViews();
        List<Tag> tagList = null;
        try {
            if (!TextUtils.isEmpty(mTagsText)) {
                JSONArray jsonArray = new JSONArray(mTagsText);
                tagList = Utils.getTagListArray(jsonArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (tagList != null && tagList.size() > 0) {
            mTags.setVisibility(View.GONE);
            mTagsView.setVisibility(View.VISIBLE);
            Drawable icon = getResources().getDrawable(R.drawable.icn_tags_plus);
            ImageView tagIcon = new ImageView(this);
            tagIcon.setImageResource(R.drawable.icn_tags_tag);
            mTagsView.addView(tagIcon);
            for (Tag tag : tagList) {
                addViewToTagView(tag.getLabel(), null, R.drawable.btn_tags_blue);
            }
            if (tagList.size() == 1)
                addViewToTagView(getString(R.string.add_tags), icon, R.drawable.btn_tags_beige);
        } else {
            mTagsView.setVisibility(View.GONE);
            mTags.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With no saved filters, builds a fused location client; onStart connects it, and onConnected
     * then calls getCurrentLocation. With saved filters, the camera moves to the restored
     * location.
     */
    private void whereAmI() {
        if (mFilters == null) {
            mLocationClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        } else {
            moveToCurrentPosition();
        }
    }

    /**
     * Animates over 2000 ms to mLocation at mZoomLevel; does nothing while no location is known.
     */
    private void animateToCurrentPosition() {
        if (mLocation != null) {
            setCurrentLocationMarker();
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mLocation, mZoomLevel),
                    2000, null);
        }
    }

    private void setCurrentLocationMarker() {
    }

    /**
     * Moves at once; the camera change reaches cameraChangeListener, which saves and searches
     * unless the map reports a touch.
     */
    private void moveToCurrentPosition() {
        if (mLocation != null) {
            setCurrentLocationMarker();
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLocation, mZoomLevel));
        }
    }

    /**
     * The flag is cleared before the spin starts, so an earlier reply cannot end the new spin at
     * its first repeat.
     */
    private void animateRadar() {
        mAnswerReceived = false;
        mRadarView.setImageResource(R.drawable.search_radar);
        mRadarView.startAnimation(mRotateAnimation);
    }

    /**
     * Holds the count text until the radar listener shows it at the next repeat.
     */
    private void onResultReceived(String pads) {
        mAnswerReceived = true;
        mPads = pads;
    }

    private void viewCurrentPositionWithResults() {
        padsText.setText(mPads + " " + getString(R.string.filter_pads));
        mInfoWindow.setVisibility(View.VISIBLE);
        showInfoWindow(true);

    }

    /**
     * Converts the radar circle's on-screen radius into miles. Half of its visible width is added
     * to the x position of mLocation on screen, that point is projected back to a LatLng, and the
     * distance to mLocation is measured. Example: a visible width of 400 px gives 200 px. Requires
     * mLocation to be set.
     */
    private float getZoomToDistance() {
        Rect rect = new Rect();
        radarCircleView.getLocalVisibleRect(rect);
        int x = rect.right / 2;

        Projection projection = mGoogleMap.getProjection();

        Point point = projection.toScreenLocation(mLocation);
        point.x = point.x + x;

        LatLng latLng = projection.fromScreenLocation(point);
        return Utils.getMilesBetween(mLocation, latLng);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // A suggestion with a reference is resolved through getPlaceDetails, and its coordinates
        // arrive in onGeoDetailsReceived. One without a reference stands for the current location
        // and uses the map's fix when there is one.
        Suggestion suggestion = searchResultAdapter.getItem(position);
        mSearchTerm = suggestion.getDescription();
        mSearchView.clearFocus();
        String ref = suggestion.getReference();
        if (ref != null) {
            geoService.getPlaceDetails(ref);
        } else {// this is item 'Current Location'
            Location location = mGoogleMap.getMyLocation();
            if (location != null) {
                mLocation = new LatLng(location.getLatitude(), location.getLongitude());
                Utils.storeLastKnownLocation(this, location.getLatitude(), location.getLongitude());
                animateToCurrentPosition();
            }
        }
        // Saves at once with the location held before the lookup; onGeoDetailsReceived saves again
        // once the coordinates arrive.
        saveFilter();
    }

    /**
     * Uses the client's last fix if there is one. Otherwise it subscribes to updates, each of
     * which replaces mLocation, stores it and moves the camera; meanwhile the default coordinates
     * are used so the map has a position.
     */
    private void getCurrentLocation() {

        Location currentLocation = LocationServices.FusedLocationApi.getLastLocation(mLocationClient);
        if (currentLocation != null) {
            mLocation = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());

            Utils.storeLastKnownLocation(this, mLocation.latitude, mLocation.longitude);
            moveToCurrentPosition();
        } else {
            LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, LocationRequest.create(), new LocationListener() {

                @Override
                public void onLocationChanged(Location location) {
                    mLocation = new LatLng(location.getLatitude(), location.getLongitude());
                    Utils.storeLastKnownLocation(FilterActivity.this, mLocation.latitude, mLocation.longitude);
                    moveToCurrentPosition();
                }
            });
            mLocation = new LatLng(Environment.DEFAULT_LATITUDE, Environment.DEFAULT_LONGITUDE);
            moveToCurrentPosition();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.infowindow:
                infoWindowClick();
                break;
            case R.id.search_background:
                mSearchView.clearFocus();
                break;
            default:
                break;
        }
    }

    /**
     * Saves before closing, so what is stored matches what the info window counted.
     */
    private void infoWindowClick() {
        saveFilter();
        closeActivity();

    }

    /**
     * Finishes with RESULT_OK and an empty intent.
     */
    private void closeActivity() {
        Intent i = new Intent();
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    public void onConnected(Bundle bundle) {
        getCurrentLocation();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Asks a suspended connection to reconnect.
        if (mLocationClient != null) {
            mLocationClient.reconnect();
        }

    }

    /**
     * The radar starts before the request. With no saved filters, the search uses mLocation
     * directly, so that branch needs a known location.
     */
    private void searchPads() {
        animateRadar();
        if (mFilters == null) {
            searchPadWithNoFilters(mLocation.latitude, mLocation.longitude);
        } else {
            searchPadWithFilters();
        }
    }

    /**
     * Search of the pads when no filters are saved
     */
    private void searchPadWithNoFilters(Double lat, Double lon) {

        // Fixed parameters for the first page when no filters exist.
        List<Param> params = new ArrayList<Param>();
        params.add(new Param("sort", "newer"));
        params.add(new Param("user_relisted", "1"));
        params.add(new Param("hidden", "0"));

        APIClient.getSharedClient(getApplicationContext()).getPadListings(1,
                lat, lon, params, new PadResponseListener());
    }

    /**
     * Search of the pad after changing filter
     */
    private void searchPadWithFilters() {

        // A null location first tries the fused client's last fix, if the client is connected. If
        // there is still none, the user is asked to enable location instead of searching.
        if (mLocation == null && mLocationClient != null && mLocationClient.isConnected())
            getCurrentLocation();

        if (mLocation == null) {
            displayPromptForEnablingGPS();
        } else {
            getPadList();
        }
    }

    /**
     * A maximum equal to the upper bound is set to 0 in mFilters before the parameters are built;
     * saveFilter already stores it that way.
     */
    private void getPadList() {
        if (mLocation != null) {
            if (mFilters.getMaxPrice() == getResources().getInteger(R.integer.filter_max_price)) {
                mFilters.setMaxPrice(0);
            }

            List<Param> params = mFilters.getFilterParams(true, getBaseContext());

            APIClient.getSharedClient(getApplicationContext()).getPadListings(1, mLocation.latitude, mLocation.longitude,
                    params, new PadResponseListener());
        }
    }

    /**
     * Creating a listener overwrites lastTimestamp, so every new request supersedes the ones
     * before it.
     */
    class PadResponseListener extends PadListingResponseListener {


        private long timestamp;

        public PadResponseListener() {
            super();
            timestamp = System.currentTimeMillis();
            lastTimestamp = timestamp;
        }

        @Override
        public void onAPIResponse(ListingsResponse responseObject) {
            // Only the most recently created listener reports a count, so late replies to earlier
            // searches are dropped. Requests started within the same millisecond share a timestamp
            // and both pass. Errors are dropped the same way.
            if (lastTimestamp == timestamp)
                onResultReceived(String.valueOf(responseObject.getTotalResults()));
        }

        @Override
        public void onAPIError(Exception error) {
            // A failed search shows the text "Error" in place of the count.
            if (lastTimestamp == timestamp)
                onResultReceived("Error");
        }
    }

    /**
     * At most once per resume. OK opens location settings and marks listings to be requested on
     * return; Cancel only dismisses the dialog.
     */
    private void displayPromptForEnablingGPS() {
        if (!isShowedGPSSetting) {
            isShowedGPSSetting = true;
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final String message = getString(R.string.check_gps_settings);

            builder.setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface d, int id) {
                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            d.dismiss();
                            isRequestPads = true;
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface d, int id) {
                            d.cancel();
                        }
                    });
            builder.create().show();
        }
    }

    /**
     * Short price text for the expanded map: "up to" when only the max moved, "or more" when only
     * the min moved, "$min - $max" when both moved, and otherwise "any price".
     */
    private String getShortPriceText() {
        int minSelectedValue = mSeekBar.getSelectedMinValue();
        int maxSelectedValue = mSeekBar.getSelectedMaxValue();
        int minValue = getResources().getInteger(R.integer.filter_min_price);
        int maxValue = getResources().getInteger(R.integer.filter_max_price);
        String shortPrice;
        if (minSelectedValue == minValue && maxSelectedValue != maxValue) {
            shortPrice = getResources().getString(R.string.filter_up_to) + maxSelectedValue;
        } else if (maxSelectedValue == maxValue && minSelectedValue != minValue) {
            shortPrice = minSelectedValue + getResources().getString(R.string.filter_or_more);
        } else if (minSelectedValue > minValue && maxSelectedValue < maxValue) {
            shortPrice = "$" + mSeekBar.getSelectedMinValue() + " - $" + mSeekBar.getSelectedMaxValue();
        } else {
            shortPrice = getResources().getString(R.string.any_price);
        }
        return shortPrice;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // A resolvable failure starts its resolution with request code 9000; any other failure
        // shows the GPS prompt.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, 9000);
            } catch (IntentSender.SendIntentException e) {
                Timber.e(e, "filter activity");
                // Log the error
                e.printStackTrace();
            }
        } else {
            displayPromptForEnablingGPS();
        }
    }

    @Override
    public void onPlaceNameReceived(String name) {
        // The name is kept even before the search view exists. The cursor goes to the start so a
        // long name shows its beginning.
        mSearchTerm = name;
        String locationName = name;
        if (mSearchView != null) {
            if (checkMyLocation()) {
                locationName = getResources().getString(R.string.more_current_location);
            }
            mSearchView.setQuery(locationName, false);
            getSearchViewEditText().setSelection(0);
        }
    }

    /**
     * Compares mLocation with the map's current fix or, when there is none, with the stored
     * last-known location, using Utils.equalsLocations.
     */
    private boolean checkMyLocation() {
        Location location = mGoogleMap.getMyLocation();
        if (location != null) {
            if (Utils.equalsLocations(location.getLatitude(), location.getLongitude(),
                    mLocation.latitude, mLocation.longitude)) {
                return true;
            }
        } else {
            LatLng lastKnownLocation = Utils.getLastKnownLocation(this);
            if (lastKnownLocation != null
                    && Utils.equalsLocations(lastKnownLocation.latitude,
                    lastKnownLocation.longitude, mLocation.latitude, mLocation.longitude)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onGeoDetailsReceived(LatLng coordinates) {
        // Adopts the resolved coordinates, restores the chosen term, closes the overlay, saves,
        // hides the old count and animates the camera; the resulting camera change triggers the
        // search.
        mLocation = coordinates;
        mSearchView.setQuery(mSearchTerm, false);
        getSearchViewEditText().setSelection(0);
        mSearchView.clearFocus();
        saveFilter();
        showInfoWindow(false);
        animateToCurrentPosition();

    }

    @Override
    public void onSuggestionListReceived(List<Suggestion> suggestionList) {

    }

    @Override
    public void onScrollStartReached() {
        // Scrolling back to the start expands the map.
        toggleMapModeOn();
    }

    private Animation.AnimationListener slideDownAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Visibility changes only after the slide ends, so the block stays visible while it
            // slides down and becomes visible again as the slide-up finishes.
            if (isMapExpanded) {
                mMapButtons.setVisibility(View.VISIBLE);
                mFilterBlock.setVisibility(View.GONE);
            } else {
                mMapButtons.setVisibility(View.GONE);
                mFilterBlock.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };
}
