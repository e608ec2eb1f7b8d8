/*
 * Builds the navigation drawer, which has a list of entries and a header with a blurred
 * background, a round profile photo and the user's first name. The checked row survives recreation
 * through the saved-state bundle, which onCreate reads before onCreateView uses it. Views are
 * bound in onCreateView, so refreshFromUserProfile, setOnItemClickListener and updatePhoto work
 * only after it has run. A profile photo URL is loaded twice by updatePhoto: once plainly for the
 * avatar and once blurred for the background.
 */
package com.miritec.MiriTec.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.miritec.MiriTec.R;
import com.miritec.MiriTec.adapter.NavigationDrawerAdapter;
import com.miritec.MiriTec.ui.transformer.BlurTransform;
import com.miritec.MiriTec.widget.RoundedImageView;
import com.squareup.picasso.Picasso;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NavigationDrawerFragment extends Fragment {

	private static final Logger logger = LoggerFactory.getLogger(NavigationDrawerFragment.class);

	/**
	 * Bundle key that onSaveInstanceState writes and onCreate reads back.
	 */
	private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

	/** Stores the position of the selected drawer item */
	private int currentSelectedPosition = 0;

	private ListView drawerListView;
	private View drawerParentView;
	private Bitmap backgroundImage;
	private ImageView drawerBackgroundImage;
	private RoundedImageView profileImageView;
	private Bitmap profileImage;
	private TextView userFirstNameTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// read the last selected state of the drawer if any
		if (savedInstanceState != null) {
			// Falls back to 0 when the key is absent.
			currentSelectedPosition = savedInstanceState
					.getInt(STATE_SELECTED_POSITION, 0);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Lets this fragment take part in the host's options menu callbacks.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// Not attached here; the framework adds the returned view to the container.
		drawerParentView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

		// Bind UI elements then do some customizations
		drawerListView = (ListView) drawerParentView.findViewById(R.id.row_navigation_drawer_listview);
		drawerListView.setAdapter(new NavigationDrawerAdapter(drawerParentView.getContext()));
		// Checks the restored row, or row 0 on first creation.
		drawerListView.setItemChecked(currentSelectedPosition, true);

		drawerBackgroundImage = (ImageView) drawerParentView.findViewById(R.id.drawer_background_image);
		profileImageView = (RoundedImageView) drawerParentView.findViewById(R.id.drawer_profile_image);
		userFirstNameTextView = (TextView) drawerParentView.findViewById(R.id.drawer_first_name_text);
		// A held background bitmap is applied once and then dropped, so a later view creation does
		// not reuse it.
		if (null != backgroundImage) {
			drawerBackgroundImage.setImageBitmap(backgroundImage);
			backgroundImage = null;
		}
		if (null != profileImage) {
			profileImageView.setImageBitmap(profileImage);
			profileImage = null;
		} else {
			// With no held profile bitmap, the default avatar is decoded from resources each time
			// the view is built.
			Bitmap bm = BitmapFactory.decodeResource(drawerParentView.getResources(),
					R.drawable.single_renter_avatar);
			profileImageView.setImageBitmap(bm);
		}

		return drawerParentView;
	}

	/**
	 * Must run after onCreateView, since the name view is bound there.
	 */
	public void refreshFromUserProfile(String firstName, String photoUrl) {
		// Show a fallback title when no first name is known
		if (firstName == null) {
			// Only null gets the fallback; an empty name is set as it is.
			userFirstNameTextView.setText(R.string.drawer_title_who_are_you);
		} else {
			userFirstNameTextView.setText(firstName);
		}

		updatePhoto(photoUrl);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt(STATE_SELECTED_POSITION, currentSelectedPosition);
	}

	/**
	 * Must run after onCreateView, or drawerListView is still null.
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		drawerListView.setOnItemClickListener(onItemClickListener);
	}

	public void updatePhoto(String backgroundPhotoUrl) {
		final Context context = getActivity();

		// While the URL loads, both image views show the same placeholder. The avatar gets the
		// image unchanged, and the background gets it after BlurTransform.
		Picasso.with(context).load(backgroundPhotoUrl)
				.placeholder(R.drawable.g_img_avatar_blue_150)
				.into(profileImageView);

		Picasso.with(context).load(backgroundPhotoUrl)
				.placeholder(R.drawable.g_img_avatar_blue_150)
				.transform(new BlurTransform(context))
				.into(drawerBackgroundImage);
	}
}
