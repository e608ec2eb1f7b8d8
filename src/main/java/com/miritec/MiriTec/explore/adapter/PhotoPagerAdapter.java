/*
 * Supplies one ProgressImage page per photo of a listing and loads each photo's large image URL.
 * When gestures are enabled, photo taps go to the tap listener. Otherwise plain clicks go through
 * onClick to the PagerClickListener. The gesture flag and the listeners are read in
 * instantiateItem, so they only affect pages created after they are set.
 */
package com.miritec.MiriTec.explore.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.miritec.MiriTec.model.Listing;
import com.miritec.MiriTec.model.Photo;
import com.miritec.MiriTec.widget.ProgressImage;

import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoPagerAdapter extends PagerAdapter implements View.OnClickListener {

	final Context mContext;
	List<Photo> mPhotoList;
    private PagerClickListener onClickListener;
	Listing listing;

	private PhotoViewAttacher.OnPhotoTapListener onTapListener;
	boolean gestureEnabled = false;

	public PhotoPagerAdapter(Context context) {
		mContext = context;
	}

	@Override
	public void onClick(View v) {
		if (onClickListener != null) {
			// The tag set in instantiateItem supplies the page position.
			onClickListener.onPhotoClick(v, this, (Integer) v.getTag(), listing);
		}
	}

	@Override
	public int getCount() {
		return mPhotoList == null ? 0 : mPhotoList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// Forces every page to be rebuilt after notifyDataSetChanged.
		return POSITION_NONE;
	}
	
	@Override
	public View instantiateItem(ViewGroup viewGroup, int position) {
		Photo photo = mPhotoList.get(position);
		ProgressImage progressImage = new ProgressImage(mContext, gestureEnabled);
		viewGroup.addView(progressImage);
		if (gestureEnabled) {
			progressImage.setOnPhotoTapListener(onTapListener);
		} else {
			progressImage.setOnClickListener(this);
		}
		// Position tag, read back by onClick and used by GalleryActivity to find the page being
		// shown.
		progressImage.setTag(position);
		progressImage.loadUrl(photo.getLargeImageUrl());
		return progressImage;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	public void setPhotos(Listing listing) {
		// Until setPhotos runs, getCount is 0 and no page is built.
		mPhotoList = listing.getPhotos();
		this.listing = listing;
		this.notifyDataSetChanged();
	}
	
	public void setGestureEnabled(boolean enabled) {
		this.gestureEnabled = enabled;
	}
	
	public void setOnClickListener(PagerClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}
	
	public void setOnTapListener(PhotoViewAttacher.OnPhotoTapListener onTapListener) {
		this.onTapListener = onTapListener;
	}
}
