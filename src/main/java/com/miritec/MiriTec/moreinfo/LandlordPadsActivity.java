/*
 * Shows one landlord's profile header and listings feed, filled in once the location search
 * service answers. onCreate reads the landlord id from the intent, gives the feed adapter an empty
 * list, and sends the request. The result comes back through onLandlordReceived, which fills the
 * header and appends the listings to the adapter's list. The service's listener is set only
 * between onResume and onPause. Three viewed-photo preference values (id, liked flag, likes count)
 * are reset to -1/false before the gallery opens. onResume and dismissDialog read them back and
 * apply them to the matching listing through refreshListing.
 */
package com.miritec.MiriTec.moreinfo;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.facebook.Session;
import com.miritec.MiriTec.R;
import com.miritec.MiriTec.MiriTecApplication;
import com.miritec.MiriTec.app.BaseActivity;
import com.miritec.MiriTec.explore.activity.GalleryActivity;
import com.miritec.MiriTec.explore.adapter.FeedAdapter;
import com.miritec.MiriTec.explore.adapter.PagerClickListener;
import com.miritec.MiriTec.explore.adapter.PhotoPagerAdapter;
import com.miritec.MiriTec.explore.injecting.LandlordListener;
import com.miritec.MiriTec.explore.injecting.LocationSearchService;
import com.miritec.MiriTec.fragment.ImageViewPager;
import com.miritec.MiriTec.model.LandlordResponse;
import com.miritec.MiriTec.model.Listing;
import com.miritec.MiriTec.util.Utils;
import com.miritec.MiriTec.widget.CustomFontTextView;
import com.miritec.MiriTec.widget.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class LandlordPadsActivity extends BaseActivity implements PagerClickListener, ImageViewPager.OnDismissListener,
        FeedAdapter.OnMoreClickListener, LandlordListener {

    public final static String FRAGMENT_CONTENT_TAG = LandlordPadsActivity.class.getName();

    /**
     * Read from the "LANDLORDS_ID" extra in onCreate; stays 0 when the extra is missing, and that
     * 0 is still sent to the service.
     */
    private long mLandlordId;
    private View verifiedView;

    /**
     * Null until the landlord response arrives; while null, replacePlaceholders returns share text
     * with its placeholders untouched.
     */
    private LandlordResponse landLord;
    private RoundedImageView mLandlordImage;
    private CustomFontTextView mLandloardBusinessName;
    private CustomFontTextView mCountPads;
    private CustomFontTextView mLandlordName;
    private ListView mPhotosListView;
    private FeedAdapter mFeedAdapter;

    /**
     * Resolved once from the application configuration when the activity object is built, before
     * onCreate runs.
     */
    private LocationSearchService searchService = MiriTecApplication.getConfiguration().getLocationSearchService();

    /**
     * Puts the id under the same "LANDLORDS_ID" key that onCreate reads back.
     */
    public static void startActivity(MoreActivity activity, long landlordId) {
        Intent newIntent = new Intent(activity, LandlordPadsActivity.class);
        newIntent.putExtra("LANDLORDS_ID", landlordId);
        activity.startActivity(newIntent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showActionBar();
        setContentView(R.layout.fragment_landlord_pads);

        Bundle extras = getIntent().getExtras();
        if (extras.containsKey("LANDLORDS_ID")) {
            mLandlordId = extras.getLong("LANDLORDS_ID");
        }

        initViews();

        // Starts the adapter with an empty list so that onLandlordReceived can append to the list
        // the adapter returns and call notifyDataSetChanged.
        mFeedAdapter = new FeedAdapter(this, this, null);
        mFeedAdapter.setOnPictureClickListener(this);
        mFeedAdapter.setListings(new ArrayList<Listing>(), false);
        mPhotosListView.setAdapter(mFeedAdapter);

        // cleaning outdated preferences.
        clearLikeSharedPreferences();
        // The request is made once per creation; its result arrives through onLandlordReceived.
        requestLandlordDetails();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.share, menu);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands activity results to the active Facebook session, when there is one, so its pending
        // login or share flow can finish.
        Session session = Session.getActiveSession();
        if (session != null) {
            session.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true; anything else returns what the superclass decides.
        boolean result = true;
        switch(item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.share:
                shareLandlord();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    // ---------------------------------------------------------------------------------------------
    // INTERNAL METHODS
    // ---------------------------------------------------------------------------------------------

    private void initViews(){
        mPhotosListView = (ListView) findViewById(android.R.id.list);
        mLandlordImage = (RoundedImageView) findViewById(R.id.more_landlord_image);
        mCountPads = (CustomFontTextView) findViewById(R.id.count_pads);
        mLandlordName = (CustomFontTextView) findViewById(R.id.more_landlord_name);
        mLandloardBusinessName = (CustomFontTextView) findViewById(R.id.more_landlord_company);
        verifiedView = findViewById(R.id.verified);
    }

    /*
     * share landlord through a chooser
     */
    public void shareLandlord() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // The subject and the body use the same template after placeholder replacement.
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, replacePlaceholders(getResources().getString(R.string.share_landlord)));
        sendIntent.putExtra(Intent.EXTRA_TEXT, replacePlaceholders(getResources().getString(R.string.share_landlord)));
        sendIntent.setType("text/plain");

        Intent shareIntent = Intent.createChooser(sendIntent, getResources().getText(R.string.more_share));
        startActivity(shareIntent);
    }

    /**
     * Replaces "#name" with the landlord's short name from Utils and "#url" with the landlord's
     * full URL. For example, "Meet #name" becomes "Meet " followed by that short name. Without a
     * loaded landlord, the string comes back unchanged.
     */
    private CharSequence replacePlaceholders(String msg){
        if (landLord != null) {
            msg = msg.replace("#name", Utils.getLandlordShortName(landLord.getFirstName(),
                    landLord.getLastName(), this));
            msg = msg.replace("#url", landLord.getFullUrl());
        }
        return msg;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered here and cleared in onPause, so the service reports to this screen only while
        // it is in the foreground.
        searchService.setLandlordListener(this);
        // Applies any like change stored while the gallery was open; -1 values mean nothing to
        // apply.
        long pickId = Utils.getViewedPhotoId(this);
        int favoritesCount = Utils.getViewedPhotoLikesCount(this);
        boolean isFavorited = Utils.isViewedPhotoLiked(this);
        refreshListing(pickId, isFavorited, favoritesCount);
    }

    @Override
    public void onPause() {
        super.onPause();
        searchService.setLandlordListener(null);
    }

    @Override
    public void onPhotoClick(View v, PhotoPagerAdapter pagerAdapter, int position, Listing listing) {
        // The tapped view's screen position, its size and the current orientation go to the
        // gallery as extras. Each key starts with the gallery's simple class name, e.g.
        // "GalleryActivity.left".
        int[] screenLocation = new int[2];
        v.getLocationOnScreen(screenLocation);
        final int orientation = getResources().getConfiguration().orientation;

        //create intent for GalleryActivity and put additional params
        Intent galleryActivity = GalleryActivity.newIntent(this, position, listing, true);
        final String className = GalleryActivity.class.getSimpleName();
        galleryActivity.putExtra(className + ".orientation", orientation)
                .putExtra(className + ".left", screenLocation[0])
                .putExtra(className + ".top", screenLocation[1])
                .putExtra(className + ".width", v.getWidth())
                .putExtra(className + ".height", v.getHeight());

        // The scale-up starts from the view's full bounds; overridePendingTransition(0, 0) then
        // switches off the default window transition.
        Bundle bundle = ActivityOptions.makeScaleUpAnimation(v, 0, 0, v.getWidth(), v.getHeight()).toBundle();

        startActivity(galleryActivity, bundle);
        overridePendingTransition(0, 0);

        // cleaning preferences.
        clearLikeSharedPreferences();
    }

    @Override
    public void dismissDialog() {
        long pickId = Utils.getViewedPhotoId(this);
        int favoritesCount = Utils.getViewedPhotoLikesCount(this);
        boolean isFavorited = Utils.isViewedPhotoLiked(this);

        refreshListing(pickId, isFavorited, favoritesCount);
    }

    private void refreshListing(long pickId, boolean isFavorited, int favoritesCount) {
        // Skips the update when the adapter is missing or either sentinel is still -1; a false
        // liked flag is valid input.
        boolean isDataValid = mFeedAdapter != null && pickId != -1L && favoritesCount != -1;

        if (isDataValid) {
            List<Listing> lstListings = mFeedAdapter.getListings();

            if (lstListings != null) {
                final int size = lstListings.size();
                // Scans the list for the first listing with pickId and stops there. Example:
                // pickId 42, liked true, count 7 sets listing 42 to favorited with 7 favorites,
                // then hands the list back to the adapter.
                for (int i = 0; i < size; i++) {
                    Listing listing = lstListings.get(i);
                    long id = listing.getId();
                    if (id == pickId) {
                        listing.setFavorited(isFavorited);
                        listing.setFavoritesCount(favoritesCount);
                        lstListings.set(i, listing);
                        mFeedAdapter.setListings(lstListings, false);
                        break;
                    }
                }
            }
        }
    }

    private void clearLikeSharedPreferences() {
        // cleaning outdated preferences.
        Utils.setViewedPhotoId(this, -1L);
        Utils.setIsViewedPhotoLiked(this, false);
        Utils.setViewedPhotoLikesCount(this, -1);
    }

    private void showTryAgainToast() {
        String text = getString(R.string.error_try_again);
        Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        toast.show();
    }

    private void requestLandlordDetails() {
        searchService.getLandlord(this, mLandlordId);
    }

    @Override
    public void onMoreClick(View itemView, Listing listing, ViewPager photoPager, boolean isLandlordFomList) {
        // Listings from the landlord list open MoreActivity with the flag alone. Otherwise the
        // pager's current photo index is passed, plus a true flag when the listing has no landlord
        // attached.
        if (isLandlordFomList) {
            MoreActivity.startActivity(this, listing, true);
        } else {
            if (listing.getLandlord() == null) {
                MoreActivity.startActivity(this, listing, photoPager.getCurrentItem(), true);
            } else {
                MoreActivity.startActivity(this, listing, photoPager.getCurrentItem());
            }
        }
    }

    @Override
    public void onLandlordReceived(LandlordResponse landlordResponse) {
        // A null response closes the screen and shows a retry toast.
        if (landlordResponse != null) {
            ArrayList<Listing> lstListing = landlordResponse.getListings();
            int countPads = landlordResponse.getListingsCount();
            String firstName = landlordResponse.getFirstName();
            String lastName = landlordResponse.getLastName();
            String businessName = landlordResponse.getBusinessName();
            boolean isVerified = landlordResponse.isRpVerified();

            // A verified landlord marks every one of their listings as verified, so the rows carry
            // the same flag as the header.
            if (isVerified){
                for (Listing listing : lstListing){
                    listing.setRpVerified(true);
                }
            }

            landLord = landlordResponse;

            // Appends to the adapter's existing list rather than replacing it.
            mFeedAdapter.getListings().addAll(lstListing);
            mFeedAdapter.notifyDataSetChanged();

            mCountPads.setVisibility(View.VISIBLE);
            // The count comes from getListingsCount, not from the size of the returned list.
            mCountPads.setText(String.format("%1$d pads", countPads));

            // When both names are empty, a generic lister label is shown instead of a short name.
            if (TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName)) {
                mLandlordName.setText(getString(R.string.miritec_lister));
            } else {
                mLandlordName.setText(Utils.getLandlordShortName(firstName, lastName, this));
            }

            // An empty business name hides that line; otherwise its text is set.
            if (TextUtils.isEmpty(businessName)) {
                mLandloardBusinessName.setVisibility(View.GONE);
            } else {
                mLandloardBusinessName.setText(businessName);
            }

            verifiedView.setVisibility(isVerified ? View.VISIBLE : View.GONE);
            String avatarUrl = landlordResponse.getProfilePhotoDisplay();
            // Picasso shows the default avatar until the profile photo loads, or if it never does.
            Picasso.with(this).load(avatarUrl).placeholder(R.drawable.single_lister_avatar).into(mLandlordImage);
        } else {
            finish();
            showTryAgainToast();
        }
    }
}
