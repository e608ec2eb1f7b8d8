package com.miritec.MiriTec.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.miritec.MiriTec.R;

/**
 * A fragment that can be used to show custom dialogs.
 * <p>
 * A parent activity must implement the {@link com.miritec.MiriTec.fragment.CustomDialog.OnButtonsClickListener}
 * interface to receive notifications when clicks on one of the two buttons (including 'ok' and
 * 'cancel') occur.
 * <p>
 * All dialogs must be constructed using the builder class until specific needs arise.
 */
public class CustomDialog extends DialogFragment {

	//--------------------------------------------------------------------------8

	/** Use this interface to get notification when buttons are clicked */
	public interface OnButtonsClickListener {
		/**
		 * Both callbacks pass the fragment's tag, so one activity can tell several dialogs apart
		 * by the tag they were shown with.
		 */
		public void onLeftDialogButtonPressed(String tag);
		public void onRightDialogButtonPressed(String tag);
	}

	//--------------------------------------------------------------------------8

	/** The bundle parameter for the title of the dialog */
	private static final String BUNDLE_TITLE = "bundle_title";

	/** The bundle parameter for the body of the dialog */
	private static final String BUNDLE_BODY = "bundle_body";

	/** The bundle parameter for the left button of the dialog */
	private static final String BUNDLE_LEFT_BUTTON = "bundle_left_button";

	/** The bundle parameter for the right button of the dialog */
	private static final String BUNDLE_RIGHT_BUTTON = "bundle_right_button";

	/** The bundle parameter for the dialogs cancelable state */
	private static final String BUNDLE_IS_CANCELABLE = "bundle_is_cancelable";

	//--------------------------------------------------------------------------8

	/** The dialog's parent listener that will receive notifications */
	private OnButtonsClickListener mCoordinator;
	private TextView mTitleTextView;
	private TextView mBodyTextView;
	private TextView mLeftButton;
	private TextView mRightButton;

	//--------------------------------------------------------------------------8

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// see if the parent activity implemented our listener
		try {
			// onAttach runs before onCreateDialog, so the listener is always set before any button
			// can be clicked.
			mCoordinator = (OnButtonsClickListener) activity;
		} catch (ClassCastException ex) {
			// This fails at attach time with a message naming the required interface, rather than
			// at the first click.
			throw new ClassCastException(
					"Parent activity must implement CustomDialog.OnButtonsClickListener.");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.fragment_dialog_custom);

		// Views must be bound before the arguments below are applied to them.
		bindUIElements(dialog);

		// set text description for the dialog
		Bundle dialogParams = getArguments();
		// With no arguments, every view keeps its layout text, neither button gets a click
		// listener, and the dialog keeps its default cancelable state.
		if (dialogParams != null) {
			// set dialog title text
			if (dialogParams.containsKey(BUNDLE_TITLE)) {
				// containsKey is true even for a null value from the builder, so title(null) shows
				// an empty title instead of hiding it.
				mTitleTextView.setText(dialogParams.getString(BUNDLE_TITLE));
			} else {
				mTitleTextView.setVisibility(View.GONE);
			}

			// set dialog body text
			if (dialogParams.containsKey(BUNDLE_BODY)) {
				mBodyTextView.setText(dialogParams.getString(BUNDLE_BODY));
			} else {
				mBodyTextView.setVisibility(View.GONE);
			}

			// set dialog left button text
			if (dialogParams.containsKey(BUNDLE_LEFT_BUTTON)) {
				mLeftButton.setText(dialogParams.getString(BUNDLE_LEFT_BUTTON));
				// Only buttons given text get the listener, so hidden buttons never report clicks.
				mLeftButton.setOnClickListener(mButtonsClickListener);
			} else {
				mLeftButton.setVisibility(View.GONE);
			}

			// set dialog right button text
			if (dialogParams.containsKey(BUNDLE_RIGHT_BUTTON)) {
				mRightButton.setText(dialogParams.getString(BUNDLE_RIGHT_BUTTON));
				mRightButton.setOnClickListener(mButtonsClickListener);
			} else {
				mRightButton.setVisibility(View.GONE);
			}

			// set dialog cancelable state
			boolean isCancelable = dialogParams.containsKey(BUNDLE_IS_CANCELABLE)
					&& dialogParams.getBoolean(BUNDLE_IS_CANCELABLE);
			// The dialog is cancelable only when cancelable(true) was set; leaving out
			// cancelable() makes it non-cancelable. It is set on the fragment, which applies its
			// own flag to the dialog after this.
			setCancelable(isCancelable);
		}

		return dialog;
	}

	private void bindUIElements(Dialog dialog) {
		mTitleTextView = (TextView) dialog.findViewById(R.id.custom_dialog_title);
		mBodyTextView = (TextView) dialog.findViewById(R.id.custom_dialog_body);
		mLeftButton = (TextView) dialog.findViewById(R.id.custom_dialog_left_button);
		mRightButton = (TextView) dialog.findViewById(R.id.custom_dialog_right_button);
	}

	//--------------------------------------------------------------------------8

	/** Listens to the dialog's button clicks */
	private final View.OnClickListener mButtonsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The click is dispatched by view id, so these ids must match the ones bound in
			// bindUIElements.
			switch (v.getId()) {
				case R.id.custom_dialog_left_button:
					// getTag() is the tag passed to show(); it is null if the dialog was added
					// without one.
					mCoordinator.onLeftDialogButtonPressed(getTag());
					break;

				case R.id.custom_dialog_right_button:
					mCoordinator.onRightDialogButtonPressed(getTag());
					break;
			}
		}
	};

	//--------------------------------------------------------------------------8
	// BUILDER

	/**
	 * A builder that can be used to create custom dialogs.
	 * <p>
	 * If certain argument isn't provided, the view it represents will be hidden (for text
	 * fields only).
	 */
	public static class Builder {

		/**
		 * Every build() call hands this same Bundle to the fragment, so setters called after
		 * build() also change that fragment's arguments.
		 */
		private final Bundle args = new Bundle();

		public Builder title(String title) {
			args.putString(BUNDLE_TITLE, title);
			return this;
		}

		public Builder body(String body) {
			args.putString(BUNDLE_BODY, body);
			return this;
		}

		public Builder cancelable(boolean isCancelable) {
			args.putBoolean(BUNDLE_IS_CANCELABLE, isCancelable);
			return this;
		}

		public Builder leftButton(String text) {
			args.putString(BUNDLE_LEFT_BUTTON, text);
			return this;
		}

		public Builder rightButton(String text) {
			args.putString(BUNDLE_RIGHT_BUTTON, text);
			return this;
		}

		/**
		 * Arguments are attached here, before the fragment is shown.
		 */
		public CustomDialog build() {
			CustomDialog fragment = new CustomDialog();
			fragment.setArguments(args);
			return fragment;
		}
	}

}
