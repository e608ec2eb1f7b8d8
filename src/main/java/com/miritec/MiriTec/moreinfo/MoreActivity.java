/*
 * Shows the detail screen for one rental listing: photos, price, rooms, pets, landlord,
 * availability, a small map and travel times from the user's location. onCreate binds the views
 * and reads the Listing from the intent. It then either calls populate at once or asks the
 * location search service to fetch the listing again; the fetched result comes back through
 * onListingReceived, which also calls populate. populate fills every view, places the map pin and
 * starts the distance and duration lookups. The user's position comes from a stored selection, the
 * route picker's result or the fused location client. Most taps are ignored while the sign-up
 * contact fragment is showing, and scrolling moves the header, summary title and feed info layout.
 */
package com.miritec.MiriTec.moreinfo;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.TypefaceSpan;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cocosw.bottomsheet.BottomSheet;
import com.facebook.Session;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.miritec.MiriTec.Environment;
import com.miritec.MiriTec.R;
import com.miritec.MiriTec.MiriTecApplication;
import com.miritec.MiriTec.api.GeoService;
import com.miritec.MiriTec.api.miritec.ListingListener;
import com.miritec.MiriTec.app.BaseActivity;
import com.miritec.MiriTec.explore.HiddenPadReason;
import com.miritec.MiriTec.explore.activity.GalleryActivity;
import com.miritec.MiriTec.explore.adapter.PagerClickListener;
import com.miritec.MiriTec.explore.adapter.PhotoPagerAdapter;
import com.miritec.MiriTec.explore.fragment.HideOptionDialogFragment;
import com.miritec.MiriTec.explore.fragment.ReportOptionActivity;
import com.miritec.MiriTec.explore.injecting.ListingHideListener;
import com.miritec.MiriTec.explore.injecting.LocationSearchService;
import com.miritec.MiriTec.fragment.ImageViewPager;
import com.miritec.MiriTec.messages.ChatActivity;
import com.miritec.MiriTec.model.Address;
import com.miritec.MiriTec.model.Landlord;
import com.miritec.MiriTec.model.Listing;
import com.miritec.MiriTec.model.User;
import com.miritec.MiriTec.ui.RouteActivity;
import com.miritec.MiriTec.util.GooglePlayServiceHelper;
import com.miritec.MiriTec.util.Utils;
import com.miritec.MiriTec.whoareyou.fragment.SignUpContactFragment;
import com.miritec.MiriTec.widget.CustomFontTextView;
import com.miritec.MiriTec.widget.DurationBoard;
import com.miritec.MiriTec.widget.ExpandableTextView;
import com.miritec.MiriTec.widget.LikeButton;
import com.miritec.MiriTec.widget.ObservableScrollView;
import com.miritec.MiriTec.widget.OnScrollChangedListener;
import com.miritec.MiriTec.widget.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

import timber.log.Timber;

/**
 * Acts as the scroll listener for the custom scroll view, the photo viewer's dismiss listener, the
 * Play services connection callbacks and the listener for listing fetches. Each of these roles
 * reports back into the same mListing, mLocation and locationName fields.
 */
public class MoreActivity extends
        BaseActivity implements OnScrollChangedListener, ImageViewPager.OnDismissListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        ListingListener
{
    /**
     * SLF4J logger; in this class it only records connection failures of the location client.
     */
    private static final Logger        logger                              = LoggerFactory
                                                                                   .getLogger(MoreActivity.class);
    /**
     * Camera zoom used when populateMap centres the map on the listing.
     */
    private final int                  mZoomLevel                          = 17;
    private ObservableScrollView       mScrollView;
    private GoogleMap                  mGoogleMap;
    /**
     * Origin for the distance text and the travel-time request. It is seeded from the stored
     * selected location in onCreate and replaced by onPlaceSelected or getCurrentLocation. When it
     * is null, populate builds mLocationClient to find the device position.
     */
    private LatLng                     mLocation;
    private GooglePlayServiceHelper    mGooglePlayServiceHelper;
    /**
     * Built only inside populate, when mLocation is null; onStart and onStop null-check it because
     * it may never exist.
     */
    private GoogleApiClient            mLocationClient;

    private MapFragment                mMap;
    private ExpandableTextView         mDescription;
    /**
     * Request code for the gallery; onActivityResult uses it to restore the pager to the photo the
     * user last viewed there.
     */
    public final static int            GALLERY_ACTIVITY_REQUEST_CODE       = 203;
    /**
     * Intent extra for the photo page to open on; startActivity writes it and onCreate reads it
     * with 0 as the default.
     */
    private static final String        PHOTO_POSITION                      = "photoPosition";
    /**
     * Intent extra that, when present with any value, makes onCreate fetch the listing again
     * instead of showing the parcelled copy.
     */
    private static final String        RELOAD                              = "reload";
    /**
     * Request code for RouteActivity; a RESULT_OK reply with data is handed to onPlaceSelected.
     */
    private static final int           PLACE_REQUEST                       = 1;

    /**
     * Listing being shown. It comes from the intent or from populate and is read by nearly every
     * handler, so most click paths assume it is non-null.
     */
    private Listing                    mListing;

    /**
     * One click listener shared by the travel-mode cells, room and pet views, buttons and share
     * row. It does nothing at all while the sign-up overlay is showing.
     */
    private final View.OnClickListener mClickListener                   = new View.OnClickListener()
                                                                        {

                                                                            @Override
                                                                            public void onClick(View v)
                                                                            {
                                                                                // Gate that makes every tap a no-op while the
                                                                                // sign-up contact fragment is showing and allows
                                                                                // back presses.
                                                                                if (isShowedMoreContent())
                                                                                {
                                                                                    switch (v.getId())
                                                                                    {
                                                                                    // Driving and transit break out of the switch
                                                                                    // instead of returning, so they reach the shared
                                                                                    // sound call after it; every other case returns
                                                                                    // before that point.
                                                                                    case R.id.more_driving:
                                                                                        Utils.playSound(MoreActivity.this, R.raw.neigh);
                                                                                        break;
                                                                                    case R.id.more_transit:
                                                                                        break;
                                                                                    case R.id.more_bicycle:
                                                                                        Utils.playSound(MoreActivity.this, R.raw.bike);
                                                                                        return;
                                                                                    case R.id.more_walking:
                                                                                        Utils.playSound(MoreActivity.this, R.raw.walk);
                                                                                        return;
                                                                                    case R.id.more_beds:
                                                                                        Utils.playSound(MoreActivity.this, R.raw.bed);
                                                                                        return;
                                                                                    case R.id.more_baths:
                                                                                        Utils.playSound(MoreActivity.this, R.raw.bath);
                                                                                        return;
                                                                                    case R.id.more_property_text:
                                                                                        // getPropertySound returns -1 for categories outside
                                                                                        // 0 to 3, in which case no sound is played.
                                                                                        int soundRes = getPropertySound();
                                                                                        if (soundRes != -1)
                                                                                        {
                                                                                            Utils.playSound(MoreActivity.this,
                                                                                                    soundRes);
                                                                                        }

                                                                                        return;
                                                                                    case R.id.dogs_container:
                                                                                        Utils.playSound(MoreActivity.this, R.raw.bark);
                                                                                        return;
                                                                                    case R.id.cats_container:
                                                                                        Utils.playSound(MoreActivity.this, R.raw.meow);
                                                                                        return;
                                                                                    case R.id.more_view_other_pads:
                                                                                        showLandlordPads();
                                                                                        return;
                                                                                    case R.id.more_hide_listing:
                                                                                        showHideBottomSheet();
                                                                                        return;
                                                                                    case R.id.more_report_listing:
                                                                                        showReportDialog(mListing
                                                                                                .getFullUrl());
                                                                                        return;
                                                                                    case R.id.row_more_sharing:
                                                                                        shareStuff();
                                                                                        return;
                                                                                    case R.id.more_conversation_button:
                                                                                        startConversation();
                                                                                        return;
                                                                                    default:
                                                                                        return;
                                                                                    }
                                                                                    // Driving and transit both end with the bus sound
                                                                                    Utils.playSound(MoreActivity.this,
                                                                                            R.raw.bus);
                                                                                }
                                                                            }

                                                                        };
    /**
     * Share row in the header; its tap runs shareStuff through mClickListener.
     */
    private View                       mShareView;
    /**
     * Layout holding the like button and share row; onScroll sets its alpha from the scroll
     * position.
     */
    private LinearLayout               mFeedInfoLayout;
    private LikeButton                 mLikeButton;
    private Button                     mReportThisListing;
    /**
     * Not assigned anywhere in the shown code; favourite counts are read from mListing in onPause.
     */
    private int                        mFavoriteCount;

    // Views
    private ViewPager                  mPhotoPager;
    private CustomFontTextView         mMeetLandlord;
    private RoundedImageView           mLandlordImage;
    private CustomFontTextView         mPrice;
    private CustomFontTextView         mBeds;
    private CustomFontTextView         mBaths;

    private CustomFontTextView         mLandlordName;
    private CustomFontTextView         mMapAddress;
    private CustomFontTextView         mProperty;
    private CustomFontTextView         mCats;
    private CustomFontTextView         mDogs;
    private CustomFontTextView         mSimilar;
    private View                       mDogsContainer;
    private View                       mCatsContainer;

    private CustomFontTextView         mLandlordCompany;
    private CustomFontTextView         mAvailableText;

    private Button                     mOtherPropertiesButton;

    private PhotoPagerAdapter          mPagerAdapter;
    private Button                     mStartConvoBtn;

    /**
     * The key and value below are written as a fixed pair into every saved-state bundle in
     * onSaveInstanceState.
     */
    private static final String        WORKAROUND_FOR_BUG_19917_KEY        = "WORKAROUND_FOR_BUG_19917_KEY";

    private static final String        WORKAROUND_FOR_BUG_19917_VALUE      = "WORKAROUND_FOR_BUG_19917_VALUE";
    /**
     * Name of the origin shown in the distance line. It is null until a stored selection, the
     * route picker or the current location sets it, and onConnected only asks for the device
     * location while it is still null.
     */
    private String                     locationName;
    /**
     * Receives travel durations. It is registered with geoService in onResume and cleared in
     * onPause, and onPlaceSelected also fills it directly.
     */
    private DurationBoard              mDurationBoard;
    private View                       mDurationAuto;
    private View                       mDurationBike;

    private View                       mDurationBus;
    private View                       mDurationWalk;
    private Button                     mHideThisListing;
    private View                       mHideReportDivider;

    private CustomFontTextView         mDescriptionShortDescription;
    private LinearLayout               mSummaryTitleLayout;
    private CustomFontTextView         mSummaryTitleTextView;
    /**
     * Starting downward offset of the summary title bar. onScroll subtracts scrollY from its
     * absolute value and stops at zero.
     */
    private float                      mMaxSummaryTitleTranslation;

    private LinearLayout               mShowResetLayout;
    private View                       mHeaderView;
    /**
     * Lowest, negative translation the header may reach. It equals minus the header height plus
     * the action bar size plus the extra space. For example, a 600 px header, a 112 px action bar
     * and 40 px extra give -448.
     */
    private int                        mMinHeaderTranslation;

    /**
     * Semibold typeface span built in onCreate; nothing else in this class reads it.
     */
    private TypefaceSpan               typefaceSpan;
    private CustomFontTextView         mMapDistance;

    private CustomFontTextView         mDescriptionTitle;
    private CustomFontTextView         mLandlordMemberSince;

    /**
     * Facebook UI helper. It must see every lifecycle call (create, resume, pause, destroy, save
     * state, activity result) to track pending share dialogs.
     */
    private UiLifecycleHelper          uiHelper;
    private View                       mDescriptionContainer;

    /**
     * Created once in onCreate and reused for each sign-up transaction. onBackPressed closes it
     * instead of leaving the screen.
     */
    private SignUpContactFragment      mContactFragment;
    /**
     * Shared by the hide and report flows. Each flow replaces it with a new dialog, and onResume
     * dismisses whichever one is left when the user returns.
     */
    private ProgressDialog             mProgressDialog;
    private GeoService                 geoService;
    private LocationSearchService      locationSearchService;

    /**
     * Both services come from the application configuration as soon as the activity object is
     * built, before onCreate runs. onResume and onPause later register and clear this activity as
     * their listener.
     */
    public MoreActivity()
    {
        geoService = MiriTecApplication.getConfiguration().getGeoService();
        locationSearchService = MiriTecApplication.getConfiguration().getLocationSearchService();
    }

    /**
     * Opens the full-screen gallery from a tapped photo. It passes the photo's on-screen position
     * and size so the gallery can animate from that spot.
     */
    private final PagerClickListener mPagerClickListener = new PagerClickListener() {
        @Override
        public void onPhotoClick(View view, PhotoPagerAdapter adapter, int currentItem, Listing listing) {
            if (isShowedMoreContent()) {
                // getLocationOnScreen fills index 0 with x and index 1 with y, which become the
                // left and top extras.
                int[] screenLocation = new int[2];
                view.getLocationOnScreen(screenLocation);
                int orientation = getResources().getConfiguration().orientation;
                Intent galleryIntent = GalleryActivity.newIntent(MoreActivity.this, currentItem, listing, false);
                // The extra keys are prefixed with the gallery's simple class name, for example
                // "GalleryActivity.left". The gallery must read them with the same prefix.
                String className = GalleryActivity.class.getSimpleName();
                galleryIntent.putExtra(className + ".orientation", orientation)
                        .putExtra(className + ".left", screenLocation[0])
                        .putExtra(className + ".top", screenLocation[1])
                        .putExtra(className + ".width", view.getWidth())
                        .putExtra(className + ".height", mPhotoPager.getHeight());

                // ActivityOptions scale-up animations need API 16; older devices start the gallery
                // without the options bundle.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    Bundle options = ActivityOptions
                            .makeScaleUpAnimation(view, 0, 0, view.getWidth(), view.getHeight()).toBundle();
                    startActivityForResult(galleryIntent, GALLERY_ACTIVITY_REQUEST_CODE, options);
                } else {
                    startActivityForResult(galleryIntent, GALLERY_ACTIVITY_REQUEST_CODE);
                }

                // Turns off the default window transition so only the scale-up animation plays.
                overridePendingTransition(0, 0);

            }
        }
    };

    /**
     * Binds the views, computes the scroll limits, reads the listing from the intent and wires the
     * click handlers. The listing is either populated at once or fetched again when the reload
     * extra is present.
     */
    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_more_info);
        // On Lollipop and newer the window draws its own system bar background, so the status bar
        // can be set to solid black after clearing the translucent flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(android.R.color.black));
        }
        int headerHeight = getResources().getDimensionPixelSize(R.dimen.header_height);
        int extraSpace = getResources().getDimensionPixelSize(R.dimen.extra_space);
        // The header can scroll up until only the action bar plus the extra space is still
        // visible. That is why the limit is minus the header height plus those two sizes.
        mMinHeaderTranslation = -headerHeight + Utils.calculateActionBarSize(this) + extraSpace;
        
        typefaceSpan = new TypefaceSpan(getString(R.string.font_whitney_semibold));
        setActionBarTitle("");

        mGooglePlayServiceHelper = new GooglePlayServiceHelper();
        mScrollView = (ObservableScrollView) findViewById(R.id.more_scroll);
        mScrollView.setOnScrollChangedListener(this);
        // Seeded from the stored selected coordinates. If this yields null, populate creates the
        // location client instead.
        mLocation = Utils.getSelectedLatLng(this);
        uiHelper = new UiLifecycleHelper(this, null);
        uiHelper.onCreate(savedInstanceState);

        mHeaderView = findViewById(R.id.header_fl);
        mDescription = (ExpandableTextView) findViewById(R.id.more_description);
        // When an expand or collapse animation of the description ends, the listener rebuilds the
        // background of the description card.
        mDescription.setAnimationListener(mDescriptionAnimListener);
        mDescriptionContainer = findViewById(R.id.more_description_layout);

        mPhotoPager = (ViewPager) findViewById(R.id.more_image_pager);

        mMeetLandlord = (CustomFontTextView) findViewById(R.id.more_meet_landlord);
        mLandlordImage = (RoundedImageView) findViewById(R.id.more_landlord_image);   

        mPrice = (CustomFontTextView) findViewById(R.id.more_price);
        mBeds = (CustomFontTextView) findViewById(R.id.more_beds);
        mBaths = (CustomFontTextView) findViewById(R.id.more_baths);
        mProperty = (CustomFontTextView) findViewById(R.id.more_property_text);


        mCats = (CustomFontTextView) findViewById(R.id.more_cats);
        mDogs = (CustomFontTextView) findViewById(R.id.more_dogs);
        mSimilar = (CustomFontTextView) findViewById(R.id.more_similar_apartments_text);

        mDogsContainer = findViewById(R.id.dogs_container);
        mCatsContainer = findViewById(R.id.cats_container);

        mMapAddress = (CustomFontTextView) findViewById(R.id.more_map_address);
        mMapDistance = (CustomFontTextView) findViewById(R.id.more_map_distance);
        mMapDistance.setMovementMethod(LinkMovementMethod.getInstance());

        mOtherPropertiesButton = (Button) findViewById(R.id.more_view_other_pads);
        mLandlordCompany = (CustomFontTextView) findViewById(R.id.more_landlord_company);
        mLandlordName = (CustomFontTextView) findViewById(R.id.more_landlord_name);

        mAvailableText = (CustomFontTextView) findViewById(R.id.more_available_text);
        mHideThisListing = (Button) findViewById(R.id.more_hide_listing);
        mHideReportDivider = findViewById(R.id.more_hide_report_divider);
        mShowResetLayout = (LinearLayout) findViewById(R.id.show_reset_layout);
        mDescriptionShortDescription = (CustomFontTextView) findViewById(R.id.more_description_short_description);
        mDescriptionTitle = (CustomFontTextView) findViewById(R.id.more_description_title);
        // Re-applies the title's own text through setSpacingText so the custom letter spacing is
        // used on the static label.
        mDescriptionTitle.setSpacingText(mDescriptionTitle.getText().toString());
        mPagerAdapter = new PhotoPagerAdapter(getBaseContext());
        mPagerAdapter.setOnClickListener(mPagerClickListener);

        // Keeps up to five pages on each side of the current photo alive, so swiping nearby photos
        // does not rebuild them.
        mPhotoPager.setOffscreenPageLimit(5);

        // Must run before populate, because populateMap calls mGoogleMap, which setupMap assigns.
        // If the map fragment is missing and the Play services check passes, the activity finishes
        // here.
        initMapIfNeeded();
        mReportThisListing = (Button) findViewById(R.id.more_report_listing);

        mStartConvoBtn = (Button) findViewById(R.id.more_conversation_button);
        mStartConvoBtn.setOnClickListener(mClickListener);
        mDurationBoard = (DurationBoard) findViewById(R.id.duration_board);
        mDurationAuto = mDurationBoard.findViewById(R.id.more_driving);
        mDurationBike = mDurationBoard.findViewById(R.id.more_bicycle);
        mDurationBus = mDurationBoard.findViewById(R.id.more_transit);
        mDurationWalk = mDurationBoard.findViewById(R.id.more_walking);

        mSummaryTitleLayout = (LinearLayout) findViewById(R.id.more_summary_title_layout);
        mSummaryTitleTextView = (CustomFontTextView) findViewById(R.id.more_summary_title_textview);

        // Sum of the price view's y position, the extra space, the header height, half the info
        // box's measured height and the action bar size. onScroll uses it as the summary title's
        // starting offset.
        mMaxSummaryTitleTranslation = mPrice.getY() + extraSpace + headerHeight
                + ((findViewById(R.id.more_info_box_layout)).getMeasuredHeight() / 2)
                + Utils.calculateActionBarSize(this);
        // Starts the summary title at the absolute value of the minimum header translation; the
        // first onScroll call replaces this offset.
        mSummaryTitleLayout.setTranslationY(Math.abs(mMinHeaderTranslation));
        mFeedInfoLayout = (LinearLayout) findViewById(R.id.more_feed_info_layout);
        mLikeButton = (LikeButton) findViewById(R.id.row_more_like_button);
        mLikeButton.setWhiteTheme(true);
        CustomFontTextView likeText = mLikeButton.getTextView();
        likeText.setShadowLayer(1, 0, 1, getResources().getColor(R.color.black_alpha_50));
        likeText.setTextSize(16.0f);
        likeText.setTypeface(getString(R.string.font_whitney_regular));
        mShareView = findViewById(R.id.row_more_sharing);
        mShareView.setOnClickListener(mClickListener);

        mLandlordMemberSince = (CustomFontTextView) findViewById(R.id.more_landlord_member_since);
        mOtherPropertiesButton.setOnClickListener(mClickListener);
        // Without extras there is no listing to show, so the activity finishes. The listener
        // wiring below still runs on the finishing instance.
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {

            if (extras.containsKey("intent_extra_listing"))
            {

                mListing = extras.getParcelable("intent_extra_listing");
                // With the reload extra, nothing is populated now. getListing is asked for a fresh
                // copy, and the listener registered in onResume hands the result to populate
                // through onListingReceived.
                if (!extras.containsKey(RELOAD))
                {
                    populate(mListing);
                    // Logs the listing id through Timber at error level.
                    Timber.e("id=" + mListing.getId());
                } else
                    locationSearchService.getListing(this, mListing.getId(), true);

            }
            // Opened from a chat: the conversation and hide buttons and their divider are removed,
            // and the reset layout gets 12 dp margins on all sides.
            if (extras.containsKey("intent_extra_via_messages"))
            {
                boolean isShowConversation = extras.getBoolean("intent_extra_via_messages");
                if (isShowConversation)
                {
                    mStartConvoBtn.setVisibility(View.GONE);
                    mHideThisListing.setVisibility(View.GONE);
                    mHideReportDivider.setVisibility(View.GONE);
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mShowResetLayout
                            .getLayoutParams();
                    // Converts 12 dp to pixels with the display density, for example 24 px at a
                    // density of 2.0.
                    int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources()
                            .getDisplayMetrics());
                    layoutParams.setMargins(margin, margin, margin, margin);
                }

            }
            // Opens the pager on the requested photo. When reload is set the adapter is not
            // attached yet, so this position may not apply.
            mPhotoPager.setCurrentItem(extras.getInt(PHOTO_POSITION, 0));
        } else
            finish();
        // The sign-up fragment is created here but only attached by showSignUpForContact, when a
        // user who is not signed in asks to chat.
        mContactFragment = new SignUpContactFragment();
        mProperty.setOnClickListener(mClickListener);
        mBaths.setOnClickListener(mClickListener);
        mBeds.setOnClickListener(mClickListener);
        mDurationWalk.setOnClickListener(mClickListener);
        mDurationBike.setOnClickListener(mClickListener);
        mDurationBus.setOnClickListener(mClickListener);
        mDurationAuto.setOnClickListener(mClickListener);
        mDogsContainer.setOnClickListener(mClickListener);
        mCatsContainer.setOnClickListener(mClickListener);
        setupActionBar();

    }

    /**
     * Replaces the action bar icon with a transparent drawable so no app icon shows beside the
     * title.
     */
    private void setupActionBar()
    {
        getSupportActionBar().setIcon(R.drawable.ic_transparent);
    }

    /**
     * Reconnects the location client only if populate built one, that is when no selected location
     * was stored.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        if (mLocationClient != null)
        {
            mLocationClient.connect();
        }
        Environment.onStartActivity(this);
    }

    /**
     * Registers this activity for listing fetches and the duration board for travel times. The
     * progress dialog left by the hide or report flow is dismissed here when the user returns.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        geoService.setDurationListener(mDurationBoard);
        locationSearchService.setListingListener(this);
        uiHelper.onResume();
        updateTitle();
        if (mProgressDialog != null)
        {
            mProgressDialog.dismiss();
        }
        // Looks the map up again after a resume; if the fragment is found, setupMap re-applies its
        // listener and UI settings.
        initMapIfNeeded();
    }

    /**
     * Disconnects the client before the superclass stop so no location callbacks arrive while the
     * activity is stopped.
     */
    @Override
    protected void onStop()
    {
        if (mLocationClient != null)
        {
            mLocationClient.disconnect();
        }
        super.onStop();
        Environment.onStopActivity(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.more, menu);
        return true;
    }

    /**
     * Every item reports as handled, returning true. The home item behaves like the back key and
     * so also closes the sign-up overlay first.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
        case android.R.id.home:
            onBackPressed();
        default:
            break;
        }
        return true;
    }

    /**
     * Sends each result to the right consumer: the gallery's final photo position, Facebook's
     * pending dialog calls, the route picker's chosen place, and the active Facebook session.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GALLERY_ACTIVITY_REQUEST_CODE && data != null)
        {
            int currentViewPagerPosition = data.getIntExtra("current_viewpager_position", 0);
            // Jumps without animation so the pager silently matches the photo the gallery was
            // closed on.
            mPhotoPager.setCurrentItem(currentViewPagerPosition, false);
        }

        uiHelper.onActivityResult(requestCode, resultCode, data, new com.facebook.widget.FacebookDialog.Callback() {
            @Override
            public void onError(com.facebook.widget.FacebookDialog.PendingCall pendingCall, Exception error,
                    Bundle data)
            {
                Log.e("Activity", String.format("Error: %s", error.toString()));
            }

            @Override
            public void onComplete(com.facebook.widget.FacebookDialog.PendingCall pendingCall, Bundle data)
            {
                Log.i("Activity", "Success!");
            }
        });
        // The route picker's result is used only when it succeeds and carries data.
        if (requestCode == PLACE_REQUEST && resultCode == RESULT_OK)
        {
            if (data != null)
                onPlaceSelected(data);
        }
        Session session = Session.getActiveSession();
        if (session != null)
            session.onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Fetches the device location only if nothing has set locationName, so it never replaces a
     * stored or picked location.
     */
    @Override
    public void onConnected(Bundle bundle)
    {
        if (locationName == null)
        {
            getCurrentLocation();
        }
    }

    /**
     * Asks the client to reconnect after a suspension; onConnected runs again once it is back.
     */
    @Override
    public void onConnectionSuspended(int i)
    {
        if (mLocationClient != null)
            mLocationClient.reconnect();

    }

    /**
     * Shows the hide reasons as a bottom sheet built from a menu resource; each choice sends that
     * reason to the server.
     */
    private void showHideBottomSheet()
    {
        new BottomSheet.Builder(this).title(getResources().getString(R.string.hide_option_title))
                .sheet(R.menu.more_activity_hide_pad).listener(new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                        case R.id.hide_option_dont_like:
                            sendHideResponse(HiddenPadReason.DONT_LIKE);
                            break;
                        case R.id.hide_option_duplicate:
                            sendHideResponse(HiddenPadReason.DUPLICATE);
                            break;
                        case R.id.hide_option_inaccurate:
                            sendHideResponse(HiddenPadReason.INACCURATE);
                            break;
                        // The rented case falls through to the default, which only breaks, so it
                        // behaves like the other cases.
                        case R.id.hide_option_rented:
                            sendHideResponse(HiddenPadReason.RENTED);
                        default:
                            break;
                        }

                    }
                }).show();
    }

    /**
     * Finds the map fragment once, caches it, and configures it whenever it is found.
     */
    private void initMapIfNeeded()
    {
        if (mMap == null)
        {
            mMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.more_map));
        }
        if (mMap != null)
        {
            setupMap();
        } else if (mMap == null && mGooglePlayServiceHelper.checkGooglePlayServices(this))
        {
            finish();
        }
    }

    /**
     * Sends the hide request with the reason's index and shows a progress dialog. On success the
     * screen finishes; on failure the error is logged and the dialog is dismissed.
     */
    private void sendHideResponse(HiddenPadReason reason)
    {
        MiriTecApplication.getConfiguration().getLocationSearchService()
                .hideListing(mListing.getId(), reason.getReasonIndex(), new ListingHideListener()
                {
                    @Override
                    public void onSuccess()
                    {
                        finish();
                        mProgressDialog.dismiss();
                    }

                    @Override
                    public void onFailure(RetrofitError error)
                    {
                        Log.e(HideOptionDialogFragment.class.getSimpleName(), "Error hiding listing", error);
                        mProgressDialog.dismiss();
                    }
                });
        // The dialog is built after hideListing is called, so both callbacks rely on it being
        // assigned by the time they run.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setTitle(R.string.loading);
        mProgressDialog.setMessage(getString(R.string.please_wait));
        mProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_bar_style));
        mProgressDialog.show();
    }

    /**
     * Opens the report screen with the listing's full URL. A non-cancellable progress dialog then
     * stays up until onResume dismisses it when the user comes back.
     */
    private void showReportDialog(String url)
    {
        Intent i = new Intent(this, ReportOptionActivity.class);
        i.putExtra("url", url);
        startActivity(i);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setTitle(R.string.loading);
        mProgressDialog.setMessage(getString(R.string.please_wait));
        mProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_bar_style));
        mProgressDialog.show();

    }

    /**
     * Has an empty body; populate still calls it.
     */
    private void setupShareProvider()
    {

    }

    /**
     * Fills share templates from the listing. The placeholders #baths, #beds, #city_name,
     * #property_type, #url, #price and #address are replaced in that order. For example, "#beds in
     * #city_name" with 2 bedrooms becomes "2 beds in " followed by the city. Without a listing the
     * template is returned unchanged.
     */
    private String replacePlaceholders(String message)
    {
        if (mListing != null)
        {
            message = message.replace("#baths", String.valueOf(mListing.getBathrooms()) + " baths");
            message = message.replace("#beds", String.valueOf(mListing.getBedrooms()) + " beds");
            Address address = mListing.getAddress();
            String street;
            String city;
            String state;
            String zipCode;
            // The structured Address object takes priority; the listing's flat street, city, state
            // and zip fields are the fallback.
            if (address != null)
            {
                street = address.getStreet();
                city = address.getCity();
                state = address.getState();
                zipCode = address.getZipcode();
            } else {
                street = mListing.getStreetAddress();
                city = mListing.getCity();
                state = mListing.getState();
                zipCode = mListing.getZipcode();
            }

            message = message.replace("#city_name", city);
            // Maps the category number to its display name; a category missing from the array
            // leads to a null lookup result.
            SparseArray<String> categoryArray = Utils.parseStringArray(getBaseContext(), R.array.category_mapping);
            message = message.replace("#property_type", categoryArray.get(mListing.getCategory()));
            message = message.replace("#url", mListing.getFullUrl());
            message = message.replace("#price", String.valueOf(mListing.getPrice()));
            String addressFormatted;
            if (address != null){
                addressFormatted = address.toFormattedString();
            }else {
                addressFormatted = Utils.makeAddressString(street, city, state, zipCode);
            }
            message = message.replace("#address", addressFormatted);
        }

        return message;
    }

    /**
     * Fills the whole screen from one listing and stores it in mListing. It is called from
     * onCreate and from onListingReceived, so it may run twice for one screen. The landlord,
     * coordinates and category are used without null checks. A null listing only clears mListing.
     */
    private void populate(Listing listing)
    {
        if (listing != null)
        {
            mListing = listing;
            Landlord landlord = listing.getLandlord();
            String landlordFirstName = landlord.getFirstName();
            String landlordLastName = landlord.getLastName();
            // Builds "First Last", "First " or "Last" from whichever parts are present. It is only
            // used to decide whether the conversation button is relabelled.
            String landlordName = "";
            if (!TextUtils.isEmpty(landlordFirstName))
            {
                landlordName += landlordFirstName + " ";
            }
            if (!TextUtils.isEmpty(landlordLastName))
            {
                landlordName += landlordLastName;
            }

            if (!TextUtils.isEmpty(landlordName))
            {
                String conversation = getString(R.string.talk_to) + " ";
                if (!TextUtils.isEmpty(landlordFirstName))
                {
                    // The button prefers the first name alone, for example the talk_to text
                    // followed by the first name. Only when there is no first name does it use the
                    // whole built name.
                    mStartConvoBtn.setText(conversation + landlordFirstName);
                } else
                {
                    mStartConvoBtn.setText(conversation + landlordName);
                }
            }
            String longDescription = listing.getLongDescription();
            if (!TextUtils.isEmpty(longDescription))
            {
                mDescription.setText(longDescription);
            } else
            {
                mDescription.setVisibility(View.GONE);
            }
            mPagerAdapter.setPhotos(listing);
            mPhotoPager.setAdapter(mPagerAdapter);

            mPrice.setText("$" + Utils.addThousandsSeparator(listing.getPrice()));
            updateTitle();

            // Prefers the display image URL and falls back to the profile photo field. Picasso
            // shows the avatar placeholder while loading or when no image loads.
            String url = mListing.getLandlord().getDisplayProfileImageUrl();
            if (url == null)
            {
                url = mListing.getLandlord().getProfilePhotoDisplay();
            }

            Picasso.with(this).load(url).placeholder(R.drawable.single_lister_avatar).into(mLandlordImage);

            // The plural resource picks the word for the count, giving for example "1 bath" or "2
            // baths". The same count variable is then reused for bedrooms.
            int count = listing.getBathrooms();
            mBaths.setText(count + " " + getResources().getQuantityString(R.plurals.baths, count));

            count = listing.getBedrooms();
            // Zero bedrooms is shown with the studio string instead of "0 beds".
            if (count == 0)
            {
                mBeds.setText(getString(R.string.studio));
            } else
            {
                mBeds.setText(count + " " + getResources().getQuantityString(R.plurals.beds, count));
            }
            // Joins the formatted rooms and price into the sticky summary title, for example "2
            // beds, 1 bath for $1,500".
            mSummaryTitleTextView.setText(String.format("%s, %s for %s", mBeds.getText(), mBaths.getText(),
                    mPrice.getText()));
            String streetAddress = listing.getStreetAddress();
            // The street from the structured address wins; the listing's flat street field is the
            // fallback. If both are empty the address line is hidden.
            if (mListing.getAddress() != null && !TextUtils.isEmpty(mListing.getAddress().getStreet()))
            {
                mMapAddress.setSpacingText(mListing.getAddress().getStreet().toUpperCase(Locale.getDefault()));
            } else if (!TextUtils.isEmpty(streetAddress))
            {
                mMapAddress.setSpacingText(streetAddress.toUpperCase(Locale.getDefault()));
            } else
            {
                mMapAddress.setVisibility(View.GONE);
            }
            SparseArray<String> propertyArray = Utils.parseStringArray(getBaseContext(), R.array.category_mapping);
            String propertyDecode = propertyArray.get(mListing.getCategory());
            mProperty.setText(propertyDecode);
            Drawable propertyDrawable;
            // Categories: 0 house, 1 apartment, 2 condo, 3 roommate
            switch (listing.getCategory())
            {
            // Categories 1 and 2 share the apartment icon. Only category 3 switches the landlord
            // heading to the roommate text, and other values leave the icon and heading unchanged.
            case 0:
                propertyDrawable = getResources().getDrawable(R.drawable.single_icn_type_house);
                Utils.setCompoundDrawablesCompatibility(mProperty, null, propertyDrawable, null, null);
                mMeetLandlord.setSpacingText(getString(R.string.more_meet_landlord));
                break;
            case 1:
                propertyDrawable = getResources().getDrawable(R.drawable.single_icn_type_apartment);
                Utils.setCompoundDrawablesCompatibility(mProperty, null, propertyDrawable, null, null);
                mMeetLandlord.setSpacingText(getString(R.string.more_meet_landlord));
                break;
            case 2:
                propertyDrawable = getResources().getDrawable(R.drawable.single_icn_type_apartment);
                Utils.setCompoundDrawablesCompatibility(mProperty, null, propertyDrawable, null, null);
                mMeetLandlord.setSpacingText(getString(R.string.more_meet_landlord));
                break;
            case 3:
                propertyDrawable = getResources().getDrawable(R.drawable.single_icn_type_roommate);
                Utils.setCompoundDrawablesCompatibility(mProperty, null, propertyDrawable, null, null);
                mMeetLandlord.setSpacingText(getString(R.string.more_meet_roommate));
                break;

            }

            boolean isCats = listing.isCats();
            if (isCats)
            {
                mCats.setText(R.string.more_cats_allowed);
            } else
            {
                mCats.setText(R.string.more_cats_banned);
            }
            // Disabling the text view lets its style show the allowed or banned state, while the
            // container around it stays tappable for the sound.
            mCats.setEnabled(isCats);

            boolean isDogs = listing.isDogs();
            if (isDogs)
            {
                mDogs.setText(R.string.more_dogs_allowed);
            } else
            {
                mDogs.setText(R.string.more_dogs_banned);
            }
            mDogs.setEnabled(isDogs);

            int listingCount = listing.getLandlord().getListingsCount();
            // The count includes this listing, so the button shows one fewer. For example, 4
            // listings make "%" in the label become "3". With one listing or fewer the button is
            // hidden.
            if (listingCount <= 1)
            {
                mOtherPropertiesButton.setVisibility(View.GONE);
            } else
            {
                mOtherPropertiesButton.setText(getResources().getString(R.string.more_landlord_other_pads)
                        .replace("%", String.valueOf(listingCount - 1)));
            }
            // Hidden by default and shown only when the average rent rounds to more than zero.
            mSimilar.setVisibility(View.GONE);
            if (mListing.getAverageRent() != null)
            {
                int averagePrice = Math.round(mListing.getAverageRent().getAveragePrice());
                if (averagePrice > 0)
                {
                    String similarText = String.format(getString(R.string.more_similar_pads),
                            Utils.addThousandsSeparator(averagePrice));
                    mSimilar.setText(similarText);
                    mSimilar.setVisibility(View.VISIBLE);
                }

            }

            setupShareProvider();
            Calendar c = Calendar.getInstance();
            Date availability = mListing.getAvailability();
            if (availability != null)
            {
                // An availability date not after the current moment counts as available now. A
                // future date is shown as the available-after text plus the date formatted "MMM.
                // dd" in US English, upper-cased. A missing date shows the no-longer-available
                // text.
                if (!mListing.getAvailability().after(c.getTime()))
                {
                    mAvailableText.setSpacingText(R.string.more_available_text);
                } else
                {
                    String available = getResources().getString(R.string.more_available_after);
                    SimpleDateFormat sdf = new SimpleDateFormat("MMM. dd", Locale.US);
                    mAvailableText.setSpacingText(available + " " + sdf.format(listing.getAvailability()).toUpperCase());
                }
            } else
            {
                mAvailableText.setSpacingText(R.string.more_available_no_longer);
            }
            mLandlordName.setText(getLandlordName());
            // The verified badge appears only for categories other than 3, and only when the
            // landlord has either verification flag; otherwise all compound drawables on the name
            // are cleared.
            if (mListing.getCategory() != 3
                    && (mListing.getLandlord().isVerified() || mListing.getLandlord().isRpVerified()))
            {
                Drawable drawableVerified = getResources().getDrawable(R.drawable.single_icn_verify);
                mLandlordName.setCompoundDrawablePadding(getResources().getDimensionPixelSize(
                        R.dimen.more_verified_padding));
                Utils.setCompoundDrawablesCompatibility(mLandlordName, null, null, drawableVerified, null);
                mLandlordName.setVisibility(View.VISIBLE);
            } else
            {
                Utils.setCompoundDrawablesCompatibility(mLandlordName, null, null, null, null);
            }
            mLandlordCompany.setText(getLandlordBussinessName());
            mDescriptionShortDescription.setText(mListing.getShortDescription());

            mLikeButton.setListing(mListing);
            // Rebuilds the options menu now that the listing data is available.
            supportInvalidateOptionsMenu();
            // Only the year of the landlord's creation date is used; it replaces "%year" in the
            // member-since string. A missing date leaves the line empty.
            if (listing.getLandlord().getCreatedAt() != null)
            {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(listing.getLandlord().getCreatedAt());
                String year = String.valueOf(calendar.get(Calendar.YEAR));
                mLandlordMemberSince.setText(getResources().getString(R.string.more_member_since).replace("%year",
                        year));
            } else
            {
                mLandlordMemberSince.setText("");
            }
            // Without a stored location the fused location client is created and connected.
            // onConnected then fills the distance and durations.
            if (mLocation == null)
            {
                mLocationClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API)
                        .addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
                mLocationClient.connect();
            }
            populateMap();

            // Computes distance and travel times right away when a location name was stored;
            // otherwise that waits for onConnected.
            setSelectedOrCurrentPosition();
            mReportThisListing.setOnClickListener(mClickListener);
            mHideThisListing.setOnClickListener(mClickListener);
        } else
            mListing = null;
    }

    /**
     * Falls back to the "individual" string when the landlord has no business name.
     */
    private String getLandlordBussinessName()
    {
        String businessName = mListing.getLandlord().getBusinessName();
        if (TextUtils.isEmpty(businessName))
        {
            businessName = getString(R.string.individual);
        }
        return businessName;
    }

    /**
     * Uses the short name helper and falls back to a generic lister label when it gives nothing.
     */
    private String getLandlordName()
    {
        Landlord landlord = mListing.getLandlord();
        String landlordName = Utils.getLandlordShortName(landlord.getFirstName(), landlord.getLastName(), this);
        if (TextUtils.isEmpty(landlordName))
        {
            landlordName = getString(R.string.miritec_lister);
        }
        return landlordName;
    }

    /**
     * Reads the stored location name; a null name means no selection exists, so neither the
     * distance nor the duration request is made.
     */
    private void setSelectedOrCurrentPosition()
    {

        locationName = Utils.getSelectedLocationName(this);
        if (locationName != null)
        {
            updateDistanceAndLocation();
            updateTimeAndLocation();
        }

    }

    /**
     * Requests travel times from mLocation to the listing. The results reach the duration board
     * through the listener set in onResume.
     */
    private void updateTimeAndLocation()
    {
        geoService.getDurations(mLocation, mListing.getCoordinates());
    }

    /**
     * Configures a static preview map: all gestures, the my-location button and zoom controls are
     * off, and a tap opens the route screen with the search field not focused.
     */
    private void setupMap()
    {
        mGoogleMap = mMap.getMap();
        mGoogleMap.setMyLocationEnabled(true);

        mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener()
        {

            @Override
            public void onMapClick(LatLng latLng)
            {

                openRouteActivity(false);
            }
        });

        mGoogleMap.getUiSettings().setAllGesturesEnabled(false);
        mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
        mGoogleMap.getUiSettings().setRotateGesturesEnabled(false);
        mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
    }

    /**
     * Centres the camera on the listing's coordinates at the fixed zoom and adds a flat,
     * non-draggable pin anchored at its centre. It relies on setupMap having assigned mGoogleMap.
     */
    private void populateMap()
    {

        LatLng padLocation = new LatLng(mListing.getCoordinates().latitude, mListing.getCoordinates().longitude);
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(padLocation, mZoomLevel));
        Marker marker = mGoogleMap.addMarker(new MarkerOptions().position(padLocation).anchor(0.5f, 0.5f)
                .visible(true).infoWindowAnchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.g_pin_new)));

        marker.setDraggable(false);
        marker.hideInfoWindow();
        marker.setFlat(true);
    }

    /**
     * Starts the route screen for the listing's coordinates under PLACE_REQUEST, so the chosen
     * place returns through onActivityResult.
     */
    private void openRouteActivity(boolean searchFocused)
    {
        RouteActivity.startActivity(this, mListing.getCoordinates(), PLACE_REQUEST, searchFocused);
    }

    /**
     * Builds the action bar title. The landlord's first name wins; otherwise the business name is
     * used unless it contains "Individual", which gives an empty title; with no business name the
     * generic map title is used. With no listing or landlord the title is left as it is.
     */
    private void updateTitle()
    {
        if (mListing != null && mListing.getLandlord() != null)
        {
            String title;
            if (!TextUtils.isEmpty(mListing.getLandlord().getFirstName()))
                title = getString(R.string.detail_page_title, mListing.getLandlord().getFirstName());
            else
            {
                String businessName = mListing.getLandlord().getBusinessName();
                if (!TextUtils.isEmpty(businessName))
                {
                    if (!businessName.contains("Individual"))
                    {
                        title = getString(R.string.detail_page_title, businessName);
                    } else
                    {
                        title = "";
                    }
                } else
                {
                    title = getString(R.string.map_more);
                }

            }
            Utils.formatActionBarTitle(title, this);
        }
    }

    /**
     * Puts the fixed key and value into the saved state before the superclass writes its own
     * state, then lets the Facebook helper add its state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        outState.putString(WORKAROUND_FOR_BUG_19917_KEY, WORKAROUND_FOR_BUG_19917_VALUE);
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }

    /**
     * While the sign-up overlay accepts back presses, back closes that fragment instead of leaving
     * the screen.
     */
    @Override
    public void onBackPressed()
    {
        if(isShowingSignUpContact()){
            mContactFragment.closeFragment();
        }else {
            super.onBackPressed();
        }

    }

    /**
     * Stores the listing id, its favourited flag and its favourite count in preferences when the
     * screen is paused. It also stops receiving listing and duration callbacks.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        locationSearchService.setListingListener(null);
        uiHelper.onPause();
        if (mListing != null)
        {
            Utils.setViewedPhotoId(this, mListing.getId());
            Utils.setIsViewedPhotoLiked(this, mListing.isFavorited());
            Utils.setViewedPhotoLikesCount(this, mListing.getFavoritesCount());
        }
        geoService.setDurationListener(null);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        uiHelper.onDestroy();
    }

    /**
     * The switch holds only a default case, so every selected value is ignored.
     */
    public void onUserSelectValue(int selectedValue)
    {

        switch (selectedValue)
        {
        default:
            break;
        }
    }

    /**
     * Maps the category to a sound: 0 gives house, 1 and 2 give apartment, 3 gives roommate, and
     * anything else gives -1, meaning no sound.
     */
    private int getPropertySound()
    {

        int soundRes = -1;
        switch (mListing.getCategory())
        {
        case 0:
            soundRes = R.raw.house;
            break;
        case 1:
        case 2:
            soundRes = R.raw.apartment;
            break;
        case 3:
            soundRes = R.raw.roommate;
            break;
        }
        return soundRes;
    }

    /**
     * Decides what the conversation button does. A signed-in user goes to chat if the landlord
     * allows contact or questions, and otherwise sees the cannot-chat dialog. A user with no
     * stored profile gets the sign-up overlay. With no listing nothing happens.
     */
    private void startConversation()
    {
        if (mListing != null)
        {
            User user = Utils.getUserFromSharedPreferences(MoreActivity.this);
            if (user != null)
            {
                Landlord landlord = mListing.getLandlord();
                if (landlord != null && (landlord.isCanContact() || landlord.isCanContactQuestion()))
                {
                    showChat();
                } else
                {
                    showCanNotChat();
                }
            } else
            {
                showSignUpForContact();
            }
        }
    }

    /**
     * Shows a title-less dialog with the landlord's name and company. Its call button dials
     * through the listing, and tapping the background view dismisses it.
     */
    private void showCanNotChat()
    {
        final Dialog dialog = new Dialog(this, R.style.dialog_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.can_not_chat_dialog);
        ((TextView) dialog.findViewById(R.id.landlord_name)).setText(getLandlordName());
        ((TextView) dialog.findViewById(R.id.landlord_company)).setText(getLandlordBussinessName());
        dialog.findViewById(R.id.call_button).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Utils.makeCall(mListing, MoreActivity.this);
            }
        });

        dialog.findViewById(R.id.background).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Handles the route picker's result. The new origin is read back from stored preferences, not
     * from the intent; only the travel times come from the "TIME_VALUES" extra. Coordinates of
     * exactly 0,0 mean no selection, and then nothing changes.
     */
    private void onPlaceSelected(Intent data)
    {
        ArrayList<String> values = data.getStringArrayListExtra("TIME_VALUES");
        LatLng sellected = Utils.getSelectedLatLng(this);
        if (sellected.latitude != 0 || sellected.longitude != 0)
        {
            mLocation = sellected;
            mDurationBoard.setValues(values);
            locationName = Utils.getSelectedLocationName(this);
            // An empty stored name is shown as the my-location string so the clickable span always
            // has text.
            if (TextUtils.isEmpty(locationName))
                locationName = getString(R.string.more_my_location);
            updateDistanceAndLocation();
        }

    }

    /**
     * Builds a share chooser. The generic text/plain intent carries the share text as both subject
     * and body. Apps whose package name contains twitter, facebook, mms or android.gm get extra
     * labelled entries with their own templates.
     */
    private void shareStuff()
    {

        Intent sendIntent = new Intent();

        sendIntent.setAction(Intent.ACTION_SEND);

        sendIntent.putExtra(Intent.EXTRA_SUBJECT, replacePlaceholders(getResources().getString(R.string.share_text)));

        sendIntent.putExtra(Intent.EXTRA_TEXT, replacePlaceholders(getResources().getString(R.string.share_text)));
        sendIntent.setType("text/plain");
        Intent chooser = Intent.createChooser(sendIntent, getResources().getText(R.string.more_share));
        PackageManager pm = getPackageManager();
        List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
        List<LabeledIntent> intentList = new ArrayList<>();
        for (int i = 0; i < resInfo.size(); i++)
        {
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;
            // Matching is by substring and follows this order. A package containing
            // "android.email" only changes the base intent, and a package matching several names
            // takes the first branch that matches.
            if (packageName.contains("android.email"))
            {
                sendIntent.setPackage(packageName);
            } else if (packageName.contains("twitter") || packageName.contains("facebook")
                    || packageName.contains("mms") || packageName.contains("android.gm"))
            {
                Intent appIntent = new Intent();
                appIntent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                appIntent.setAction(Intent.ACTION_SEND);
                appIntent.setType("text/plain");
                if (packageName.contains("twitter"))
                {
                    appIntent.putExtra(Intent.EXTRA_TEXT,
                            replacePlaceholders(getResources().getString(R.string.share_twitter)));
                } else if (packageName.contains("facebook"))
                {
                    appIntent.putExtra(Intent.EXTRA_TEXT,
                            replacePlaceholders(getResources().getString(R.string.share_facebook)));
                } else if (packageName.contains("mms"))
                {
                    appIntent.putExtra(Intent.EXTRA_TEXT,
                            replacePlaceholders(getResources().getString(R.string.share_text)));

                } else if (packageName.contains("android.gm"))
                {
                    // The android.gm entry gets the email template parsed as HTML, a subject, and
                    // the message/rfc822 type.
                    appIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(replacePlaceholders(getResources().getString(
                            R.string.share_email))));

                    appIntent.putExtra(Intent.EXTRA_SUBJECT,
                            replacePlaceholders(getResources().getString(R.string.share_text)));

                    appIntent.setType("message/rfc822");
                } else
                {

                    appIntent.putExtra(Intent.EXTRA_SUBJECT,
                            replacePlaceholders(getResources().getString(R.string.share_text)));

                    appIntent.putExtra(Intent.EXTRA_TEXT,
                            replacePlaceholders(getResources().getString(R.string.share_text)));

                }
                intentList.add(new LabeledIntent(appIntent, packageName, ri.loadLabel(pm), ri.icon));
            }
        }

        // The labelled intents are added as extra chooser entries next to the apps that can handle
        // the base intent.
        LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);

        startActivity(chooser);

    }

    /**
     * Uses the fused provider's last known fix, which may be null. In that case nothing changes
     * and locationName stays null, so the next onConnected tries again. A fix is stored as both
     * the last known and the selected location.
     */
    private void getCurrentLocation()
    {
        Location mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mLocationClient);

        if (mCurrentLocation != null)
        {
            mLocation = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
            Utils.storeLastKnownLocation(this, mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
            Utils.storeSelectedLocation(this, new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation
                    .getLongitude()), getString(R.string.more_my_location));
            locationName = getString(R.string.more_my_location);
            updateDistanceAndLocation();
            updateTimeAndLocation();

        }
    }

    /**
     * Writes the distance sentence with the mile value between mLocation and the listing, then
     * appends locationName as a blue clickable span. onCreate gave mMapDistance a
     * LinkMovementMethod, so the span reacts to taps.
     */
    private void updateDistanceAndLocation()
    {

        SpannableString spannableString = SpannableString.valueOf(locationName);
        int spannableLength = spannableString.length();
        // SPAN_EXCLUSIVE_EXCLUSIVE covers exactly the name's characters and does not grow if text
        // is inserted at either end.
        spannableString.setSpan(locationClickableSpan, 0, spannableLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        String distanceString = String.valueOf(Utils.getMilesBetween(mLocation, mListing.getCoordinates()));
        mMapDistance.setText(getResources().getString(R.string.more_map_distance, distanceString));
        mMapDistance.append(spannableString);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult)
    {
        logger.debug("Google service failed");
    }

    /**
     * When the image viewer is dismissed, the screen goes back to portrait.
     */
    @Override
    public void dismissDialog()
    {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Moves the header, summary title and feed info layout from the scroll position. With a
     * minimum translation of -448 and a 112 px action bar, scrollY 200 moves the header -200,
     * while any scroll of 448 or more keeps it at -448.
     */
    @Override
    public void onScroll(int offset)
    {
        if (isShowedMoreContent())
        {
            // The scrollY is the scroll value of the main scroller
            final int scrollY = mScrollView.getScrollY();
            // We translate the header HeaderView to simulate the FrameLayout Scroll,
            // the translation less or equals to MIN
            mHeaderView.setTranslationY(Math.max(-scrollY, mMinHeaderTranslation));
            // position for the Title
            mSummaryTitleLayout.setTranslationY(Math.max(Math.abs(mMaxSummaryTitleTranslation) - scrollY, 0));
            // Fade out + In animation
            float ratio = clamp(
                    (mMinHeaderTranslation + Utils.calculateActionBarSize(this)) / Math.min(-scrollY, -1.0f),
                    0.0f, 1.0f);
            // Fades the feed info layout in as the header collapses
            mFeedInfoLayout.setAlpha(clamp((5.0F * ratio) - 4.0F, 0.0f, 1.0F));
        }
    }

    /**
     * Limits value to the range from min to max. For example, clamp(1.3f, 0f, 1f) gives 1f and
     * clamp(-0.2f, 0f, 1f) gives 0f.
     */
    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(value, max));
    }

    /**
     * Turns scrolling, description clicks, the action bar and the conversation button on or off
     * together. The sign-up overlay uses it so the page cannot be used underneath.
     */
    public void setContentEnabled(boolean contentEnabled)
    {
        if (mScrollView != null)
            mScrollView.setScrollingEnabled(contentEnabled);

        if (mDescription != null)
            mDescription.setClickEnabled(contentEnabled);
        int visibility;
        if (contentEnabled)
        {
            showActionBar();
            visibility = View.VISIBLE;
        } else
        {
            visibility = View.GONE;
            hideActionBar();
        }

        if (mStartConvoBtn != null)
            mStartConvoBtn.setVisibility(visibility);

    }

    /**
     * Span on the origin name in the distance line. A tap opens the route screen with the search
     * field focused, unless the sign-up overlay is showing.
     */
    private ClickableSpan locationClickableSpan = new ClickableSpan()
    {
        @Override
        public void onClick(View widget)
        {
            if (isShowedMoreContent())
                openRouteActivity(true);
        }

        @Override
        public void updateDrawState(TextPaint ds)
        {

            ds.setColor(getResources().getColor(R.color.blue));
            ds.setUnderlineText(false);
        }
    };

    /**
     * True unless the sign-up fragment is attached and accepting back presses; every click and
     * scroll handler checks it first.
     */
    private boolean isShowedMoreContent()
    {
        return !isShowingSignUpContact();
    }

    /**
     * Short toast with the generic try-again message.
     */
    private void showTryAgainToast()
    {
        String message = getString(R.string.error_try_again);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Callback for the fetch started in onCreate; a null listing is ignored and leaves the screen
     * as it is.
     */
    @Override
    public void onListingReceived(Listing listing)
    {
        if (listing != null)
        {
            populate(listing);
        }
    }

    /**
     * Opens the list of this landlord's other listings by landlord id.
     */
    private void showLandlordPads()
    {
        LandlordPadsActivity.startActivity(this, mListing.getLandlord().getId());
    }

    /**
     * Starts the chat screen for this listing, passing -1L as the last argument.
     */
    private void showChat()
    {
        ChatActivity.startActivity(this, mListing, -1L);
    }

    /**
     * Attaches the sign-up fragment to the fragment container under its tag, so
     * isShowingSignUpContact can find it, then disables the page behind it.
     */
    private void showSignUpForContact()
    {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_container, mContactFragment,
                SignUpContactFragment.FRAGMENT_CONTENT_TAG);
        ft.commit();
        setContentEnabled(false);
    }

    private Animation.AnimationListener mDescriptionAnimListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation)
        {
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {
        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            refreshMoreDescContainer();
        }
    };

    /**
     * Builds a new rounded white background with a pink stroke, using the card corner and stroke
     * sizes, and sets it on the description container after each expand or collapse animation.
     */
    private void refreshMoreDescContainer() {
        int cornerRadius = getResources().getDimensionPixelOffset(R.dimen.bg_more_cards_corners);
        int stroke = getResources().getDimensionPixelOffset(R.dimen.bg_more_cards_stroke);
        int strokeColor = getResources().getColor(R.color.pink_2);
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(cornerRadius);
        shape.setColor(Color.WHITE);
        shape.setStroke(stroke, strokeColor);
        mDescriptionContainer.setBackground(shape);

    }

    /**
     * Looks up the sign-up fragment by its tag. A fragment that is attached but refuses back
     * presses counts as not showing.
     */
    public boolean isShowingSignUpContact()
    {
        FragmentManager fm = getSupportFragmentManager();
        SignUpContactFragment contactFragment = (SignUpContactFragment) fm
                .findFragmentByTag(SignUpContactFragment.FRAGMENT_CONTENT_TAG);
        return contactFragment != null && contactFragment.allowBackPressed();
    }

    /**
     * Main entry point. It parcels the listing and the starting photo index and adds the reload
     * extra only when reload is true. FLAG_ACTIVITY_NEW_TASK lets callers that are not activities
     * start the screen.
     */
    public static void startActivity(Context ctx, Listing listing, int current, boolean reload)
    {
        Intent intent  = new Intent(ctx, MoreActivity.class);
        intent.putExtra("intent_extra_listing", listing);
        intent.putExtra(PHOTO_POSITION, current);
        if(reload)
            intent.putExtra(RELOAD,true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    /**
     * Reload defaults to true here, so the screen fetches a fresh copy of the listing.
     */
    public static void startActivity(Context ctx, Listing listing, int current){
        startActivity(ctx,listing,current,true);
    }

    /**
     * Opens on the first photo with the caller's reload choice.
     */
    public static void startActivity(Context ctx, Listing listing, boolean reload){
        startActivity(ctx,listing,0,reload);
    }

    /**
     * First photo and reload true, passed on through the three-argument overload.
     */
    public static void startActivity(Context ctx, Listing listing){
        startActivity(ctx,listing,0);
    }

}
