/*
 * Shows a translucent, untitled dialog with two choices, take a photo or choose one, and reports
 * the pick as result code 2 or 3. Each tap delivers through up to two paths. One is the
 * OnCameraResultReady listener with MainActivity's request code; the other is the target
 * fragment's onActivityResult with the target request code. Both paths pass the hosting activity's
 * own intent as data, and the dialog dismisses after each delivery. When the device cannot capture
 * photos, the take option is hidden.
 */
package com.miritec.MiriTec.whoareyou.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritec.MiriTec.MainActivity;
import com.miritec.MiriTec.R;
import com.miritec.MiriTec.util.Utils;

public class CameraOptionDialogFragment extends DialogFragment {

    /**
     * Sent as resultCode; the values 2 and 3 differ from Activity.RESULT_OK (-1) and
     * RESULT_CANCELED (0).
     */
    public static final int RESULT_CODE_TAKE_PHOTO = 2;

    public static final int RESULT_CODE_CHOOSE_PHOTO = 3;

    private OnCameraResultReady mResultListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStyle has to run before the dialog is created, which is why it sits in onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_camera_option, container, false);

        View take = v.findViewById(R.id.camera_option_take);
        take.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Activity activity = getActivity();

                if (mResultListener != null) {

                    // The listener path uses MainActivity's request code, not the one set with the
                    // target fragment.
                    mResultListener.onCameraResultReady(MainActivity.REQUEST_CAMERA_DIALOG_FRAGMENT, RESULT_CODE_TAKE_PHOTO,
                        activity.getIntent());

                    dismiss();
                }

                // This path runs whether or not the listener path ran, so a listener and a target
                // fragment both receive the result when both are set.
                Fragment target = getTargetFragment();
                if (activity != null && target != null) {

                    target.onActivityResult(
                        getTargetRequestCode(),
                        RESULT_CODE_TAKE_PHOTO,
                        activity.getIntent());

                    dismiss();
                }
            }
        });

        View choose = v.findViewById(R.id.camera_option_choose);
        choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Activity activity = getActivity();

                if (mResultListener != null) {

                    mResultListener.onCameraResultReady(MainActivity.REQUEST_CAMERA_DIALOG_FRAGMENT, RESULT_CODE_CHOOSE_PHOTO,
                        activity.getIntent());

                    dismiss();
                }

                Fragment target = getTargetFragment();
                if (activity != null && target != null) {

                    target.onActivityResult(
                        getTargetRequestCode(),
                        RESULT_CODE_CHOOSE_PHOTO,
                        activity.getIntent());

                    dismiss();
                }
            }
        });

        // Without a camera the choose option becomes the only and topmost cell, so it takes the
        // top-cell background.
        if (!Utils.canCapturePhoto(v.getContext())) {

            take.setVisibility(View.GONE);
            choose.setBackgroundDrawable(getResources().getDrawable(R.drawable.edit_cell_top));
        }

        return v;
    }

    /**
     * The arguments bundle is empty; nothing is configured through arguments.
     */
    public static CameraOptionDialogFragment newInstance() {

        CameraOptionDialogFragment f = new CameraOptionDialogFragment();

        Bundle b = new Bundle();

        f.setArguments(b);

        return f;
    }

    /**
     * Kept only in a field, so a fragment recreated by the system starts with no listener until
     * this is called again.
     */
    public void setResultListener(OnCameraResultReady listener) {

        this.mResultListener = listener;
    }

    public interface OnCameraResultReady {

        void onCameraResultReady(int requestCode, int resultCode, Intent data);
    }
}
