package com.miritec.MiriTec.text;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Formats phone numbers with the parenthesized formatting "(123) 456 - 7890".
 * 
 * Note that this class should not be used as an input filter, as it does not account for the inserted
 * parentheses and dash, and therefore will not filter input past 10 characters.
 * 
 */
public class PhoneNumberFormattingTextWatcher implements TextWatcher
{

    /** This field is true when we are the one changing text, so don't recursively call string filter. */
    private boolean mIsEditing;

    @Override
    public synchronized void beforeTextChanged(final CharSequence s, final int start, final int count, final int after)
    {
        if (!mIsEditing)
        {
            mIsEditing = true;
            mIsEditing = false;
        }
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count)
    {
    }

    @Override
    public synchronized void afterTextChanged(final Editable s)
    {
        if (!mIsEditing)
        {
            // Set before s.replace below, because replacing the text fires afterTextChanged on
            // this watcher again, and the flag turns that nested call into a no-op.
            mIsEditing = true;

            // We run through the string and pull out just the digits, then re-insert the formatting
            int digitCount = 0;
            // Only digits are kept and the formatting is rebuilt from scratch, e.g. "2345678901"
            // becomes "(234) 567 - 8901" and "12345678901" becomes "1 (234) 567 - 8901". Digits
            // past the last separator are left unformatted.
            final StringBuilder phoneNumberStr = new StringBuilder();
            for (int i = 0; i < s.length(); i++)
            {
                final char c = s.charAt(i);

                if (Character.isDigit(c))
                {
                    phoneNumberStr.append(c);
                    digitCount++;
                }
            }

            // A leading '1' is followed by " (", which shifts the area code by two characters
            final int formatIndex = digitCount > 0 && phoneNumberStr.charAt(0) != '1' ? 0 : 2;

            if (phoneNumberStr.length() > 0 && phoneNumberStr.charAt(0) != '1')
            {
                phoneNumberStr.insert(0, "(");
            }

            // A lone "1" gets no " (" until a second digit is typed.
            if (phoneNumberStr.length() > 1 && phoneNumberStr.charAt(0) == '1')
            {
                phoneNumberStr.insert(1, " (");
            }

            if (phoneNumberStr.length() > formatIndex + 4)
            {
                phoneNumberStr.insert(formatIndex + 4, ") ");
            }

            if (phoneNumberStr.length() > formatIndex + 4 + 5)
            {
                phoneNumberStr.insert(formatIndex + 4 + 5, " - ");
            }

            // Replace the string in the field
            s.replace(0, s.length(), phoneNumberStr.toString());
            // Cleared only after replace returns, so the nested callback has already been skipped.
            mIsEditing = false;
        }
    }
}
