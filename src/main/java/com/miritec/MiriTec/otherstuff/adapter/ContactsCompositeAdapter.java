/*
 * Turns a contacts cursor into a list whose first row is an extra "select all" row, with every
 * contact shifted down by one position. It wraps a ContactsAdapter: rows above 0 are handed to it
 * at position minus one, and row 0 is inflated and bound here with the contact count. A
 * caller-supplied checker decides each row's selected state by this adapter's positions. After
 * either path, each row gets a top, middle or bottom background chosen by where it sits in the
 * list.
 */
package com.miritec.MiriTec.otherstuff.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miritec.MiriTec.R;

public class ContactsCompositeAdapter extends BaseAdapter {

    /**
     * Called with this adapter's positions, so 0 means the select-all row and contact rows start
     * at 1.
     */
    public interface SelectedContactChecker {
        public boolean isContactSelected(int position);
    }

    /**
     * Both values must stay below getViewTypeCount() so the list keeps a separate recycle pool for
     * each row kind.
     */
    private static final int VIEW_TYPE_ALL_CONTACTS = 0;
    private static final int VIEW_TYPE_INDIVIDUAL_CONTACT = 1;

    private final Context mContext;
    private final ContactsAdapter mContactsAdapter;
    private final SelectedContactChecker mChecker;

    private final Drawable mCellBackgroundTop;
    private final Drawable mCellBackgroundMid;
    private final Drawable mCellBackgroundBot;


    public ContactsCompositeAdapter(Context ctx, Cursor c, SelectedContactChecker checker) {
        mContext = ctx;
            mContactsAdapter = new ContactsAdapter(mContext, c, true);
        mChecker = checker;

        // Loaded once here and reused for every row that getView styles.
        mCellBackgroundTop = ctx.getResources().getDrawable(R.drawable.other_cell_top);
        mCellBackgroundMid = ctx.getResources().getDrawable(R.drawable.other_cell_mid);
        mCellBackgroundBot = ctx.getResources().getDrawable(R.drawable.other_cell_bottom);
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two view-type constants; because pools are kept per type, a recycled view
        // for row 0 is always one inflated by the select-all branch.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        switch (position) {
            case 0:
                return VIEW_TYPE_ALL_CONTACTS;
            default:
                return VIEW_TYPE_INDIVIDUAL_CONTACT;
        }
    }

    @Override
    public int getCount() {
        // One extra for the select-all row, so an empty cursor still gives a count of 1.
        return mContactsAdapter.getCount() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Row 0 has no backing item; for example position 3 maps to the inner adapter's item 2.
        return (position == 0) ? null : mContactsAdapter.getItem(position - 1);
    }

    @Override
    public long getItemId(int position) {
        // The select-all row reports id 0; contact ids come from the inner adapter at the shifted
        // index.
        return (position == 0) ? 0 : mContactsAdapter.getItemId(position - 1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Asked before branching, so row 0 also gets its selected flag from the checker.
        boolean isSelected = mChecker.isContactSelected(position);

        if (position != 0) {
            // Delegates to the inner adapter's four-argument getView, which takes the selected
            // flag.
            convertView = mContactsAdapter
                    .getView(position - 1, convertView, parent, isSelected);
        } else {
            ViewHolder v;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext)
                        .inflate(R.layout.row_select_all, parent, false);
                v = new ViewHolder(convertView);
            } else {
                // Safe to cast because row-0 views only come from the inflate branch, which sets
                // the holder as tag.
                v = (ViewHolder) convertView.getTag();
            }
            // Passes the number of contacts, which excludes the select-all row itself.
            v.bindView(mContactsAdapter.getCount(), isSelected);
        }

        // Set the background for the whole row (depending on which one of the 3
        // types of cells it is)
        if (position == 0) {
            // With 5 contacts getCount() is 6: row 0 gets top, row 5 gets bottom, rows 1 to 4 get
            // mid; with no contacts row 0 still gets top since this branch is tested first.
            convertView.setBackgroundDrawable(mCellBackgroundTop);
        } else if (position == getCount() - 1) {
            convertView.setBackgroundDrawable(mCellBackgroundBot);
        } else {
            convertView.setBackgroundDrawable(mCellBackgroundMid);
        }

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // The inner adapter is told first, so its count is current when this adapter's observers
        // re-query getCount().
        mContactsAdapter.notifyDataSetChanged();

        super.notifyDataSetChanged();
    }

    private static class ViewHolder {

        final TextView mAllContactsText;
        final ImageView mCheckmark;

        public ViewHolder(View v) {
            mAllContactsText = (TextView) v.findViewById(R.id.row_share_all_contacts_text);
            mCheckmark = (ImageView) v.findViewById(R.id.row_share_checkmark);
            // Storing the holder as the tag is what lets getView reuse it for recycled views.
            v.setTag(this);
        }

        public void bindView(int count, boolean selected) {
            // The count is substituted into the select-all format string.
            String populatedString = mAllContactsText
                    .getContext()
                    .getString(R.string.share_select_all,
                            count);
            mAllContactsText.setText(populatedString);
            // Selected state is set on both the text and the checkmark, so any state-based
            // drawables or colours on each follow the checker.
            mAllContactsText.setSelected(selected);
            mCheckmark.setSelected(selected);
        }

    }

}
