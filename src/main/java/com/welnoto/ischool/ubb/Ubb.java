package com.welnoto.ischool.ubb;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text written in UBB markup, where [uri=address]label[/uri] is a link.
 */
public class Ubb {
    private static final Pattern URI = Pattern.compile("\\[uri=([^\\]]*)](.*?)\\[/uri]");

    /**
     * The shown text: each link becomes its label, clickable when links is set; text longer than
     * maxLength is cut there and ends with "…".
     */
    public static CharSequence fromUbb(String ubb, boolean links, int maxLength) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        if (ubb == null) {
            return text;
        }
        Matcher m = URI.matcher(ubb);
        int last = 0;
        while (m.find()) {
            text.append(ubb, last, m.start());
            int start = text.length();
            text.append(m.group(2));
            if (links) {
                text.setSpan(new URLSpan(m.group(1)), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            last = m.end();
        }
        text.append(ubb, last, ubb.length());
        return text.length() > maxLength ? text.delete(maxLength, text.length()).append('…') : text;
    }
}
