/*
 * Shows the signed-in user's profile from the user stored in shared preferences: name, company,
 * email, phone, a verified badge, and an avatar whose blurred copy fills the header background.
 * populate runs once when the view is built and again on every resume, so changes made in other
 * screens show on return. The avatar load goes through the target field: onPrepareLoad whitens the
 * overlay and shows the progress dialog, and the loaded or failed callbacks set the avatar and
 * blur, dim the overlay and hide the dialog. Button clicks open edit profile, notifications or
 * settings, or show a sign-out confirmation, but only while isShowedContent is true.
 */
package com.miritec.MiriTec.whoareyou.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miritec.MiriTec.MainActivity;
import com.miritec.MiriTec.R;
import com.miritec.MiriTec.MiriTecApplication;
import com.miritec.MiriTec.model.User;
import com.miritec.MiriTec.otherstuff.SettingsActivity;
import com.miritec.MiriTec.text.PhoneNumberFormattingTextWatcher;
import com.miritec.MiriTec.ui.transformer.BlurTransform;
import com.miritec.MiriTec.util.Utils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import uk.me.lewisdeane.ldialogs.CustomDialog;

public class ProfileFragment extends Fragment implements View.OnClickListener {

    private ImageView mImvAvatar;
    private View mPhotoContainer;
    private TextView mTxvCompanyName;
    private TextView mTxvEmail;
    private TextView mTxvPhone;
    private TextView mTxvName;
    private ImageView mImoVerified;
    private View mBtnNotifications;
    private View mBtnEditProfile;
    private View mBtnSettings;
    private View mBtnLogOut;
    /**
     * True from onResume until onStop; isShowed() combines it with the sign-out fragment's own
     * flag.
     */
    private boolean isShowed;

    private ProgressDialog mProgressDialog;
    /**
     * A new instance is made with each view; its isShowed state gates clicks and back handling
     * here.
     */
    private SignOutFragment mSignOutFragment;
    private Activity mActivity;
    private View mPhotoOverlay;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cached in onCreate and used for intents, Picasso, preferences and the progress dialog,
        // so the view code relies on onCreate having run first.
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mSignOutFragment = new SignOutFragment();
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        mImvAvatar = (ImageView) view.findViewById(R.id.profile_image);
        mPhotoContainer = view.findViewById(R.id.photo_container);
        mImoVerified = (ImageView) view.findViewById(R.id.verification);
        mTxvName = (TextView) view.findViewById(R.id.profile_name);
        mTxvCompanyName = (TextView) view.findViewById(R.id.profile_company_name);
        mTxvEmail = (TextView) view.findViewById(R.id.profile_email);
        mTxvPhone = (TextView) view.findViewById(R.id.profile_phone);
        mBtnEditProfile = view.findViewById(R.id.edit_profile);
        mBtnNotifications = view.findViewById(R.id.notifications);
        mBtnSettings = view.findViewById(R.id.settings);
        mBtnLogOut = view.findViewById(R.id.log_out);
        mPhotoOverlay = view.findViewById(R.id.photo_overlay);

        // Formats whatever phone text populate sets on this view.
        mTxvPhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

        mBtnEditProfile.setOnClickListener(this);
        mBtnNotifications.setOnClickListener(this);
        mBtnSettings.setOnClickListener(this);
        mBtnLogOut.setOnClickListener(this);

        // The dialog cannot be cancelled by the user; only the target callbacks or onDetach
        // dismiss it.
        mProgressDialog = new ProgressDialog(mActivity);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setTitle(R.string.loading);
        mProgressDialog.setMessage(getString(R.string.please_wait));
        mProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_bar_style));

        // When no user is stored, the views keep their layout defaults.
        User user = Utils.getUserFromSharedPreferences(mActivity);
        if (user != null) {
            populate(user);
        }

        return view;
    }

    @Override
    public void onDetach() {
        hideProgressDialog();

        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();

        isShowed = true;

        User user = Utils.getUserFromSharedPreferences(mActivity);
        if (user != null) {
            populate(user);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        isShowed = false;
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while the sign-out fragment reports itself shown.
        if (isShowedContent()) {
            switch (v.getId()) {
                case R.id.edit_profile:
                    doEditProfile();
                    break;
                case R.id.notifications:
                    doNotification();
                    break;
                case R.id.settings:
                    doSettings();
                    break;
                case R.id.log_out:
                    doLogOut();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Called by the host, not by the framework. Outside MainActivity the fragment removes itself;
     * inside it, back switches to the HOME tab when the profile content is showing, otherwise it
     * is forwarded to the sign-out fragment.
     */
    public void onBackPressed() {
        if (mActivity != null) {
            if (!(mActivity instanceof MainActivity)) {
                doCancel();
            } else {
                if (isShowedContent()) {
                    ((MainActivity) mActivity).onTabChanged(String.valueOf(MainActivity.HOME));
                } else if (mSignOutFragment.isShowed()) {
                    mSignOutFragment.onBackPressed();
                }
            }
        }
    }

    public boolean isShowedContent() {
        return !mSignOutFragment.isShowed();
    }

    /**
     * True when either this screen or the sign-out fragment is visible.
     */
    public boolean isShowed() {
        return isShowed || mSignOutFragment.isShowed();
    }

    private void doCancel() {
        getActivity().getSupportFragmentManager()
                .beginTransaction().remove(this).commit();
    }

    private void populate(User user) {
        String avatarUrl = user.getProfilePhotoDisplay();
        // Built before the emptiness check; for example first "Ann" and last "" gives "Ann " with
        // a trailing space.
        String userName = user.getFirstName() + " " + user.getLastName();
        String companyName = user.getBusinessName();
        String email = user.getEmail();
        String phone = user.getPhone();
        boolean isVerified = user.isVerified();
        boolean isLandlord = user.isLandlord();
        if (!TextUtils.isEmpty(avatarUrl)) {
            Picasso.with(mActivity)
                    .load(avatarUrl)
                    .placeholder(R.drawable.single_lister_avatar)
                    .into(target);

        } else {
            // An empty URL takes the failure path directly, so the default avatar and blur appear
            // with no request; onPrepareLoad is not called, so no progress dialog shows.
            target.onBitmapFailed(null);
        }

        // The name is shown when at least one of the two parts is non-empty.
        if (!TextUtils.isEmpty(user.getFirstName()) || !TextUtils.isEmpty(user.getLastName())) {
            mTxvName.setText(userName);
            mTxvName.setVisibility(View.VISIBLE);
        } else {
            mTxvName.setVisibility(View.GONE);
            mImoVerified.setVisibility(View.GONE);
        }

        // Only landlords get the company line, and an empty business name falls back to the
        // "individual" string.
        if (isLandlord) {
            mTxvCompanyName.setVisibility(View.VISIBLE);

            if (TextUtils.isEmpty(companyName)) {
                companyName = getString(R.string.individual);
            }

            mTxvCompanyName.setText(companyName);
        } else {
            mTxvCompanyName.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(email)) {
            mTxvEmail.setText(email);
            mTxvEmail.setVisibility(View.VISIBLE);
        } else {
            mTxvEmail.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(phone)) {
            mTxvPhone.setText(phone);
            mTxvPhone.setVisibility(View.VISIBLE);
        } else {
            mTxvPhone.setVisibility(View.GONE);
        }

        // This runs last, so its result decides the badge's final visibility even when the name
        // branch above hid it.
        if (isVerified) {
            mImoVerified.setVisibility(View.VISIBLE);
        } else {
            mImoVerified.setVisibility(View.GONE);
        }
    }

    private void doEditProfile() {
        Intent intent = new Intent(mActivity, EditProfileActivity.class);
        startActivity(intent);
    }

    private void doNotification() {
        Intent intent = new Intent(mActivity, NotificationsActivity.class);
        startActivity(intent);
    }

    private void doSettings() {
        Intent intent = new Intent(mActivity, SettingsActivity.class);
        mActivity.startActivity(intent);
    }

    /**
     * Builds a confirmation dialog with a red positive button; confirming asks the profile service
     * to sign out with the host activity, and cancelling does nothing.
     */
    private void doLogOut() {

        String titleMessage =  getResources().getString(R.string.log_out_are_you_sure);
        String contentMessage = getResources().getString(R.string.log_out_message);
        // The sign-out label goes on the positive button, which is coloured red, and confirming
        // signs out.
        String signOutText = getResources().getString(R.string.profile_log_out_title);
        String cancelText = getResources().getString(R.string.cancel);

        CustomDialog.Builder builder = new CustomDialog.Builder(mActivity,
                titleMessage
                , signOutText);

        builder.buttonTextSize(13);

        builder.negativeText(cancelText);
        builder.positiveColor(getResources().getColor(R.color.red));
        builder.content(contentMessage);

        CustomDialog customDialog = builder.build();

        customDialog.setClickListener(new CustomDialog.ClickListener() {
            @Override
            public void onConfirmClick() {
                MiriTecApplication.getConfiguration().getProfileService().signOut(getActivity());
            }

            @Override
            public void onCancelClick() {

            }
        });

        customDialog.show();
    }

    private void showProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.show();
        }
    }

    private void hideProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Applies the same BlurTransform twice, the second pass on the first pass's output, for a
     * stronger blur. setBackground needs API 16 (Jelly Bean), so older devices use
     * setBackgroundDrawable.
     */
    private void setBluredImage(Bitmap bitmap) {
        BlurTransform blur = new BlurTransform(mActivity);

        Bitmap firstBlurBitmap = blur.transform(bitmap);
        Bitmap secondBlurBitmap = blur.transform(firstBlurBitmap);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mPhotoContainer.setBackground(new
                    BitmapDrawable(mActivity.getResources(), secondBlurBitmap));
        } else {
            mPhotoContainer.setBackgroundDrawable(new BitmapDrawable(secondBlurBitmap));
        }
    }

    private void setAvatar(Bitmap bitmap) {
        mImvAvatar.setImageBitmap(bitmap);
    }

    /**
     * Kept in a field so a strong reference exists while Picasso loads, since Picasso holds
     * targets weakly.
     */
    private Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
            // Callbacks can arrive after the fragment has detached, when getResources would throw.
            if (!isAdded()) {
                return;
            }

            // A null bitmap is handled exactly like a failed load.
            if (bitmap == null) {
                onBitmapFailed(null);
                return;
            }

            setAvatar(bitmap);
            // A copy is blurred so the blur passes work on a bitmap separate from the one shown in
            // the avatar.
            setBluredImage(bitmap.copy(bitmap.getConfig(),
                    false));
            mPhotoOverlay.setBackgroundColor(getResources().getColor(R.color.black_alpha_33));

            hideProgressDialog();
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            if (!isAdded()) {
                return;
            }

            // Fallback avatar decoded from the same drawable used as the placeholder.
            Bitmap bitmapDef = BitmapFactory.decodeResource(getResources(), R.drawable.single_lister_avatar);
            setAvatar(bitmapDef);
            setBluredImage(bitmapDef.copy(bitmapDef.getConfig(),
                    false));
            mPhotoOverlay.setBackgroundColor(getResources().getColor(R.color.black_alpha_33));

            hideProgressDialog();
        }

        @Override
        public void onPrepareLoad(Drawable drawable) {
            // White while loading; replaced by the translucent black overlay when the load ends
            // either way.
            mPhotoOverlay.setBackgroundColor(getResources().getColor(android.R.color.white));

            showProgressDialog();
        }
    };


}
