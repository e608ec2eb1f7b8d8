/*
 * Supplies three static pages to a ViewPager by inflating a different layout for each position and
 * adding it to the container, and destroyItem removes it again. While inflating the second and
 * third pages it keeps one child view of each, which callers read through the two getters. A
 * getter returns null until its page has been instantiated, and the fields are not cleared when a
 * page is destroyed.
 */
package com.miritec.MiriTec.whoareyou.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritec.MiriTec.R;

public class CarouselPagerAdapter extends PagerAdapter {

    /**
     * Page indexes are chained by +1, so SYNC is always the highest and getCount depends on that.
     */
    public static final class POSITIONS {

        public static final int MIRITEC_WAY = 0;

        public static final int QUICK_MESSAGE = MIRITEC_WAY + 1;

        public static final int SYNC = QUICK_MESSAGE + 1;
    }

    private final Context mContext;

    private View mNewMessageView;

    private View mSyncImageView;

    public CarouselPagerAdapter(Context ctx) {

        this.mContext = ctx;
    }

    @Override
    public int getCount() {

        // SYNC + 1 = 2 + 1 = 3 pages; a page added after SYNC has to become the new last constant
        // for this count to follow.
        return POSITIONS.SYNC + 1;
    }

    @Override
    public View instantiateItem(ViewGroup collection, int position) {

        LayoutInflater inflater = LayoutInflater.from(mContext);
        View v = null;
        // Only positions 0 to 2 are expected here, since getCount reports 3.
        switch (position) {
            case POSITIONS.MIRITEC_WAY:
                v = inflater.inflate(R.layout.page_the_miritec_way, collection, false);
                break;
            case POSITIONS.QUICK_MESSAGE:
                v = inflater.inflate(R.layout.page_quick_message, collection, false);
                mNewMessageView = v.findViewById(R.id.sign_up_new_message);
                break;

            case POSITIONS.SYNC:
                v = inflater.inflate(R.layout.page_sync, collection, false);
                mSyncImageView = v.findViewById(R.id.sign_up_devices);
                break;
        }

        // Each inflate call passes attachToRoot false, so the page is added to the container
        // exactly once, here.
        collection.addView(v);

        return v;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        // The object returned by instantiateItem is the page view itself, so an identity
        // comparison is enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {

        collection.removeView((View) view);
    }

    public View getNewMessageView() {

        return mNewMessageView;
    }

    public View getSyngDevicesView() {

        return mSyncImageView;
    }
}
