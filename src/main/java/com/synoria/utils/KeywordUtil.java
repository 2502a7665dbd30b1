package com.synoria.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.util.Locale;

/**
 * Colours every occurrence of a search keyword inside a result title.
 */
public class KeywordUtil {

    /** Exact-case matches of keyword in text get the colour. */
    public static SpannableString matcherSearchTitle(int color, String text, String keyword) {
        return highlight(color, text, keyword, false);
    }

    /** As matcherSearchTitle, ignoring letter case. */
    public static SpannableString matcherSearchTitleWithLow(int color, String text, String keyword) {
        return highlight(color, text, keyword, true);
    }

    private static SpannableString highlight(int color, String text, String keyword, boolean ignoreCase) {
        if (text == null) {
            text = "";
        }
        SpannableString spannable = new SpannableString(text);
        if (TextUtils.isEmpty(keyword) || text.length() == 0) {
            return spannable;
        }
        String source = ignoreCase ? text.toLowerCase(Locale.getDefault()) : text;
        String key = ignoreCase ? keyword.toLowerCase(Locale.getDefault()) : keyword;
        // Lower-casing may change the length of some characters; fall back to exact matching then.
        if (source.length() != text.length()) {
            source = text;
            key = keyword;
        }
        int start = source.indexOf(key);
        while (start >= 0) {
            int end = start + key.length();
            spannable.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = source.indexOf(key, end);
        }
        return spannable;
    }
}
