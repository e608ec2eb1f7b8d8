/*
 * Shows and hides a blocking progress dialog for subclasses that run network requests.
 * startProgress builds a dialog with a message and the shared progress drawable and shows it, and
 * finishProgress dismisses it, so the two calls are meant to be paired.
 */
package com.miritec.MiriTec.whoareyou.injecting;

import android.app.Activity;
import android.app.ProgressDialog;

import com.miritec.MiriTec.R;

abstract public class AbstaractProgressService {

    private ProgressDialog mProgressDialog;

    protected void startProgress(Activity lActivity) {
        startProgress(lActivity, R.string.loading);
    }

    protected void startProgress(Activity lActivity, int messageResourceId) {
        // Each call replaces the held reference, so a dialog shown earlier and not yet dismissed
        // can no longer be reached by finishProgress.
        mProgressDialog = new ProgressDialog(lActivity);
        mProgressDialog.setMessage(lActivity.getString(messageResourceId));

        mProgressDialog.setIndeterminateDrawable(lActivity.getResources().getDrawable(R.drawable.progress_bar_style));
        // Back presses and outside touches can't close the dialog, so it stays up until
        // finishProgress dismisses it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);

        mProgressDialog.show();
    }

    protected void finishProgress() {
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
    }
}
