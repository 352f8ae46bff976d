/*
 * Restyles link spans so links keep the paint's link color but drop their underline. setNoLine
 * finds every URLSpan in a TextView's Spannable text and sets a NoUnderlineSpan with the same URL
 * over the same range. Text that is not Spannable is left unchanged.
 */
package com.alvonor.talkabout.custom;

import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.widget.TextView;

public class NoUnderlineSpan extends URLSpan {
    public NoUnderlineSpan(String s) {
        super(s);
    }

    public void updateDrawState(TextPaint tp) {
        tp.setColor(tp.linkColor);
        tp.setUnderlineText(false);
    }

    public static void setNoLine(TextView tv) {
        if (null == tv) {
            return;
        }

        if (tv.getText() instanceof Spannable) {
            Spannable spans = (Spannable) tv.getText();
            URLSpan[] urls = spans.getSpans(0, tv.getText().length(), URLSpan.class);
            for (URLSpan span : urls) {
                String url = span.getURL();
                int start = ((Spannable) tv.getText()).getSpanStart(span);
                int end = ((Spannable) tv.getText()).getSpanEnd(span);
                // The existing span is not removed; the new span is set over the same start and
                // end as the old one.
                NoUnderlineSpan spn = new NoUnderlineSpan(url);
                ((Spannable) tv.getText()).setSpan(spn, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
}
