/*
 * Screen for choosing tags. It receives the current tags as a JSON array string extra and shows
 * them as chips in a selected row, while server suggestions appear as chips in a second row.
 * Tapping a suggestion moves it to the selected row, and tapping a selected chip moves it back.
 * Typing in the action-bar SearchView queries the server on each change and lists matching labels;
 * picking one selects it, and pressing search, done or enter adds the typed text as a new tag.
 * Back or home returns the selected tags as a JSON array with RESULT_OK. The chip state lives in
 * selectedTag and suggestionTagMap, and mCurrentTagList holds whichever tag list was loaded last.
 */
package com.miritec.MiriTec.filter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.miritec.MiriTec.Environment;
import com.miritec.MiriTec.R;
import com.miritec.MiriTec.api.APIClient;
import com.miritec.MiriTec.api.listener.TagsListingResponseListener;
import com.miritec.MiriTec.app.BaseActivity;
import com.miritec.MiriTec.model.Tag;
import com.miritec.MiriTec.typeface.TypefaceCache;
import com.miritec.MiriTec.util.Utils;
import com.miritec.MiriTec.widget.CustomFontTextView;
import com.miritec.MiriTec.widget.FlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Acts as its own listener for result-list clicks, the search close button, text changes and
 * keyboard actions.
 */
public class TagsActivity extends BaseActivity implements ListView.OnItemClickListener, View.OnClickListener, TextWatcher, TextView.OnEditorActionListener {


    /**
     * Intent extra key used both ways, holding a JSON array string of tags; it also serves as the
     * log tag.
     */
    public static final String TAGS = "tags";

    private View mTagsDivider;
    private ListView mSearchResults;
    private LinearLayout mSuggestionLayout;
    private FlowLayout mSuggestionView, mTagsView;
    private Drawable plusIcon, crossIcon;
    /**
     * Links each suggested tag to its chip, so that selecting the tag elsewhere (from the extras
     * or a search result) can remove the matching suggestion chip.
     */
    private final Map<Tag, View> suggestionTagMap = new HashMap<Tag, View>();
    /**
     * Tags in the selected row, in the order they were added; this is what close returns.
     */
    private final List<Tag> selectedTag = new ArrayList<Tag>();
    /**
     * First holds the tags from the extras, then the latest search results. onItemClick indexes it
     * by list position, so it must match the adapter's contents.
     */
    private List<Tag> mCurrentTagList;
    private ArrayAdapter<String> adapter;

    private SearchView mSearchView;
    private EditText mSearchEdit;
    private ImageView mSearchCross;

    /**
     * Set when the search field becomes empty, so a search response arriving afterwards does not
     * reopen the results list.
     */
    private boolean noData = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_tags);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.yellow)));

        mCurrentTagList = new ArrayList<Tag>();

        mSearchResults = (ListView) findViewById(R.id.tag_search_results);
        mSuggestionView = (FlowLayout) findViewById(R.id.suggestion_view);
        mSuggestionLayout = (LinearLayout) findViewById(R.id.suggestion_layout);
        mTagsView = (FlowLayout) findViewById(R.id.tags_view);


        plusIcon = getResources().getDrawable(R.drawable.icn_tags_plus);
        crossIcon = getResources().getDrawable(R.drawable.icn_tags_x);

        mTagsDivider = findViewById(R.id.tags_view_divider);
        mSearchResults.setVisibility(View.GONE);

        // No tag is selected yet at this point, so the selected row and divider start hidden;
        // addTagView shows them once a tag is added.
        if (selectedTag.isEmpty()) {
            mTagsView.setVisibility(View.GONE);
            mTagsDivider.setVisibility(View.GONE);
        }

        // A null query fetches the default suggestions. When they arrive, tags already selected
        // from the extras are skipped. On error the suggestion row stays empty.
        APIClient.getSharedClient(getApplicationContext()).getFilterTagSuggestions(null, new TagsListingResponseListener() {
            @Override
            public void onAPIResponse(List<Tag> responseObject) {
                buildExampleTagsList(responseObject);
            }

            @Override
            public void onAPIError(Exception error) {

            }
        });


        // Tags passed in by the caller become selected chips; without extras, the screen starts
        // with no selection.
        final Bundle extras = getIntent().getExtras();
        if(extras!=null) {
            String tags = extras.getString(TAGS);
            convertTagsToList(tags);
            populateTags();
        }

        // The list starts empty and is filled by buildSearchTagsList with tag labels.
        adapter = new ArrayAdapter<String>(this, R.layout.activity_tags_search_result_list_item, new ArrayList<String>());
        mSearchResults.setAdapter(adapter);
        mSearchResults.setOnItemClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.filter, menu);
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        setupSearchView(searchView);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen the same way as back, returning the selection; every item reports
        // as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                close();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    /**
     * Expands the search view at once and wires its inner text field and close button, found by
     * the support library's view ids, to this activity.
     */
    private void setupSearchView(final SearchView searchView) {
        mSearchView = searchView;
        mSearchView.setQueryHint(getString(R.string.whats_important_short));
        mSearchView.onActionViewExpanded();
        this.mSearchEdit = getSearchViewEditText();
        this.mSearchEdit.addTextChangedListener(this);
        this.mSearchEdit.setOnEditorActionListener(this);
        this.mSearchEdit.requestFocus();

        final String fontName = getString(R.string.font_whitney_regular);
        Typeface font = TypefaceCache.get(fontName);
        // The font is loaded from assets only when the cache lacks it. If loading fails, the field
        // keeps the default typeface.
        if (null == font) {
            try {
                font = Typeface.createFromAsset(getAssets(), fontName);
            } catch (final Exception e) {
                Log.e(TAGS, String.format("Error loading font: %s. Reverting to system default.", fontName), e);
            }
            TypefaceCache.put(fontName, font);
        }
        if (null != font) {
            mSearchEdit.setTypeface(font);
        }

        this.mSearchCross = getSearchViewCross();
        this.mSearchCross.setOnClickListener(this);

        mSearchView.clearFocus();
    }

    private EditText getSearchViewEditText() {
        return (EditText) mSearchView.findViewById(R.id.search_src_text);
    }

    private ImageView getSearchViewCross() {
        return (ImageView) mSearchView.findViewById(R.id.search_close_btn);
    }

    /**
     * Empty or null text leaves the list as it is. Malformed JSON sets it to null, so populateTags
     * then adds nothing.
     */
    private void convertTagsToList(String tagsText) {
        try {
            if (!TextUtils.isEmpty(tagsText)) {
                JSONArray jsonArray = new JSONArray(tagsText);
                mCurrentTagList = Utils.getTagListArray(jsonArray);
            }
        } catch (JSONException e) {
            mCurrentTagList = null;
            e.printStackTrace();
        }
    }

    /**
     * Every tag is added as selected, which also removes any matching suggestion chip.
     */
    private void populateTags() {
        mTagsView.removeAllViews();
        if (mCurrentTagList != null) {
            for (Tag tag : mCurrentTagList) {
                addTagView(tag, false);
            }
        }
    }

    private void turnOnSearch(){
        mSuggestionLayout.setVisibility(View.GONE);
        mSearchResults.setVisibility(View.VISIBLE);
    }

    private void turnOffSearch(){
        mSuggestionLayout.setVisibility(View.VISIBLE);
        mSearchResults.setVisibility(View.GONE);
    }

    /**
     * Reuses the launching intent as the result and replaces its TAGS extra with the current
     * selection.
     */
    private void close() {
        Intent returnIntent = getIntent();
        returnIntent.putExtra(TAGS, getCurrentTags());
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Serialises selectedTag through Tag.toJson; with no selection it returns "[]".
     */
    private String getCurrentTags() {
        final JSONArray jsonArray = new JSONArray();
        for (final Tag tag : this.selectedTag) {
            jsonArray.put(tag.toJson());
        }
        return jsonArray.toString();
    }

    @Override
    public void onBackPressed() {
        close();
    }

    /**
     * Rebuilds the suggestion row, leaving out tags that are already selected.
     */
    private void buildExampleTagsList(List<Tag> tagList) {
        mSuggestionView.removeAllViews();
        for (Tag tag : tagList) {
            if (!selectedTag.contains(tag)) {
                addTagView(tag, true);
            }
        }
    }

    /**
     * Replaces mCurrentTagList so that list positions in onItemClick map to these tags. An empty
     * result hides the list and shows the suggestions again.
     */
    private void buildSearchTagsList(List<Tag> tagList) {
        mCurrentTagList = tagList;
        List<String> results = new ArrayList<String>();
        for (Tag tag : mCurrentTagList) {
            results.add(tag.getLabel());
        }
        adapter.clear();
        adapter.addAll(results);
        adapter.notifyDataSetChanged();
        if (mCurrentTagList.size() == 0) {
            turnOffSearch();
        } else {
            turnOnSearch();
        }
    }


    /**
     * Builds one chip. As a suggestion, it joins the suggestion row, is recorded in
     * suggestionTagMap and is dropped from selectedTag. As a selection, it joins the selected row,
     * removes any suggestion chip for the same tag and is appended to selectedTag.
     */
    private void addTagView(Tag tag, boolean suggestion) {
        final CustomFontTextView tagView = new CustomFontTextView(this);
        tagView.setId(tag.getId());
        tagView.setText(tag.getLabel());
        tagView.setTextColor(getResources().getColor(R.color.gray_6));
        // The chip carries its Tag so the click listeners can move it between rows.
        tagView.setTag(tag);
        tagView.setGravity(Gravity.CENTER_VERTICAL);
        tagView.setTypeface(getString(R.string.font_whitney_regular));
        final int padding = getResources().getDimensionPixelSize(R.dimen.filter_column_padding);
        final int drawablePadding = getResources().getDimensionPixelSize(R.dimen.filter_drawable_padding);
        tagView.setPadding(padding, 0, padding, 0);
        tagView.setCompoundDrawablePadding(drawablePadding);
        if (suggestion) {
            addViewToSuggestionList(tagView);
            suggestionTagMap.put(tag, tagView);
            selectedTag.remove(tag);
        } else {
            addViewToSelectedList(tagView);
            final View view = suggestionTagMap.get(tag);
            if (view != null) {
                this.suggestionTagMap.remove(tag);
                this.mSuggestionView.removeView(view);
            }
            selectedTag.add(tag);
        }

        // The selected row and divider are visible only while at least one tag is selected.
        if (selectedTag.isEmpty()) {
            mTagsView.setVisibility(View.GONE);
            mTagsDivider.setVisibility(View.GONE);
        } else {
            mTagsView.setVisibility(View.VISIBLE);
            mTagsDivider.setVisibility(View.VISIBLE);
        }
    }

    private final View.OnClickListener onSuggestionTagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Tag tag = (Tag) v.getTag();
            addTagView(tag, false);
        }
    };

    /**
     * The chip is removed from the selected row first. addTagView then creates a fresh chip at the
     * end of the suggestion row and removes the tag from selectedTag.
     */
    private final View.OnClickListener onSelectedTagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mTagsView.removeView(v);
            final Tag tag = (Tag) v.getTag();
            addTagView(tag, true);
        }
    };

    private void addViewToSelectedList(TextView textView) {
        textView.setBackgroundResource(R.drawable.btn_tags_blue);
        textView.setOnClickListener(onSelectedTagClickListener);
        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, crossIcon, null);
        textView.setTextColor(Color.GRAY);
        mTagsView.addView(textView);
    }

    private void addViewToSuggestionList(TextView textView) {
        textView.setBackgroundResource(R.drawable.btn_tags_beige);
        textView.setOnClickListener(onSuggestionTagClickListener);
        textView.setCompoundDrawablesWithIntrinsicBounds(plusIcon, null, null, null);
        mSuggestionView.addView(textView);
    }

    boolean isAlwaysExpanded() {
        return true;
    }

    /**
     * Results are applied only if the field has not been emptied since. For example, typing "ga"
     * and then clearing it before the reply sets noData, so the reply is ignored. An error hides
     * the results list.
     */
    private void searchTags(String text){
        APIClient.getSharedClient(getApplicationContext()).getFilterTagSuggestions(text, new TagsListingResponseListener() {
            @Override
            public void onAPIResponse(List<Tag> responseObject) {
                if(!noData) {
                    buildSearchTagsList(responseObject);
                }
            }

            @Override
            public void onAPIError(Exception error) {
                turnOffSearch();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions beyond mCurrentTagList are ignored. An already selected tag is not added
        // twice, but the results list closes in both cases.
        if(mCurrentTagList.size() > position){
            Tag tag = mCurrentTagList.get(position);
            if (!selectedTag.contains(tag)) {
                addTagView(tag, false);
            }
            turnOffSearch();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Environment.onStartActivity(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Environment.onStopActivity(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_close_btn:
                // Clearing the text also fires afterTextChanged, which sets noData and hides the
                // results as well.
                mSearchEdit.setText("");
                noData = true;
                turnOffSearch();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Every change to non-empty text sends a query and clears noData. Replies for earlier texts
     * are still shown, in the order they arrive.
     */
    @Override
    public void afterTextChanged(Editable s) {
        String text = mSearchEdit.getText().toString();
        if(text == null || text.equals("") || text.length() <= 0){
            noData = true;
            turnOffSearch();
        } else {
            searchTags(text);
            noData = false;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search field is handled. It adds its text as a new tag with an
        // empty text id and returns true; other views return false.
        switch (v.getId()) {
            case R.id.search_src_text:
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE ||
                        (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // The label is read before the field is cleared. Clearing then fires
                    // afterTextChanged, which sets noData, so pending search replies no longer
                    // show the list. The new tag has an empty text id and is added straight to the
                    // selected row.
                    final Tag tag = new Tag();
                    tag.setLabel(v.getText().toString());
                    turnOffSearch();
                    mSearchEdit.setText("");
                    tag.setTextId("");
                    addTagView(tag, false);
                }
                return true;
        }
        return false;
    }
}
