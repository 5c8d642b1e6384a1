package com.melrivik.android.utils.html;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import org.xml.sax.XMLReader;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Handles the tags that Html does not know (the html and body around the text among them): with a
 * click listener set, the text inside them answers a tap with that listener, in its own style.
 */
public class HtmlTagHandler implements Html.TagHandler {
    private final Deque<Integer> starts = new ArrayDeque<>();
    private View.OnClickListener clickListener;

    public HtmlTagHandler setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (opening) {
            starts.push(output.length());
        } else if (!starts.isEmpty()) {
            int start = starts.pop();
            if (clickListener != null && start < output.length()) {
                output.setSpan(new ListenerSpan(clickListener), start, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    private static class ListenerSpan extends ClickableSpan {
        private final View.OnClickListener listener;

        ListenerSpan(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(@NonNull View widget) {
            listener.onClick(widget);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
        }
    }
}
