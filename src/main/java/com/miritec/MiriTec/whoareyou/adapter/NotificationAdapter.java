/*
 * Lists notification options as rows, each with a title and two toggle icons, one for email and
 * one for push. setOptions replaces the backing array and refreshes the list. getView reuses rows
 * through a ViewHolder kept in the row's tag, and bindView writes each icon's selected state and
 * parameter string into that icon. One shared click listener reads those two values back from the
 * tapped icon and forwards them to the NotificationClickListener, if one is set.
 */
package com.miritec.MiriTec.whoareyou.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miritec.MiriTec.R;
import com.miritec.MiriTec.model.Notifications;

public class NotificationAdapter extends BaseAdapter {

    private Notifications.Option[] options;

    private NotificationClickListener clickListener;

    /**
     * Shared by the email and push icons of every row. It reports the tag and selected state that
     * bindView wrote; it does not flip the icon's selection itself.
     */
    private View.OnClickListener settingClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (clickListener != null) {

                clickListener.onNotificationClick((String) v.getTag(), v.isSelected());
            }
        }
    };

    @Override
    public int getCount() {

        // A null array gives an empty list instead of failing.
        return options == null ? 0 : options.length;
    }

    @Override
    public Object getItem(int i) {

        // No bounds or null check here, so the index must be below getCount.
        return options[i];
    }

    @Override
    public long getItemId(int i) {

        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        ViewHolder viewHolder;

        if (convertView == null) {

            convertView = View.inflate(viewGroup.getContext(), R.layout.notification_row, null);

            viewHolder = new ViewHolder();

            viewHolder.email = (ImageView) convertView.findViewById(R.id.message_email);
            // Click listeners are attached once per inflated row; on reuse only the tags and
            // selection change.
            viewHolder.email.setOnClickListener(settingClickListener);

            viewHolder.push = (ImageView) convertView.findViewById(R.id.message_push);
            viewHolder.push.setOnClickListener(settingClickListener);

            viewHolder.title = (TextView) convertView.findViewById(R.id.notification_title);

            convertView.setTag(viewHolder);

        } else {

            // Recycled row: the holder comes from the tag set when the row was first inflated.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        bindView(i, viewHolder);

        return convertView;
    }

    private void bindView(int position, ViewHolder viewHolder) {

        Notifications.Option option = options[position];

        viewHolder.title.setText(option.getTitle());
        // Selection and tag are rebound on every call, because a recycled row still carries the
        // previous option's values.
        viewHolder.email.setSelected(option.getEmail().isNotify());
        viewHolder.email.setTag(option.getEmail().getParam());
        viewHolder.push.setSelected(option.getPush().isNotify());
        viewHolder.push.setTag(option.getPush().getParam());
    }

    /**
     * The array is stored by reference. Null is allowed and shows no rows.
     */
    public void setOptions(Notifications.Option[] options) {

        this.options = options;
        notifyDataSetChanged();
    }

    public void setClickListener(NotificationClickListener clickListener) {

        this.clickListener = clickListener;
    }

    private class ViewHolder {
        TextView title;
        ImageView email;
        ImageView push;
    }
}
