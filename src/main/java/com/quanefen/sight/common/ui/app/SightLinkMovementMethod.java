/*
 * Makes clickable spans in a TextView report their text to a listener, and passes plain taps and
 * long presses on to a host view. onTouchEvent stores the widget and text from the latest touch
 * and hands the event to a GestureDetector. The detector's callbacks later read those stored
 * fields to find which span, if any, lies under a confirmed single tap.
 */
package com.quanefen.sight.common.ui.app;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class SightLinkMovementMethod extends LinkMovementMethod {
    private final GestureDetector gestureDetector;
    private View mView;
    private TextView widget;
    private Spannable buffer;
    private LinkMovementListener mListener;

    public SightLinkMovementMethod(Context context, View view, LinkMovementListener listener) {
        this.mView = view;
        this.mListener = listener;
        gestureDetector = new GestureDetector(context, new SimpleOnGestureListener());
    }

    /**
     * Returns false so the event is not marked as consumed here; the stored widget and buffer are
     * the ones the gesture callbacks use.
     */
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        this.widget = widget;
        this.buffer = buffer;
        gestureDetector.onTouchEvent(event);
        return false;
    }

    class SimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Returning true from onDown lets the detector keep tracking the gesture, so that taps and
         * long presses can be recognized.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            mView.performLongClick();
        }

        public boolean onSingleTapConfirmed(MotionEvent e) {
            String spannedPlainString  = getLinkText(widget, buffer, e);
            if (spannedPlainString != null && !spannedPlainString.isEmpty() && mListener != null) {
                if (!spannedPlainString.startsWith("http://") && !spannedPlainString.startsWith("https://")) {
                    spannedPlainString = "http://" + spannedPlainString;
                }
                mListener.onLinkClick(spannedPlainString);
            } else {
                mView.performClick();
            }
            return true;
        }

        /**
         * Maps the touch point into layout coordinates; for example x = 120 with 20 px left
         * padding and no scroll gives 100. It returns "" when no ClickableSpan covers that offset.
         */
        private String getLinkText(final TextView widget, final Spannable buffer, final MotionEvent event) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
            if(link.length == 0) {
                return "";
            } else {
                return buffer.subSequence(buffer.getSpanStart(link[0]),buffer.getSpanEnd(link[0])).toString();
            }
        }
    }

    public interface LinkMovementListener {
        void onLinkClick(String link);
    }
}
