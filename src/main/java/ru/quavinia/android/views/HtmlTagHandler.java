/*
 * Adds strikethrough for s, strike and del tags. It drops a zero-length mark at the opening tag
 * and replaces it with a real span at the closing tag.
 */
package ru.quavinia.android.views;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;

import org.xml.sax.XMLReader;

/**
 * Handles the tags Html.fromHtml leaves out: &lt;s&gt;, &lt;strike&gt; and &lt;del&gt; strike the text through.
 */
public class HtmlTagHandler implements Html.TagHandler {

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (!"s".equalsIgnoreCase(tag) && !"strike".equalsIgnoreCase(tag) && !"del".equalsIgnoreCase(tag)) {
            return;
        }
        if (opening) {
            // The SPAN_MARK_MARK flags set this span apart as a pending opening position.
            output.setSpan(new StrikethroughSpan(), output.length(), output.length(), Spanned.SPAN_MARK_MARK);
        } else {
            StrikethroughSpan[] marks = output.getSpans(0, output.length(), StrikethroughSpan.class);
            // Scanning from the end finds the latest pending mark, so nested tags close innermost
            // first; finished spans carry other flags and are skipped.
            for (int i = marks.length - 1; i >= 0; i--) {
                int start = output.getSpanStart(marks[i]);
                if (output.getSpanFlags(marks[i]) == Spanned.SPAN_MARK_MARK) {
                    output.removeSpan(marks[i]);
                    // A tag that encloses no text leaves no span at all.
                    if (start < output.length()) {
                        output.setSpan(new StrikethroughSpan(), start, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    break;
                }
            }
        }
    }
}
