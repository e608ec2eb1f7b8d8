/*
 * Shows an image for cropping and saves the cropped area to the media store as a JPEG, then
 * returns its Uri to the host activity. The image Uri comes from the arguments, and Picasso loads
 * it into the target field. That target shrinks any bitmap with a side over 4096 px, hands it to
 * the CroppingImageView and hides the progress dialog. Saving takes the ClippedPathView's clip
 * rectangle and asks the image view for that region. It writes the result and finishes the
 * activity with RESULT_OK and the Uri, or with RESULT_CANCELED. The home button finishes with
 * RESULT_CANCELED.
 */
package com.miritec.MiriTec.whoareyou.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.miritec.MiriTec.R;
import com.miritec.MiriTec.widget.ClippedPathView;
import com.miritec.MiriTec.widget.CroppingImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.IOException;
import java.io.OutputStream;

public class CropFragment extends Fragment {

    private CroppingImageView mCropImageView;
    private ProgressDialog mProgressDialog;

    private ClippedPathView mClipView;


    /**
     * Stores only a non-null Uri and a source other than -1. A source left out reads back as 0
     * from getInt.
     */
    public static CropFragment newInstance(Uri imageUri, int source) {
        CropFragment fragment = new CropFragment();

        Bundle args = new Bundle();
        if(imageUri != null){
            args.putParcelable("EXTRA_IMAGE_URI", imageUri);
        }
        if(source != -1){
            args.putInt("EXTRA_IMAGE_SOURCE", source);
        }

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Uri imageUri = getArguments().getParcelable("EXTRA_IMAGE_URI");
        int source = getArguments().getInt("EXTRA_IMAGE_SOURCE");

        Activity activity = getActivity();
        if (activity != null) {
            // Set the header bar text
            ActionBar actionBar = activity.getActionBar();
            if (actionBar != null) {
                actionBar.setTitle(R.string.crop_title);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }

        // Without this, onCreateOptionsMenu is never called and the save item never appears.
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.fragment_crop, container, false);

        mClipView = (ClippedPathView) view.findViewById(R.id.crop_clip);

        mCropImageView = (CroppingImageView) view.findViewById(R.id.crop_image);

        mProgressDialog = new ProgressDialog(getActivity());
        // The user cannot dismiss the dialog. It stays up until the bitmap arrives or the fragment
        // pauses.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);

        // The loading dialog is opened only when the activity is not already finishing.
        if(!activity.isFinishing()){
            mProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_bar_style));
            mProgressDialog.setMessage(getString(R.string.loading));
            mProgressDialog.show();
        }

        // The target is held in a field because Picasso keeps only a weak reference to a Target,
        // and a local anonymous one could be collected before the load ends.
        Picasso.with(activity)
                .load(imageUri)
                .into(target);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling here stops a load that finishes late from calling onBitmapLoaded after the
        // fragment is gone.
        Picasso.with(getActivity()).cancelRequest(target);
        super.onDestroy();
    }

    private Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            Bitmap resultBitmap = bitmap;
            int height = bitmap.getHeight();
            int width = bitmap.getWidth();

            // Caps the longer side at 4096 and keeps the aspect ratio using integer division. For
            // example, 6000 wide by 3000 high goes to the else branch and becomes 4096 by 2048,
            // since 3000*4096/6000 = 2048. A square image over the cap also takes the else branch
            // and becomes 4096 by 4096.
            if(height > 4096 || width > 4096){
                int finalHeight, finalWidth;
                if(height > width){
                    finalHeight = 4096;
                    finalWidth = (width * 4096) / height;
                }
                else{
                    finalWidth = 4096;
                    finalHeight = (height * 4096) / width;
                }
                // Passing false turns off bilinear filtering, so the scaling picks the nearest
                // pixels.
                resultBitmap = Bitmap.createScaledBitmap(bitmap, finalWidth, finalHeight, false);
            }

            mCropImageView.setImageBitmap(resultBitmap);

            if (mProgressDialog != null) {
                // hide() keeps the dialog attached, and onPause dismisses it later.
                mProgressDialog.hide();
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.save_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;

        switch(item.getItemId()){
            case android.R.id.home:
                // The home action was tapped, so finish the activity.
                Intent intent = new Intent();
                finish(intent, Activity.RESULT_CANCELED);
                result = true;
                break;
            case R.id.save:
                save();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Every exit path goes through here. When the fragment is detached, no result is set and
     * nothing finishes.
     */
    private void finish(Intent intent, int resultCode){
        Activity activity = getActivity();

        if(activity != null){
            activity.setResult(resultCode, intent);
            activity.finish();
        }
    }

    private void save(){
        RectF clipRect = mClipView.getClipRect();

        // A null region means there is nothing to save, so the caller gets RESULT_CANCELED.
        Bitmap croppedB = mCropImageView.getBitmapForRect(clipRect);

        if(croppedB == null){
            Intent intent = new Intent();
            finish(intent, Activity.RESULT_CANCELED);
            return;
        }

        ContentResolver cr = mClipView.getContext().getContentResolver();

        // Each save inserts a new media store row titled "temp.jpg", and TITLE is the only column
        // set.
        String title = "temp.jpg";
        ContentValues cv = new ContentValues();
        cv.put(android.provider.MediaStore.Images.ImageColumns.TITLE, title);

        Uri outUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);

        // The caller gets RESULT_CANCELED too when the media store gives no row to write to, or
        // when the write fails.
        if(outUri == null){
            finish(new Intent(), Activity.RESULT_CANCELED);
            return;
        }
        int resultCode = Activity.RESULT_OK;

        try {
            // The inner finally closes the stream even when compress or flush throws. An
            // IOException from opening, writing or closing is logged and turns the result into
            // RESULT_CANCELED.
            OutputStream outputStream = cr.openOutputStream(outUri);

            try {
                // Quality 90 on JPEG's 0 to 100 scale.
                croppedB.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                outputStream.flush();
            } finally {
                outputStream.close();
            }
        } catch (IOException e) {
            Log.e(CropFragment.class.getSimpleName(), "Error saving cropped bitmap.", e);
            resultCode = Activity.RESULT_CANCELED;
        }

        // The cropped bitmap is recycled once written, since only the Uri is passed back.
        if(croppedB != null && !croppedB.isRecycled()){
            croppedB.recycle();
        }

        Intent intent = new Intent();
        // The Uri goes into the result intent whether or not the write succeeded, so a
        // RESULT_CANCELED result can still carry the inserted row's Uri.
        intent.setData(outUri);
        finish(intent, resultCode);
    }
}
