package com.miritec.MiriTec.messages;

import android.os.Bundle;

import com.miritec.MiriTec.R;
import com.miritec.MiriTec.app.BaseActivity;

/**
 * Tips on avoiding rental scams, opened from the link in a new conversation.
 */
public class AvoidScamsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avoid_scams);
    }
}
