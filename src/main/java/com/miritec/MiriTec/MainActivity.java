/*
 * Hosts the main screen with four tabs. Tab ids are the indexes 0 to 3, and a TabHost feeds them
 * to onTabChanged. That method picks a fragment, swaps it into content_fl through changeFragment
 * and records it as currentFragment. Two floating buttons, filter and my location, are shown or
 * hidden per tab and by ExploreFragment callbacks, and location clicks are forwarded to that
 * fragment. While resumed, the activity listens to the profile service and the messages
 * controller: thread lists and unread counts are cached here and forwarded to currentFragment when
 * it is a ThreadFragment. onResume also applies a pending tab index and may prompt once to enable
 * GPS.
 */
package com.miritec.MiriTec;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;

import com.facebook.Session;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.android.gms.maps.model.LatLng;
import com.miritec.MiriTec.app.BaseActivity;
import com.miritec.MiriTec.explore.fragment.ExploreFragment;
import com.miritec.MiriTec.filter.FilterActivity;
import com.miritec.MiriTec.fragment.PaymentFragment;
import com.miritec.MiriTec.listener.EndlessScrollListener;
import com.miritec.MiriTec.listener.OnChangeVisibilityFilterButton;
import com.miritec.MiriTec.listener.OnChangeVisibilityLocationButton;
import com.miritec.MiriTec.listener.OnLocationButtonClick;
import com.miritec.MiriTec.listener.ProfileChangedListener;
import com.miritec.MiriTec.messages.ChatActivity;
import com.miritec.MiriTec.messages.fragment.ThreadFragment;
import com.miritec.MiriTec.messages.fragment.ThreadResponseListener;
import com.miritec.MiriTec.messages.fragment.injecting.MessagesController;
import com.miritec.MiriTec.model.messages.MessagesThread;
import com.miritec.MiriTec.otherstuff.util.FragmentProvider;
import com.miritec.MiriTec.util.Utils;
import com.miritec.MiriTec.whoareyou.fragment.ProfileFragment;
import com.miritec.MiriTec.whoareyou.fragment.SignUpFragment;
import com.miritec.MiriTec.whoareyou.injecting.ProfileService;

import java.util.List;

public class MainActivity extends BaseActivity implements ProfileChangedListener, TabHost.OnTabChangeListener,
        View.OnClickListener, OnChangeVisibilityLocationButton, OnChangeVisibilityFilterButton,
        ThreadResponseListener {
    /**
     * Marks sSelectedIndex as having no pending tab.
     */
    public static final int DEFAULT_INDEX = -1;
    public static final int FILTER_ACTIVITY_RESULT = 1;
    public static final int CHAT_ACTIVITY = 2;
    public static final int CROP_IMAGE_RESULT = 2;
    /**
     * Tab indexes in the order of TAB_SELECTORS; createTabs uses each index as the tab's string
     * id, and onTabChanged parses it back.
     */
    public static final int HOME = 0;
    public static final int MESSAGE = 1;
    public static final int RENT = 2;
    public static final int PROFILE = 3;

    public static final int REQUEST_CAMERA_DIALOG_FRAGMENT = 2;
    public static final int REQUEST_CAPTURE_PHOTO = 3;
    public static final int REQUEST_CHOOSE_PHOTO = 4;
    public static final int REQUEST_CROP_PHOTO = 5;

    /**
     * Tab icon selectors in tab order; the array length sets how many tabs createTabs builds.
     */
    private static final int[] TAB_SELECTORS = {R.drawable.selector_tab_home,
            R.drawable.selector_tab_messages, R.drawable.selector_tab_rent, R.drawable.selector_tab_profile};

    /**
     * Pending tab index, public and static. When it is not DEFAULT_INDEX, onResume switches to
     * that tab once and resets it to -1.
     */
    public static int sSelectedIndex = DEFAULT_INDEX;
    /**
     * Both are read from the application configuration while the activity is constructed, so
     * MiriTecApplication.onCreate must already have built it.
     */
    private final ProfileService profileService = MiriTecApplication.getConfiguration().getProfileService();
    private MessagesController messagesController = MiriTecApplication.getConfiguration().getMessagesController();
    private TabHost mTabHost;
    private ProfileFragment mProfileFragment;
    private EndlessScrollListener mFeedScrollListener;
    private View mTabs;
    private Bundle mPhotoFragmentArgs;

    private FloatingActionButton mFilterBtn;
    private FloatingActionButton mLocationBtn;

    private OnLocationButtonClick onLocationButtonClick;

    private AlertDialog errorDialog;
    private boolean isShowedGPSSetting;
    private ExploreFragment exploreFragment;
    private ImageView messageTab;

    /**
     * The last thread lists received, kept by archive flag so they survive fragment changes; null
     * until the first response.
     */
    private List<MessagesThread> archiveThread;
    private List<MessagesThread> messageThreads;

    private long refreshTimestamp;

    /**
     * The fragment last passed to changeFragment, set even when no transaction was committed;
     * thread callbacks are routed to it.
     */
    private Fragment currentFragment;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // initTabHost has to run before createTabs adds tabs to mTabHost. openExploreFragment runs
        // last, so exploreFragment and the location click target exist before any activity result
        // or button click.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        hideActionBar();
        initTabHost();
        createTabs();
        setupFab();
        openExploreFragment();
    }

    private void setupFab() {
        // The buttons are assigned only here, after createTabs, so the show and hide helpers allow
        // them to be null. The location button starts invisible until ExploreFragment asks for it.
        mFilterBtn = (FloatingActionButton) findViewById(R.id.filter_fab);
        mFilterBtn.setOnClickListener(this);
        mLocationBtn = (FloatingActionButton) findViewById(R.id.my_location);
        mLocationBtn.setVisibility(View.INVISIBLE);
        mLocationBtn.setOnClickListener(this);
        mTabs = findViewById(android.R.id.tabs);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent with switch_to_sign_up set to true jumps to the profile tab; onTabChanged then
        // shows SignUpFragment if no user is stored, and the profile otherwise.
        boolean switchToSignUp = intent.getBooleanExtra("switch_to_sign_up", false);
        if (switchToSignUp) {
            onTabChanged(String.valueOf(PROFILE));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listeners are attached only while resumed; onPause detaches them.
        profileService.setProfileChangedListener(this);
        messagesController.setResponseListener(this);
        profileService.refreshUser();
        profileService.checkAPIDUpload();
        // For example, with sSelectedIndex at MESSAGE (1), the messages tab is selected and the
        // index goes back to -1, so later resumes don't switch again.
        if (sSelectedIndex != DEFAULT_INDEX) {
            mTabHost.setCurrentTab(sSelectedIndex);
            sSelectedIndex = DEFAULT_INDEX;
        }
        // A non-null errorDialog means the GPS prompt was shown before this resume, for example
        // when OK opened location settings: the dialog is cleared and the check is skipped once.
        // Otherwise the GPS provider is checked, and displayPromptForEnablingGPS decides whether
        // to show the prompt.
        if (errorDialog != null) {
            errorDialog.dismiss();
            errorDialog = null;
        } else {
            final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                displayPromptForEnablingGPS();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        profileService.setProfileChangedListener(null);
        messagesController.setResponseListener(null);
        // The GPS prompt goes with the window. errorDialog stays set, so the next onResume still
        // skips the GPS check.
        if (errorDialog != null) {
            errorDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // The profile fragment handles Back while it reports isShowed; otherwise default handling
        // applies.
        if (mProfileFragment != null && mProfileFragment.isShowed()) {
            mProfileFragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onTabChanged(final String tabId) {
        // tabId is the numeric string set in createTabs or built with String.valueOf; a
        // non-numeric id would throw NumberFormatException.
        final int tabNum = Integer.valueOf(tabId);
        // Both buttons are hidden first. Only HOME shows the filter again, and the location button
        // comes back only through onChangeVisibilityLocationButton.
        hideFilterBtn();
        hideLocationBtn();
        setTabSelected(tabNum);

        switch (tabNum) {
            case HOME :
                showFilterBtn();
                openExploreFragment();
                break;
            case MESSAGE :
                openMessageFragment();
                break;
            case RENT:
                openPaymentFragment();
                break;
            case PROFILE :
                openProfileFragment();
                break;
            default:
                break;
        }
        // Keeps the TabHost's selection in step when this method is called directly, as from
        // onNewIntent or openDefaultScreen, rather than by the TabHost.
        mTabHost.setCurrentTab(tabNum);
    }

    @Override
    public void refreshUnreadThreadCount(int count) {
        // Any positive count switches the messages tab to the new-messages icon; zero restores the
        // plain icon.
        messageTab.setImageResource(count > 0 ? R.drawable.selector_new_tab_messages : R.drawable.selector_tab_messages);
        if (currentFragment instanceof ThreadFragment) {
            ((ThreadFragment) currentFragment).setUnreadThreadCount(count);
        }
    }

    @Override
    public void openDefaultScreen() {
        onTabChanged(String.valueOf(HOME));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK gets handled here: a filter result opens Explore's search tab, and a chat
        // result refreshes threads. Every result, OK or not, is then also passed to the active
        // Facebook Session, if there is one.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case FILTER_ACTIVITY_RESULT:
                    exploreFragment.openSearchTab();
                    break;
                case CHAT_ACTIVITY:
                    updateChats();
                    break;
            }
        }
        Session session = Session.getActiveSession();
        if (session != null) {
            session.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    /**
     * Issues a refresh for each of the two flag values after a chat returns OK.
     */
    private void updateChats() {
        messagesController.refresh(true);
        messagesController.refresh(false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Workaround for Android bug 19917
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Environment.onStartActivity(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Environment.onStopActivity(this);
    }

    @Override
    public void onClick(final View view) {
        // Location clicks go to onLocationButtonClick, which openExploreFragment points at the
        // explore fragment; while it is null the click is ignored.
        switch (view.getId()) {
        case R.id.my_location:
            if (onLocationButtonClick != null) {
                onLocationButtonClick.onLocationButtonClick();
            }
            break;
        case R.id.filter_fab:
            fabClicked();
            break;
        }
    }

    public void navigateToExplore() {
        // Goes through the TabHost, so the change listener onTabChanged does the fragment switch
        // when the tab actually changes.
        mTabHost.setCurrentTab(HOME);
    }

    public void openMessageFragment() {
        final Fragment fragment = FragmentProvider.getMessageFragment(getSupportFragmentManager());
        changeFragment(fragment, false);
    }

    public void openChatActivity(final long listingId, final long threadId) {
        ChatActivity.startActivity(this, listingId, threadId);
    }

    public void hideTabs() {
        mTabs.setVisibility(View.GONE);
    }

    public void showTabs() {
        mTabs.setVisibility(View.VISIBLE);
    }

    public void hideFilterBtn() {
        if (mFilterBtn != null) {
            mFilterBtn.setVisibility(View.GONE);
        }
    }

    public void showFilterBtn() {
        if (mFilterBtn != null) {
            mFilterBtn.setVisibility(View.VISIBLE);
        }
    }

    public void hideLocationBtn() {
        if (mLocationBtn != null) {
            mLocationBtn.setVisibility(View.GONE);
        }
    }

    public void showLocationBtn() {
        if (mLocationBtn != null) {
            mLocationBtn.setVisibility(View.VISIBLE);
        }
    }

    private void openSignUpFragment() {
        changeFragment(SignUpFragment.newInstance(), false);
    }

    private void initTabHost() {
        mTabHost = (TabHost) findViewById(R.id.tabHost);
        mTabHost.setOnTabChangedListener(this);
        // setup() has to run before createTabs calls addTab, because this activity is not a
        // TabActivity.
        mTabHost.setup();
    }

    private void openPaymentFragment() {
        final Fragment fragment = new PaymentFragment();
        changeFragment(fragment, false);
    }

    private void createTabs() {
        final int padding = getResources().getDimensionPixelSize(R.dimen.middle_padding);
        // Builds one icon-only tab per selector and keeps the messages tab's view so
        // refreshUnreadThreadCount can swap its icon. Every tab points at the shared tabcontent
        // view; the real content goes into content_fl through changeFragment.
        for (int i = 0; i < TAB_SELECTORS.length; i++) {
            ImageView iv = new ImageView(this);
            if (i == MESSAGE) {
                messageTab = iv;
            }
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iv.setImageResource(TAB_SELECTORS[i]);
            iv.setPadding(padding, padding, padding, padding);
            final TabHost.TabSpec tabSpec = mTabHost.newTabSpec(String.valueOf(i));
            tabSpec.setIndicator(iv);
            tabSpec.setContent(android.R.id.tabcontent);
            mTabHost.addTab(tabSpec);
        }
    }

    private void openProfileFragment() {
        // Utils.hasUser chooses between the profile and sign-up screens. mProfileFragment is set
        // only in the profile branch, and onBackPressed relies on it.
        if (Utils.hasUser(this)) {
            mProfileFragment = (ProfileFragment) FragmentProvider.getProfileFragment(getSupportFragmentManager());
            changeFragment(mProfileFragment, false);
        } else {
            openSignUpFragment();
        }
    }

    /**
     * Opens the explore fragment in the main screen
     */
    private void openExploreFragment() {
        // The first call gets the fragment from FragmentProvider and caches it; later calls reuse
        // it with setReload(false). The listeners are wired again on every call, and the fragment
        // becomes the target for location clicks.
        if (exploreFragment == null) {
            exploreFragment = FragmentProvider.getExploreFragment(getSupportFragmentManager());
        } else {
            exploreFragment.setReload(false);
        }
        exploreFragment.setOnChangeVisibilityLocationButton(this);
        exploreFragment.setOnChangeVisibilityFilterButton(this);
        onLocationButtonClick = exploreFragment;

        changeFragment(exploreFragment, false);
    }

    /**
     * Fragments are tagged with their simple class name, so content_fl holds one instance per
     * class. If a fragment with that tag is already in the manager, nothing is committed: tapping
     * HOME while ExploreFragment is shown only updates currentFragment. Every call in this class
     * passes backStack as false.
     */
    private void changeFragment(final Fragment fragment, final boolean backStack) {
        currentFragment = fragment;
        final Fragment f = getSupportFragmentManager().findFragmentByTag(fragment.getClass().getSimpleName());
        if (f == null) {
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (backStack) {
                transaction.addToBackStack("Back");
            }
            transaction.replace(R.id.content_fl, fragment, fragment.getClass().getSimpleName()).commit();
        }
    }

    /**
     * Holds a Bundle for a photo fragment; this class only stores and returns it.
     */
    public void savePhotoFragmentArgs(Bundle args) {
        mPhotoFragmentArgs = args;
    }

    public Bundle getPhotoFragmentArgs() {
        return mPhotoFragmentArgs;
    }

    /**
     * Clears the selected state on every tab view, then sets it on position, which must be a valid
     * tab index, 0 to 3 here.
     */
    private void setTabSelected(final int position) {
        final int tabsCount = mTabHost.getTabWidget().getChildCount();
        for (int i = 0; i < tabsCount; i++) {
            mTabHost.getTabWidget().getChildTabViewAt(i).setSelected(false);
        }
        mTabHost.getTabWidget().getChildTabViewAt(position).setSelected(true);
    }

    /**
     * The result comes back in onActivityResult under FILTER_ACTIVITY_RESULT.
     */
    public void fabClicked() {
        final Intent i = new Intent(this, FilterActivity.class);
        startActivityForResult(i, FILTER_ACTIVITY_RESULT);
    }

    public static void startActivity(final Context context, final String s) {
        final Intent intent = new Intent(context, MainActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets this start from a Context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onChangeVisibilityLocationButton(boolean isVisible) {
        // Showing the location button also shows the filter; hiding it leaves the filter as it is.
        if (isVisible) {
            showLocationBtn();
            showFilterBtn();
        } else {
            hideLocationBtn();
        }
    }

    @Override
    public void onChangeVisibilityFilterButton(boolean isVisible) {
        if (isVisible) {
            showFilterBtn();
        } else {
            hideFilterBtn();
        }
    }

    private void displayPromptForEnablingGPS() {
        // isShowedGPSSetting is never reset in this class, so the prompt appears at most once per
        // activity instance. OK opens the system location settings, and Cancel only closes the
        // dialog. The dialog stays in errorDialog for onPause and onResume.
        if (!isShowedGPSSetting) {
            isShowedGPSSetting = true;
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final String message = getString(R.string.check_gps_settings);
            builder.setMessage(message).setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface d, final int id) {
                            d.dismiss();
                            MainActivity.this.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface d, final int id) {
                    d.cancel();
                }
            });
            errorDialog = builder.create();
            errorDialog.show();
        }
    }

    @Override
    public void threadsReceived(List<MessagesThread> threads, boolean archive, int unreadCount) {
        // The list is cached under its archive flag before forwarding, so the getters return the
        // latest lists even when no ThreadFragment is current.
        if (archive) {
            archiveThread = threads;
        } else {
            messageThreads = threads;
        }
        if (currentFragment instanceof ThreadFragment) {
            ((ThreadFragment) currentFragment).threadsReceived(threads, archive, unreadCount);
        }
    }

    @Override
    public void onThreadsArchived() {
        // Forwarded only when a ThreadFragment is current; otherwise nothing happens.
        if (currentFragment instanceof ThreadFragment) {
            ((ThreadFragment) currentFragment).onThreadsArchived();
        }
    }

    public List<MessagesThread> getArchiveThread() {
        return archiveThread;
    }

    public List<MessagesThread> getMessageThreads() {
        return messageThreads;
    }

    public long getRefreshTimestamp() {
        return refreshTimestamp;
    }

    public void setRefreshTimestamp(long refreshTimestamp) {
        this.refreshTimestamp = refreshTimestamp;
    }

    public void updateLocationButtonColor(LatLng target, Location myLocation) {
        // Compares the camera target with the device location through Utils.equalsLocations. On a
        // match, the location is stored as the last known one and the active icon is shown. A null
        // on either side, or a mismatch, shows the inactive icon. mLocationBtn must already be set
        // by setupFab.
        if (target != null && myLocation != null &&
                Utils.equalsLocations(myLocation.getLatitude(), myLocation.getLongitude(),
                        target.latitude, target.longitude)) {
            Utils.storeLastKnownLocation(this, myLocation.getLatitude(), myLocation.getLongitude());
            mLocationBtn.setIcon(R.drawable.single_map_currentloc_on);
        } else {
            mLocationBtn.setIcon(R.drawable.single_map_currentloc);
        }
    }

    public void setFeedScrollListener(EndlessScrollListener feedScrollListener) {
        this.mFeedScrollListener = feedScrollListener;
        // The filter button is registered with the new listener so scrolling can hide it; passing
        // null only clears the field.
        if (mFeedScrollListener != null) {
            mFeedScrollListener.registerHideableButtonView(mFilterBtn);
        }
    }

    public EndlessScrollListener getFeedScrollListener() {
        return mFeedScrollListener;
    }
}
