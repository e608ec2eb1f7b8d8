/*
 * Binds a list of message threads to reusable rows. Each row shows the landlord's short name, the
 * time and body of the thread's first message, a read, unread or sent icon, and the listing's
 * thumbnail, street and price. Rows cache their child views in a ViewHolder stored as the row's
 * tag. In selection mode each row shows a radio button, and the chosen threads are kept in a set
 * that callers toggle by index and read back with getSelected. The thread list is replaced whole
 * by setThreads or edited with removeThreads and addThreads.
 */
package com.miritec.MiriTec.messages.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.miritec.MiriTec.R;
import com.miritec.MiriTec.model.Address;
import com.miritec.MiriTec.model.Listing;
import com.miritec.MiriTec.model.messages.MessagesThread;
import com.miritec.MiriTec.util.Utils;
import com.miritec.MiriTec.widget.PricePanel;
import com.miritec.MiriTec.widget.ProgressImage;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ThreadsAdapter extends BaseAdapter {

    /**
     * Backing list; adapter positions are indices into it.
     */
    private final List<MessagesThread> threads = new ArrayList<MessagesThread>();
    /**
     * Threads ticked in selection mode. Membership relies on MessagesThread equality, and
     * setThreads clears the set.
     */
    private final Set<MessagesThread> selected = new HashSet<MessagesThread>();

    /**
     * Whether rows show their selection radio button.
     */
    private boolean selectOn;

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Read once at construction and compared with the first message's sender to decide whether
     * that message was received or sent.
     */
    private final long userId;

    /**
     * Marks that a row should have no read-state icon.
     */
    private static final int NONE = -1;

    public ThreadsAdapter(Context context) {
        super();
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        userId = Utils.getUserId(context);
    }

    @Override
    public int getCount() {
        return threads.size();
    }

    @Override
    public MessagesThread getItem(int position) {
        return threads.get(position);
    }

    /**
     * The position is used as the id, so ids change when threads are added or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses the recycled row's holder when one is given; otherwise it inflates a new row and
     * caches its views in the tag. Every row is then fully rebound, so nothing carries over from
     * the thread it showed before.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        MessagesThread thread = getItem(position);
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.fragment_thread_row, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.message = (TextView) convertView.findViewById(R.id.message);
            holder.readCheck = (ImageView) convertView.findViewById(R.id.read_check);
            holder.listingImage = (ProgressImage) convertView.findViewById(R.id.listing_image);
            holder.pricePanel = (PricePanel) convertView.findViewById(R.id.price_panel);
            holder.address = (TextView) convertView.findViewById(R.id.address);
            holder.selectedBox = (RadioButton) convertView.findViewById(R.id.selected);

            convertView.setTag(holder);
        }
        bindView(holder, thread);
        return convertView;
    }

    /**
     * Shows readIcon, or hides the icon when it is NONE, and applies the three colour resources to
     * the name, time and body.
     */
    private void styleView(ViewHolder holder, int readIcon, int nameColor, int timeColor,
            int messageColor) {
        if (readIcon != NONE) {
            holder.readCheck.setImageResource(readIcon);
            holder.readCheck.setVisibility(View.VISIBLE);
        } else {
            holder.readCheck.setVisibility(View.GONE);
        }
        holder.name.setTextColor(context.getResources().getColor(nameColor));
        holder.time.setTextColor(context.getResources().getColor(timeColor));
        holder.message.setTextColor(context.getResources().getColor(messageColor));
    }

    /**
     * Treats the first entry of the thread's messages as the one to show. With no messages the
     * sender stays 0, which counts as received unless the user id is also 0.
     */
    private void bindView(ViewHolder holder, MessagesThread thread) {
        String imageURL = null;
        Listing listing = thread.getListing();
        if (listing != null && listing.getPhotos() != null
                && listing.getPhotos().size() > 0) {
            imageURL = listing.getPhotos().get(0).getThumbnailImageUrl();
        }

        boolean hasMessages = thread.getMessages() != null && thread.getMessages().size() > 0;
        int senderID = 0;
        if (hasMessages) {
            senderID = thread.getMessages().get(0).getSenderID();
        }
        boolean isLastReceived = senderID != userId;
        // Received unread rows get the unread icon with a blue name and time. Received read rows
        // get the read icon, sent rows get the sent icon, and rows with no messages get no icon.
        if (isLastReceived) {
            if (!thread.isRead()) {
                styleView(holder, R.drawable.icn_msg_unread, R.color.blue_2, R.color.blue_2,
                        R.color.brown);
            } else {
                if (hasMessages) {
                    styleView(holder, R.drawable.icn_msg_read, R.color.brown, R.color.brown_12,
                            R.color.brown_12);
                } else {
                    styleView(holder, NONE, R.color.brown, R.color.brown_12, R.color.brown_12);
                }
            }
        } else {
            if (hasMessages) {
                styleView(holder, R.drawable.icn_msg_sent, R.color.brown, R.color.brown_12,
                        R.color.brown_12);
            } else {
                styleView(holder, NONE, R.color.brown, R.color.brown_12, R.color.brown_12);
            }
        }
        // Requires every thread to have a landlord.
        holder.name.setText(Utils.getLandlordShortName(thread.getLandlord().getFirstName(), thread
                .getLandlord().getLastName(), context));
        if (hasMessages) {
            holder.time.setText(getMessageTime(thread.getMessages().get(0).getCreatedAt()));

            // The first word should always be on its own row if it is longer
            // than the preferred maximum length.
            int preferredMaxFirstWordLength = context.getResources().getInteger(
                    R.integer.thread_first_word_max_length);
            // For example, with a maximum of 10, "Extraordinarily good" becomes "Extraordin", a
            // line break, then "arily good". The split falls at the character count, not at a word
            // boundary, and a body with no space is treated as one word.
            String text = thread.getMessages().get(0).getBody();
            if (text.contains(" ")) {
                String[] words = text.split(" ");
                if (words.length > 0 && words[0].length() > preferredMaxFirstWordLength) {
                    text = text.substring(0, preferredMaxFirstWordLength) + "\n"
                            + text.substring(preferredMaxFirstWordLength);
                }
            } else {
                if (text.length() > preferredMaxFirstWordLength) {
                    text = text.substring(0, preferredMaxFirstWordLength) + "\n"
                            + text.substring(preferredMaxFirstWordLength);
                }
            }
            holder.message.setText(text);
        } else {
            holder.message.setText("");
        }
        // Without a thumbnail URL the image is filled with black, so a recycled row does not keep
        // the previous thread's photo.
        if (!TextUtils.isEmpty(imageURL)) {
            holder.listingImage.loadUrl(imageURL);
        } else {
            holder.listingImage.setImageResource(R.color.black);
        }

        // The radio button reflects the selected set only while selection mode is on.
        if (selectOn) {
            holder.selectedBox.setVisibility(View.VISIBLE);
            holder.selectedBox.setChecked(selected.contains(thread));
        } else {
            holder.selectedBox.setVisibility(View.GONE);
        }

        // Empty text is set explicitly so a recycled row loses its old address.
        if (thread.getListing() != null) {
            String addressString = getFormattedAddress(thread);
            if (!TextUtils.isEmpty(addressString)) {
                holder.address.setText(addressString);
            } else {
                holder.address.setText("");
            }
        } else {
            holder.address.setText("");
        }

        holder.pricePanel.setApartmentData(thread.getListing());
    }

    /**
     * Invalidating makes every visible row rebind and show or hide its radio button; the selected
     * set is kept.
     */
    public void setSelectionMode(boolean enable) {
        selectOn = enable;
        notifyDataSetInvalidated();
    }

    public void removeThreads(Set<MessagesThread> threads) {
        this.threads.removeAll(threads);
        notifyDataSetChanged();
    }

    /**
     * Appends in the set's iteration order.
     */
    public void addThreads(Set<MessagesThread> threads) {
        this.threads.addAll(threads);
    }

    /**
     * Replaces all threads and the selection mode and clears the selection; a null list leaves the
     * adapter empty.
     */
    public void setThreads(List<MessagesThread> responseObject, boolean selectOn) {
        selected.clear();
        this.selectOn = selectOn;
        this.threads.clear();
        if (responseObject != null) {
            this.threads.addAll(responseObject);
        }
        notifyDataSetChanged();
    }

    /**
     * Toggles the thread at the adapter index, so calling this twice with 0 leaves the first
     * thread unselected.
     */
    public void setSelected(int item) {
        MessagesThread thread = threads.get(item);
        if (selected.contains(thread)) {
            selected.remove(thread);
        } else {
            selected.add(thread);
        }
        notifyDataSetInvalidated();
    }

    /**
     * Returns the adapter's own set, so later toggles or a setThreads call change what the caller
     * holds.
     */
    public Set<MessagesThread> getSelected() {
        return selected;
    }

    /**
     * Picks a label by age. A message from today shows a 12-hour time such as "2:05 PM", with hour
     * 0 printed as 12. Within the last week it shows the short US weekday, within the last month
     * the month name and day, and at least a year back "MM/dd/yyyy". Anything between a month and
     * a year also shows the month name and day.
     */
    private String getMessageTime(Date createdAt) {
        StringBuilder returnVal = new StringBuilder();
        Calendar messageCal = Calendar.getInstance(Locale.US);
        messageCal.setTime(createdAt);
        Calendar today = Calendar.getInstance(Locale.US);
        today.setTime(new Date(System.currentTimeMillis()));
        Calendar thisYear = Calendar.getInstance(Locale.US);
        thisYear.add(Calendar.YEAR, -1);
        Calendar thisWeek = Calendar.getInstance(Locale.US);
        thisWeek.add(Calendar.WEEK_OF_MONTH, -1);
        Calendar thisMonth = Calendar.getInstance(Locale.US);
        thisMonth.add(Calendar.MONTH, -1);
        // Each span is the milliseconds between now and the same moment one year, week or month
        // earlier, so month and year lengths follow the calendar.
        long thisYearMillis = today.getTimeInMillis() - thisYear.getTimeInMillis();
        long thisWeekMillis = today.getTimeInMillis() - thisWeek.getTimeInMillis();
        long thisMonthMillis = today.getTimeInMillis() - thisMonth.getTimeInMillis();
        boolean isToday = today.get(Calendar.DAY_OF_MONTH) == messageCal.get(Calendar.DAY_OF_MONTH);
        boolean isYear = today.get(Calendar.YEAR) == messageCal.get(Calendar.YEAR);
        boolean isMonth = today.get(Calendar.MONTH) == messageCal.get(Calendar.MONTH);

        if (isYear && isMonth && isToday) {
            returnVal.append(messageCal.get(Calendar.HOUR) != 0 ? messageCal.get(Calendar.HOUR) : 12);
            returnVal.append(":");
            returnVal.append(convertMinutes(messageCal.get(Calendar.MINUTE)));
            if (messageCal.get(Calendar.AM_PM) == Calendar.PM) {
                returnVal.append(" PM");
            } else {
                returnVal.append(" AM");
            }
        } else if ((today.getTimeInMillis() - messageCal.getTimeInMillis()) <= thisWeekMillis) {
            final int dayOfWeek = messageCal.get(Calendar.DAY_OF_WEEK);
            String symb = DateFormatSymbols.getInstance(Locale.US).getShortWeekdays()[dayOfWeek];
            returnVal.append(symb);
        } else if ((today.getTimeInMillis() - messageCal.getTimeInMillis()) <= thisMonthMillis) {
            // Indexed by Calendar.MONTH, which is zero-based with January as 0.
            returnVal.append(MessagesAdapter.MONTH_NAMES[messageCal.get(Calendar.MONTH)]);
            returnVal.append(" ");
            returnVal.append(messageCal.get(Calendar.DAY_OF_MONTH));
        } else if ((today.getTimeInMillis() - messageCal.getTimeInMillis()) >= thisYearMillis) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
            returnVal.append(dateFormat.format(messageCal.getTime()));
        } else {
            returnVal.append(MessagesAdapter.MONTH_NAMES[messageCal.get(Calendar.MONTH)]);
            returnVal.append(" ");
            returnVal.append(messageCal.get(Calendar.DAY_OF_MONTH));
        }

        return returnVal.toString();
    }

    /**
     * Pads to two digits, so 5 becomes "05" and 42 stays "42".
     */
    private String convertMinutes(int minutes) {
        String returnValue = String.valueOf(minutes);
        if (minutes < 10) {
            returnValue = "0" + returnValue;
        }
        return returnValue;
    }

    /**
     * Uses the structured address's street when that address object exists, otherwise the
     * listing's own street field. A null or empty street gives an empty string, and the listing
     * must not be null.
     */
    private String getFormattedAddress(MessagesThread thread) {
        String street = null;

        final Listing listing = thread.getListing();
        final Address listingAddress = listing.getAddress();

        if (listingAddress != null) {
            street = listingAddress.getStreet();
        } else {
            street = listing.getStreetAddress();
        }

        StringBuilder addressSb = new StringBuilder();
        if (!TextUtils.isEmpty(street)) {
            addressSb.append(street);
        }

        return addressSb.toString();
    }

    /**
     * Caches a row's child views so rebinding needs no findViewById calls.
     */
    public static class ViewHolder {
        TextView name;
        TextView time;
        TextView message;
        ImageView readCheck;
        ProgressImage listingImage;
        PricePanel pricePanel;
        TextView address;
        RadioButton selectedBox;
    }
}
