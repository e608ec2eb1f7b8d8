/*
 * Feeds a two-page sign-up pager. Page 0 is a name-and-number fragment built from the first name,
 * last name and profile photo, and page 1 is a credentials fragment built from the email. Each
 * fragment is created on its first getItem call and then cached, so later calls for a position
 * return the same instance.
 */
package com.miritec.MiriTec.whoareyou.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.miritec.MiriTec.whoareyou.fragment.CredentialsFragment;
import com.miritec.MiriTec.whoareyou.fragment.NameAndNumberFragment;

public class EmailSignUpAdapter extends FragmentPagerAdapter {
	
	/**
	 * These positions are the cases in getItem, and getCount must stay at 2 to match them.
	 */
	public static final int NAME_AND_NUMBER_FRAGMENT = 0;

	public static final int CREDENTIALS_FRAGMENT = 1;
	
	private final String mFirstName;
	
	private final String mLastName;
	
	private final String mEmail;
	
	private final String mFacebookProfilePhoto;
	
	private CredentialsFragment mCredentialsFragment;
	
	private NameAndNumberFragment mNameAndNumberFragment;

	public EmailSignUpAdapter(FragmentManager fm, String firstName, String lastName, String email, String facebookProfilePhoto) {

		super(fm);
		
		this.mFirstName = firstName;
		this.mLastName = lastName;
		this.mEmail = email;
		this.mFacebookProfilePhoto = facebookProfilePhoto;
	}

	@Override
	public Fragment getItem(int position) {
		
		// Any position other than the two constants returns null.
		Fragment ret = null;
		
		switch (position) {
		
		case NAME_AND_NUMBER_FRAGMENT:
			
			// Lazy creation: the constructor arguments are read only now, on the first request for
			// this page.
			if (mNameAndNumberFragment == null) {
				
				mNameAndNumberFragment = NameAndNumberFragment.newInstance(mFirstName, mLastName, mFacebookProfilePhoto);
			}
			
			ret = mNameAndNumberFragment;
			break;
			
		case CREDENTIALS_FRAGMENT:
			
			if (mCredentialsFragment == null) {
				
				mCredentialsFragment = CredentialsFragment.newInstance(mEmail);
			}
			
			ret = mCredentialsFragment;
			break;
		}
		
		return ret;
	}

	@Override
	public int getCount() {

		return 2;
	}
}
