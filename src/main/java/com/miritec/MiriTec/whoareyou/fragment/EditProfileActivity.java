/*
 * Lets the user edit their stored profile (first and last name, company, email, phone) and avatar,
 * and sends the changes to the profile service when they leave the screen. The user is read from
 * shared preferences and copied into the form; listeners that set mEdited are attached only after
 * that, so pre-filling never counts as an edit. An avatar change runs from the option dialog to
 * the camera or a picker, then CropActivity, then a bitmap upload; each step returns through
 * onActivityResult, keyed by request code. The service's request and photo listeners point at this
 * activity only between onResume and onPause. On back, an edited form is validated and saved, and
 * the screen closes 2000 ms after the save result arrives; an unedited form closes at once.
 */
package com.miritec.MiriTec.whoareyou.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.miritec.MiriTec.MainActivity;
import com.miritec.MiriTec.R;
import com.miritec.MiriTec.MiriTecApplication;
import com.miritec.MiriTec.app.BaseActivity;
import com.miritec.MiriTec.model.User;
import com.miritec.MiriTec.util.Utils;
import com.miritec.MiriTec.util.ValidationUtils;
import com.miritec.MiriTec.whoareyou.CropActivity;
import com.miritec.MiriTec.whoareyou.injecting.PhotoUpdatedListener;
import com.miritec.MiriTec.whoareyou.injecting.ProfileService;
import com.miritec.MiriTec.whoareyou.injecting.RequestListener;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import retrofit.RetrofitError;

import timber.log.Timber;

public class EditProfileActivity extends BaseActivity implements View.OnClickListener,
        RequestListener, PhotoUpdatedListener, CameraOptionDialogFragment.OnCameraResultReady, TextWatcher,
        View.OnTouchListener {

    private ImageView mImvAvatar;

    private ImageView mImvCamera;

    private EditText mEdtFirstName;

    private EditText mEdtLastName;

    private EditText mEdtCompany;

    private EditText mEdtEmail;

    private EditText mEdtPhone;

    private Button mBtnChangePassword;

    /**
     * Holds the image URI between steps of the avatar flow: set by takeProfilePhoto before the
     * camera starts, or by onChoosePhotoResult from the picker, then handed to CropActivity.
     */
    private Uri mMediaFileUri;

    private final ProfileService mProfileService = MiriTecApplication.getConfiguration()
            .getProfileService();

    /**
     * Set to true only in onBackPressed; done and error read it to decide whether to close the
     * screen after a save result.
     */
    private Boolean isBackPressed;

    private View mCompanyContainer;

    private View mCompanyDivider;

    private TextView mEmailText;

    private TextView mPhoneText;

    private TextView mLastText;

    private TextView mFirstText;

    /**
     * Fills the form from the user saved in shared preferences; with no saved user the fields stay
     * empty and no edit listeners are attached.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("");
        setContentView(R.layout.fragment_settings_edit_profile);

        mImvAvatar = (ImageView) findViewById(R.id.imv_avatar);
        mImvCamera = (ImageView) findViewById(R.id.imv_camera);

        mEdtFirstName = (EditText) findViewById(R.id.first_name);
        mEdtLastName = (EditText) findViewById(R.id.last_name);
        mEdtCompany = (EditText) findViewById(R.id.company);
        mEdtEmail = (EditText) findViewById(R.id.email);
        mEdtPhone = (EditText) findViewById(R.id.phone);
        // The phone field gets only a formatting watcher, not this activity's watcher; populate
        // marks phone edits by touch instead.
        mEdtPhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        mBtnChangePassword = (Button) findViewById(R.id.btn_change_password);

        mCompanyContainer = findViewById(R.id.company_container);
        mCompanyDivider = findViewById(R.id.company_divider);
        mEmailText = (TextView) findViewById(R.id.email_text);
        mPhoneText = (TextView) findViewById(R.id.phone_text);
        mFirstText = (TextView) findViewById(R.id.first_name_lable);
        mLastText = (TextView) findViewById(R.id.last_name_lable);

        mImvAvatar.setOnClickListener(this);
        mImvCamera.setOnClickListener(this);
        mBtnChangePassword.setOnClickListener(this);

        mImvAvatar.setOnClickListener(this);
        User user = Utils.getUserFromSharedPreferences(EditProfileActivity.this);
        if (user != null) {
            populate(user);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing both listeners while paused keeps service callbacks from reaching an activity
        // that is not in the foreground; onResume sets them again.
        mProfileService.setRequestListener(null);
        mProfileService.setPhotoUpdatedListener(null);
        hideKeyboard();
    }

    @Override
    public void onResume() {
        super.onResume();
        mProfileService.setRequestListener(this);
        mProfileService.setPhotoUpdatedListener(this);
        hideKeyboard();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    /**
     * Returns true for every item, so all menu events are consumed here; Home goes through
     * onBackPressed and so gets the same save-before-exit logic.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // The avatar image and the small camera icon both open the same photo option dialog.
        int id = v.getId();
        switch (id) {
            case R.id.imv_avatar:
            case R.id.imv_camera:
                doChangeAvatar();
                break;
            case R.id.btn_change_password:
                doChangePassword();
                break;
            default:
                break;
        }
    }

    /**
     * Called by the profile service when an update request succeeds; if the user is leaving, the
     * screen closes after the delay in exitAfterResult.
     */
    @Override
    public void done() {
        Toast.makeText(EditProfileActivity.this, R.string.edit_profile_success,
                Toast.LENGTH_SHORT).show();
        if (isBackPressed)
            exitAfterResult();
    }

    /**
     * A failed save still closes the screen when the user pressed back, so the edits are dropped
     * after the error toast.
     */
    @Override
    public void error(RetrofitError error) {
        Toast.makeText(EditProfileActivity.this,
                R.string.error_try_again,
                Toast.LENGTH_SHORT).show();
        if (isBackPressed)
            exitAfterResult();
    }

    /**
     * Calls the base class's onBackPressed, not this class's override, so doSave is not run again;
     * the 2000 ms delay leaves the result toast visible before the screen closes.
     */
    private void exitAfterResult() {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                EditProfileActivity.super.onBackPressed();
            }
        }, 2000);
    }

    /**
     * One entry point for every step of the avatar flow, including the dialog's result that
     * onCameraResultReady forwards here; unknown request codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case MainActivity.REQUEST_CAMERA_DIALOG_FRAGMENT:
                onCameraDialogResult(resultCode, data);
                break;
            case MainActivity.REQUEST_CAPTURE_PHOTO:
                onCapturePhotoResult(resultCode, data);
                break;
            case MainActivity.REQUEST_CHOOSE_PHOTO:
                onChoosePhotoResult(resultCode, data);
                break;
            case MainActivity.REQUEST_CROP_PHOTO:
                onCropPhotoResult(resultCode, data);
                break;
            default:
                break;
        }
    }

    /**
     * A successful upload shows the returned URL and sets mEdited, so leaving the screen later
     * also sends a profile update.
     */
    @Override
    public void onPhotoUpdated(String url) {
        updateAvatar(url);
        mEdited = true;
    }

    @Override
    public void onPhotoUpdatedFailure(RetrofitError error) {
        Toast.makeText(EditProfileActivity.this,
                R.string.error_try_again,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * When doSave finds a field invalid, it sends no request, so neither done nor error is called
     * and the screen stays open with the errors shown.
     */
    @Override
    public void onBackPressed() {
        doCancel();
        isBackPressed = true;
        if (mEdited)
            doSave();
        else
            super.onBackPressed();
    }

    /**
     * The option dialog reports its choice through this callback rather than a real activity
     * result, and it is routed through the same switch.
     */
    @Override
    public void onCameraResultReady(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }

    private void onCameraDialogResult(int resultCode, Intent data) {
        switch (resultCode) {
            case CameraOptionDialogFragment.RESULT_CODE_TAKE_PHOTO:
                takeProfilePhoto();
                break;
            case CameraOptionDialogFragment.RESULT_CODE_CHOOSE_PHOTO:
                chooseProfilePhoto();
                break;
            default:
                break;
        }
    }

    /**
     * Runs 100 ms later on the first-name view and asks the input method to hide for each field's
     * window token, whichever field held focus.
     */
    private void hideKeyboard() {
        final InputMethodManager mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mEdtFirstName.postDelayed(new Runnable() {

            @Override
            public void run() {
                mInputManager.hideSoftInputFromWindow(mEdtFirstName.getWindowToken(),
                        0);
                mInputManager.hideSoftInputFromWindow(mEdtLastName.getWindowToken(),
                        0);
                mInputManager.hideSoftInputFromWindow(mEdtCompany.getWindowToken(),
                        0);
                mInputManager.hideSoftInputFromWindow(mEdtEmail.getWindowToken(),
                        0);
                mInputManager.hideSoftInputFromWindow(mEdtPhone.getWindowToken(),
                        0);
            }
        }, 100);
    }

    /**
     * The picked content URI replaces mMediaFileUri and is sent to cropping; a cancelled pick
     * leaves it unchanged and does nothing.
     */
    private void onChoosePhotoResult(int resultCode, Intent data) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                mMediaFileUri = data.getData();
                cropImage(MainActivity.REQUEST_CHOOSE_PHOTO);
                break;
            default:
                break;
        }
    }

    /**
     * The upload goes through the profile service, whose outcome comes back in onPhotoUpdated or
     * onPhotoUpdatedFailure.
     */
    private void onCropPhotoResult(int resultCode, Intent data) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                User u = Utils.getUserFromSharedPreferences(EditProfileActivity.this);
                try {
                    // Reads the cropped image from the uri CropActivity returns. A read failure is
                    // logged and told as a failed upload.
                    Bitmap b = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                    mProfileService.uploadProfilePhoto(EditProfileActivity.this, u, b);
                } catch (IOException e) {
                    Log.e(NameAndNumberFragment.class.getSimpleName(),
                            "Error getting image bitmap for profile.", e);
                    // Passes a null error, which onPhotoUpdatedFailure ignores; it only shows the
                    // retry toast.
                    onPhotoUpdatedFailure(null);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The camera wrote the photo to mMediaFileUri through EXTRA_OUTPUT, so the returned data is
     * not read.
     */
    private void onCapturePhotoResult(int resultCode, Intent data) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                cropImage(MainActivity.REQUEST_CAPTURE_PHOTO);
                break;
            default:
                break;
        }
    }

    /**
     * CropActivity gets the image URI and, as EXTRA_IMAGE_SOURCE, the request code of the step
     * that produced it, either capture or choose.
     */
    private void cropImage(int requestCode) {
        Intent i = new Intent(EditProfileActivity.this,
                CropActivity.class);
        i.putExtra("EXTRA_IMAGE_URI", mMediaFileUri);
        i.putExtra("EXTRA_IMAGE_SOURCE", requestCode);
        startActivityForResult(i, MainActivity.REQUEST_CROP_PHOTO);
    }

    /**
     * Inserting an empty MediaStore row yields a URI the camera app can write the full-size photo
     * into.
     */
    private void takeProfilePhoto() {
        final ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "temp.jpg");
        mMediaFileUri = EditProfileActivity.this.getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        i.putExtra("android.intent.extras.CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_FRONT);
        i.putExtra(MediaStore.EXTRA_OUTPUT, mMediaFileUri);
        i.putExtra("android.intent.extra.screenOrientation", 4);
        i.putExtra("android.intent.extra.sizeLimit", 6.809484800000001E06);
        startActivityForResult(i, MainActivity.REQUEST_CAPTURE_PHOTO);
    }

    private void chooseProfilePhoto() {
        final Intent i = new Intent(Intent.ACTION_GET_CONTENT,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        i.setType("image/*");
        startActivityForResult(i, MainActivity.REQUEST_CHOOSE_PHOTO);
    }

    /**
     * Empty or null values leave a field untouched. The company row is shown only for landlords.
     * Edit listeners are added last so the setText calls above do not set mEdited.
     */
    private void populate(User user) {
        String avatarUrl = user.getProfilePhotoDisplay();
        String firstName = user.getFirstName();
        String lastName = user.getLastName();
        String companyName = user.getBusinessName();
        String email = user.getEmail();
        String phone = user.getPhone();
        boolean isLandlord = user.isLandlord();

        updateAvatar(avatarUrl);
        if (!TextUtils.isEmpty(firstName)) {
            mEdtFirstName.setText(firstName);
        }
        if (!TextUtils.isEmpty(lastName)) {
            mEdtLastName.setText(lastName);
        }
        if (!TextUtils.isEmpty(companyName)) {
            mEdtCompany.setText(companyName);
        }
        if (!TextUtils.isEmpty(email)) {
            mEdtEmail.setText(email);
        }
        if (!TextUtils.isEmpty(phone)) {
            mEdtPhone.setText(phone);
        }
        if (isLandlord) {
            mCompanyContainer.setVisibility(View.VISIBLE);
            mCompanyDivider.setVisibility(View.VISIBLE);
        } else {
            mCompanyContainer.setVisibility(View.GONE);
            mCompanyDivider.setVisibility(View.GONE);
        }
        mEdtFirstName.addTextChangedListener(this);
        mEdtLastName.addTextChangedListener(this);
        mEdtEmail.addTextChangedListener(this);
        mEdtCompany.addTextChangedListener(this);
        // The phone field counts as edited on any touch, so tapping it without typing still leads
        // to a save on back.
        mEdtPhone.setOnTouchListener(this);
    }

    /**
     * A null or empty URL leaves the current image in place; otherwise the placeholder shows until
     * Picasso loads the URL.
     */
    private void updateAvatar(String avatarUrl) {
        if (!TextUtils.isEmpty(avatarUrl)) {
            Picasso.with(EditProfileActivity.this)
                    .load(avatarUrl)
                    .placeholder(R.drawable.single_lister_avatar)
                    .into(mImvAvatar);
        }
    }

    /**
     * Perform validation on the profile information to save and if it is
     * successfully validated, send the update profile request off to the service
     * class.
     */
    private void doSave() {
        // Company is sent without validation; only first name, last name, email and phone must
        // pass.
        User user = Utils.getUserFromSharedPreferences(EditProfileActivity.this);
        final String firstName = mEdtFirstName.getText().toString();
        final String lastName = mEdtLastName.getText().toString();
        final String email = mEdtEmail.getText().toString();
        final String phone = mEdtPhone.getText().toString();
        final String company = mEdtCompany.getText().toString();

        final boolean isValidFirstName = ValidationUtils.isFirstNameValid(firstName);
        final boolean isValidLastName = ValidationUtils.isLastNameValid(lastName);
        final boolean isValidEmail = ValidationUtils.isEmailAddressValid(email);
        final boolean isValidPhone = ValidationUtils.isPhoneNumberValid(phone);

        if (isValidFirstName && isValidLastName && isValidEmail && isValidPhone) {
            mProfileService.updateProfile(EditProfileActivity.this, user, firstName, lastName, email, phone, company);
            //Reset colors to normal
            mPhoneText.setTextColor(getResources().getColor(R.color.brown_6));
            mEmailText.setTextColor(getResources().getColor(R.color.brown_6));
            mFirstText.setTextColor(getResources().getColor(R.color.brown_6));
            mLastText.setTextColor(getResources().getColor(R.color.brown_6));
        } else {
            // Checks run in the order first name, last name, email, phone, and each invalid one
            // overwrites focus, so the last invalid field gets focus; for example, with first name
            // and email invalid, email is focused.
            EditText focus = null;
            if (!isValidFirstName) {
                focus = mEdtFirstName;
                ValidationUtils.turnTextViewHintRed(this, mEdtFirstName);
                mFirstText.setTextColor(getResources().getColor(R.color.red));
            } else {
                mFirstText.setTextColor(getResources().getColor(R.color.brown_6));
            }

            if (!isValidLastName) {
                focus = mEdtLastName;
                ValidationUtils.turnTextViewHintRed(this, mEdtLastName);
                mLastText.setTextColor(getResources().getColor(R.color.red));
            } else {
                mLastText.setTextColor(getResources().getColor(R.color.brown_6));
            }

            if (!isValidEmail) {
                focus = mEdtEmail;
                ValidationUtils.turnTextViewHintRed(this, mEdtEmail);
                Toast.makeText(EditProfileActivity.this, R.string.edit_profile_invalid_email, Toast.LENGTH_SHORT).show();
                mEmailText.setTextColor(getResources().getColor(R.color.red));
            } else {
                mEmailText.setTextColor(getResources().getColor(R.color.brown_6));
            }

            if (!isValidPhone) {
                focus = mEdtPhone;
                ValidationUtils.turnTextViewHintRed(this, mEdtPhone);
                mPhoneText.setTextColor(getResources().getColor(R.color.red));
                Toast.makeText(EditProfileActivity.this, R.string.edit_profile_invalid_phone, Toast.LENGTH_SHORT).show();
            } else {
                mPhoneText.setTextColor(getResources().getColor(R.color.brown_6));
            }

            if (focus != null) {
                focus.requestFocus();
            }

            doGenericError();
        }
    }

    private void doChangeAvatar() {
        final CameraOptionDialogFragment fragment = CameraOptionDialogFragment
                .newInstance();
        fragment.setResultListener(this);
        fragment.show(getSupportFragmentManager(), fragment.getClass()
                .getSimpleName());
    }

    /**
     * Handle the generic error case in the edit profile form.
     */
    private void doGenericError() {
        ValidationUtils.vibrateDevice(this, 400);
    }

    private void doCancel() {
        hideKeyboard();
    }

    private void doChangePassword() {
        final Intent intent = new Intent(EditProfileActivity.this,
                ChangePasswordActivity.class);
        startActivity(intent);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        Timber.d("has changed");
        // Any change to the first-name, last-name, email or company fields marks the form edited
        // for onBackPressed.
        mEdited = true;
    }

    /**
     * Starts false and is never reset here; once set, every back press goes through doSave.
     */
    private boolean mEdited;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mEdited = true;
        return false;
    }
}
