package com.miritec.MiriTec.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritec.MiriTec.R;
import com.miritec.MiriTec.model.Listing;
import com.miritec.MiriTec.moreinfo.MoreActivity;
import com.miritec.MiriTec.util.Utils;
import com.miritec.MiriTec.widget.LikeButton;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Gallery variant of the pager that adds a like button and a "more" link, and closes on a photo
 * tap.
 */
public class PictureViewingDialogFragment extends ImageViewPager
										  implements PhotoViewAttacher.OnPhotoTapListener {

	/**
	 * Read by the click listener and by onStop. It must be set through setListing before the
	 * fragment stops, since onStop dereferences it.
	 */
	private volatile Listing listing;

	private ViewPager viewPager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.activity_gallery, container, false);

		pagerAdapter.setGestureEnabled(true);
		// Photo taps come back to onPhotoTap, which closes the dialog.
		pagerAdapter.setOnTapListener(this);

		viewPager = (ViewPager) view.findViewById(R.id.image_slider);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(position);

		final LikeButton likeButton = (LikeButton) view.findViewById(R.id.likes_button);
		likeButton.setActivityContext(getActivity());
		likeButton.setListing(listing);
		likeButton.setWhiteTheme(true);

		final View moreHolder = view.findViewById(R.id.more_holder);
		moreHolder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listing != null) {
					if (listing.getLandlord() == null) {
						// MoreActivity opens at the photo currently on screen.
						MoreActivity.startActivity(v.getContext(), listing,
								viewPager.getCurrentItem(), true);
					} else {
						MoreActivity.startActivity(v.getContext(), listing,
								viewPager.getCurrentItem());
					}
				}
			}
		});

		// Reset the cached like state so that it won't affect other screens unintentionally
		clearLikeSharedPreferences();

		return view;
	}

	@Override
	public void onStop() {
		super.onStop();

		// cache the like button state of the viewed listing
		final Activity activity = getActivity();
		// Runs on every stop, so the last like state is cached whenever the gallery leaves the
		// screen. clearLikeSharedPreferences resets the same three values on each view creation.
		Utils.setViewedPhotoId(activity, listing.getId());
		Utils.setIsViewedPhotoLiked(activity, listing.isFavorited());
		Utils.setViewedPhotoLikesCount(activity, listing.getFavoritesCount());

		// could be popped out of stack so make sure to notify the listener
		if (mDismissListener != null) {
			mDismissListener.dismissDialog();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public static PictureViewingDialogFragment newInstance() {
		return new PictureViewingDialogFragment();
	}

	/**
	 * Stores the listing used by the like button, the more link and the cached like state.
	 */
	public void setListing(Listing listing) {
		this.listing = listing;
	}

	@Override
	public void onPhotoTap(View view, float x, float y) {
		// dismiss() is overridden below, so a tap also notifies the dismiss listener.
		dismiss();
	}

	@Override
	public void dismiss() {
		super.dismiss();

		// could be popped out of stack so make sure to notify the listener
		if (mDismissListener != null) {
			mDismissListener.dismissDialog();
		}
	}

	private void clearLikeSharedPreferences() {
		final Activity activity = getActivity();
		// -1 and false overwrite whatever an earlier gallery cached.
		Utils.setViewedPhotoId       (activity, -1L  );
		Utils.setIsViewedPhotoLiked  (activity, false);
		Utils.setViewedPhotoLikesCount(activity, -1   );
	}

}
