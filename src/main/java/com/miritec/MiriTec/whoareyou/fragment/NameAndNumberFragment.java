/*
 * Collects a first name, last name, phone number and an optional profile photo for sign-up, with
 * the fields prefilled from the arguments that newInstance builds. Tapping the photo opens
 * CameraOptionDialogFragment, whose result starts either a camera capture or a gallery pick. Both
 * paths pass through CropActivity, and the cropped bitmap is kept in mProfileImage. Next, or the
 * keyboard's Done action, validates all three fields and hands them with the photo to an
 * EmailSignUpActivity host; otherwise it marks the errors. mMediaFileUri carries the chosen image
 * from the capture or pick step to the crop step.
 */
package com.miritec.MiriTec.whoareyou.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.miritec.MiriTec.R;
import com.miritec.MiriTec.api.VolleyImageLoader;
import com.miritec.MiriTec.text.PhoneNumberFormattingTextWatcher;
import com.miritec.MiriTec.util.Utils;
import com.miritec.MiriTec.util.ValidationUtils;
import com.miritec.MiriTec.whoareyou.CropActivity;
import com.miritec.MiriTec.whoareyou.EmailSignUpActivity;
import com.miritec.MiriTec.widget.CustomDrawableNetworkImageView;

import java.io.IOException;

public class NameAndNumberFragment extends Fragment implements View.OnClickListener, TextView.OnEditorActionListener {

    private EditText mPhoneText;
    private EditText mFirstNameText;
    private EditText mLastNameText;
    private Button mNextButton;
    private Button mCancelButton;
    private CustomDrawableNetworkImageView mPhotoButton;
    private ViewGroup mDialogParent;

    /**
     * Stays null until a crop succeeds, and is passed to captureUserNameAndNumber as it stands, so
     * the host may receive null.
     */
    private Bitmap mProfileImage;

    /**
     * Set by takeProfilePhoto (a new MediaStore row) or by onChoosePhotoResult (the picked image),
     * and read by cropImage, so one of those must run before the crop starts.
     */
    private Uri mMediaFileUri;

    /**
     * REQUEST_CAPTURE_PHOTO and REQUEST_CHOOSE_PHOTO serve two roles: they are request codes for
     * the camera and gallery activities, and they are also the result codes the camera dialog
     * returns to onCameraDialogResult.
     */
    private static final int REQUEST_CAMERA_DIALOG_FRAGMENT = 1;
    private static final int REQUEST_CAPTURE_PHOTO = 2;
    private static final int REQUEST_CHOOSE_PHOTO = 3;
    private static final int REQUEST_CROP_PHOTO = 4;

    /**
     * Null or empty values are left out of the Bundle, so getString in onCreateView returns null
     * for them and TextUtils.isEmpty skips the prefill. The Bundle itself is always set, so
     * getArguments is non-null when the fragment is built here.
     */
    public static NameAndNumberFragment newInstance(final String firstName, final String lastName, final String facebookProfilePhoto) {
        NameAndNumberFragment fragment = new NameAndNumberFragment();
        Bundle args = new Bundle();
        if (!TextUtils.isEmpty(firstName)) {
            args.putString("EXTRA_FIRST_NAME", firstName);
        }
        if (!TextUtils.isEmpty(lastName)) {
            args.putString("EXTRA_LAST_NAME", lastName);
        }
        if (!TextUtils.isEmpty(facebookProfilePhoto)) {
            args.putString("EXTRA_FACEBOOK_PICTURE", facebookProfilePhoto);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_name_and_number, container, false);
        Bundle args = getArguments();

        mDialogParent = (ViewGroup) v.findViewById(R.id.name_and_number_dialog);
        mPhotoButton = (CustomDrawableNetworkImageView) v.findViewById(R.id.name_and_number_photo_button);
        mNextButton = (Button) v.findViewById(R.id.name_and_number_next_button);
        mCancelButton = (Button) v.findViewById(R.id.name_and_num_cancel);
        mFirstNameText = (EditText) v.findViewById(R.id.name_and_number_first_name_text);
        mLastNameText = (EditText) v.findViewById(R.id.name_and_number_last_name_text);
        mPhoneText = (EditText) v.findViewById(R.id.name_and_number_number_text);

        mPhotoButton.setOnClickListener(this);
        mNextButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);

        // The network photo is loaded through the shared Volley image loader only when a URL was
        // passed in.
        String fbPhotoUrl = args.getString("EXTRA_FACEBOOK_PICTURE");
        if (!TextUtils.isEmpty(fbPhotoUrl)) {
            mPhotoButton.setImageUrl(fbPhotoUrl, VolleyImageLoader.getDefaultImageLoader(v.getContext()));
        }

        String firstName = args.getString("EXTRA_FIRST_NAME");
        if (!TextUtils.isEmpty(firstName)) {
            mFirstNameText.setText(firstName);
        }

        String lastName = args.getString("EXTRA_LAST_NAME");
        if (!TextUtils.isEmpty(lastName)) {
            mLastNameText.setText(lastName);
        }

        // The watcher formats the number as it is typed, and the editor listener lets the
        // keyboard's Done action submit the form.
        mPhoneText.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        mPhoneText.setOnEditorActionListener(this);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus is first removed from all fields at once, which also hides the keyboard, and is
        // then restored 500 ms later. For those 500 ms no field can take focus.
        setPhoneCursorPositionToStart();
        setFieldsFocusable(false, 0l);
        setFieldsFocusable(true, 500l);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatches on the request code this fragment used. Unknown codes are ignored.
        switch (requestCode) {
            case REQUEST_CAMERA_DIALOG_FRAGMENT:
                this.onCameraDialogResult(resultCode, data);
                break;
            case REQUEST_CAPTURE_PHOTO:
                this.onCapturePhotoResult(resultCode, data);
                break;
            case REQUEST_CHOOSE_PHOTO:
                this.onChoosePhotoResult(resultCode, data);
                break;
            case REQUEST_CROP_PHOTO:
                this.onCropPhotoResult(resultCode, data);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.name_and_number_photo_button:
                showPopUp();
                break;
            case R.id.name_and_number_next_button:
                this.nextClicked();
                break;
            case R.id.name_and_num_cancel:
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only IME_ACTION_DONE is consumed, by returning true. Every other action returns false,
        // so the system's default handling applies.
        boolean result = false;
        switch (actionId) {
            case EditorInfo.IME_ACTION_DONE:
                this.nextClicked();
                result = true;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * @param postDelay milliseconds
     */
    public void setFieldsFocusable(final boolean isEnabled, long postDelay) {
        // The keyboard is hidden at once, but the focusability change waits postDelay ms on
        // mFirstNameText's message queue. A delay of 0 still runs after the current call returns.
        hideKeyboard();
        mFirstNameText.postDelayed(new Runnable() {
            @Override
            public void run() {
                mFirstNameText.setFocusable(isEnabled);
                mFirstNameText.setFocusableInTouchMode(isEnabled);

                mLastNameText.setFocusable(isEnabled);
                mLastNameText.setFocusableInTouchMode(isEnabled);

                setPhoneCursorPositionToStart();
                mPhoneText.setFocusable(isEnabled);
                mPhoneText.setFocusableInTouchMode(isEnabled);

            }
        }, postDelay);

    }

    /**
     * The selection is posted to the view's queue, so it is applied after the current pass rather
     * than during this call.
     */
    public void setPhoneCursorPositionToStart() {
        mPhoneText.post(new Runnable() {
            @Override
            public void run() {
                mPhoneText.setSelection(0);
            }
        });
    }


    /**
     * Hides the keyboard and does not hide the current activity.
     */
    private void hideKeyboard() {
        Activity activity = getActivity();
        // Skips everything until onCreateView has set the fields and while the fragment has no
        // activity or is detached.
        if (mFirstNameText != null && activity != null && !isDetached()) {
            mFirstNameText.clearFocus();
            mLastNameText.clearFocus();
            setPhoneCursorPositionToStart();
            mPhoneText.clearFocus();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mFirstNameText.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(mLastNameText.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(mPhoneText.getWindowToken(), 0);
        }
    }

    private void nextClicked() {
        setPhoneCursorPositionToStart();
        // All three flags are computed before the activity check, so each one reflects the text
        // currently in its field.
        final boolean isFirstNameValid = ValidationUtils.isFirstNameValid(mFirstNameText.getText());
        final boolean isLastNameValid = ValidationUtils.isLastNameValid(mLastNameText.getText());
        final boolean isPhoneValid = ValidationUtils.isPhoneNumberValid(mPhoneText.getText());
        Activity activity = getActivity();
        // Nothing happens, not even error feedback, if the activity is gone or finishing or the
        // fragment is detached.
        if (activity != null && !activity.isFinishing() && !isDetached()) {
            if (isFirstNameValid && isLastNameValid && isPhoneValid) {
                // With a host of any other type, valid input produces no action.
                if (activity instanceof EmailSignUpActivity) {
                    EmailSignUpActivity emailSignUpActivity = (EmailSignUpActivity) activity;
                    emailSignUpActivity.captureUserNameAndNumber(
                            mFirstNameText.getText().toString(),
                            mLastNameText.getText().toString(),
                            mPhoneText.getText().toString(),
                            mProfileImage);
                }
            } else {
                ValidationUtils.turnTextViewHintRed(
                        mLastNameText.getContext(),
                        mFirstNameText,
                        mLastNameText,
                        mPhoneText);
                // Focus goes to the first invalid field in screen order. For example, with a valid
                // first name and an invalid last name and phone, the last-name field gets focus.
                if (!isFirstNameValid) {
                    mFirstNameText.requestFocus();
                } else if (!isLastNameValid) {
                    mLastNameText.requestFocus();
                } else {
                    mPhoneText.requestFocus();
                }
                doGenericError();
            }
        }
    }

    private void showPopUp() {
        CameraOptionDialogFragment fragment = CameraOptionDialogFragment.newInstance();
        // Setting the target fragment routes the dialog's result back to onActivityResult with
        // request code 1.
        fragment.setTargetFragment(this, REQUEST_CAMERA_DIALOG_FRAGMENT);
        fragment.show(getFragmentManager(), fragment.getClass().getSimpleName());
    }

    /**
     * The dialog reports the user's choice as a result code equal to 2 (capture) or 3 (choose).
     * Any other code starts nothing.
     */
    private void onCameraDialogResult(final int resultCode, final Intent data) {
        switch (resultCode) {
            case REQUEST_CAPTURE_PHOTO:
                this.takeProfilePhoto();
                break;
            case REQUEST_CHOOSE_PHOTO:
                this.chooseProfilePhoto();
                break;
            default:
                break;
        }
    }

    private void takeProfilePhoto() {
        final String fileName = "temp.jpg";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, fileName);
        // A MediaStore row titled temp.jpg is created first, and EXTRA_OUTPUT tells the camera to
        // write the full image into its URI. That is why onCapturePhotoResult ignores the returned
        // Intent.
        mMediaFileUri = mPhotoButton.getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Asks for the front camera through an extra key. Whether this is honored depends on the
        // camera app that handles the intent.
        intent.putExtra("android.intent.extras.CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_FRONT);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mMediaFileUri);
        this.startActivityForResult(intent, REQUEST_CAPTURE_PHOTO);
    }

    private void chooseProfilePhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        this.startActivityForResult(intent, REQUEST_CHOOSE_PHOTO);
    }

    /**
     * On RESULT_OK the crop uses the URI created in takeProfilePhoto. Any other result leaves the
     * photo unchanged.
     */
    private void onCapturePhotoResult(final int resultCode, final Intent data) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                this.cropImage();
                break;
            default:
                break;
        }
    }

    private void onChoosePhotoResult(final int resultCode, final Intent data) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                // The picked image's URI replaces mMediaFileUri before the crop starts.
                mMediaFileUri = data.getData();
                this.cropImage();
                break;
            default:
                break;
        }
    }

    /**
     * CropActivity receives the source image as EXTRA_IMAGE_URI. Without an attached activity, no
     * crop is started.
     */
    private void cropImage() {
        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, CropActivity.class);
            intent.putExtra("EXTRA_IMAGE_URI", mMediaFileUri);
            this.startActivityForResult(intent, REQUEST_CROP_PHOTO);
        }
    }

    private void onCropPhotoResult(final int resultCode, final Intent data) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                try {
                    // The cropped image's URI comes from the returned Intent. If decoding throws
                    // IOException, the error is logged and the previously shown photo and
                    // mProfileImage stay as they were.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(mPhotoButton.getContext().getContentResolver(), data.getData());
                    // The default image and the network URL are cleared first and the bitmap is
                    // set last, so the cropped photo replaces any URL image set in onCreateView.
                    mPhotoButton.setDefaultImageResId(0);
                    mPhotoButton.setImageUrl(null, VolleyImageLoader.getDefaultImageLoader(mPhotoButton.getContext()));
                    mPhotoButton.setImageBitmap(bitmap);
                    mProfileImage = bitmap;
                } catch (IOException e) {
                    Log.e(NameAndNumberFragment.class.getSimpleName(), "Error getting image bitmap for profile.", e);
                }
                break;
        }
    }

    /**
     * Error feedback is a 400 ms vibration, a shake of the dialog container and the error sound,
     * all using the dialog's context.
     */
    private void doGenericError() {
        ValidationUtils.vibrateDevice(mDialogParent.getContext(), 400L);
        ValidationUtils.shakeViewsForError(
                mDialogParent.getContext(),
                mDialogParent);
        Utils.playSound(mDialogParent.getContext(), R.raw.error);
    }

}
