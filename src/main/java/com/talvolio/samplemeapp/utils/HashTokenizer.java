/*
 * Tokenizer for a multi-completion text field that splits the text at '#' characters. Suggestions
 * are offered for whatever lies between the previous '#' and the next one.
 */
package com.talvolio.samplemeapp.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.MultiAutoCompleteTextView;

public class HashTokenizer implements MultiAutoCompleteTextView.Tokenizer {
    @Override
    public int findTokenStart(CharSequence text, int cursor) {
        // Walks back from the cursor to just after the nearest '#'. For example, with "a#bc" and
        // the cursor at 4, this returns 2, so "bc" is the token.
        int i = cursor;

        while (i > 0 && text.charAt(i - 1) != '#') {
            i--;
        }
        while (i < cursor && text.charAt(i) == '#') {
            i++;
        }

        return i;
    }

    @Override
    public int findTokenEnd(CharSequence text, int cursor) {
        int i = cursor;
        int len = text.length();

        // Returns the index of the first '#' at or after the cursor, or the text length when none
        // follows.
        while (i < len) {
            if (text.charAt(i) == '#') {
                return i;
            } else {
                i++;
            }
        }

        return len;
    }

    @Override
    public CharSequence terminateToken(CharSequence text) {
        int i = text.length();

        while (i > 0 && text.charAt(i - 1) == '#') {
            i--;
        }

        if (i > 0 && text.charAt(i - 1) == '#') {
            return text;
        } else {
            // A Spanned input is copied into a new SpannableString carrying its spans; plain text
            // is returned as is, so no separator is added after a chosen completion.
            if (text instanceof Spanned) {
                SpannableString sp = new SpannableString(text);
                TextUtils.copySpansFrom((Spanned) text, 0, text.length(),
                        Object.class, sp, 0);
                return sp;
            } else {
                return text;
            }
        }
    }
}
