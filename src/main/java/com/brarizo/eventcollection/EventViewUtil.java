/*
 * Turns a raw touch stream into click analytics. isClickEvent follows down, move and up events in
 * static fields and accepts an up only when movement stayed small. For such an up, report
 * hit-tests the view tree at the raw screen point to find the topmost touchable view, labels it
 * from its text or content description, builds a class-and-index path up to the root, and sends
 * both through EventLog.onClick or onLongClick. Both report overloads share the static touch
 * state, so every event of one gesture, down and move included, must be passed in order from a
 * single stream.
 */
package com.brarizo.eventcollection;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarizo.log.Log;

import java.lang.reflect.Field;

public class EventViewUtil {

    private static final String TAG = "com.brarizo.eventcollection.EventViewUtil";

    /**
     * Last seen touch position; reset on each down and advanced on each move, so travel is summed
     * step by step rather than measured from the down point.
     */
    static float startX;
    static float startY;

    /**
     * Absolute travel per axis since the last down. For example, a down at x=100 followed by moves
     * to 130 and then 110 gives moveX = 30 + 20 = 50, which still counts as a click because the
     * test is greater than 50.
     */
    static float moveX;
    static float moveY;
    static long startTime;

    /**
     * Set on each up to the milliseconds elapsed since the last down.
     */
    static long touchDuration;

    /**
     * Emptied by clear after each search and logged by getPath.
     */
    static StringBuilder viewPos = new StringBuilder();


    /**
     * Takes every MotionEvent of a gesture but reports only on an accepted up, searching from the
     * given view and taking no action when that view is null.
     */
    public static void report(View currentView, MotionEvent ev) {
        // 只上报点击事件
        if (isClickEvent(ev) && currentView != null) {
            Log.debug(TAG, "view click report");
        } else {
            return;
        }

        View clickView = searchClickView(currentView, ev);
        EventViewUtil.clear();
        if (clickView != null) {
            String contentDescription = "";
            if (clickView.getContentDescription() != null) {
                contentDescription = clickView.getContentDescription().toString();
            }
            // TextView 优先取其文本
            if (clickView instanceof TextView) {
                if (((TextView) clickView).getText() != null) {
                    contentDescription = ((TextView) clickView).getText().toString();
                }
            }
            // In this overload an unlabeled view is only logged; nothing is reported for it.
            if (contentDescription.equals("")) {
                    if (getViewType(clickView)) {
                        Log.error(TAG, "current view doesn't have a content description.  " + clickView.toString());
                        Log.error(TAG, "current view is:" + getPath(clickView));
                    }
                return;
            }
            Log.error(TAG, "current view is:" + contentDescription);

            // 注意longClick和Click对应  onClick ， onLongClick
            if (clickView.isClickable() || hasOnTouchListener(clickView)) {
                EventLog.onClick(getPath(clickView), contentDescription);
            } else if (clickView.isLongClickable()) {
                EventLog.onLongClick(getPath(clickView), contentDescription);
            }
        }
    }

    /**
     * Returns true only for an up whose summed travel stayed within 50 pixels on both axes. Downs,
     * moves, cancels and any other action code return false, including pointer actions whose
     * getAction value carries index bits.
     */
    private static boolean isClickEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                float x = ev.getX();
                float y = ev.getY();
                startX = x;
                startY = y;
                moveX = 0;
                moveY = 0;
                startTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                float move_x = ev.getX();
                float move_y = ev.getY();
                moveX += Math.abs(move_x - startX);
                moveY += Math.abs(move_y - startY);
                startX = move_x;
                startY = move_y;
                break;
            case MotionEvent.ACTION_UP:
                touchDuration = System.currentTimeMillis() - startTime;
                // 移动距离过大则不认为是单击事件
                if (moveX > 50 || moveY > 50) {
                    return false;
                }
                return true;
        }
        return false;
    }

    /**
     * Same flow as the View overload, except that the search starts from the activity's content
     * root.
     */
    public static void report(Activity activity, MotionEvent ev) {
        // 只上报点击事件
        if (isClickEvent(ev) && activity != null) {
            Log.debug(TAG, "view click report");
        } else {
            return;
        }

        View clickView = searchClickView(activity.findViewById(android.R.id.content), ev);
        EventViewUtil.clear();
        if (clickView != null) {
            String contentDescription = "";
            if (clickView.getContentDescription() != null) {
                contentDescription = clickView.getContentDescription().toString();
            }
            // TextView 优先取其文本
            if (clickView instanceof TextView) {
                if (((TextView) clickView).getText() != null) {
                    contentDescription = ((TextView) clickView).getText().toString();
                }
            }
            if (contentDescription.equals("")) {
                    if (getViewType(clickView)) {
                        Log.error(TAG, "current view doesn't have a content description.  " + clickView.toString());
                        Log.error(TAG, "current view is:" + getPath(clickView));
                        // Unlike the View overload, an unlabeled view is still reported as a
                        // click, with its path used as both the id and the name.
                        EventLog.onClick(getPath(clickView), getPath(clickView));
                    }
                return;
            }
            Log.error(TAG, "current view is:" + contentDescription);

            // 注意longClick和Click对应  onClick ， onLongClick
            if (clickView.isClickable() || hasOnTouchListener(clickView)) {
                EventLog.onClick(getPath(clickView), contentDescription);
            } else if (clickView.isLongClickable()) {
                EventLog.onLongClick(getPath(clickView), contentDescription);
            }
        }
    }

    /**
     * Hit-tests with raw screen coordinates and returns null when the point is outside viewT or
     * viewT is not VISIBLE. Any other hit view is returned as a candidate even when it cannot be
     * clicked, and callers filter it through viewCanClick.
     */
    public static View searchClickView(View viewT, MotionEvent ev) {
        if (viewT == null) {
            return null;
        }
        View clickView = null;
        if (isInClickView(viewT, ev) && (viewT.getVisibility() == View.VISIBLE)) {
            if (viewT instanceof ViewGroup) {
                clickView = viewCanClick(viewT);
                ViewGroup viewGroup = (ViewGroup) viewT;
                // Children are scanned from last to first, so the child drawn on top wins. The
                // first child subtree that yields a clickable view decides the result, ahead of
                // the group itself.
                for (int i = viewGroup.getChildCount() - 1; i >= 0; i--) {
                    View childView = viewCanClick(searchClickView(viewGroup.getChildAt(i), ev));
                    if (childView != null) {
                        return childView;
                    }
                }
            } else {
                if (viewCanClick(viewT) != null) {
                    return viewT;
                }
            }
        } else {
            return null;
        }
        // When no clickable child or self is found, the hit view itself is returned, so a
        // top-level call can yield a view that is not clickable.
        if (clickView == null) {
            return viewT;
        }
        return clickView;
    }

    /**
     * Every branch returns "no-id", including the one that looks up the resource name, so getPath
     * always emits the class-and-index form.
     */
    public static String getId(View view) {
        if (view == null) {
            return "no-id";
        }
        try {
            if (view.getId() == -1) {
                return "no-id";
            }
            view.getResources().getResourceName(view.getId());
            return "no-id";
        } catch (Throwable e) {
            return "no-id";
        }
    }

    /**
     * Walks from the view up through each parent that is itself a View. For each step it appends
     * SimpleName[indexInParent]-, leaf first, for example "Button[2]-LinearLayout[0]-". The
     * topmost view, whose parent is not a View, adds no segment.
     */
    public static String getPath(View view) {
        StringBuilder pagePathAndControlId = new StringBuilder();
        do {
            if (getViewType(view)) {
                if (getViewParentType(view)) {
                    String className = view.getClass().getSimpleName();
                    int viewIndex = ((ViewGroup) view.getParent()).indexOfChild(view);
                    String viewId = getId(view);
                    if (viewId == null || viewId.equals("no-id")) {
                        pagePathAndControlId.append(className + "[" + viewIndex + "]" + "-");
                    } else {
                        pagePathAndControlId.append(className + "[" + viewIndex + "]" + "[" + viewId + "]" + "-");
                    }
                }
            }
            if (getViewParentType(view)) {
                view = (View) view.getParent();
            } else {
                break;
            }
        } while (view != null);
        Log.debug("ViewEventUtilTest", viewPos.toString());
        return pagePathAndControlId.toString();
    }

    /**
     * True only for a non-null view whose parent is a View, which ends the upward walk in getPath.
     */
    private static boolean getViewParentType(View view) {
        if (view == null) {
            return false;
        }
        if (view.getParent() instanceof View) {
            return true;
        }
        if (view.getParent() instanceof ViewGroup) {
            return true;
        }
        return false;
    }

    /**
     * True for any non-null view.
     */
    private static boolean getViewType(View view) {
        if (view == null) {
            return false;
        }
        if (view instanceof View) {
            return true;
        }
        if (view instanceof ViewGroup) {
            return true;
        }
        return false;
    }

    public static void clear() {
        if (viewPos != null) {
            viewPos.delete(0, viewPos.length());
        }
    }

    /**
     * Acts as a filter: returns the view itself if it is clickable, long-clickable or has a touch
     * listener, otherwise null.
     */
    private static View viewCanClick(View view) {
        if (view == null) {
            return null;
        }
        if (view.isClickable() || view.isLongClickable() || hasOnTouchListener(view)) {
            return view;
        }
        return null;
    }

    /**
     * 判断是否点击了View
     *
     * @param view
     * @param ev
     * @return
     */
    public static boolean isInClickView(View view, MotionEvent ev) {
        // Bounds are inclusive on every edge: a view at (100,200) measuring 50x40 matches raw x
        // from 100 to 150 and raw y from 200 to 240. ev is dereferenced only when view is
        // non-null.
        if (view != null) {
            float x = ev.getRawX();
            float y = ev.getRawY();
            view.getMeasuredWidth();
            view.getMeasuredHeight();
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int startX = location[0];
            int startY = location[1];
            int endX = startX + view.getWidth();
            int endY = startY + view.getHeight();
            if ((x >= startX && x <= endX) && (y >= startY && y <= endY)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the hidden View.mListenerInfo field and its mOnTouchListener by reflection. It returns
     * false when no listener info object exists or when a field or class lookup fails, and those
     * failures are only printed.
     */
    public static boolean hasOnTouchListener(View view) {
        if (view == null) {
            return false;
        }
        try {
            // View
            Field mListenerInfo = Class.forName("android.view.View").getDeclaredField("mListenerInfo");
            if (mListenerInfo != null) {
                mListenerInfo.setAccessible(true);
            }
            // mOnTouchListener
            Object mOnTouchListenerInfo = mListenerInfo.get(view);
            Field mOnTouchListener = Class.forName("android.view.View$ListenerInfo").getDeclaredField("mOnTouchListener");
            if (mOnTouchListener != null && mOnTouchListenerInfo != null) {
                mOnTouchListener.setAccessible(true);
                View.OnTouchListener touchListener = (View.OnTouchListener) mOnTouchListener.get(mOnTouchListenerInfo);
                if (touchListener != null) {
                    return true;
                }
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return false;
    }


}
