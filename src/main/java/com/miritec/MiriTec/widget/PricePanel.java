/*
 * Inflates a row of price, bed and bath views into this LinearLayout, keeps references to them and
 * styles them from XML attributes: theme, colours, text size, font and whether icons show.
 * setApartmentData later fills those views from a Listing. The isIcons flag and bedResource, both
 * set while styling, decide whether counts appear as bare numbers beside icons or as plural
 * phrases, and which bed icon is shown. A null listing shows a removed-listing message and hides
 * both size rows.
 */
package com.miritec.MiriTec.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miritec.MiriTec.R;
import com.miritec.MiriTec.model.Listing;
import com.miritec.MiriTec.util.Utils;

/**
 * Widget to display the price and size information for the list and detail views
 */
public class PricePanel extends LinearLayout{

    private boolean isWhiteTheme;
    /**
     * Set once from the attributes. When false, the three icons are hidden and setApartmentData
     * writes plural phrases and a "$" prefix instead of bare numbers.
     */
    private boolean isIcons;
    private CustomFontTextView bathText;
    private CustomFontTextView bedText;
    private CustomFontTextView price;
    private View bathContainer;
    private View bedContainer;
    private ImageView bedIcon;
    /**
     * Bed icon used for the bedroom and studio cases, chosen by theme in initAttrs. The roommate
     * case uses its own icon instead.
     */
    private int bedResource;
    private View divider_1;
    private View divider_2;

    public PricePanel(Context context) {
        this(context, null);
    }

    public PricePanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PricePanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PricePanel(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context, attrs);
    }

    /**
     * The layout is inflated with attachToRoot true, so its views become children of this panel
     * and findViewById finds them. The lookups must come before initAttrs, which styles these
     * fields.
     */
    public void init(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.price_panel, this, true);

        bathText = (CustomFontTextView) findViewById(R.id.bath_text);
        bedText = (CustomFontTextView) findViewById(R.id.bed_text);
        price = (CustomFontTextView) findViewById(R.id.price);

        bathContainer = findViewById(R.id.bath_container);
        bedContainer = findViewById(R.id.bed_container);

        bedIcon = (ImageView) findViewById(R.id.bed_icon);
        divider_1 = findViewById(R.id.divider_1);
        divider_2 = findViewById(R.id.divider_2);

        initAttrs(context, attrs);
    }

    public void initAttrs(Context context, AttributeSet attrs){

        // Attributes are read by their position in the PricePanel styleable. Any that are missing
        // fall back to the default passed to each getter.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PricePanel);
        // white theme
        isWhiteTheme = typedArray.getBoolean(0, true);

        ImageView priceIcon = (ImageView) findViewById(R.id.price_icon);
        ImageView bathIcon = (ImageView) findViewById(R.id.bath_icon);

        // Only the non-white theme sets its own price and bath icons and a fixed price width. The
        // white theme keeps whatever the layout gives them.
        if (!isWhiteTheme) {
            // text color
            int fontColor = typedArray.getColor(3, getResources().getColor(R.color.price_dark));
            bathText.setTextColor(fontColor);
            bedText.setTextColor(fontColor);
            price.setTextColor(fontColor);

            // bed icon resource
            bedResource = R.drawable.single_icn_bed;

            // price width
            price.setWidth(getResources().getDimensionPixelSize(R.dimen.price_width));

            // icons
            priceIcon.setImageResource(R.drawable.single_icn_price);
            bathIcon.setImageResource(R.drawable.single_icn_bath);
        } else {
            // text color
            int fontColor = typedArray.getColor(3, getResources().getColor(R.color.white));
            bathText.setTextColor(fontColor);
            bedText.setTextColor(fontColor);
            price.setTextColor(fontColor);

            // bed icon resource
            bedResource = R.drawable.icn_bed_feed;
        }

        // dividers
        int dividerColor = typedArray.getColor(4, getResources().getColor(R.color.gray_7));
        divider_1.setBackgroundColor(dividerColor);
        divider_2.setBackgroundColor(dividerColor);

        // text size
        float textSize = typedArray.getDimension(5, -1);
        // Index 5 is read twice: as a float for the text size, and as whole pixels for the icon
        // heights. The -1 default keeps the layout's sizes when the attribute is unset.
        if (textSize > 0) {
            int height = typedArray.getDimensionPixelSize(5, -1);

            bathText.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
            bedText.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
            price.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            bedIcon.getLayoutParams().height = height;
            bathIcon.getLayoutParams().height = height;
            priceIcon.getLayoutParams().height = height;

            // Dividers take the text height only when this flag is set; otherwise they keep their
            // layout height.
            boolean isDividerListingHeight = typedArray.getBoolean(2, false);
            if (isDividerListingHeight) {
                divider_1.getLayoutParams().height = height;
                divider_2.getLayoutParams().height = height;
            }
        }

        String fontName = typedArray.getString(6);
        if (fontName == null) {
            fontName = getResources().getString(R.string.font_whitney_semibold);
        }

        price.setTypeface(fontName);
        bedText.setTypeface(fontName);
        bathText.setTypeface(fontName);

        isIcons = typedArray.getBoolean(1, true);
        // icons
        if (!isIcons) {
            bathIcon.setVisibility(View.GONE);
            bedIcon.setVisibility(View.GONE);
            priceIcon.setVisibility(View.GONE);
        }
        // Returns the TypedArray to the system, so it must follow the last read.
        typedArray.recycle();
    }

    /**
     * Set the apartment size data.
     * @param apartment Apartment to gather data from.
     */
    public void setApartmentData(Listing apartment) {
        if (apartment != null) {
            int numBeds = apartment.getBedrooms();
            int numBaths = apartment.getBathrooms();

            // category 3 is the roommate category
            boolean isRoommate = apartment.getCategory() == 3;

            // Example: a category 1 listing with 2 beds and 0 baths shows the bed count and hides
            // the bath row. With 0 beds it falls to the studio case, and category 3 always takes
            // the roommate case whatever the counts.
            if (!isRoommate && numBeds >= 1) {
                if (numBaths < 1) {
                    bathContainer.setVisibility(View.GONE);
                } else {
                    // Shown again explicitly because an earlier call, such as one with a null
                    // listing, may have hidden it.
                    bathContainer.setVisibility(View.VISIBLE);
                    setQuantityString(bathText, R.plurals.num_baths, numBaths);

                }
                setQuantityString(bedText, R.plurals.num_beds, numBeds);
                setImageResource(bedIcon, bedResource);
            } else {
                bathContainer.setVisibility(View.GONE);
                if (isRoommate) {
                    bedText.setText(R.string.roommate);
                    setImageResource(bedIcon, R.drawable.single_icn_type_roommate);
                } else {
                    bedText.setText(R.string.studio);
                    setImageResource(bedIcon, bedResource);
                }
            }
            // Needed for the same reason, since the null branch hides this row.
            bedContainer.setVisibility(View.VISIBLE);
            // With icons the price is shown without the "$" prefix.
            if (isIcons) {
                price.setText(Utils.addThousandsSeparator(apartment.getPrice()));
            } else {
                price.setText("$" + Utils.addThousandsSeparator(apartment.getPrice()));
            }

        } else {
            // A null listing clears nothing else, so the bed text and icon keep their old values
            // while hidden.
            price.setText(R.string.listing_removed);
            bathContainer.setVisibility(View.GONE);
            bedContainer.setVisibility(View.GONE);
        }

    }

    /**
     * Does nothing when icons are hidden, because initAttrs has already made them GONE.
     */
    private void setImageResource(ImageView view, int resource) {
        if (isIcons) {
            view.setImageResource(resource);
        }
    }

    /**
     * With icons, 2 shows as "2". Without them, getQuantityString chooses the plural form for 2
     * and also formats 2 into it.
     */
    private void setQuantityString(TextView view, int plurals_id, int quantity) {
        if (isIcons) {
            view.setText(String.valueOf(quantity));
        } else {
            view.setText(getResources().getQuantityString(plurals_id, quantity, quantity));
        }
    }
}
