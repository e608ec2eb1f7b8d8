/*
 * Sends the app's listing, favorite, hide, notification, listing-detail and landlord requests
 * through MiriTecApi, reading the auth token from Utils on each call. The three search requests
 * (photos, map, likes) share one result path: each builds a ListingCallback that bumps a per-type
 * counter in loadSession, so only the newest response of each type reaches the single
 * searchListener. Like and dislike change the listing and its button at once and undo the change
 * if the request fails. Listing-detail, landlord and notification calls may start the inherited
 * progress indicator. Their callback fields notify a listener set beforehand, if any, and then
 * finish progress.
 */
package com.miritec.MiriTec.explore.injecting;

import android.app.Activity;
import android.content.Context;

import com.miritec.MiriTec.api.miritec.FavoriteUserListingBody;
import com.miritec.MiriTec.api.miritec.GetNotificationsListener;
import com.miritec.MiriTec.api.miritec.ListingListener;
import com.miritec.MiriTec.api.miritec.MiriTecApi;
import com.miritec.MiriTec.api.miritec.SetNotificationsListener;
import com.miritec.MiriTec.model.Filters;
import com.miritec.MiriTec.model.LandlordResponse;
import com.miritec.MiriTec.model.Listing;
import com.miritec.MiriTec.model.ListingsResponse;
import com.miritec.MiriTec.model.Notifications;
import com.miritec.MiriTec.model.post.UserListing;
import com.miritec.MiriTec.util.Utils;
import com.miritec.MiriTec.whoareyou.injecting.AbstaractProgressService;
import com.miritec.MiriTec.widget.LikeButton;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LocationSearchService extends AbstaractProgressService {
	private static final Logger logger = LoggerFactory.getLogger(LocationSearchService.class);

	/**
	 * Request types; each value is also an index into loadSession and is passed back to the search
	 * listener as its type argument.
	 */
	public static final int PHOTOS = 0;
	public static final int MAP = 1;
	public static final int LIKES = 2;

	/**
	 * One counter per request type, so its length matches the three type constants 0 to 2; a
	 * response counts as current only while its type's slot still holds the value taken when its
	 * request was made.
	 */
	private volatile int[] loadSession = new int[3];

	private final Context context;
	private final MiriTecApi miriTecApi;

	private ListingListener listingListener;
	private GetNotificationsListener mGetNotificationsListener;
	private SetNotificationsListener mSetNotificationsListener;
	private LandlordListener landlordListener;

	/**
	 * One receiver serves all three search types; when it is null, search responses are dropped.
	 */
	private ListingSearchListener searchListener;
	private int searchListenerId;

	public LocationSearchService(Context context, MiriTecApi miriTecApi) {
		this.context = context;
		this.miriTecApi = miriTecApi;
	}

	/**
	 * Requests the map data for the visible area: stored filters plus the viewport corners, zoom
	 * and map size in pixels. Unlike loadListings, it passes true as the first flag.
	 */
	public void loadClustersAndPins(double northEastLatitude,
			double northEastLongitude, double southWestLatitude,
			double southWestLongitude, int mapWidth, int mapHeight,
			float zoomLevel) {
		Map<String, Object> paramMap = getFiltersParamMap();
		paramMap.put("ne_latitude", northEastLatitude);
		paramMap.put("ne_longitude", northEastLongitude);

		paramMap.put("sw_latitude", southWestLatitude);
		paramMap.put("sw_longitude", southWestLongitude);

		paramMap.put("zoom", zoomLevel);

		paramMap.put("width", mapWidth);
		paramMap.put("height", mapHeight);

		// Creating ListingCallback(MAP) here advances the MAP session, so any map request still in
		// flight is ignored when it returns.
		miriTecApi.getPadListingPinsAndClusters(Utils.getAuthToken(context),
				true, true, paramMap,
				new ListingCallback(MAP));
	}

	/**
	 * Page-based search around a centre point, using the filter params plus lat, lon and page;
	 * results come back as PHOTOS.
	 */
	public void loadListings(int page, double latitude, double longitude) {
		Map<String, Object> paramMap = getFiltersParamMap();
		paramMap.put("lat", latitude);
		paramMap.put("lon", longitude);
		paramMap.put("page", page);

		miriTecApi.getPadListingPinsAndClusters(Utils.getAuthToken(context),
				false, true, paramMap,
				new ListingCallback(PHOTOS));
	}

	/**
	 * Favourites ignore the stored filters and send only position and page; results come back as
	 * LIKES.
	 */
	public void loadFavouriteListings(int page, double latitude, double longitude) {
		miriTecApi.getFavoriteListings(Utils.getAuthToken(context), latitude, longitude, page,
				new ListingCallback(LIKES));
	}

	/**
	 * Uses the filters saved in shared preferences when present. Otherwise it falls back to
	 * defaults: sort by distance, user_relisted 1 and hidden 0. Callers add their own keys to the
	 * returned map.
	 */
	public Map<String, Object> getFiltersParamMap() {
		Map<String, Object> paramMap;
		Filters filters = Utils.getFiltersFromSharedPreferences(context);
		if (filters != null) {
			paramMap = filters.getFilterParamsMap(false, context);
		} else{
			paramMap = new HashMap<String, Object>();
			paramMap.put("sort", "distance");
			paramMap.put("user_relisted", "1");
			paramMap.put("hidden", "0");
		}
		return paramMap;
	}

	public void setSearchListener(ListingSearchListener listener) {
		this.searchListener = listener;
	}

	/**
	 * The listing is marked favorited and the count raised before the request. For example, a
	 * count of 4 shows 5 at once, and a failure puts it back to 4 and shows the retry toast.
	 * Success needs no further change.
	 */
	public void like(final LikeButton likeButton, final Listing listing, Context activityContext) {
		FavoriteUserListingBody body = new FavoriteUserListingBody();
		body.setAuthToken(Utils.getAuthToken(context));
		final UserListing userListing = new UserListing();
		userListing.setListingId(listing.getId());
		body.setFavoriteUserListing(userListing);
		listing.setFavorited(true);
		listing.setFavoritesCount(listing.getFavoritesCount() + 1);
		likeButton.updateButton();
		miriTecApi.addFavoriteListing(body,
				new Callback<Void>() {
					@Override
					public void success(Void aVoid, Response response) {
					}

					@Override
					public void failure(RetrofitError retrofitError) {
						listing.setFavorited(false);
						listing.setFavoritesCount(listing.getFavoritesCount() - 1);
						likeButton.updateButton();
						likeButton.showTryAgainToast();
					}
				});
	}

	/**
	 * Mirror of like: it unfavorites and lowers the count at once, then restores both and shows
	 * the retry toast if the delete fails.
	 */
	public void dislike(final LikeButton likeButton, final Listing listing, Context activityContext) {
		listing.setFavorited(false);
		listing.setFavoritesCount(listing.getFavoritesCount() - 1);
		likeButton.updateButton();
		miriTecApi.deleteFavoriteListing(Utils.getAuthToken(context), listing.getId(),
				new Callback<Void>() {
					@Override
					public void success(Void aVoid, Response response) {
					}

					@Override
					public void failure(RetrofitError retrofitError) {
						listing.setFavorited(true);
						listing.setFavoritesCount(listing.getFavoritesCount() + 1);
						likeButton.updateButton();
						likeButton.showTryAgainToast();
					}
				});
	}

	/**
	 * Forwards the outcome to listener without a null check, so callers must pass one.
	 */
	public void hideListing(Long listingId, int hideReasonId, final ListingHideListener listener){
		final String authToken = Utils.getAuthToken(context);
		miriTecApi.hideListing(authToken, listingId, hideReasonId, new Callback<Void>() {
			@Override
			public void failure(RetrofitError error) {
				listener.onFailure(error);
			}

			@Override
			public void success(Void args, retrofit.client.Response response) {
				listener.onSuccess();
			}
		});
	}

  /**
   * The shared mGetNotificationsCallback finishes the progress started here, on both success and
   * failure.
   */
  public void getNotifications(Activity activity){
    startProgress(activity);
    final String authToken = Utils.getAuthToken(context);
    miriTecApi.getNotifications(authToken, mGetNotificationsCallback);
  }

  /**
   * Each type becomes a key pref[type] with the value "1" or "0". For example, types email and
   * push with isNotify true send pref[email]=1 and pref[push]=1. Repeated types collapse into one
   * key, and an empty collection sends an empty map.
   */
  public void setNotifications(Activity activity, Collection<String> type, boolean isNotify){
    startProgress(activity);
    final String authToken = Utils.getAuthToken(context);
    final String value = isNotify? "1":"0";
    final Map<String, String> params = new HashMap<String, String>();
    for (String paramType : type) {
      final String param = String.format("pref[%s]", paramType);
      params.put(param, value);
    }
    miriTecApi.setNotifications(authToken, params, mSetNotificationsCallback);
  }

	/**
	 * Delivers a response only if no newer request of the same type was started meanwhile.
	 */
	private class ListingCallback implements Callback<ListingsResponse> {
		/**
		 * Session value taken when the request was made; compared with the live counter when the
		 * response arrives.
		 */
		private int currentSession;
		private int requestType;

		private ListingCallback(int requestType) {
			// Pre-increment means the first MAP request gets 1 and a second gets 2. When the first
			// returns, 1 no longer equals 2, so its result is dropped.
			this.currentSession = ++loadSession[requestType];
			this.requestType = requestType;
		}

		@Override
		public void success(ListingsResponse values, Response response) {
			if (currentSession == loadSession[requestType]
					&& searchListener != null) {
				searchListener.onListingResponseReceived(values, requestType);
			}
		}

		@Override
		public void failure(RetrofitError error) {
			// Errors are logged even for stale requests; the listener receives null only if this
			// request is still the newest of its type.
			logger.error("ERROR:", error);
			if (currentSession == loadSession[requestType]
					&& searchListener != null) {
				searchListener.onListingResponseReceived(null, requestType);
			}
		}
	}

	/**
	 * Progress starts only when asked for and the activity is not finishing. The shared
	 * listingCallback finishes progress in every case.
	 */
	public void getListing(Activity moreActivity, long listingId, boolean showProgress) {
		if(showProgress && !moreActivity.isFinishing()) {
			startProgress(moreActivity);
		}
		miriTecApi.getListingDetail(listingId, Utils.getAuthToken(context),
				listingCallback);
	}

	/**
	 * Unlike the other calls, this request sends no auth token; the outcome goes to
	 * landlordCallback.
	 */
	public void getLandlord(Activity fragmentActivity, long listingId) {
		startProgress(fragmentActivity);
		miriTecApi.getLandlord(listingId, landlordCallback);
	}


	/**
	 * Shared by every getListing call. It hands the listener the listing, or null on failure, and
	 * then finishes progress.
	 */
	private Callback<Listing> listingCallback = new Callback<Listing>() {
		@Override
		public void success(Listing listing, Response response) {
			if (listingListener != null) listingListener.onListingReceived(listing);
			finishProgress();
		}

		@Override
		public void failure(RetrofitError retrofitError) {
			if (listingListener != null) listingListener.onListingReceived(null);
			finishProgress();
		}
	};

  /**
   * Passes the notification settings or the error to the get-listener, if set, then finishes the
   * progress started by getNotifications.
   */
  private Callback<Notifications> mGetNotificationsCallback = new Callback<Notifications>() {
    @Override
    public void success(Notifications allParamsNotifications, Response response) {
      if (mGetNotificationsListener != null) {
        mGetNotificationsListener.onGetNotificationsSuccess(allParamsNotifications);
      }
      finishProgress();
    }

    @Override public void failure(RetrofitError error) {
      if (mGetNotificationsListener != null) {
        mGetNotificationsListener.onGetNotificationsFailure(error);
      }
      finishProgress();
    }
  };

  /**
   * Same pattern for setNotifications: it notifies the change listener, if set, then finishes
   * progress.
   */
  private Callback<Void> mSetNotificationsCallback = new Callback<Void>() {
    @Override
    public void success(Void allParamsNotifications, Response response) {
      if (mSetNotificationsListener != null) {
        mSetNotificationsListener.onSetNotificationsSuccess();
      }
      finishProgress();
    }

    @Override public void failure(RetrofitError error) {
      if (mSetNotificationsListener != null) {
        mSetNotificationsListener.onSetNotificationsFailure(error);
      }
      finishProgress();
    }
  };


	/**
	 * Routes both outcomes to onLandlordReceved, using null for a failure.
	 */
	private final Callback<LandlordResponse> landlordCallback = new Callback<LandlordResponse>() {
		@Override
		public void success(LandlordResponse landlordResponse, Response response) {
			onLandlordReceved(landlordResponse);
		}

		@Override
		public void failure(RetrofitError retrofitError) {
			onLandlordReceved(null);
		}
	};


	/**
	 * Notifies the landlord listener, if set, then finishes the progress started by getLandlord.
	 */
	public void onLandlordReceved(LandlordResponse landlord) {
		if (landlordListener != null)
			landlordListener.onLandlordReceived(landlord);
		finishProgress();
	}		

	public void setListingListener(ListingListener listingListener) {
		this.listingListener = listingListener;
	}

  /**
   * setNotificationsListener and its getter hold the listener for reading settings.
   * setChangeNotificationsListener and its getter below hold the one for saving them.
   */
  public void setNotificationsListener(GetNotificationsListener listener) {
    mGetNotificationsListener = listener;
  }

  public GetNotificationsListener getNotificationsListener() {
    return mGetNotificationsListener;
  }

  public void setChangeNotificationsListener(SetNotificationsListener listener) {
    mSetNotificationsListener = listener;
  }

  public SetNotificationsListener getChangeNotificationsListener() {
    return mSetNotificationsListener;
  }

	public void setLandlordListener(LandlordListener listener) {
		this.landlordListener = listener;
	}

}
