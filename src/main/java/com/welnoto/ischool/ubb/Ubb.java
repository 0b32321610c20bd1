/*
 * Turns tagged text into a styled CharSequence by scanning with one regex and rebuilding the text
 * in a SpannableStringBuilder. Plain text between tags is copied as is, and each tag is replaced
 * by its label carrying the spans. The colour defaults to R.color.main_color.
 */
package com.welnoto.ischool.ubb;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;

import com.welnoto.ischool.R;
import com.welnoto.ischool.util.ResourceHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * UBB text: [uri=url]label[/uri] becomes the label in the link colour, a link when linkable.
 */
public class Ubb {
    /**
     * Group 1 is the address up to the first ], and group 2 the label, matched lazily up to the
     * nearest [/uri]; DOTALL lets labels span lines.
     */
    private static final Pattern URI = Pattern.compile("\\[uri=([^\\]]*)\\](.*?)\\[/uri\\]", Pattern.DOTALL);

    public static CharSequence fromUbb(String text, boolean linkable, int maxLength) {
        return fromUbb(text, linkable, maxLength, R.color.main_color);
    }

    /**
     * Text past maxLength visible characters is cut and ends with "…".
     */
    public static CharSequence fromUbb(String text, boolean linkable, int maxLength, int colorRes) {
        String s = text == null ? "" : text;
        SpannableStringBuilder out = new SpannableStringBuilder();
        Matcher m = URI.matcher(s);
        int last = 0;
        // For example a[uri=x]b[/uri]c gives abc, with only b coloured and, when linkable, linked
        // to x.
        while (m.find()) {
            out.append(s, last, m.start());
            int start = out.length();
            out.append(m.group(2));
            out.setSpan(new ForegroundColorSpan(ResourceHelper.getColor(colorRes)), start, out.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (linkable) {
                out.setSpan(new URLSpan(m.group(1)), start, out.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            last = m.end();
        }
        // A null text was turned into an empty one, so the result is then an empty builder.
        out.append(s.substring(last));
        if (out.length() > maxLength) {
            // The cut counts the built text, with the tags already removed, and a span crossing
            // the cut is shortened with it; for example maxLength 2 on abc gives ab followed by
            // the ellipsis.
            out.delete(maxLength, out.length()).append('…');
        }
        return out;
    }
}
