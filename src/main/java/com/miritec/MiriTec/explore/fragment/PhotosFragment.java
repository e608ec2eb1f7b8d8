/*
 * Shows a paged feed of listings, either nearby results or favourites depending on the type
 * argument, in a pull-to-refresh list hosted by a parent ExploreFragment. A pull, a retry tap or
 * an endless-scroll event reaches performLoad, which picks a location from saved filters, the Play
 * Services last location or a default, and asks the search service for the page in mCurrentPage.
 * Responses come back through onListingResponseReceived, which merges them with updateData and
 * clears the loading flags. mCurrentPage, mIsLoading, mIsRefreshing and mHasMoreListings are
 * shared by these paths and decide whether another load may start. The header title is finished
 * later, when the geo service reports a place name through onPlaceNameReceived.
 */
package com.miritec.MiriTec.explore.fragment;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.Session;
import com.github.obneza.refreshlistview.RefreshListView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.model.LatLng;
import com.miritec.MiriTec.Environment;
import com.miritec.MiriTec.MainActivity;
import com.miritec.MiriTec.R;
import com.miritec.MiriTec.MiriTecApplication;
import com.miritec.MiriTec.api.GeoService;
import com.miritec.MiriTec.api.PlaceNameListener;
import com.miritec.MiriTec.app.BaseActivity;
import com.miritec.MiriTec.explore.activity.GalleryActivity;
import com.miritec.MiriTec.explore.adapter.FeedAdapter;
import com.miritec.MiriTec.explore.adapter.PagerClickListener;
import com.miritec.MiriTec.explore.adapter.PhotoPagerAdapter;
import com.miritec.MiriTec.explore.injecting.ListingSearchListener;
import com.miritec.MiriTec.explore.injecting.LocationSearchService;
import com.miritec.MiriTec.fragment.ImageViewPager;
import com.miritec.MiriTec.gps.CurrentLocationManager;
import com.miritec.MiriTec.gps.GooglePlayServicesLocationClient;
import com.miritec.MiriTec.model.Filters;
import com.miritec.MiriTec.model.Listing;
import com.miritec.MiriTec.model.ListingsResponse;
import com.miritec.MiriTec.moreinfo.MoreActivity;
import com.miritec.MiriTec.util.Utils;
import com.miritec.MiriTec.widget.CustomFontTextView;

import java.util.ArrayList;
import java.util.List;

public class PhotosFragment extends Fragment implements PagerClickListener,
		ImageViewPager.OnDismissListener, EndlessScrollCallback,
		PlaceNameListener, ListingSearchListener, FeedAdapter.OnMoreClickListener, RefreshListView.OnRefreshListener {

	/**
	 * Tells performLoad which spinner to use: the footer for endless scroll, or none for a swipe,
	 * whose pulled header already shows progress.
	 */
	public enum PerformLoadListFrom {
		SWIPE_ACTION, ENDLESS_SCROLL
	}

	public static final String NEWEST = "newest";

	/**
	 * Values of mFragmentType; performLoad treats any value other than PHOTOS_FRAGMENT as a
	 * favourites request, and onListingResponseReceived compares it with each response's request
	 * type.
	 */
	public static final int PHOTOS_FRAGMENT =0 ;
    public static final int LIKES_FRAGMENT = 2 ;
    private int mFragmentType;

    private static final String EXTRA_TYPE = "EXTRA_TYPE";
	private CustomFontTextView mHeaderTextView;
	private TextView errorText;
	private View retryButton;

	protected RefreshListView mPhotosListView;
	protected FeedAdapter mFeedAdapter;
	protected RelativeLayout mRefreshLayout;

	protected String mWorkingAddress;
    protected int mTotalPads;

	/**
	 * Page number sent with the next request; onRefresh resets it to 1 and updateData advances it
	 * only while more pages remain.
	 */
	private int mCurrentPage = 1;
	/**
	 * Starts true, so an endless-scroll check through isLoading cannot start a load before
	 * stopRefreshing first clears it.
	 */
	protected boolean mIsLoading = true;
	protected boolean mIsRefreshing = false;
    /**
     * Becomes false once a response has null or empty listings or is the last page; isLoading then
     * stays true so no further pages are requested.
     */
    protected boolean mHasMoreListings = true;
	private LinearLayout mFooterLinearLayout;

    protected final  LocationSearchService searchService = MiriTecApplication.getConfiguration().getLocationSearchService();
	private final GeoService geoService = MiriTecApplication.getConfiguration()
			.getGeoService();

	private View mHeaderView;
	private View mFooterView;
    private ExploreFragment exploreFragment;
	protected GooglePlayServicesLocationClient mLocationClient;
	protected boolean mLocationClientConnected;
	private View mContainer;
    /**
     * Key of mWorkingAddress in the bundle that MainActivity keeps across view recreation; written
     * in onDestroyView, read in onCreateView.
     */
    private static final String PERSISTENT_ADDRESS_BUNDLE_KEY = "persistentWorkingAddress";

    /**
     * The type goes into the arguments because onCreate reads it from there, so a fragment built
     * without this factory has no type bundle to read.
     */
    public static PhotosFragment newInstance(int type)
    {
        final PhotosFragment f = new PhotosFragment();

        final Bundle bundle = new Bundle(1);
        bundle.putInt(EXTRA_TYPE, type);
        f.setArguments(bundle);

        return f;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        mFragmentType = getArguments().getInt(EXTRA_TYPE);

        // The adapter is kept across view recreation; a like tapped by a user who has not signed
        // up switches MainActivity to its profile tab.
        if (mFeedAdapter == null) {
            mFeedAdapter = new FeedAdapter(getActivity(), this,
                    new FeedAdapter.OnLikeNotSignUpClickListener() {
                        @Override
                        public void onLikeClick() {
                            ((MainActivity) getActivity())
                                    .onTabChanged(String.valueOf(MainActivity.PROFILE));
                        }
                    }

            );
		}

        mFeedAdapter.setOnPictureClickListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		MainActivity mainActivity = (MainActivity) getActivity();
		Bundle photoFragArgs = mainActivity.getPhotoFragmentArgs();

        // Restores the place name saved in onDestroyView so onResume can show a title without a
        // new geo lookup.
        if(photoFragArgs != null) {
            mWorkingAddress = photoFragArgs.getString(PERSISTENT_ADDRESS_BUNDLE_KEY);
        }

        // onConnected starts a refresh only when the adapter holds no listings, so reconnecting
        // never replaces a feed already on screen; suspension and failure just end any running
        // refresh spinner.
        mLocationClient = new GooglePlayServicesLocationClient(getActivity()) {

            @Override
            public void onConnected(Bundle bundle) {
                mLocationClientConnected = true;
                List<Listing> listings = mFeedAdapter.getListings();

                if (listings == null || listings.isEmpty()) {
                    mPhotosListView.startRefreshing();
                }
            }

            @Override
            public void onConnectionSuspended(int i) {
                mLocationClientConnected = false;
                mPhotosListView.finishRefreshing();
                showTitle();
            }

            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {
                mLocationClientConnected = false;
                Log.e(PhotosFragment.class.getSimpleName(),
                        "Error connecting to Google Play Services. "
                                + connectionResult);
                mPhotosListView.finishRefreshing();
            }

            @Override
            public Activity getActivityForErrorDialog() {
                return PhotosFragment.this.getActivity();
            }
        };

        mRefreshLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_explore_photos,
                container, false);
        mContainer = mRefreshLayout.findViewById(R.id.container);

        int[] textSizeAttr = new int[]{android.R.attr.actionBarSize};

        TypedArray typedArray = getActivity().getTheme()
                .obtainStyledAttributes(textSizeAttr);

        typedArray.recycle();

        mPhotosListView = (RefreshListView) mRefreshLayout.findViewById(android.R.id.list);
        mPhotosListView.setOnScrollListener(((MainActivity) getActivity()).getFeedScrollListener());
        mPhotosListView.setEmptyView(mRefreshLayout.findViewById(android.R.id.empty));
        mPhotosListView.setRefreshListener(this);

        mHeaderView = getActivity().getLayoutInflater().inflate(R.layout.fragment_photos_list_header, null, false);
        mHeaderTextView = (CustomFontTextView) mHeaderView.findViewById(R.id.fragment_photos_list_header_text_view);

        mFooterView = getActivity().getLayoutInflater().inflate(R.layout.fragment_photos_list_loading_footer, null, false);
        mFooterLinearLayout = (LinearLayout) mFooterView.findViewById(R.id.fpllf_footer);

        mPhotosListView.addHeaderView(mHeaderView);
        mPhotosListView.addFooterView(mFooterView);

        mPhotosListView.setAdapter(mFeedAdapter);

        errorText = (TextView) mRefreshLayout.findViewById(R.id.error_text);
        retryButton = mRefreshLayout.findViewById(R.id.tap_to_retry);
        // Retry runs the same path as a pull-down, including the connection check.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh(mPhotosListView);
            }
        });

        initSlideUpAnimation();
        // The parent must be an ExploreFragment; its stored response for this type fills the list
        // straight away, and updateData moves mCurrentPage past it, e.g. from 1 to 2 when more
        // pages exist.
        exploreFragment = (ExploreFragment) getParentFragment();
        updateData(exploreFragment.getListingResponse(mFragmentType));
		return mRefreshLayout;
	}

	/**
	 * The LayoutTransition runs this animator for each child appearing in the list, sliding it up
	 * from 1700 px to its place in 250 ms.
	 */
	private void initSlideUpAnimation() {
		LayoutTransition transition = new LayoutTransition();
		ObjectAnimator mover = ObjectAnimator.ofFloat(getActivity(),
				"translationY", 1700, 0);
		mover.setDuration(250);
		transition.setAnimator(LayoutTransition.APPEARING, mover);
		mPhotosListView.setLayoutTransition(transition);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Session activeSession = Session.getActiveSession();

		if (activeSession != null) {
			activeSession.onActivityResult(getActivity(), requestCode,
					resultCode, data);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Bundle photoFragArgs = new Bundle();
		photoFragArgs.putString(PERSISTENT_ADDRESS_BUNDLE_KEY, mWorkingAddress);

        ((MainActivity)getActivity()).savePhotoFragmentArgs(photoFragArgs);
	}

	@Override
	public void onStart() {
		super.onStart();

        // The location client follows the fragment's start and stop, so onConnected, and with it
        // the first automatic refresh, happens only while started.
        mLocationClient.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();

        mLocationClient.onStop();
	}

    /**
     * With a connection the empty view shows the no-results text for this fragment type and hides
     * retry; without one it shows the offline text and retry button and forces an empty list so
     * the empty view appears.
     */
    private void updateErrorText(boolean hasConnection) {
        if(hasConnection) {
            errorText.setText(getErrorText());
            errorText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.no_pads, 0, 0);
            retryButton.setVisibility(View.GONE);
        }
        else {
            errorText.setText(R.string.no_connection_text);
            errorText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.no_connection, 0, 0);
            retryButton.setVisibility(View.VISIBLE);
            showErrorView();
        }
    }

    private void showErrorView() {
        // Only a null list is replaced; listings already shown stay on screen.
        if(mFeedAdapter != null && mFeedAdapter.getListings() == null) {
            mFeedAdapter.setListings(new ArrayList<Listing>(), false);
        }
    }

    /**
     * Drops the tab-height padding and the header text while a refresh is running; skipped once
     * the activity is gone or finishing.
     */
    private void hideTitle() {
        Activity activity = getActivity();

        if (activity != null && !activity.isFinishing()) {
            mContainer.setPadding(0,0,0,0);
            mContainer.requestLayout();
            mHeaderTextView.setVisibility(View.GONE);
        }
    }

	private void setTitle(String title) {
		Activity activity = getActivity();

		// Restores the padding before showing the text so the header is not hidden under the tabs.
		if (activity != null && !activity.isFinishing()) {
            showTitle();

            if (mPhotosListView.getHeaderViewsCount() >= 0) {
                mHeaderTextView.setText(title);
                mHeaderTextView.setVisibility(View.VISIBLE);
            }
		}
	}

	private void showFooterLoading() {
		Activity activity = getActivity();

		if (activity != null && !activity.isFinishing()) {
            mFooterLinearLayout.setVisibility(View.VISIBLE);
		}
	}

	private void hideFooterLoading() {
		Activity activity = getActivity();

		if (activity != null && !activity.isFinishing()) {
            mFooterLinearLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Pushes the list below the tabs by the tab height; stopRefreshing and connection suspension
	 * call it to undo hideTitle.
	 */
	private void showTitle() {
        Activity activity = getActivity();

        if (activity != null && !activity.isFinishing()) {
            mContainer.setPadding(0, getResources().getDimensionPixelSize(R.dimen.tab_height), 0, 0);
            mContainer.requestLayout();
        }
	}

    /**
     * Favourites get their own empty text; every other type gets the no-pads text.
     */
    protected int getErrorText()
    {
        return mFragmentType != LIKES_FRAGMENT ? R.string.view_no_pads_text :
                R.string.favorite_error;
    }

	@Override
	public void onResume() {
		// Applies the like state recorded while a photo was viewed, then registers the
		// endless-scroll and place-name callbacks that onPause removes.
		super.onResume();

		Activity activity = getActivity();
		long id = Utils.getViewedPhotoId(activity);
		int likesCount = Utils.getViewedPhotoLikesCount(activity);
		boolean isFavorite = Utils.isViewedPhotoLiked(activity);

        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.getFeedScrollListener().setEndlessScrollCallback(this);
        geoService.setPlaceNameListener(this);

		refreshListing(id, isFavorite, likesCount);

        // A reload flag on the parent forces a fresh load; otherwise a saved place name rebuilds
        // the title, and with neither the user is prompted to pull. The flag is set again
        // afterwards, so the next resume reloads unless the parent clears it first.
        if(exploreFragment.isReload()) {
            onRefresh(mPhotosListView);
        }
        else if (mWorkingAddress != null) {
            updateTitle(mWorkingAddress);
        }
        else {
            setTitle("Pull down to Refresh Listings");
        }
        exploreFragment.setReload(true);

	}

    @Override
    public void onPause() {
        super.onPause();

        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.getFeedScrollListener().setEndlessScrollCallback(null);
        geoService.setPlaceNameListener(null);

        stopRefreshing();
    }

	private void setTitle(int titleRes) {
		setTitle(Utils.getStyledActionBarText(getActivity(), titleRes)
				.toString());
	}

	/**
	 * Chooses the same location as performLoad, but also publishes it to CurrentLocationManager,
	 * or clears it when no fix exists and the default is used; the place-name lookup then answers
	 * through onPlaceNameReceived.
	 */
	protected void setTitle() {
		if (!mLocationClientConnected) {
			setTitle(R.string.looking_for_pads);
		} else if (getActivity() != null) {
			Filters filters = Utils.getFiltersFromSharedPreferences(getActivity());
			Location loc;
			if (filters == null) {
				loc = mLocationClient.getLastLocation();
			} else {
				loc = new Location(LocationManager.GPS_PROVIDER);
				loc.setLatitude(filters.getLatitude());
				loc.setLongitude(filters.getLongitude());
			}

			if (loc == null) {
				setTitle(R.string.looking_for_pads);
				CurrentLocationManager.getCurrentLocationManager()
						.setLocation(null);
				loc = new Location(LocationManager.GPS_PROVIDER);
				// Default location
				loc.setLatitude(Environment.DEFAULT_LATITUDE);
				loc.setLongitude(Environment.DEFAULT_LONGITUDE);
			} else {
				CurrentLocationManager
						.getCurrentLocationManager()
						.setLocation(
								new LatLng(loc.getLatitude(), loc.getLongitude()));
			}

			geoService.getPlaceName(loc, getActivity());
		}
	}

	/**
	 * Cases are checked in order: zero favourites gives the no-favourites text; zero results with
	 * GPS on gives a zero count near the current location; favourites give a plural count, e.g. 5
	 * favourites; otherwise the count near the city, or the popular text when no city is known.
	 * Zero results with GPS off and a city fall to the city case.
	 */
	private void updateTitle(String cityName) {
		String title;

		if (mTotalPads == 0 && mFragmentType == LIKES_FRAGMENT){
			title = getString(R.string.your_dont_have_favorites);
		} else if (mTotalPads == 0 && isGpsEnabled()) {
			String yourLocation = getString(R.string.your_current_location);
			title = getResources().getQuantityString(R.plurals.pads_near,
					mTotalPads, mTotalPads, yourLocation);
		}  else if (mFragmentType == LIKES_FRAGMENT) {
			title = getResources().getQuantityString(R.plurals.favorites,
					mTotalPads, mTotalPads);
		} else if (cityName != null) {
			title = getResources().getQuantityString(R.plurals.pads_near,
					mTotalPads, mTotalPads, cityName);
		} else {
			title = getString(R.string.popular_pads);
		}

		setTitle(title);
	}

	private boolean isGpsEnabled() {
		// Only the GPS provider is checked; network location does not count.
		LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	@Override
	public void onPhotoClick(View view, PhotoPagerAdapter adapter,
			int position, Listing listing) {
		// The thumbnail's screen position, size and the orientation go to the gallery under keys
		// prefixed with its class name, so it can grow the image from where it sat; the default
		// window transition is turned off with zero animations.
		int[] screenLocation = new int[2];
		view.getLocationOnScreen(screenLocation);

		int orientation = getResources().getConfiguration().orientation;
		Intent intent = GalleryActivity.newIntent(getActivity(), position,
				listing, true);
		String prefix = GalleryActivity.class.getSimpleName();
		intent.putExtra(prefix + ".orientation", orientation)
				.putExtra(prefix + ".left", screenLocation[0])
				.putExtra(prefix + ".top", screenLocation[1])
				.putExtra(prefix + ".width", view.getWidth())
				.putExtra(prefix + ".height", view.getHeight());

		ActivityOptions options = ActivityOptions.makeScaleUpAnimation(view, 0,
				0, view.getWidth(), view.getHeight());
		Bundle bundle = options.toBundle();
		getActivity().startActivity(intent, bundle);
		getActivity().overridePendingTransition(0, 0);
	}

	@Override
	public void dismissDialog() {
		Activity activity = getActivity();
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		long id = Utils.getViewedPhotoId(activity);
		int likesCount = Utils.getViewedPhotoLikesCount(activity);
		boolean isFavorite = Utils.isViewedPhotoLiked(activity);
		refreshListing(id, isFavorite, likesCount);
		if (activity instanceof BaseActivity) {
			((BaseActivity) activity)
					.setStatusBarColor(getResources().getColor(
							R.color.primary_dark_color));
		}
	}

	/**
	 * An id or count of -1 means no viewed photo was recorded, as clearLikeSharedPreferences
	 * writes, so nothing changes. Otherwise the first listing with that id is updated and the
	 * search stops, e.g. id 42 with count 7 updates listing 42 and redraws the list.
	 */
	public void refreshListing(long id, boolean isFavorite, int likesCount) {
		if (mFeedAdapter != null) {
			if (id != -1 && likesCount != -1) {
				List<Listing> lstListings = mFeedAdapter.getListings();
				if (lstListings != null) {
					int size = lstListings.size();
					for (int i = 0; i < size; i++) {
						Listing listing = lstListings.get(i);
						long listingId = listing.getId();
						if (listingId == id) {
							listing.setFavorited(isFavorite);
							listing.setFavoritesCount(likesCount);
							lstListings.set(i, listing);
							mFeedAdapter.notifyDataSetChanged();
							return;
						}
					}
				}
			}
		}
	}

	private void clearLikeSharedPreferences() {
		Activity activity = getActivity();
		Utils.setViewedPhotoId(activity, -1);
		Utils.setIsViewedPhotoLiked(activity, false);
		Utils.setViewedPhotoLikesCount(activity, -1);
	}

	@Override
	public boolean isLoading() {
		return mIsLoading || !mHasMoreListings;
	}

	@Override
	public void performLoad(PerformLoadListFrom startedFrom) {
		if (getActivity() != null) {
			switch (startedFrom) {
			case ENDLESS_SCROLL:
                if(mHasMoreListings) {
                    showFooterLoading();
                }
				break;
			case SWIPE_ACTION:
				hideFooterLoading();
				break;
			}

			mIsLoading = true;

			Location loc;
			Filters filters = Utils.getFiltersFromSharedPreferences(getActivity());

			if (filters == null) {
				loc = mLocationClient.getLastLocation();
			} else {
				loc = new Location(LocationManager.GPS_PROVIDER);
				loc.setLatitude(filters.getLatitude());
				loc.setLongitude(filters.getLongitude());
			}

			if (loc == null) {
				// Default location
				loc = new Location(LocationManager.GPS_PROVIDER);
				loc.setLatitude(Environment.DEFAULT_LATITUDE);
				loc.setLongitude(Environment.DEFAULT_LONGITUDE);
			}

            // Any type other than the photos type loads favourites with the same page and
            // coordinates.
            if(mFragmentType == PHOTOS_FRAGMENT) {
                searchService.loadListings(mCurrentPage, loc.getLatitude(),
                        loc.getLongitude());
            } else {
                searchService.loadFavouriteListings(mCurrentPage, loc.getLatitude(),
                        loc.getLongitude());
            }
 		}
	}

	/**
	 * Helper method to reset the refresh state.
	 */
	private void stopRefreshing() {
		// Besides clearing both flags, this makes sure an empty list exists for the empty view,
		// ends the header spinner only if it is running, and restores the title padding.
		showErrorView();
		if (mPhotosListView.isUpdating()) {
			mPhotosListView.finishRefreshing();
		}
		mIsLoading = false;
		mIsRefreshing = false;
        showTitle();
	}

	@Override
	public void toggleSwipeRefreshLayoutEnabled(boolean isEnabled) {
		// Enables or disables the whole root layout.
		mRefreshLayout.setEnabled(isEnabled);
	}

	@Override
	public void onPlaceNameReceived(String name) {
		mWorkingAddress = name;
		updateTitle(name);
	}


    /**
     * A network that is still connecting counts as a connection.
     */
    private boolean hasInternetConnection() {
        ConnectivityManager cm =
                (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
    }

	@Override
    public void onListingResponseReceived(ListingsResponse listingsResponse, int requestType) {
        // Responses for the other fragment type are ignored.
        if(requestType != mFragmentType) {
            return;
        }

        // The data is merged before stopRefreshing, so showErrorView sees the new list and does
        // not replace it; setTitle then starts the place lookup for the title.
        Utils.playSound(getActivity(), R.raw.refresh_2);
        updateData(listingsResponse);
        stopRefreshing();
        hideFooterLoading();
        setTitle();
    }

    /**
     * A page after the first is appended to the existing list; page 1 replaces it, with the second
     * argument true unless the sort is newest. For example, page 1 of 3 with 20 listings sets more
     * pages and moves to page 2; page 3 of 3 clears the flag and leaves the page at 3.
     */
    public void updateData(ListingsResponse listingsResponse) {
        if (listingsResponse != null) {
            mTotalPads = listingsResponse.getTotalResults();
            if(mFeedAdapter.getListings() != null && mCurrentPage > 1) {
                mFeedAdapter.getListings().addAll(listingsResponse.getListings());
                mFeedAdapter.notifyDataSetChanged();
            } else {
                mFeedAdapter.setListings(listingsResponse.getListings(),
                        !PhotosFragment.NEWEST.equals(listingsResponse.getSort()));
            }
            boolean hasListings = listingsResponse.getListings() != null;
            boolean isListEmpty =  hasListings && listingsResponse.getListings().size() == 0;
            mHasMoreListings = hasListings && !isListEmpty && !(mCurrentPage >= listingsResponse.getTotalPages());
            if(mHasMoreListings) {
                mCurrentPage++;
            }
        }
    }

    @Override
    public void onMoreClick(View view, Listing listing, ViewPager photoPager, boolean allImages) {
        Activity activity = getActivity();

        if(allImages) {
            MoreActivity.startActivity(activity, listing, true);
        }
        else {
            if(listing.getLandlord() == null) {
                MoreActivity.startActivity(activity, listing, photoPager.getCurrentItem(), true);
            }
            else {
                MoreActivity.startActivity(activity, listing, photoPager.getCurrentItem());
            }
        }
    }

	@Override
	public void onRefresh(RefreshListView listView) {
		Utils.playSound(getActivity(), R.raw.refresh_1);
        boolean hasConnection = hasInternetConnection();
        updateErrorText(hasConnection);
        if(!mIsRefreshing && hasConnection) {
            mIsRefreshing = true;
            hideTitle();
            mCurrentPage = 1;
            performLoad(PerformLoadListFrom.SWIPE_ACTION);
        } else if (!hasConnection && mPhotosListView.isUpdating()) {
            // No load starts without a connection, so nothing else lets go of the pulled header.
            mPhotosListView.finishRefreshing();
        }
	}
}
