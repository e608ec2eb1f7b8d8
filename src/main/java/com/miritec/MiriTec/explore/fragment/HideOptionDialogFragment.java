/*
 * Offers the reasons for hiding a listing. A tap on a reason sends the listing id and the reason's
 * index to the location search service, with this fragment as the callback, and shows a progress
 * dialog. On success it closes itself, its progress dialog and the hosting activity. On failure it
 * only closes the progress dialog, so another reason can be chosen. A tap on the spacer dismisses
 * it.
 */
package com.miritec.MiriTec.explore.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritec.MiriTec.R;
import com.miritec.MiriTec.MiriTecApplication;
import com.miritec.MiriTec.explore.HiddenPadReason;
import com.miritec.MiriTec.explore.injecting.ListingHideListener;
import com.miritec.MiriTec.widget.CustomFontTextView;

import retrofit.RetrofitError;

public class HideOptionDialogFragment extends DialogFragment implements ListingHideListener {
	// result codes
	public static final int RESULT_CODE_DONT_LIKE = Activity.RESULT_FIRST_USER + 1;
	public static final int RESULT_CODE_DUPLICATE = Activity.RESULT_FIRST_USER + 2;
	public static final int RESULT_CODE_INACCURATE = Activity.RESULT_FIRST_USER + 3;
	public static final int RESULT_CODE_RENTED = Activity.RESULT_FIRST_USER + 4;

	private long mListingId;
	private ProgressDialog mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The id comes from the bundle built by newInstance. Bundle.getLong yields 0 if the key is
		// absent.
		mListingId = getArguments().getLong("listingId");

		int style = DialogFragment.STYLE_NORMAL;
		int theme = android.R.style.Theme_Translucent_NoTitleBar;
		setStyle(style, theme);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_hide_option, container, false);

		CustomFontTextView dontLike = (CustomFontTextView) v.findViewById(R.id.hide_option_dont_like);
		dontLike.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendHideResponse(HiddenPadReason.DONT_LIKE);
			}
		});

		CustomFontTextView duplicate = (CustomFontTextView) v.findViewById(R.id.hide_option_duplicate);
		duplicate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendHideResponse(HiddenPadReason.DUPLICATE);
			}
		});

		CustomFontTextView inaccurate = (CustomFontTextView) v.findViewById(R.id.hide_option_inaccurate);
		inaccurate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendHideResponse(HiddenPadReason.INACCURATE);
			}
		});

		CustomFontTextView rented = (CustomFontTextView) v.findViewById(R.id.hide_option_rented);
		rented.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendHideResponse(HiddenPadReason.RENTED);
			}
		});

		View spacer = v.findViewById(R.id.spacer);
		spacer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		return v;
	}

	/**
	 * Hits the hide listing query on the location search service
	 */
	private void sendHideResponse(HiddenPadReason reason) {

		// The request is sent before the progress dialog is shown. Each tap creates a new progress
		// dialog, and onSuccess or onFailure closes only the latest one.
		MiriTecApplication.getConfiguration().getLocationSearchService().hideListing(mListingId,
				reason.getReasonIndex(), this);

		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setTitle(R.string.loading);
		mProgressDialog.setMessage(getString(R.string.please_wait));
		mProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_bar_style));
		mProgressDialog.show();
	}

	public static HideOptionDialogFragment newInstance(long listingId) {

		HideOptionDialogFragment f = new HideOptionDialogFragment();

		// add arguments
		Bundle b = new Bundle();
		// The key must match the one read in onCreate.
		b.putLong("listingId", listingId);
		f.setArguments(b);

		return f;
	}

	@Override
	public void onSuccess() {
		// Success closes the dialog, the hosting activity and the progress dialog. A fragment the
		// screen has let go meanwhile (rotated or left) has none of them left to close.
		if (!isAdded()) {
			return;
		}
		// The dialog and the activity close before the progress dialog is dismissed.
		dismiss();
		getActivity().finish();
		mProgressDialog.dismiss();
	}

	@Override
	public void onFailure(RetrofitError error) {
		Log.e(HideOptionDialogFragment.class.getSimpleName(), "Error hiding listing", error);
		// Unlike onSuccess, this does not check isAdded, and the reason dialog stays open for
		// another try.
		mProgressDialog.dismiss();
	}
}
