/*
 * Base for the game dialogs that adds event reporting and full-screen layout. Every touch is
 * reported before normal dispatch, and show() and cancel() report page start and end under
 * getPageName(). onCreate lets the window lay out behind the system bars and display cutout before
 * a subclass builds its views.
 */
package com.galmera.gameplus.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.tellanix.TellaNix;
import com.brarizo.eventcollection.EventLog;
import com.brarizo.eventcollection.EventViewUtil;

public class BaseDialog extends Dialog{

    private static final String TAG = "BaseDialog";

    public BaseDialog(Context context, int themeResId){
        super(context, themeResId);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent me) {
        //手势上报
        EventViewUtil.report(getWindow().getDecorView(), me);
        return super.dispatchTouchEvent(me);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These window settings are applied before super.onCreate, so they are in place before
        // subclasses set their content.
        if (getWindow() != null) {
            getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            // layoutInDisplayCutoutMode exists only from API 28, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(lp);
            }
        }

        super.onCreate(savedInstanceState);
    }


    @Override
    public void show() {
        // A failure in either tracker is printed and ignored, so the dialog still shows.
        try{
            TellaNix.onPageStart(getPageName());
            EventLog.onPageIn(getPageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.show();
    }

    /**
     * Defaults to the simple class name; the agreement dialogs override it to report a fixed name.
     */
    public String getPageName() {
        return getClass().getSimpleName();
    }

    @Override
    public void cancel() {
        try {
            TellaNix.onPageEnd(getPageName());
            EventLog.onPageOut(getPageName());
        }catch(Exception e){
            e.printStackTrace();
        }
        super.cancel();
    }
}
