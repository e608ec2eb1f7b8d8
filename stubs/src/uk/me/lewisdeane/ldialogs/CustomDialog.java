// Stand-in for L-Dialogs' CustomDialog: an AlertDialog with title, content, a coloured confirm button and a cancel button.
package uk.me.lewisdeane.ldialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

public class CustomDialog extends AlertDialog {
    public interface ClickListener {
        void onConfirmClick();

        void onCancelClick();
    }

    public static class Builder {
        private final Context mContext;
        private final String mTitle;
        private final String mPositiveText;
        private String mNegativeText;
        private String mContent;
        private Integer mPositiveColor;
        private int mButtonTextSize;

        public Builder(Context context, String title, String positiveText) {
            mContext = context;
            mTitle = title;
            mPositiveText = positiveText;
        }

        public Builder negativeText(String negativeText) {
            mNegativeText = negativeText;
            return this;
        }

        public Builder content(String content) {
            mContent = content;
            return this;
        }

        public Builder positiveColor(int color) {
            mPositiveColor = color;
            return this;
        }

        /** In sp. */
        public Builder buttonTextSize(int size) {
            mButtonTextSize = size;
            return this;
        }

        public CustomDialog build() {
            return new CustomDialog(this);
        }
    }

    private final Builder mBuilder;
    private ClickListener mClickListener;

    private CustomDialog(Builder builder) {
        super(builder.mContext);
        mBuilder = builder;
        setTitle(builder.mTitle);
        setMessage(builder.mContent);
        OnClickListener onClick = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mClickListener == null) {
                    return;
                }
                if (which == BUTTON_POSITIVE) {
                    mClickListener.onConfirmClick();
                } else {
                    mClickListener.onCancelClick();
                }
            }
        };
        setButton(BUTTON_POSITIVE, builder.mPositiveText, onClick);
        if (builder.mNegativeText != null) {
            setButton(BUTTON_NEGATIVE, builder.mNegativeText, onClick);
        }
    }

    public void setClickListener(ClickListener clickListener) {
        mClickListener = clickListener;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Button positive = getButton(BUTTON_POSITIVE);
        if (mBuilder.mPositiveColor != null) {
            positive.setTextColor(mBuilder.mPositiveColor);
        }
        if (mBuilder.mButtonTextSize > 0) {
            positive.setTextSize(mBuilder.mButtonTextSize);
            getButton(BUTTON_NEGATIVE).setTextSize(mBuilder.mButtonTextSize);
        }
    }
}
