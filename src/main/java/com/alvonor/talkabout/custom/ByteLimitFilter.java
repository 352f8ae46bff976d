package com.alvonor.talkabout.custom;

import android.text.InputFilter;
import android.text.Spanned;

import java.nio.charset.StandardCharsets;

/**
 * Limits a text field by its length in UTF-8 bytes (what the radio carries), not by characters:
 * input that would pass the limit is cut to the longest part that fits, never inside a character.
 */
public class ByteLimitFilter implements InputFilter {

    private final int mMaxBytes;

    public ByteLimitFilter(int maxBytes) {
        mMaxBytes = maxBytes;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Room left: the limit minus the bytes of the text that stays on each side of the replaced
        // range.
        int keep = mMaxBytes - bytes(dest.subSequence(0, dstart)) - bytes(dest.subSequence(dend, dest.length()));
        if (keep <= 0) {
            return "";
        }
        if (bytes(source.subSequence(start, end)) <= keep) {
            // null accepts the source unchanged.
            return null;
        }
        int i = start;
        while (i < end) {
            // A surrogate pair is measured and kept as one unit, so the cut never falls between
            // its halves.
            int next = Character.isHighSurrogate(source.charAt(i)) && i + 1 < end ? i + 2 : i + 1;
            int size = bytes(source.subSequence(i, next));
            if (size > keep) {
                break;
            }
            keep -= size;
            i = next;
        }
        return source.subSequence(start, i);
    }

    private static int bytes(CharSequence text) {
        return text.toString().getBytes(StandardCharsets.UTF_8).length;
    }
}
