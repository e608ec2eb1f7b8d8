package com.miritec.MiriTec.whoareyou;

import android.net.Uri;
import android.os.Bundle;

import com.miritec.MiriTec.R;
import com.miritec.MiriTec.app.BaseActivity;
import com.miritec.MiriTec.whoareyou.fragment.CropFragment;

/**
 * Hosts CropFragment, which sets the result and finishes. CropFragment asks the framework action
 * bar for its title and up arrow, so they are set here on the support one.
 */
public class CropActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        setActionBarTitle(getString(R.string.crop_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (savedInstanceState == null) {
            Uri uri = getIntent().getParcelableExtra("EXTRA_IMAGE_URI");
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.crop_container, CropFragment.newInstance(uri, getIntent().getIntExtra("EXTRA_IMAGE_SOURCE", -1)))
                    .commit();
        }
    }
}
