/*
 * Turns a cursor of phone contacts into list rows and lets the caller mark any row selected. The
 * caller uses the four-argument getView, which leaves positioning, reuse and binding to
 * CursorAdapter and then sets the selected state on both the text and the checkmark.
 */
package com.miritec.MiriTec.otherstuff.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.miritec.MiriTec.R;

/** One row a phone contact: name and number, with a checkmark. Rows share the select-all layout. */
public class ContactsAdapter extends CursorAdapter {

    public ContactsAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
    }

    public View getView(int position, View convertView, ViewGroup parent, boolean isSelected) {
        View row = getView(position, convertView, parent);
        row.findViewById(R.id.row_share_all_contacts_text).setSelected(isSelected);
        row.findViewById(R.id.row_share_checkmark).setSelected(isSelected);
        return row;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Not attached here; the list adds the row itself, while parent still supplies the layout
        // params.
        return LayoutInflater.from(context).inflate(R.layout.row_select_all, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView text = (TextView) view.findViewById(R.id.row_share_all_contacts_text);
        // The cursor must hold Phone.DISPLAY_NAME and Phone.NUMBER; the name sits above the number
        // in one text view.
        text.setText(cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME)) + "\n"
                + cursor.getString(cursor.getColumnIndex(Phone.NUMBER)));
    }
}
