/*
 * Builds the explore screen: a three-tab host (feed, map, likes) whose tab changes swap a child
 * fragment into the explore container. Each tab switch shows or hides the host's location and
 * filter buttons through listeners injected by setters, and routes location-button clicks to the
 * map fragment. While resumed, the fragment is the location search service's listener. It caches
 * each response by request type and forwards it to the current child fragment. The reload flag
 * starts true, is cleared on pause and is set again when the search tab is reopened.
 */
package com.miritec.MiriTec.explore.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.etiennelawlor.quickreturn.library.enums.QuickReturnType;
import com.etiennelawlor.quickreturn.library.utils.QuickReturnUtils;
import com.miritec.MiriTec.MainActivity;
import com.miritec.MiriTec.R;
import com.miritec.MiriTec.MiriTecApplication;
import com.miritec.MiriTec.explore.injecting.ListingSearchListener;
import com.miritec.MiriTec.filter.FilterActivity;
import com.miritec.MiriTec.listener.EndlessScrollListener;
import com.miritec.MiriTec.listener.OnChangeVisibilityFilterButton;
import com.miritec.MiriTec.listener.OnChangeVisibilityLocationButton;
import com.miritec.MiriTec.listener.OnLocationButtonClick;
import com.miritec.MiriTec.model.ListingsResponse;
import com.miritec.MiriTec.widget.CustomFontTextView;
import com.miritec.MiriTec.widget.TabHostWithListener;

/**
 * Controller fragment for the feed, map and likes
 *
 */
public class ExploreFragment extends Fragment implements TabHost.OnTabChangeListener, OnLocationButtonClick, ListingSearchListener {
	/**
	 * Tab indexes, in the order createTabs adds the tabs. They also index responseList and the
	 * request types of search responses.
	 */
	public static final int PHOTOS_FRAGMENT = 0;
	public static final int LOCATION_FRAGMENT = 1;
	public static final int LIKES_FRAGMENT = 2;

	/**
	 * Its length sets how many tabs createTabs adds, so tabStrings must have at least as many
	 * entries.
	 */
	private static final int[] tabSelector = new int[]{R.drawable.icn_feed_navbar_selector,
			R.drawable.icn_map_navbar_selector, R.drawable.icn_like_navbar_selector};

	private static final int[] tabStrings = new int[]{R.string.explore_title_photos,
			R.string.explore_title_map, R.string.explore_title_likes};

	private TabHostWithListener tabHost;
	private OnChangeVisibilityLocationButton onChangeVisibilityLocationButton;
	private OnChangeVisibilityFilterButton onChangeVisibilityFilterButton;
	private OnLocationButtonClick onLocationButtonClick;
	private FrameLayout tabHostShadowView;
	private ListingSearchListener searchListener;

	// a list of results of search -- correspond with tab type indexes
	private ListingsResponse responseList[] = new ListingsResponse[3];

	// Set to true when custom pad search requires reload
	private boolean reload = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View v = inflater.inflate(R.layout.fragment_explore, container, false);

		setHasOptionsMenu(true);

		// set up tab host with tabs on the top
		tabHost = (TabHostWithListener) v.findViewById(R.id.tabHost);
		tabHostShadowView = (FrameLayout) v.findViewById(R.id.shadow_view_under_tab_host);

		// The listener is set first so that adding the first tab, which makes it the current tab,
		// already runs onTabChanged and opens the feed. The location and filter visibility
		// listeners must therefore be set before this view is created.
		initTabHost();
		initScrollListener();
		createTabs();

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();

		// track for response data
		MiriTecApplication.getConfiguration().getLocationSearchService().setSearchListener(this);

		// show the filter button
		Activity activity = getActivity();
		if (activity instanceof MainActivity)
			((MainActivity)(activity)).showFilterBtn();
	}

	@Override
	public void onPause() {
		super.onPause();

		// no longer set search listeners on Location search service
		MiriTecApplication.getConfiguration().getLocationSearchService().setSearchListener(null);

		reload = false;
	}

	private void initTabHost() {
		tabHost.setOnTabChangedListener(this);

		tabHost.setup();
	}

	private void initScrollListener() {
		// the tab bar is hidden while scrolling, leaving only the indicator visible
		int tabHeight = getResources().getDimensionPixelSize(R.dimen.tab_height);
		// Example: a tab height of 48 px and a 2 dp indicator at density 2 (4 px) give a
		// translation of -44 px, which hides all of the tab bar but the indicator.
		int indicatorHeight = QuickReturnUtils.dp2px(getActivity(), 2);

		final int headerTranslation = -tabHeight + indicatorHeight;

		tabHost.setOnVisibilityChangedListener(new TabHostWithListener.OnVisibilityChanged() {
			@Override
			public void onVisibilityChanged(int visibility) {
				// The shadow is shown only while the tab host is GONE. INVISIBLE leaves it as it
				// was.
				switch(visibility) {
					case View.VISIBLE:
						tabHostShadowView.setVisibility(View.GONE);
						break;
					case View.GONE:
						tabHostShadowView.setVisibility(View.VISIBLE);
				}
			}
		});

		((MainActivity) getActivity()).setFeedScrollListener(
				new EndlessScrollListener(QuickReturnType.HEADER, tabHost, headerTranslation,
						null,
						0)
		);
	}

	private void createTabs() {
		getResources();

		// loop all tabs
		for (int i = 0; i < tabSelector.length; i++) {

			// create tab and set resources
			TabHost.TabSpec tabSpec = tabHost.newTabSpec("tab" + i);

			TextView tabTextView = (TextView) getActivity().getLayoutInflater().inflate(R.layout.tab_view, null);
			tabTextView.setText(getString(tabStrings[i]));
			tabTextView.setGravity(Gravity.CENTER);

			tabSpec.setIndicator(tabTextView);

			tabSpec.setContent(R.id.tabContent);
			tabHost.addTab(tabSpec);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.explore, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			case R.id.explore_filter:
				Activity activity = getActivity();
				if (activity != null) {
					Intent i = new Intent(activity, FilterActivity.class);
					// The extra carries the current tab index. The request is started on the
					// activity, so MainActivity receives the FILTER_ACTIVITY_RESULT result.
					i.putExtra("intent_extra_current_tab", tabHost.getCurrentTab());
					activity.startActivityForResult(i, MainActivity.FILTER_ACTIVITY_RESULT);
				}
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	@Override
	public void onTabChanged(String tabId) {
		openTab(tabHost.getCurrentTab());
	}

	/**
	 * Called when a tab action is called. current fragment is switched.
	 */
	private void openTab(int currentTab) {

		setSelectionTabs(currentTab);

		Fragment fragment;
		// The listeners are called without null checks. Any index other than 0 or 1 gets the likes
		// feed.
		switch (currentTab) {
			case PHOTOS_FRAGMENT:
				onChangeVisibilityLocationButton.onChangeVisibilityLocationButton(false);
				onChangeVisibilityFilterButton.onChangeVisibilityFilterButton(true);

				fragment = PhotosFragment.newInstance(PHOTOS_FRAGMENT);
				break;
			case LOCATION_FRAGMENT:
				fragment = new LocationMapFragment();

				onChangeVisibilityLocationButton.onChangeVisibilityLocationButton(true);
				onChangeVisibilityFilterButton.onChangeVisibilityFilterButton(true);

				// The map fragment must implement OnLocationButtonClick; from here on,
				// onLocationButtonClick forwards clicks to it.
				onLocationButtonClick = (OnLocationButtonClick) fragment;
				break;
			case LIKES_FRAGMENT:
				onChangeVisibilityLocationButton.onChangeVisibilityLocationButton(false);
				onChangeVisibilityFilterButton.onChangeVisibilityFilterButton(true);

				fragment = PhotosFragment.newInstance(LIKES_FRAGMENT);
				break;
			default:
				onChangeVisibilityLocationButton.onChangeVisibilityLocationButton(false);
				onChangeVisibilityFilterButton.onChangeVisibilityFilterButton(true);

				fragment = PhotosFragment.newInstance(LIKES_FRAGMENT);
		}

		changeFragment(fragment);
	}

	//Changing title tabs, for selected and no selected tabs
	private void setSelectionTabs(int selectedTab) {
		TabWidget widget = tabHost.getTabWidget();
		int tabsCount = widget.getChildCount();
		for (int i = 0; i < tabsCount; i++) {
			View child = widget.getChildTabViewAt(i);
			// The cast requires the tab_view layout to inflate a CustomFontTextView.
			CustomFontTextView text = (CustomFontTextView) child;
			if (i != selectedTab) {
				text.setTypeface(getString(R.string.font_whitney_regular));
			} else {
				text.setTypeface(getString(R.string.font_whitney_semibold));
			}
		}
	}

	private void changeFragment(Fragment fragment) {
		// Every fragment passed in must implement ListingSearchListener, or this cast throws.
		searchListener = (ListingSearchListener) fragment;
		// commitAllowingStateLoss does not throw if the tab changes after the activity has saved
		// its state.
		getChildFragmentManager().beginTransaction().
				replace(R.id.explore_container,
						fragment, fragment.getClass().getSimpleName()).
				commitAllowingStateLoss();
	}

	public OnChangeVisibilityLocationButton getOnChangeVisibilityLocationButton() {
		return onChangeVisibilityLocationButton;
	}

	public void setOnChangeVisibilityLocationButton(OnChangeVisibilityLocationButton onChangeVisibilityLocationButton) {
		this.onChangeVisibilityLocationButton = onChangeVisibilityLocationButton;
	}

	public OnChangeVisibilityFilterButton getOnChangeVisibilityFilterButton() {
		return onChangeVisibilityFilterButton;
	}

	public void setOnChangeVisibilityFilterButton(
			OnChangeVisibilityFilterButton onChangeVisibilityFilterButton) {
		this.onChangeVisibilityFilterButton = onChangeVisibilityFilterButton;
	}

	@Override
	public void onLocationButtonClick() {
		if (onLocationButtonClick != null) {
			onLocationButtonClick.onLocationButtonClick();
		}
	}

	@Override
	public void onListingResponseReceived(ListingsResponse listingsResponse, int requestType) {
		// requestType must lie from 0 to 2, or the array access throws. The response is cached
		// even when no child is listening.
		responseList[requestType] = listingsResponse;
		if (searchListener != null) {
			searchListener.onListingResponseReceived(listingsResponse, requestType);
		}
	}

	public ListingsResponse getListingResponse(int mFragmentType) {
		return responseList[mFragmentType];
	}

	public void setReload(boolean reload) {
		this.reload = reload;
	}

	public boolean isReload() {
		return reload;
	}

	/**
	 * Switches from the likes tab to the photos tab and marks the search for reload.
	 */
	public void openSearchTab() {
		// Switching tabs runs onTabChanged, which replaces the likes list with a new feed
		// fragment. On any other tab, only the reload flag changes.
		if (tabHost.getCurrentTab() == LIKES_FRAGMENT)
			tabHost.setCurrentTab(PHOTOS_FRAGMENT);
		reload = true;
	}
}
