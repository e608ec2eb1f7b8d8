/*
 * Feeds an autocomplete dropdown with place suggestions, which its own Filter fetches from
 * GeoService for the typed text. When the text is empty or the lookup returns nothing, the list
 * falls back to a single "my location" entry. publishResults swaps in the new list and posts a
 * change notification. getView shows each suggestion's description and colours that fallback entry
 * blue.
 */
package com.miritec.MiriTec.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.miritec.MiriTec.R;
import com.miritec.MiriTec.api.GeoService;
import com.miritec.MiriTec.api.google.Suggestion;
import com.miritec.MiriTec.widget.CustomFontTextView;

import java.util.ArrayList;
import java.util.List;

public class PlaceAutoCompleteAdapter extends BaseAdapter implements Filterable
{
    /**
     * This inner, non-static class reads geoService and currentLocation and replaces resultList on
     * the enclosing adapter.
     */
    public class PlaceAutoCompleteFilter extends Filter
    {
        @Override
        protected FilterResults performFiltering(final CharSequence constraint)
        {
            // Android runs performFiltering on a worker thread, so the GeoService lookup does not
            // block the UI thread.
            final FilterResults filterResults = new FilterResults();

            List<Suggestion> newResultList = new ArrayList<Suggestion>();

            // Don't search if they don't say anything.  Send our current location instead
            if (constraint != null && !constraint.toString().isEmpty())
            {
                newResultList.addAll(geoService.getSuggestionList(constraint.toString()));
            }

            // Default to gps location
            if (newResultList.isEmpty())
            {
                // After any filter pass the list is non-empty. Empty input or no matches gives
                // exactly one item, the currentLocation instance.
                newResultList.add(currentLocation);
            }

            filterResults.values = newResultList;
            filterResults.count = newResultList.size();

            return filterResults;
        }

        @Override
        protected void publishResults(final CharSequence constraint, final FilterResults results)
        {
            // The cast holds because performFiltering always stores a List<Suggestion>. The list
            // reference is replaced, not copied.
            resultList = (List<Suggestion>) results.values;

            // A no-argument Handler binds to the calling thread's looper, which is the UI thread
            // during publishResults, so the change notification runs as a later message.
            new Handler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    notifyDataSetChanged();
                }
            });
        }
    }

    private List<Suggestion> resultList = new ArrayList<Suggestion>();

    /**
     * Acts as a marker entry, recognised by identity in getView.
     */
    private final Suggestion currentLocation = new Suggestion();

    private final int textViewResource;

    private final GeoService geoService;

    /**
     * Created on first request and reused after that.
     */
    private Filter filter;

    private final LayoutInflater inflater;
    
    public PlaceAutoCompleteAdapter(final Context activityContext, final int textViewResourceId,
            final GeoService geoService)
    {
        this.textViewResource = textViewResourceId;
        this.geoService = geoService;

        currentLocation.setDescription(activityContext.getString(R.string.more_my_location));
        
        inflater = (LayoutInflater) activityContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount()
    {
        return resultList.size();
    }

    @Override
    public Suggestion getItem(final int index)
    {
        return resultList.get(index);
    }

    @Override
    public long getItemId(final int position)
    {
        // The position is used as the ID, so IDs are not stable from one filter run to the next.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent)
    {
        Suggestion location = resultList.get(position);

        // Setup result view, populate values, and set color
        if (convertView == null)
        {
            // Views are inflated only when none is recycled. The layout root must be a
            // CustomFontTextView because of the cast below.
            convertView = inflater.inflate(textViewResource, parent, false);
        }
        final CustomFontTextView textView = (CustomFontTextView) convertView;
        textView.setText(location.getDescription());
        // The identity check colours only the marker instance blue; a service suggestion with the
        // same text stays black.
        textView.setTextColor(currentLocation == location ? Color.BLUE : Color.BLACK);

        return convertView;
    }

    @Override
    public Filter getFilter()
    {
        if (filter == null)
        {
            filter = new PlaceAutoCompleteFilter();
        }

        return filter;
    }

    public void clearItems()
    {
        resultList.clear();

        // Tells the attached view that the data is no longer valid, not just changed.
        this.notifyDataSetInvalidated();
    }
}
