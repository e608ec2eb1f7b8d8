/*
 * Holds the views of one feed row and binds a Listing to them, switching the row between a photo
 * mode and a map mode. Calls must come in order: the constructor, then init with the row view,
 * then updateFromListing for each listing, which always ends in photo mode. Later clicks toggle
 * between the modes through setVisibility. A "simple" row has no photo pager or address view; its
 * feedMap shows the first photo in photo mode and the static map in map mode. Clicks from the
 * video icon, more button, map button and map image all arrive at onClick and are routed by view
 * id.
 */
package com.miritec.MiriTec.explore.holder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.miritec.MiriTec.Environment;
import com.miritec.MiriTec.R;
import com.miritec.MiriTec.explore.adapter.FeedAdapter;
import com.miritec.MiriTec.explore.adapter.PhotoPagerAdapter;
import com.miritec.MiriTec.model.Listing;
import com.miritec.MiriTec.model.Photo;
import com.miritec.MiriTec.moreinfo.MoreActivity;
import com.miritec.MiriTec.ui.RouteActivity;
import com.miritec.MiriTec.util.Utils;
import com.miritec.MiriTec.widget.LikeButton;
import com.miritec.MiriTec.widget.PricePanel;
import com.miritec.MiriTec.widget.ProgressImage;

import java.lang.ref.WeakReference;
import java.util.List;

public class FeedViewHolder implements View.OnClickListener {
    private final Context context;
    /**
     * Held weakly so the row does not keep the listener alive, which is why onClick checks get()
     * for null before each use.
     */
    private final WeakReference<FeedAdapter.OnMoreClickListener> mMoreClickListener;
    private final FeedAdapter.OnLikeNotSignUpClickListener mOnLikeNotSignUpClickListener;

    private View videoIcon;
    private View verifiedIcon;
    private TextView timeText;
    private TextView streetText;
    private TextView mapButton;
    private LinearLayout infoLayout;
    private PricePanel pricePanel;
    private ProgressImage feedMap;
    private ViewPager photoPager;
    private PhotoPagerAdapter pagerAdapter;
    private LikeButton likesButton;
    private TextView feedAddress;
    private ImageView pin;
    private Animation animationPinJump;
    private View gradient;

    /**
     * Filled once in init and kept on later init calls. buildStaticMapUrl yields null while either
     * one is null.
     */
    private String staticMapsUrl;
    private String apiKey;

    private Listing listing;

    private boolean showMap;
    private boolean simple;

    public FeedViewHolder(final Context context, FeedAdapter.OnMoreClickListener moreClickListener, FeedAdapter.OnLikeNotSignUpClickListener onLikeNotSignUpClickListener) {
        this.context = context;
        animationPinJump = AnimationUtils.loadAnimation(context, R.anim.viewholder_pin_jump);
        mOnLikeNotSignUpClickListener = onLikeNotSignUpClickListener;
        mMoreClickListener = new WeakReference<FeedAdapter.OnMoreClickListener>(moreClickListener);
    }

    /**
     * Needs init and updateFromListing to have run first, since both branches touch views and the
     * photo branch reads listing. Passing true shows the map mode, and the pin animation restarts
     * each time.
     */
    public void setVisibility(boolean showMap) {
        this.showMap = showMap;
        if (showMap) {
            infoLayout.setVisibility(View.GONE);
            timeText.setVisibility(View.GONE);
            gradient.setVisibility(View.GONE);

            videoIcon.setVisibility(View.GONE);
            verifiedIcon.setVisibility(View.GONE);
            pin.setVisibility(View.VISIBLE);
            // A simple row has no photoPager or feedAddress, so only full rows swap the pager for
            // the map here. A simple row reuses the already visible feedMap.
            if (!simple) {
                photoPager.setVisibility(View.INVISIBLE);
                feedMap.setVisibility(View.VISIBLE);
                feedAddress.setVisibility(View.VISIBLE);
            }

            pin.startAnimation(animationPinJump);

            mapButton.setText(R.string.row_feed_photo);
            // The URL is sized from feedMap's current width and height, which are 0 if the view
            // has not been laid out yet.
            feedMap.loadUrl(buildStaticMapUrl(), false);
        } else {
            infoLayout.setVisibility(View.VISIBLE);
            timeText.setVisibility(View.VISIBLE);
            gradient.setVisibility(View.VISIBLE);
            pin.setVisibility(View.GONE);

            List<Photo> photos = listing.getPhotos();
            if (!simple) {
                photoPager.setVisibility(View.VISIBLE);
                feedMap.setVisibility(View.INVISIBLE);
                feedAddress.setVisibility(View.GONE);
            } else if (photos != null && photos.size() > 0) {
                feedMap.loadUrl(photos.get(0).getLargeImageUrl());
            }

            // Load Video
            final String videoUrl = listing.getVideoUrl();
            videoIcon.setVisibility(videoUrl != null ? View.VISIBLE : View.GONE);

            // Load Verified
            final boolean isVerified = listing.isRpVerified() || (listing.getLandlord() != null && listing.getLandlord().isRpVerified());
            verifiedIcon.setVisibility(isVerified ? View.VISIBLE : View.GONE);

            mapButton.setText(R.string.row_feed_map);
        }
    }

    public void setGradient(View gradient) {
        this.gradient = gradient;
    }

    /**
     * Fills the row for a listing and then always resets it to photo mode. A reused row that was
     * showing its map therefore comes back in photo mode.
     */
    public void updateFromListing(Listing listing, LatLng currentLocation, boolean distanceSort) {
        this.listing = listing;

        //Bottom layout
        if (distanceSort) {
            // Distance mode shows miles to the current location. With no location the text is
            // hidden and emptied, as the photo mode below shows it again.
            if (currentLocation != null) {
                timeText.setVisibility(View.VISIBLE);

                timeText.setText(Utils.MILES_FORMAT.format(Utils.getMilesBetween(listing.getCoordinates(), currentLocation)) +
                    context.getString(R.string.filter_miles));
            } else {
                timeText.setVisibility(View.GONE);
                timeText.setText(null);
            }
        } else {
            timeText.setText(Utils.getTimeSinceListed(context, listing));
        }

        streetText.setText(listing.getStreetAddress());
        pricePanel.setApartmentData(listing);
        likesButton.setListing(listing);

        if (!simple) {
            pagerAdapter.setPhotos(listing);

            // Load address
            String formattedAddress = Utils.makeAddressString(this.listing.getStreetAddress(), this.listing.getCity(), this.listing.getState());

            // The length limit comes from an integer resource, so it can differ by device
            // configuration.
            final int maxLength = context.getResources().getInteger(R.integer.feed_max_address_length);

            final boolean isEmptyAddress = TextUtils.isEmpty(formattedAddress);
            // Addresses longer than feed_max_address_length are shortened with formatLongString.
            // An empty address empties feedAddress, so a reused row keeps no earlier address.
            if (!isEmptyAddress && formattedAddress.length() > maxLength) {
                formattedAddress = Utils.formatLongString(context, formattedAddress, maxLength);
            }
            if (!isEmptyAddress) {
                feedAddress.setText(formattedAddress);
            } else {
                feedAddress.setText(null);
            }
        }

        // This also makes timeText visible in every case. In distance mode with no location it
        // then shows empty text.
        setVisibility(false);
    }

    /**
     * Fills the format string with latitude, longitude, feedMap width, feedMap height and API key,
     * in that order. It returns null when either template or key is missing.
     */
    private String buildStaticMapUrl() {
        String url = null;
        if (staticMapsUrl != null && apiKey != null) {
            url = String.format(staticMapsUrl, listing.getCoordinates().latitude, listing.getCoordinates().longitude, feedMap.getWidth(), feedMap.getHeight(), apiKey);
            Log.d(FeedViewHolder.class.getSimpleName(), "Static map url is " + url);
        }
        return url;
    }

    /**
     * Throws NullPointerException if updateFromListing has not run yet, since listing is still
     * null.
     */
    public long getListingId() {
        return listing.getListingId();
    }

    /**
     * Looks up the row's views and wires the click listeners. The pager, its adapter and
     * feedAddress are only created when simple is false.
     */
    public void init(View convertView, boolean simple) {
        this.simple = simple;

        gradient = convertView.findViewById(R.id.row_feed_gradient);

        videoIcon = convertView.findViewById(R.id.row_feed_video);
        videoIcon.setOnClickListener(this);

        verifiedIcon = convertView.findViewById(R.id.row_feed_verified);

        timeText = (TextView) convertView.findViewById(R.id.row_feed_time);
        streetText = (TextView) convertView.findViewById(R.id.row_feed_street);
        pricePanel = (PricePanel) convertView.findViewById(R.id.row_feed_price);
        infoLayout = (LinearLayout) convertView.findViewById(R.id.row_feed_info_layout);
        likesButton = (LikeButton) convertView.findViewById(R.id.row_feed_like_btn);
        likesButton.setOnLikeNotSignUpClickListener(mOnLikeNotSignUpClickListener);
        likesButton.setActivityContext(context);

        View moreButton = convertView.findViewById(R.id.row_feed_more_btn);
        mapButton = (TextView) convertView.findViewById(R.id.row_feed_map_btn);
        feedMap = (ProgressImage) convertView.findViewById(R.id.row_feed_map);
        feedMap.setOnClickListener(this);
        pin = (ImageView) convertView.findViewById(R.id.row_feed_pin);
        if (!simple) {
            photoPager = (ViewPager) convertView.findViewById(R.id.row_feed_pager);
            pagerAdapter = new PhotoPagerAdapter(context);
            photoPager.setAdapter(pagerAdapter);

            feedAddress = (TextView) convertView.findViewById(R.id.row_feed_address);
        }

        mapButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);

        // Both values are only fetched when still null, so a holder that is initialised again
        // keeps what it already has.
        if (staticMapsUrl == null) {
            staticMapsUrl = Environment.GOOGLE_URL + context.getString(R.string.static_maps_url);
        }

        if (apiKey == null) {
            apiKey = Utils.getGoogleMapsAPIKey(context);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.row_feed_video:
                onVideoButtonClick();
                break;
            case R.id.row_feed_more_btn:
                if (mMoreClickListener.get() != null) {
                    mMoreClickListener.get().onMoreClick(v, listing, photoPager, simple);
                }
                break;
            case R.id.row_feed_map_btn:
                // The map button flips between the two modes based on the current showMap value.
                setVisibility(!showMap);
                break;
            case R.id.row_feed_map:
                onMapClick();
                break;
        }
    }

    /**
     * In a simple row in photo mode, feedMap shows a photo, so a tap opens MoreActivity for the
     * listing. In every other case it opens RouteActivity at the listing's coordinates.
     */
    public void onMapClick() {
        if (!showMap && simple) {
            MoreActivity.startActivity(context, listing, true);
        } else {
            RouteActivity.startActivity(context, listing.getCoordinates());
        }

    }

    /**
     * Wraps the VIEW intent in a chooser. FLAG_ACTIVITY_NEW_TASK lets the start succeed when
     * context is not an Activity.
     */
    public void onVideoButtonClick() {

        Intent videoIntent = new Intent(Intent.ACTION_VIEW);
        videoIntent.setData(Uri.parse(listing.getVideoUrl()));
        String title = context.getResources().getString(R.string.open_video_in);
        Intent chooser = Intent.createChooser(videoIntent, title);
        chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /**
     * Returns null for simple rows, where init creates no adapter.
     */
    public PhotoPagerAdapter getPagerAdapter() {
        return pagerAdapter;
    }

    /**
     * Returns null for simple rows, where init looks up no pager.
     */
    public ViewPager getPhotoPager() {
        return photoPager;
    }

}
