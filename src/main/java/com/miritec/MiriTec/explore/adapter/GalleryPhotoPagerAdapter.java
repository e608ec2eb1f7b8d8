/*
 * Reuses the base photo pages but lets each image fill its page, centred, with the whole photo
 * scaled to fit.
 */
package com.miritec.MiriTec.explore.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.miritec.MiriTec.widget.ProgressImage;

public class GalleryPhotoPagerAdapter extends PhotoPagerAdapter {

	public GalleryPhotoPagerAdapter(Context context) {
		super(context);
	}

	@Override
	public View instantiateItem(ViewGroup viewGroup, int position) {
		ProgressImage img = (ProgressImage) super.instantiateItem(viewGroup, position);
		ImageView imageView = img.getImageView();
		// These RelativeLayout params replace any set by the base adapter: they match the parent
		// in both directions and centre the image.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		imageView.setLayoutParams(params);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		return img;
	}
}
