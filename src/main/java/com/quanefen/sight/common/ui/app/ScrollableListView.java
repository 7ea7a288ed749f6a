package com.quanefen.sight.common.ui.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

/**
 * List view that supports custom scrolling behavior.
 */
public class ScrollableListView extends ExpandableListView {

    // Touch coordinates used to detect the scroll direction and taps:
    /** The x coordinate the user touched the screen at */
    private float x1;
    /** The y coordinate the user touched the screen at */
    private float y1;
    /** The x coordinate the user was at when they untouched the screen */
    private float x2;
    /** The latest y coordinate of the touch */
    private float y2;


    /** Listener to detect certain scrolling events */
    private ScrollableListView.ScrollListener scrollListener;

    /** True while the list is being scrolled by touch */
    private boolean hasScrolledInitially = false;


    /**
     * Constructor
     *
     * @param context context
     */
    public ScrollableListView(Context context) {
        super(context);

        setup();
    }

    /**
     * Constructor
     *
     * @param context context
     * @param attrs attribute set
     */
    public ScrollableListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setup();
    }

    /**
     * Constructor
     *
     * @param context context
     * @param attrs attribute set
     * @param defStyle default style
     */
    public ScrollableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setup();
    }

    /**
     * Set listener to detect certain scrolling events.
     *
     * @param scrollListener listener to detect certain scrolling events
     */
    public void setScrollListener(final ScrollableListView.ScrollListener scrollListener) {
        this.scrollListener = scrollListener;

        if (scrollListener == null) {
            // Clearing the field also stops onScrolling, since the touch listener checks it.
            setOnScrollListener(null);
            return;
        }

        setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_TOUCH_SCROLL:
                        hasScrolledInitially = true;
                        break;
                    case SCROLL_STATE_IDLE:
                        // Positive when the finger moved down, negative when it moved up.
                        float scrollDirection = y2 - y1;
                        // Direction comes from the last touch, even when a fling keeps moving
                        // after the finger lifts. For example, y1 300 and y2 450 give 150, which
                        // is down, and top fires only while the first item is visible.
                        if ((scrollDirection > 0) && (getFirstVisiblePosition() == 0)) {
                            scrollListener.onScrolledToTop();

                        } else if (scrollDirection < 0) {
                            // Positions count every visible group and child row of the expandable
                            // list.
                            if (getLastVisiblePosition() == (getCount() - 1)) {
                                scrollListener.onScrolledToBottom();
                            }
                        }
                        // Called on every return to idle, after any top or bottom callback.
                        scrollListener.onScrollEnd();
                        hasScrolledInitially = false;
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Perform common setups for all constructors.
     */
    private void setup() {
        setOnGroupClickListener(new OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                // Consume the click so the group is not expanded or collapsed.
                return true;
            }
        });

        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getAction() includes the pointer index for secondary pointers, so those events
                // match none of the cases.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        x1 = event.getX();
                        y1 = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (scrollListener != null) {
                            // y2 is only tracked during moves while a listener is set; ACTION_UP
                            // sets it again in any case.
                            y2 = event.getY();
                            // Positive means the finger moved down; y1 200 and y2 260 give 60.
                            scrollListener.onScrolling(y2 - y1);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        x2 = event.getX();
                        y2 = event.getY();
                        // The threshold is 10 raw pixels, not dp. A move of 4 in x and 7 in y
                        // counts as a tap.
                        if ((Math.abs(x2 - x1) < 10) && (Math.abs(y2 - y1) < 10)) {
                            // Hide keyboard when user taps on the list
                            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            // Moves focus onto the list, away from the input that held the
                            // keyboard.
                            v.requestFocus();
                        }
                        break;
                }
                // Returning false lets the list handle the event as usual, so scrolling and item
                // clicks still work.
                return false;
            }
        });
    }


    public interface ScrollListener {
        /** The user has scrolled to the top of the list */
        void onScrolledToTop();
        /** The user has scrolled to the bottom of the list */
        void onScrolledToBottom();
        /** The ListView has stopped scrolling */
        void onScrollEnd();
        /**
         * The ListView is currently scrolling
         *
         * @param direction vertical distance moved since the touch started
         */
        void onScrolling(float direction);
    }
}
