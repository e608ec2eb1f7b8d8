/*
 * Settings screen whose rows open the story page, a feedback email, the share-with-friends screen
 * and the app's store page. Each row and the bear button send taps to onClick, which dispatches on
 * view id. The sound switch state is read at start-up as a string preference and written back as
 * "true"/"false" when toggled. The bear button places one reused BearFragment into the fragment
 * container, and back presses go to that fragment first while it reports being shown.
 */
package com.miritec.MiriTec.otherstuff;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.SwitchCompat;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;

import com.miritec.MiriTec.R;
import com.miritec.MiriTec.MiriTecApplication;
import com.miritec.MiriTec.app.BaseActivity;
import com.miritec.MiriTec.otherstuff.fragments.BearFragment;
import com.miritec.MiriTec.util.Utils;

/** Activity for user's other options */
public class SettingsActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private static final String ANDROID_VERSION = "\n Android Version: ";
	private static final String MAILTO_FEEDBACK_MIRITEC_COM = "mailto:feedback@app.example";
	private static final String MARKET_DETAILS_ID = "market://details?id=";
	private static final String SEND_EMAIL = "Send email";
	private static final int REQUEST_CODE = 2767;
	private static final String NEXTLINE = "\n";
	
	private static final String SUBJECT_HEY_MIRITEC_HERE_IS_SOME_FEEDBACK = "?subject=Hey MiriTec - Here is some feedback";
	/**
	 * Leaves blank lines for the user's text, then a separator line; getDeviceInfo is appended
	 * after it.
	 */
	private static final String BODY = "&body=\n\n\n\n" + "_____________" + NEXTLINE;

	private ViewGroup mRowOurStory;
	private ViewGroup mRowSuggestion;
	private ViewGroup mRowTellAFriend;
	private ViewGroup mRowRateUs;
	
	private SwitchCompat mSoundSwitch;
	private ImageButton mBtnBear;
	private BearFragment mBearFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setTitle("");
		setContentView(R.layout.activity_settings);

		// cache views
		this.mRowOurStory = (ViewGroup) findViewById(R.id.other_stuff_row_story);
		this.mRowSuggestion = (ViewGroup) findViewById(R.id.other_stuff_row_suggest);
		this.mRowTellAFriend = (ViewGroup) findViewById(R.id.other_stuff_row_tell);
		this.mRowRateUs = (ViewGroup) findViewById(R.id.other_stuff_row_rate);
		this.mSoundSwitch = (SwitchCompat) findViewById(R.id.other_stuff_switch_sounds);
		this.mBtnBear = (ImageButton) findViewById(R.id.imb_bear);

		// The sound preference is kept as a string; anything other than "true" (any case),
		// including null, shows the switch off.
		this.mSoundSwitch.setChecked(Boolean.parseBoolean(
                Utils.getSoundPrefFromSharedPreferences(this)));

		// interaction
		this.mRowOurStory.setOnClickListener(this);
		this.mRowRateUs.setOnClickListener(this);
		this.mRowTellAFriend.setOnClickListener(this);
		this.mRowSuggestion.setOnClickListener(this);
		this.mBtnBear.setOnClickListener(this);
		// The listener is attached after setChecked, so the initial state does not trigger a
		// preference write.
		this.mSoundSwitch.setOnCheckedChangeListener(this);
		
		// A single instance, reused on every bear tap and checked by onBackPressed.
		this.mBearFragment = new BearFragment();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		}

		// Returns true for every item, so no menu item reaches the superclass.
		return true;
	}

	@Override
	public void onBackPressed() {
        // While the bear fragment is shown, back goes to it instead of closing the activity.
        if (mBearFragment != null && mBearFragment.isShowed()) {
            mBearFragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
	
	@Override
	public void onClick(View item) {
		switch (item.getId()) {
		case R.id.other_stuff_row_story:
			onOurStoryClicked();
			break;
		case R.id.other_stuff_row_suggest:
			onSendFeedbackClicked();
			break;
		case R.id.other_stuff_row_tell:
			onTellAFriendClicked();
			break;
		case R.id.other_stuff_row_rate:
			onRateUsClicked();
			break;
		case R.id.imb_bear:
			onBearClicked();
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton compound, boolean isChecked) {
		switch (compound.getId()) {
		case R.id.other_stuff_switch_sounds:
			onSoundsToggled(isChecked);
			break;
		}
	}

	// ---------------------------------------------------------------------------------------------
	// INTERNAL METHODS
	// ---------------------------------------------------------------------------------------------
	private void onBearClicked() {
		FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction()
                .replace(R.id.fragment_container, mBearFragment, BearFragment.FRAGMENT_TAG)
                .commit();
	}

	private void onOurStoryClicked() {
		Intent mainIntent = new Intent(this, OurStoryActivity.class);
		startActivity(mainIntent);

	}

	private void onSendFeedbackClicked() {
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
		// Builds a mailto URI from address, subject query, body separator and device info, and
		// opens it through a chooser.
		sendIntent.setData(Uri.parse(MAILTO_FEEDBACK_MIRITEC_COM + SUBJECT_HEY_MIRITEC_HERE_IS_SOME_FEEDBACK + BODY + getDeviceInfo()));
		startActivity(Intent.createChooser(sendIntent, SEND_EMAIL));
	}

	private void onTellAFriendClicked() {
		Intent shareFriends = new Intent(this, ShareFriendsActivity.class);
		startActivity(shareFriends);
	}

    /**
     * Opens the app's store page, if an installed app can handle it.
     */
	private void onRateUsClicked() {
		Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_DETAILS_ID + getApplicationContext().getPackageName()));

		// Starts the store page only when some installed activity can handle the URI, which avoids
		// ActivityNotFoundException.
		if (getPackageManager().queryIntentActivities(rateAppIntent, 0).size() > 0) {
			startActivityForResult(rateAppIntent, REQUEST_CODE);	
		}	
	}

	private void onSoundsToggled(boolean isChecked) {
		// Stores "true" or "false" as text, the form that onCreate parses with
		// Boolean.parseBoolean.
		MiriTecApplication.getConfiguration().getPreferencesManager().setSoundPref(String.valueOf(isChecked));
	}

	private String getDeviceInfo() {
		// App name and a fixed version label on the first line, then device model and Android
		// release.
		return getString(R.string.app_name) + " 1.0.2" + NEXTLINE + Build.MODEL + ANDROID_VERSION + Build.VERSION.RELEASE;
	}
}
