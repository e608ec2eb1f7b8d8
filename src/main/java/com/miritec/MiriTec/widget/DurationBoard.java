/*
 * Inflates a board of four travel times and fills each row as a duration arrives for its mode. The
 * constructors create the map and list before init, which inflates duration_board and registers
 * the driving, transit, bicycling and walking text views under those tags. onDurationReceived
 * looks a view up by tag and shows either the formatted time in black or the not-available string.
 * getValues and setValues copy the shown texts in the same registration order, so a saved list can
 * be restored.
 */
package com.miritec.MiriTec.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.miritec.MiriTec.R;
import com.miritec.MiriTec.api.DurationListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DurationBoard extends FrameLayout implements DurationListener {

    /**
     * Tag to view, used by onDurationReceived, which expects one of the four tags registered in
     * init.
     */
    private final Map<String, TextView> textViewMap;
    /**
     * Views in registration order, which sets the order used by getValues and setValues.
     */
    private final List<TextView> textViews;

    public DurationBoard(Context context) {
        super(context);
        textViewMap = new HashMap<String, TextView>();
        textViews = new ArrayList<TextView>();
        init();
    }

    public DurationBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        textViewMap = new HashMap<String, TextView>();
        textViews = new ArrayList<TextView>();
        init();
    }

    public DurationBoard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        textViewMap = new HashMap<String, TextView>();
        textViews = new ArrayList<TextView>();
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.duration_board, this);

        TextView textView = (TextView) findViewById(R.id.more_driving);
        addTextView(textView, "driving");

        textView = (TextView) findViewById(R.id.more_transit);
        addTextView(textView, "transit");

        textView = (TextView) findViewById(R.id.more_bicycle);
        addTextView(textView, "bicycling");

        textView = (TextView) findViewById(R.id.more_walking);
        addTextView(textView, "walking");
    }

    private void addTextView(TextView textView, String tag) {
        textViewMap.put(tag, textView);
        textViews.add(textView);
    }

    public ArrayList<String> getValues() {
        ArrayList<String> values = new ArrayList<String>();
        for (TextView textView : textViews) {
            values.add(textView.getText().toString());
        }
        return values;
    }

    /**
     * values needs at least one entry per view, in getValues order; any extra entries are ignored.
     */
    public void setValues(ArrayList<String> values) {
        int index = 0;
        for (TextView textView : textViews) {
            textView.setText(values.get(index++));
        }
    }

    @Override
    public void onDurationReceived(String tag, long duration) {
        TextView textView = textViewMap.get(tag);
        // Zero or negative means no duration, and in that case the text colour is left as it was.
        if (duration > 0) {
            textView.setText(getFormattedTime(duration));
            textView.setTextColor(Color.BLACK);
        } else {
            textView.setText(getResources().getString(R.string.more_na));
        }
    }

    private String getFormattedTime(float time) {
        // Seconds are rounded to whole minutes first, so 89 s gives 1 and 90 s gives 2.
        int totalMin = Math.round(time / 60f);
        int hour = (int) (totalMin / 60f);
        int min = Math.round(totalMin - hour * 60f);

        // The unit depends on total minutes: above 60 gives hrs, exactly 60 gives hr, 0 or 1 gives
        // min, and anything else gives mins. So 30 s becomes 1 minute and reads 1 min.
        String unit = "";
        if (totalMin > 60) {
            unit = " hrs";
        } else if (totalMin == 60) {
            unit = " hr";
        } else if (totalMin <= 1) {
            unit = " min";
        } else {
            unit = " mins";
        }

        String minStr = "";
        if (min <=9 && hour >0 ) {
            minStr = "0" + min;
        } else {
            minStr = String.valueOf(min);
        }

        String duration;
        // hour is 0 below 60 minutes, so those durations show plain minutes. At 3600 s there are
        // 60 minutes, tenths is 10, and the text reads 1.0 hr.
        if (hour == 0) {
            duration = minStr + unit;
        } else {
            // Tenths of an hour: ninety minutes read "1.5 hrs".
            int tenths = Math.round(totalMin / 6f);
            duration = tenths / 10 + "." + tenths % 10 + unit;
        }
        return duration;
    }
}
