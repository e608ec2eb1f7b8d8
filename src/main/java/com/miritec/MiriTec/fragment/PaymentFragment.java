package com.miritec.MiriTec.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** The RENT tab: a plain label, as rent payment is not in this app. */
public class PaymentFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView label = new TextView(getActivity());
        label.setGravity(Gravity.CENTER);
        label.setText("Rent");
        return label;
    }
}
