/*
 * Hosts SignUpFragment. When the fragment reports a finished sign-up or sign-in through
 * onItemClick, the activity opens MainActivity on its HOME index and closes itself. Activity
 * results are handed to the active Facebook session so that a login started from the fragment can
 * complete.
 */
package com.miritec.MiriTec.whoareyou;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.facebook.Session;
import com.miritec.MiriTec.MainActivity;
import com.miritec.MiriTec.R;
import com.miritec.MiriTec.app.BaseActivity;
import com.miritec.MiriTec.whoareyou.fragment.SignUpFragment;

/**
 * Shows SignUpFragment on its own. The fragment calls onItemClick with position 0 once signed up
 * or in, which opens the explore tab.
 */
public class SignUpActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        hideActionBar();
        // Only on a fresh start. After recreation the fragment manager restores the fragment, and
        // adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.sign_up_container, SignUpFragment.newInstance()).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Session session = Session.getActiveSession();
        if (session != null) {
            session.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Set before starting, so MainActivity opens at HOME. The click's position and id are not
        // read.
        MainActivity.sSelectedIndex = MainActivity.HOME;
        // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the task and drops the
        // activities above it, instead of starting a second one.
        startActivity(new Intent(this, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        finish();
    }
}
