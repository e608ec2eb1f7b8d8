/*
 * Supplies the drawer's rows as strings read from resources when the adapter is built; the
 * activated row layout lets the list highlight the checked row.
 */
package com.miritec.MiriTec.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.miritec.MiriTec.R;

/** Rows of the navigation drawer: explore, then messages. */
public class NavigationDrawerAdapter extends ArrayAdapter<String> {

    public NavigationDrawerAdapter(Context context) {
        // Row position 0 is explore and position 1 is messages.
        super(context, android.R.layout.simple_list_item_activated_1, new String[] {
                context.getString(R.string.explore_title_photos),
                context.getString(R.string.messages_title_inbox)});
    }
}
