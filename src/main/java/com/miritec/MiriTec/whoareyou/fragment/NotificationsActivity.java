/*
 * Shows the user's notification settings and sends changes through the LocationSearchService taken
 * from the application configuration. Its listeners are registered in onResume, cleared in
 * onPause, and the settings are fetched again on each resume. When they load, each option's email
 * and push Param is indexed by its param key in paramMap, and the options are handed to the list
 * adapter. A toggle, either for one key or for ALL_NOTIFICATION, records the key and requested
 * value as a pending change. That value is written into the local Params only once
 * onSetNotificationsSuccess confirms it, after which the list and the enable/disable-all button
 * are refreshed.
 */
package com.miritec.MiriTec.whoareyou.fragment;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.miritec.MiriTec.R;
import com.miritec.MiriTec.MiriTecApplication;
import com.miritec.MiriTec.api.miritec.GetNotificationsListener;
import com.miritec.MiriTec.api.miritec.SetNotificationsListener;
import com.miritec.MiriTec.app.BaseActivity;
import com.miritec.MiriTec.explore.injecting.LocationSearchService;
import com.miritec.MiriTec.model.Notifications;
import com.miritec.MiriTec.model.Notifications.Option;
import com.miritec.MiriTec.model.Notifications.Param;
import com.miritec.MiriTec.whoareyou.adapter.NotificationAdapter;
import com.miritec.MiriTec.whoareyou.adapter.NotificationClickListener;
import com.miritec.MiriTec.widget.CustomFontTextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import retrofit.RetrofitError;

public class NotificationsActivity extends BaseActivity implements GetNotificationsListener, SetNotificationsListener, NotificationClickListener {

    /**
     * Key meaning every param in paramMap. It is used both as the click key and as the pending
     * change type.
     */
    public static final String ALL_NOTIFICATION = "all_notification";

    private CustomFontTextView mDisableEnableAll;
    private final LocationSearchService locationService = MiriTecApplication.getConfiguration().getLocationSearchService();
    private NotificationAdapter notificationAdapter;
    private Notifications mNotifications;
    /**
     * Together with mChangedType, this holds the single pending change. Each click overwrites it,
     * so a second click before the server answers replaces the first.
     */
    private boolean isChangedNotify;
    private String mChangedType;
    /**
     * Keyed by each Param's own key string. If two Params share a key, the later one overwrites
     * the earlier.
     */
    private Map<String, Notifications.Param> paramMap = new HashMap<String, Notifications.Param>();
    private TextView notificationTitle;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("");
        setContentView(R.layout.fragment_notifications);
        notificationTitle = (TextView) findViewById(R.id.notification_title);
        notificationAdapter = new NotificationAdapter();
        notificationAdapter.setClickListener(this);
        ListView notificationList = (ListView) findViewById(R.id.notification_list);
        notificationList.setAdapter(notificationAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        locationService.setNotificationsListener(this);
        locationService.setChangeNotificationsListener(this);
        getNotifications();

    }

    @Override
    public void onPause() {
        super.onPause();
        locationService.setNotificationsListener(null);
        locationService.setChangeNotificationsListener(null);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.notifications, menu);

        MenuItem saveItem = menu.findItem(R.id.notifications_disable);
        // The menu item's action view is a text view that works as the Enable all / Disable all
        // toggle.
        mDisableEnableAll = (CustomFontTextView) saveItem.getActionView();
        mDisableEnableAll.setTextColor(getResources().getColor(android.R.color.white));
        mDisableEnableAll.setTypeface(getString(R.string.font_whitney_regular));
        mDisableEnableAll.setText(R.string.disable_all);
        LinearLayout.LayoutParams disableEnableAllLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mDisableEnableAll.setLayoutParams(disableEnableAllLp);
        mDisableEnableAll.setGravity(Gravity.CENTER);
        int paddingRight = getResources().getDimensionPixelSize(R.dimen.convo_call_padding);
        mDisableEnableAll.setPadding(0, 0, paddingRight, 0);

        mDisableEnableAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Nothing to change until the settings have loaded.
                if (mNotifications == null) return;
                // When every setting is off, isNotify is true, selected becomes false, and
                // onNotificationClick requests true, enabling everything. Otherwise every setting
                // is disabled.
                boolean isNotify = isDisableAll();
                onNotificationClick(ALL_NOTIFICATION, !isNotify);
            }
        });

        // The menu and the settings can arrive in either order. The button label is therefore
        // updated here when the data is ready, or later in onGetNotificationsSuccess once the
        // button exists.
        if (mNotifications != null) updateDisableButton();
        ActionBar actionBar = getSupportActionBar();

        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeActionContentDescription("");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            case android.R.id.home:
                this.onBackPressed();
                break;

            default:
                // Every menu item is reported as handled, including ones this switch does not
                // recognize.
                return true;
        }
        return true;
    }

    @Override
    public void onGetNotificationsSuccess(Notifications notifications) {

        mNotifications = notifications;
        // Requires every option to have non-null email and push Params, since getParam is called
        // on each.
        fillParamMap(mNotifications.getOptions());
        notificationAdapter.setOptions(notifications.getOptions());
        notificationTitle.setText(notifications.getTitle());
        if (mDisableEnableAll != null) updateDisableButton();

    }

    private void fillParamMap(Option[] options) {
        Param param;
        for (Option option : options) {
            param = option.getEmail();
            paramMap.put(param.getParam(), param);

            param = option.getPush();
            paramMap.put(param.getParam(), param);
        }

    }

    @Override
    public void onGetNotificationsFailure(RetrofitError error) {
        // A failed load shows the retry toast and then leaves the screen.
        this.showTryAgainToast();
        this.onBackPressed();
    }


    @Override
    public void onSetNotificationsSuccess() {

        // The confirmed value is written into the Param objects collected from the options. The
        // list is then invalidated so it redraws from them. A single key must be present in
        // paramMap, because get returns null otherwise.
        if (ALL_NOTIFICATION.equals(mChangedType)) {
            for (Param param : paramMap.values()) {
                param.setNotify(isChangedNotify);
            }
        } else {
            paramMap.get(mChangedType).setNotify(isChangedNotify);
        }
        notificationAdapter.notifyDataSetInvalidated();
        updateDisableButton();


    }


    @Override
    public void onSetNotificationsFailure(RetrofitError error) {
        // On failure the local settings are left unchanged, so the screen still shows the last
        // confirmed state.
        this.showTryAgainToast();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    private void updateDisableButton() {
        if (isDisableAll()) {
            mDisableEnableAll.setText(R.string.enable_all);
        } else {
            mDisableEnableAll.setText(R.string.disable_all);
        }
    }


    private void getNotifications() {
        locationService.getNotifications(this);
    }


    /**
     * Returns true only when every option has both push and email turned off. It also returns true
     * for an empty options array.
     */
    private boolean isDisableAll() {

        boolean disabled = true;
        for (Option option : mNotifications.getOptions()) {
            if (option.getPush().isNotify() || option.getEmail().isNotify()) {
                disabled = false;
                break;
            }

        }
        return disabled;
    }


    private void showTryAgainToast() {

        // No toast is shown once the activity is finishing.
        if (!this.isFinishing()) {
            Toast.makeText(this, R.string.error_try_again, Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onNotificationClick(String key, boolean selected) {

        mChangedType = key;
        // selected is the setting's current state, so the requested value is its inverse. For
        // example, clicking a setting that is on sends false.
        isChangedNotify = !selected;
        Collection<String> keys;
        if (ALL_NOTIFICATION.equals(key)) {
            // Uses paramMap's live key set, so the request covers every key loaded so far.
            keys = paramMap.keySet();
        } else {
            keys = new ArrayList<String>();
            keys.add(key);
        }

        locationService.setNotifications(this, keys, isChangedNotify);

    }
}
