/*
 * Shows a full-screen, translucent, untitled dialog whose only content is a pager over the photos
 * of a PhotoPagerAdapter, opened at a chosen page. The caller must pass the adapter through
 * setPagerAdapter before the view is created, and may pass the start page through setPosition.
 * Gestures are turned on while the pager is shown and off on dismiss, and only then is the
 * optional listener told.
 */
package com.miritec.MiriTec.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritec.MiriTec.R;
import com.miritec.MiriTec.app.BaseActivity;
import com.miritec.MiriTec.explore.adapter.PhotoPagerAdapter;
import com.miritec.MiriTec.widget.ViewPagerFixed;

public class ImageViewPager extends DialogFragment {

	protected OnDismissListener mDismissListener;
	PhotoPagerAdapter pagerAdapter;
	int position;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The style has to be set in onCreate, because the dialog is built from it afterwards.
		setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);

		// if activity is a BaseActivity, then change the color of its status bar
		Activity activity = getActivity();
		if (activity instanceof BaseActivity) {
			((BaseActivity) activity).setStatusBarColor(getResources().getColor(android.R.color.black));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Throws if setPagerAdapter was not called first.
		pagerAdapter.setGestureEnabled(true);
		ViewPager view = new ViewPagerFixed(getActivity());
		view.setAdapter(pagerAdapter);
		// Opens at page 0 when setPosition was never called.
		view.setCurrentItem(position);
		view.setBackgroundResource(R.color.black);
		return view;
	}

	public void setPagerAdapter(PhotoPagerAdapter pagerAdapter) {
		this.pagerAdapter = pagerAdapter;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Gestures stop before the base dismiss runs, and the listener hears of it last.
		pagerAdapter.setGestureEnabled(false);
		super.onDismiss(dialog);
		if (mDismissListener != null) {
			mDismissListener.dismissDialog();
		}
	}

	public void setOnDismissListener(OnDismissListener dismissListener) {
		mDismissListener = dismissListener;
	}

	public void show(FragmentManager manager) {
		// Subclasses get their own tag, for example "PictureViewingDialogFragment".
		show(manager, getClass().getSimpleName());
	}

	public interface OnDismissListener {
		void dismissDialog();
	}

}
