/*
 * Shows a form where the user types a free-text report about the item whose URL came in the "url"
 * extra, then sends it through the shared API client. onCreate also builds a footer line that
 * mixes a light and a regular typeface and ends in a tappable link that opens a browser. The
 * toolbar's Send action reads the text and calls sendReport. On success a dialog appears whose
 * Close button finishes the activity. On failure a cancelable error dialog lets the user resend
 * the current text.
 */
package com.miritec.MiriTec.explore.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.miritec.MiriTec.R;
import com.miritec.MiriTec.api.APIClient;
import com.miritec.MiriTec.api.listener.EmptyStringResponseListener;
import com.miritec.MiriTec.app.BaseActivity;
import com.miritec.MiriTec.text.style.CustomTypefaceSpan;
import com.miritec.MiriTec.util.Utils;
import com.miritec.MiriTec.widget.CustomFontEditText;
import com.miritec.MiriTec.widget.CustomFontTextView;

import me.drakeet.materialdialog.MaterialDialog;

public class ReportOptionActivity extends BaseActivity {
    private CustomFontTextView mFooter;
    private CustomFontEditText mReply;
    private String mUrl;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("");
        setContentView(R.layout.fragment_report_option);

        final Bundle extras = getIntent().getExtras();
        // With no extras mUrl stays null, and that null is what sendReport passes to the API.
        if (extras != null) mUrl = extras.getString("url");

        mReply = (CustomFontEditText) findViewById(R.id.report_option_text);
        mFooter = (CustomFontTextView) findViewById(R.id.report_option_footer);

        final String footerText = getString(R.string.report_option_footer);
        final String url = getString(R.string.report_option_link);

        final StringBuilder footerStringBuilder = new StringBuilder(footerText);
        footerStringBuilder.append(" ").append(url);

        final CustomTypefaceSpan regular = new CustomTypefaceSpan(this, getString(R.string.font_whitney_regular));
        final CustomTypefaceSpan light = new CustomTypefaceSpan(this, getString(R.string.font_whitney_light));
        final int startLight = 0;
        // The +1 puts the appended space inside the light span. For example, if the footer text
        // has 10 characters, the light span covers indices 0 to 11 and the link span runs from 11
        // to the end of the string.
        final int endLight = footerText.length() + 1;
        final int startRegular = endLight;
        final int endRegular = footerStringBuilder.length();
        final SpannableString spanFooter = new SpannableString(footerStringBuilder.toString());
        final ClickableSpan c = new ClickableSpan() {
            @Override public void onClick(View widget) {
                final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.report_option_link_url)));
                startActivity(browserIntent);
            }
        };
        spanFooter.setSpan(light, startLight, endLight, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spanFooter.setSpan(regular, startRegular, endRegular, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // The clickable span and the colour span share the regular span's range, so only the
        // appended link text is tappable and blue.
        spanFooter.setSpan(c, startRegular, endRegular, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spanFooter.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), startRegular, endRegular, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        mFooter.setText(spanFooter, TextView.BufferType.SPANNABLE);
        // ClickableSpan gets no taps unless the TextView has LinkMovementMethod as its movement
        // method.
        mFooter.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // Returns true for every item, so any menu selection counts as handled, not just home.
        return true;
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.report_listing_info, menu);
        MenuItem sendItem = menu.findItem(R.id.more_send);
        // Send is an action view, so its clicks go to the listener set below and never reach
        // onOptionsItemSelected.
        CustomFontTextView sendTxv = (CustomFontTextView) sendItem.getActionView();
        sendTxv.setTextColor(getResources().getColor(android.R.color.white));
        sendTxv.setTypeface(getString(R.string.font_whitney_semibold));
        sendTxv.setText(R.string.more_send);
        int paddingRight = getResources().getDimensionPixelSize(R.dimen.convo_call_padding);
        sendTxv.setPadding(0, 0, paddingRight, 0);
        sendTxv.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                final String replyText = mReply.getText().toString();
                // Blank text is dropped without a request or any feedback.
                if (!Utils.isBlankString(replyText)) sendReport(replyText);
            }
        });
        return true;
    }

    /**
     * The dialog cannot be cancelled, so its Close button, which finishes the activity, is the
     * only way out.
     */
    private void showCloseDialog() {
        final AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(R.string.report_send_title);
        b.setMessage(R.string.report_send_body);
        b.setCancelable(false);
        b.setPositiveButton(R.string.report_send_close, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        final AlertDialog dlg = b.create();
        dlg.show();
    }

    /**
     * Accepting this dialog re-reads mReply rather than reusing the failed text, so any edits made
     * since the failure are sent.
     */
    private void showErrorDialog(final String message) {
        final AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(R.string.report_send_title);
        b.setMessage(message);
        b.setCancelable(true);
        b.setPositiveButton(R.string.report_send_accept, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                sendReport(mReply.getText().toString());
            }
        });
        final AlertDialog dlg = b.create();
        dlg.show();
    }

    /**
     * Success dialog: its positive button finishes the activity and ends the report flow.
     */
    void showSentDialog() {

        new MaterialDialog(this)
                .setTitle(R.string.report_send_title)
                .setMessage(R.string.report_send_body)
                .setPositiveButton(R.string.report_send_close, new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        finish();
                    }
                })
                .show();
    }

    private void sendReport(final String message) {
        // The report text and mUrl go to reportSpam. The callbacks below turn the response into
        // one of the dialogs.
        APIClient.getSharedClient(getBaseContext()).reportSpam(message, mUrl, new EmptyStringResponseListener() {
            @Override public void onResponse(String response) {
                super.onResponse(response);
                showSentDialog();
                Log.d(ReportOptionActivity.class.getSimpleName(), "Report successfully sent: " + message);
            }

            @Override public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // A null error calls the base handler only, with no log entry and no dialog.
                if (error != null) {
                    // HTTP 403 gets its own sign-in message. Any other failure, including one with
                    // no network response, gets the generic message.
                    if (error.networkResponse != null && error.networkResponse.statusCode == 403) {
                        Log.e(ReportOptionActivity.class.getSimpleName(), "Must be signed in to report a listing.", error);
                        showErrorDialog("Must be signed in to report a listing.");
                    } else {
                        Log.e(ReportOptionActivity.class.getSimpleName(), "Error report listing", error);
                        showErrorDialog("Unable to send your report.");
                    }
                }
            }
        });
    }
}
