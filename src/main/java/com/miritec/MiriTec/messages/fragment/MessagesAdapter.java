/*
 * Feeds a chat thread into a list view, one row per message. Messages sit in a list, and two
 * boolean arrays run parallel to it: one says which rows show a time header, the other which rows
 * show a sender location. addMessage and addMessages rebuild both arrays after every append,
 * because bindView reads them by position. getView picks one of three layouts by view type: a
 * conversation-start prompt when there is no sender, the current user's own message, or another
 * person's message. bindView then fills the time header, the body, a line under the body (read
 * time or sent-from location) and the avatar, which Picasso loads.
 */
package com.miritec.MiriTec.messages.fragment;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.miritec.MiriTec.R;
import com.miritec.MiriTec.api.miritec.Sender;
import com.miritec.MiriTec.model.Listing;
import com.miritec.MiriTec.model.User;
import com.miritec.MiriTec.model.messages.Message;
import com.miritec.MiriTec.model.messages.MessagesThread;
import com.miritec.MiriTec.text.style.CustomTypefaceSpan;
import com.miritec.MiriTec.util.Utils;
import com.miritec.MiriTec.widget.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MessagesAdapter extends BaseAdapter {

    /**
     * Indexed by Calendar.MONTH, which counts from zero, so index 0 is January and index 11 is
     * December.
     */
    public static final String[] MONTH_NAMES = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sept", "Oct", "Nov", "Dec"};
    public static final int DEFAULT_MESSAGE_ID = -1;
    public static final String LOG_TAG = MessagesAdapter.class.getName();

    /**
     * View type for a message with no sender, which is drawn as the conversation-start prompt. The
     * value -1 is the same as AdapterView.ITEM_VIEW_TYPE_IGNORE, so the list does not recycle
     * these rows.
     */
    private static final int DEFALUT = -1;
    private static final int TO = 0;
    private static final int FROM = 1;
    /**
     * Five minutes in milliseconds (300000). isShowLocation compares the gap between neighbouring
     * messages with it.
     */
    private static final int LOCATION_SHOW_PERIOD = 1000 * 60 * 5;

    /**
     * Photo of the current user, read once in the constructor and shown beside the user's own
     * messages.
     */
    private String mImageUrl;
    private final List<Message> messages = new ArrayList<Message>();
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Compared with sender ids to tell the user's own messages (FROM) from other people's (TO).
     */
    private final long userId;
    private View.OnTouchListener mDefTouchListener;
    /**
     * One flag per message position, rebuilt by isShowTimestamps each time messages are added.
     */
    private boolean[] isShowTimestamps;
    /**
     * One flag per message position, rebuilt by isShowLocation each time messages are added. Only
     * TO rows read it.
     */
    private boolean[] isShowLocation;

    /**
     * Reads the user id and photo URL once, so they stay fixed for the life of the adapter. The
     * touch listener is later set on every row's holder views.
     */
    public MessagesAdapter(final Context context, View.OnTouchListener onTouchDefMsg) {
        this.context = context;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDefTouchListener = onTouchDefMsg;
        this.userId = Utils.getUserId(context);
        this.mImageUrl = Utils.getPhotoUrl(context);
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Message getItem(final int i) {
        return messages.get(i);
    }

    @Override
    public long getItemId(final int i) {
        // The id is just the position, so it changes when messages are inserted before a row.
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        final Sender sender = getSender(position);
        // Example: a sender with id 42 while userId is 42 gives FROM (1), any other id gives TO
        // (0), and a null sender gives DEFALUT (-1).
        return sender == null ? DEFALUT : sender.getId() == userId ? FROM : TO;
    }

    @Override
    public int getViewTypeCount() {
        // Three layouts: the conversation-start prompt, own message and other person's message.
        return 3;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final ViewHolder holder;

        // A recycled row comes only from a row of the same view type, so the holder in its tag
        // matches this layout.
        if (view != null) {
            holder = (ViewHolder) view.getTag();
        } else {
            if (getItemViewType(i) == DEFALUT) {
                view = inflater.inflate(R.layout.fragment_messages_to_first_message, null);
            } else if (getItemViewType(i) == FROM) {
                view = inflater.inflate(R.layout.fragment_messages_from_message, null);
            } else {
                view = inflater.inflate(R.layout.fragment_messages_to_message, null);
            }
            // The holder caches the child views in the row's tag, so rebinding a recycled row
            // needs no findViewById.
            holder = new ViewHolder();
            holder.messageText = (TextView) view.findViewById(R.id.message_text);
            holder.underText = (TextView) view.findViewById(R.id.under_text);
            holder.userImage = (RoundedImageView) view.findViewById(R.id.profile_image);
            holder.timeText = (TextView) view.findViewById(R.id.time_text);
            holder.timeTextHodler = view.findViewById(R.id.time_holder);
            holder.chatItemHolder = view.findViewById(R.id.chat_item_holder);
            holder.messageHolder = view.findViewById(R.id.message_holder);
            view.setTag(holder);
        }

        bindView(holder, i);
        return view;
    }

    /**
     * Fills a row's holder from the message at position. It reads isShowTimestamps and
     * isShowLocation at the same index, so those arrays must already match the message list.
     */
    private void bindView(ViewHolder holder, int position) {
        final Message message = getItem(position);
        Spannable messageText;
        StringBuilder underTextString = new StringBuilder();
        SpannableString formattedunderTextString = null;
        String imageURL = null;

        CustomTypefaceSpan regular = new CustomTypefaceSpan(context, context.getString(R.string.font_whitney_regular));
        CustomTypefaceSpan light = new CustomTypefaceSpan(context, context.getString(R.string.font_whitney_light));

        // The time header appears only when the message has a creation time and its timestamp flag
        // is set; otherwise the whole holder is hidden.
        if (message.getCreatedAt() != null && isShowTimestamps[position]) {
            SpannableString createdDate = getMessageTime(message.getCreatedAt());
            holder.timeTextHodler.setVisibility(View.VISIBLE);
            holder.timeText.setText(createdDate, TextView.BufferType.SPANNABLE);
        } else {
            holder.timeTextHodler.setVisibility(View.GONE);
        }
        holder.chatItemHolder.setOnTouchListener(mDefTouchListener);
        holder.messageHolder.setOnTouchListener(mDefTouchListener);

        if (getItemViewType(position) == DEFALUT) {
            String convoStartMsg = context.getString(R.string.convo_start_msg);
            String link = context.getString(R.string.convo_start_msg_link);

            final User user = Utils.getUserFromSharedPreferences(context);
            String userName = "";
            if (user != null) {
                if (!TextUtils.isEmpty(user.getFirstName())) {
                    userName = " " + user.getFirstName();
                }
            }

            // The name is passed with a leading space, so the format string gets " Bob" when a
            // first name is known and nothing when it is not, which avoids a double space.
            convoStartMsg = String.format(convoStartMsg, userName);
            String messageBody = convoStartMsg + " " + link;
            messageText = new SpannableString(messageBody);

            // Colours the text blue from the first place the link text occurs through to the end
            // of the message.
            messageText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blue)), messageBody.indexOf(link), messageBody.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.messageText.setOnTouchListener(mDefTouchListener);
        } else if (getItemViewType(position) == FROM) {
            messageText = new SpannableString(message.getBody());
            imageURL = mImageUrl;
            // The under-text becomes the read label plus a space in the light font, then the read
            // time in the regular font. Example: a message read at 3:05 PM today gives the read
            // label followed by "3:05 PM".
            if (message.getReadAt() != null) {
                int startLight = 0;
                underTextString.append(context.getResources().getString(R.string.read));
                underTextString.append(" ");
                int endLight = underTextString.length();
                int startRegular = endLight;
                underTextString.append(getMessageReadTime(message.getReadAt()));
                int endRegular = underTextString.length();
                formattedunderTextString = new SpannableString(underTextString.toString());
                formattedunderTextString.setSpan(light, startLight, endLight, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                formattedunderTextString.setSpan(regular, startRegular, endRegular, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            messageText = new SpannableString(message.getBody());
            final Sender sender = getSender(position);
            // Other people's rows use the sender's profile image when one is given; otherwise
            // imageURL stays null and the avatar is cleared below.
            if (sender != null && !TextUtils.isEmpty(sender.getDisplayProfileImageUrl())) {
                imageURL = sender.getDisplayProfileImageUrl();
            }
            if (isShowLocation[position]) {
                String city = message.getLocationCity();
                String state = message.getLocationState();

                final boolean isEmptyCity = TextUtils.isEmpty(city);
                final boolean isEmptyState = TextUtils.isEmpty(state);

                // With neither city nor state, the default location string is shown as plain text.
                // formattedunderTextString stays null, so the plain setText branch is used.
                if (isEmptyCity && isEmptyState) {
                    underTextString.append(context.getString(R.string.def_location));
                } else {
                    int startLight = 0;
                    underTextString.append(context.getString(R.string.sent_from));
                    underTextString.append(" ");
                    int endLight = underTextString.length();
                    int startRegular = endLight;
                    // Example: city "Austin" and state "TX" give "Austin, TX"; only one of them
                    // gives that part alone.
                    if (isEmptyCity) {
                        underTextString.append(state);
                    } else {
                        if (isEmptyState) {
                            underTextString.append(city);
                        } else {
                            underTextString.append(city);
                            underTextString.append(", ");
                            underTextString.append(state);
                        }
                    }
                    int endRegular = underTextString.length();
                    formattedunderTextString = new SpannableString(underTextString.toString());
                    formattedunderTextString.setSpan(light, startLight, endLight, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    formattedunderTextString.setSpan(regular, startRegular, endRegular, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        // An empty under-text, such as an unread own message or an unflagged location, hides the
        // line.
        if (TextUtils.isEmpty(underTextString)) {
            holder.underText.setVisibility(View.GONE);
        } else {
            // For messages whose sender id is the user's, only the last read one keeps its
            // under-text. Example: if own messages 3 and 5 are both read, row 5 shows its read
            // time and row 3 hides it.
            if (userId == message.getSenderID()) {
                if (!isLastRead(position)) {
                    holder.underText.setVisibility(View.GONE);
                } else {
                    holder.underText.setVisibility(View.VISIBLE);
                    if (formattedunderTextString != null) {
                        holder.underText.setText(formattedunderTextString, TextView.BufferType.SPANNABLE);
                    } else {
                        holder.underText.setText(underTextString.toString());
                    }
                }
            } else {
                holder.underText.setVisibility(View.VISIBLE);
                if (formattedunderTextString != null) {
                    holder.underText.setText(formattedunderTextString, TextView.BufferType.SPANNABLE);
                } else {
                    holder.underText.setText(underTextString.toString());
                }
            }
        }
        // Picasso loads into the recycled image view and replaces whatever image it showed before.
        if (!TextUtils.isEmpty(imageURL)) {
            Picasso.with(context).load(imageURL).into(holder.userImage);
        } else if (holder.userImage != null) {
            // A reused row must not keep the previous sender's picture.
            Picasso.with(context).cancelRequest(holder.userImage);
            holder.userImage.setImageDrawable(null);
        }

        // Set last, after the under-text and avatar. The span text built above is passed without a
        // buffer type.
        holder.messageText.setText(messageText);
    }

    // True if no later own message has been read.
    private boolean isLastRead(int position) {
        // Scans forward from the row after position and stops at the first later message with the
        // user's sender id and a read time. Example: own messages at 2 and 4 with 4 read make
        // isLastRead(2) false, while isLastRead(4) is true.
        boolean returnVal = true;
        Message current;
        position++;
        while (position < messages.size()) {
            current = messages.get(position);
            if (current.getSenderID() == userId) {
                if (current.getReadAt() != null) {
                    returnVal = false;
                    break;
                }
            }
            position++;
        }
        return returnVal;
    }

    private Sender getSender(int position) {
        // Can return null, which getItemViewType maps to the conversation-start type.
        return messages.get(position).getSender();
    }

    public void addMessage(final Message message) {
        // Marks an outgoing message with the current user's id so it is drawn as an own (FROM) row
        // before the server returns a sender.
        final Sender sender = new Sender();
        sender.setId(userId);
        message.setSender(sender);
        messages.add(message);
        // Both flag arrays are rebuilt after the append so that their length matches the new
        // message count.
        isShowTimestamps = isShowTimestamps();
        isShowLocation = isShowLocation();
        notifyDataSetChanged();
    }

    public void setMessages(final MessagesThread responseObject) {
        // Replaces the whole thread. The flag arrays are rebuilt inside addMessages when the list
        // is non-null.
        messages.clear();
        if (responseObject.getMessages() != null) {
            addMessages(responseObject.getMessages());
        }
        notifyDataSetChanged();
    }

    public void setMessages(final Listing listing, final List<Message> responseObject) {
        messages.clear();
        if (responseObject != null) {
            addMessages(responseObject);
        }
        notifyDataSetChanged();
    }

    public void addMessages(final List<Message> responseObject) {
        if (responseObject != null) {
            // Appends to the end of the list, so positions of earlier rows stay the same; both
            // flag arrays are then rebuilt over the full list.
            messages.addAll(responseObject);
            isShowTimestamps = isShowTimestamps();
            isShowLocation = isShowLocation();
        }
        notifyDataSetChanged();
    }

    /**
     * Builds the time header: a day label in the regular font, then a space and the clock time in
     * the light font. The tests run in order: Today, Yesterday, within a week gives the short
     * weekday ("Tue"), within a month gives "Tue, Mar 4", at least a year ago uses the MM/dd/yyyy
     * pattern, and anything else gives "Mar 4".
     */
    private SpannableString getMessageTime(Date date) {
        StringBuilder returnVal = new StringBuilder();
        int startRegular = 0;

        Calendar messageCal = Calendar.getInstance(Locale.US);
        messageCal.setTime(date);

        Calendar currentCal = Calendar.getInstance(Locale.US);
        currentCal.setTime(new Date(System.currentTimeMillis()));

        Calendar yesterday = Calendar.getInstance(Locale.US);
        yesterday.add(Calendar.DAY_OF_YEAR, -1);

        Calendar yearAgo = Calendar.getInstance(Locale.US);
        yearAgo.add(Calendar.YEAR, -1);

        Calendar weekAgo = Calendar.getInstance(Locale.US);
        weekAgo.add(Calendar.WEEK_OF_YEAR, -1);

        Calendar monthAgo = Calendar.getInstance(Locale.US);
        monthAgo.add(Calendar.MONTH, -1);

        // Calendar arithmetic measures each span as it ends now, so the week is normally 604800000
        // ms, and the month and year follow the real lengths of the current month and year.
        long year = currentCal.getTimeInMillis() - yearAgo.getTimeInMillis();
        long week = currentCal.getTimeInMillis() - weekAgo.getTimeInMillis();
        long month = currentCal.getTimeInMillis() - monthAgo.getTimeInMillis();

        boolean isEqualsDate = (currentCal.get(Calendar.DATE) == messageCal.get(Calendar.DATE));
        boolean isEqualsYear = (currentCal.get(Calendar.YEAR) == messageCal.get(Calendar.YEAR));
        boolean isEqualsMonth = (currentCal.get(Calendar.MONTH) == messageCal.get(Calendar.MONTH));
        // Yesterday is matched on day, month and year together, so the same day of the month in
        // another month does not count.
        boolean isYesterday = (yesterday.get(Calendar.DATE) == messageCal.get(Calendar.DATE)) &&
                (yesterday.get(Calendar.MONTH) == messageCal.get(Calendar.MONTH)) &&
                (yesterday.get(Calendar.YEAR) == messageCal.get(Calendar.YEAR));

        if (isEqualsYear && isEqualsMonth && isEqualsDate) {
            returnVal.append("Today");
        } else if (isYesterday) {
            returnVal.append("Yesterday");
        } else if (currentCal.getTimeInMillis() - messageCal.getTimeInMillis() <= week) {
            int weekDayNum = messageCal.get(Calendar.DAY_OF_WEEK);
            String weekDay = DateFormatSymbols.getInstance(Locale.US).getShortWeekdays()[weekDayNum];
            returnVal.append(weekDay);
        } else if (currentCal.getTimeInMillis() - messageCal.getTimeInMillis() <= month) {
            int weekDayNum = messageCal.get(Calendar.DAY_OF_WEEK);
            String weekDay = DateFormatSymbols.getInstance(Locale.US).getShortWeekdays()[weekDayNum];
            returnVal.append(weekDay);
            returnVal.append(", ");
            returnVal.append(MONTH_NAMES[messageCal.get(Calendar.MONTH)]);
            returnVal.append(" ");
            returnVal.append(messageCal.get(Calendar.DATE));
        } else if (currentCal.getTimeInMillis() - messageCal.getTimeInMillis() >= year) {
            SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
            returnVal.append(format.format(messageCal.getTime()));
        } else {
            returnVal.append(MONTH_NAMES[messageCal.get(Calendar.MONTH)]);
            returnVal.append(" ");
            returnVal.append(messageCal.get(Calendar.DATE));
        }

        int endRegular = returnVal.length();
        int startLight = endRegular;

        returnVal.append(" ");
        // Calendar.HOUR runs from 0 to 11, so 0 is shown as 12. Example: 00:07 becomes "12:07 AM".
        returnVal.append(messageCal.get(Calendar.HOUR) != 0 ? messageCal.get(Calendar.HOUR) : 12);
        returnVal.append(":");
        returnVal.append(convertMinutes(messageCal.get(Calendar.MINUTE)));
        if (messageCal.get(Calendar.AM_PM) == Calendar.PM) {
            returnVal.append(" PM");
        } else {
            returnVal.append(" AM");
        }
        int endLight = returnVal.length();
        CustomTypefaceSpan regular = new CustomTypefaceSpan(context, context.getString(R.string.font_whitney_regular));
        CustomTypefaceSpan light = new CustomTypefaceSpan(context, context.getString(R.string.font_whitney_light));
        SpannableString formattedText = new SpannableString(returnVal.toString());
        // The regular span covers the day label from index 0. The light span starts at the space
        // before the time.
        formattedText.setSpan(regular, startRegular, endRegular, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        formattedText.setSpan(light, startLight, endLight, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return formattedText;
    }

    /**
     * Gives a shorter read time with no fonts: the clock time for today, "Yesterday" for the day
     * before, and otherwise month and day with no year, as in "Mar 4".
     */
    private String getMessageReadTime(Date date) {
        StringBuilder returnVal = new StringBuilder();
        Calendar messageCal = Calendar.getInstance(Locale.US);
        messageCal.setTime(date);

        Calendar currentCal = Calendar.getInstance(Locale.US);
        currentCal.setTime(new Date(System.currentTimeMillis()));

        Calendar yesterday = Calendar.getInstance(Locale.US);
        yesterday.add(Calendar.DAY_OF_YEAR, -1);

        boolean isEqualsDate = (currentCal.get(Calendar.DATE) == messageCal.get(Calendar.DATE));
        boolean isEqualsYear = (currentCal.get(Calendar.YEAR) == messageCal.get(Calendar.YEAR));
        boolean isEqualsMonth = (currentCal.get(Calendar.MONTH) == messageCal.get(Calendar.MONTH));
        boolean isYesterday = (yesterday.get(Calendar.DATE) == messageCal.get(Calendar.DATE)) &&
                (yesterday.get(Calendar.MONTH) == messageCal.get(Calendar.MONTH)) &&
                (yesterday.get(Calendar.YEAR) == messageCal.get(Calendar.YEAR));

        if (isEqualsYear && isEqualsMonth && isEqualsDate) {
            returnVal.append(messageCal.get(Calendar.HOUR) != 0 ? messageCal.get(Calendar.HOUR) : 12);
            returnVal.append(":");
            returnVal.append(convertMinutes(messageCal.get(Calendar.MINUTE)));
            if (messageCal.get(Calendar.AM_PM) == Calendar.PM) {
                returnVal.append(" PM");
            } else {
                returnVal.append(" AM");
            }
        } else if (isYesterday) {
            returnVal.append("Yesterday");
        } else {
            returnVal.append(MONTH_NAMES[messageCal.get(Calendar.MONTH)]);
            returnVal.append(" ");
            returnVal.append(messageCal.get(Calendar.DATE));
        }

        return returnVal.toString();
    }

    // A timestamp is shown for the first message and for any message at least an hour after the previous one.
    private boolean[] isShowTimestamps() {
        int total = getCount();
        int totalBaseZero = total - 1;
        final boolean[] isShow = new boolean[total];
        Date current;
        Date previous;
        Calendar calCurrent;
        Calendar calPrevious;
        for (int i = totalBaseZero; i >= 0; i--) {
            if (i == 0) {
                isShow[i] = true;
            } else {
                current = getItem(i).getCreatedAt();
                previous = getItem(i - 1).getCreatedAt();
                calCurrent = Calendar.getInstance(Locale.US);
                calCurrent.setTime(current);
                calPrevious = Calendar.getInstance(Locale.US);
                calPrevious.setTime(previous);

                Calendar calHaourAgo = Calendar.getInstance(Locale.US);
                calHaourAgo.add(Calendar.HOUR, -1);

                // The hour is measured through Calendar, normally 3600000 ms. Example: messages at
                // 10:00 and 10:59 give false for the later one, while 10:00 and 11:00 give true.
                long hour = Calendar.getInstance(Locale.US).getTimeInMillis() - calHaourAgo.getTimeInMillis();
                isShow[i] = calCurrent.getTimeInMillis() - calPrevious.getTimeInMillis() >= hour;
            }
        }
        return isShow;
    }

    // The location is shown for the last message and around gaps longer than LOCATION_SHOW_PERIOD.
    private boolean[] isShowLocation() {
        int total = getCount();
        int totalBaseZero = total - 1;
        final boolean[] isShow = new boolean[total];
        Date current;
        Date previous;
        Calendar calCurrent;
        Calendar calPrevious;
        // The last message is always flagged, a single message too. Each message after the first
        // is compared with the one before it.
        for (int i = totalBaseZero; i >= 0; i--) {
            if (i == totalBaseZero) {
                isShow[i] = true;
            }
            if (i > 0) {
                current = getItem(i).getCreatedAt();
                previous = getItem(i - 1).getCreatedAt();
                calCurrent = Calendar.getInstance(Locale.US);
                calCurrent.setTime(current);
                calPrevious = Calendar.getInstance(Locale.US);
                calPrevious.setTime(previous);
                // A gap of more than five minutes flags both messages around it. Example: times
                // 10:00, 10:02 and 10:10 give false, true, true, because the 8-minute gap flags
                // rows 1 and 2, and row 2 is flagged anyway as the last.
                isShow[i - 1] = calCurrent.getTimeInMillis() - calPrevious.getTimeInMillis() > LOCATION_SHOW_PERIOD;
                if (isShow[i - 1]) {
                    isShow[i] = true;
                }
            }
        }
        return isShow;
    }

    /**
     * Pads minutes to two digits, so 7 becomes "07" and 42 stays "42".
     */
    private String convertMinutes(final int min) {
        String minutes = String.valueOf(min);
        if (min < 10) {
            minutes = "0" + minutes;
        }
        return minutes;
    }

    /**
     * Cached child views of one row, stored in the row's tag by getView. Any of them is null when
     * its id is missing from the inflated layout.
     */
    public static class ViewHolder {
        TextView messageText;
        TextView underText;
        TextView timeText;
        RoundedImageView userImage;
        View timeTextHodler;
        View chatItemHolder;
        View messageHolder;
    }
}
