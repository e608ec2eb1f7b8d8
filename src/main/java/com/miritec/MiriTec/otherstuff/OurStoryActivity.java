package com.miritec.MiriTec.otherstuff;

import android.os.Bundle;

import com.miritec.MiriTec.R;
import com.miritec.MiriTec.app.BaseActivity;

/** The "Our story" text from the settings screen. */
public class OurStoryActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_our_story);
	}
}
