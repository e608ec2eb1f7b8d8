package com.miritec.MiriTec.app;

import android.os.Build;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

import com.miritec.MiriTec.util.Utils;

/**
 * Base of the app's AppCompat screens: action bar and status bar helpers. The action bar helpers
 * do nothing when the theme has no action bar.
 */
public class BaseActivity extends ActionBarActivity {

    public void hideActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    public void showActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
    }

    /**
     * Sets the title in the app's action bar font. May be called before setContentView.
     */
    public void setActionBarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(Utils.getStyledActionBarText(this, title));
        }
    }

    public void setStatusBarColor(int color) {
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(color);
        }
    }
}
