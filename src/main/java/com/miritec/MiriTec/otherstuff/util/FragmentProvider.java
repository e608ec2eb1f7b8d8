/*
 * Supplies fragments by reusing one already held by a FragmentManager or creating a new one.
 * Lookups use the class's simple name as the tag, so reuse works only if callers added the
 * fragment under that same tag. Fragments created here are returned without being added to any
 * manager.
 */
package com.miritec.MiriTec.otherstuff.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.miritec.MiriTec.explore.fragment.ExploreFragment;
import com.miritec.MiriTec.fragment.ImageViewPager;
import com.miritec.MiriTec.fragment.PictureViewingDialogFragment;
import com.miritec.MiriTec.messages.fragment.ThreadFragment;
import com.miritec.MiriTec.whoareyou.fragment.ProfileFragment;

public class FragmentProvider {

	/**
	 * Private so the class is used only through its static methods.
	 */
	private FragmentProvider() {
		// no-op
	}

	private static <T extends Fragment> T provide(Class<T> clazz, FragmentManager fragmentManager) {
		// Returns null when no fragment has the simple-name tag; the cast is unchecked, so a
		// different fragment type under that tag fails at the caller's assignment.
		return (T) fragmentManager.findFragmentByTag(clazz.getSimpleName());
	}
	
	/**
	 * Reflective variant: creation needs an accessible no-argument constructor, and it returns
	 * null if construction throws either caught exception.
	 */
	public static <T extends Fragment> T provideOld(Class<T> clazz, FragmentManager fragmentManager) {
		T fragment = (T) fragmentManager.findFragmentByTag(clazz.getSimpleName());
		if (fragment == null) {
			try {
				fragment = clazz.newInstance();
			}
			catch (InstantiationException | IllegalAccessException e) {
				// returns null when the fragment can't be instantiated
			}
		}
		return fragment;
	}

	/**
	 * Each typed getter repeats the same find-or-create step, using a direct constructor instead
	 * of reflection.
	 */
	public static ImageViewPager getImageViewPager(FragmentManager fragmentManager) {
		ImageViewPager fragment = provide(ImageViewPager.class, fragmentManager);
		if (fragment == null) {
			fragment = new ImageViewPager();
		}
		return fragment;
	}

	public static PictureViewingDialogFragment getPictureViewingFragment(FragmentManager fragmentManager) {
		PictureViewingDialogFragment fragment = provide(PictureViewingDialogFragment.class, fragmentManager);
		if (fragment == null) {
			fragment = new PictureViewingDialogFragment();
		}
		return fragment;
	}

	/**
	 * Returned as the base Fragment type, although a ProfileFragment is found or built.
	 */
	public static Fragment getProfileFragment(FragmentManager fragmentManager) {
		ProfileFragment fragment = provide(ProfileFragment.class, fragmentManager);
		if (fragment == null) {
			fragment = new ProfileFragment();
		}
		return fragment;
	}

	public static Fragment getMessageFragment(FragmentManager fragmentManager) {
		ThreadFragment fragment = provide(ThreadFragment.class, fragmentManager);
		if (fragment == null) {
			fragment = new ThreadFragment();
		}
		return fragment;
	}

	public static ExploreFragment getExploreFragment(FragmentManager fragmentManager) {
		ExploreFragment fragment = provide(ExploreFragment.class, fragmentManager);
		if (fragment == null) {
			fragment = new ExploreFragment();
		}
		return fragment;
	}

}
