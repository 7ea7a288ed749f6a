/*
 * Shows a tip message in a two-button dialog and reports the confirm choice through a
 * ResultCallback. The constructor resolves the layout by resource name, onCreate inflates it, and
 * then init finds the message and button views and makes this dialog their click listener.
 * Pressing the get button calls the callback with code 0 and then dismisses, while cancel only
 * dismisses. The static hasShowDialog is shared by every instance, so show on any instance opens
 * or dismisses depending on whatever instance last changed it.
 */
package com.galmera.gameplus.impl;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galmera.gameplus.callback.ResultCallback;
import com.galmera.gameplus.dialog.BaseDialog;
import com.galmera.gameplus.utils.ResourceFinder;
import com.galmera.gameplus.utils.log.Log;

public class FloatLimitDialog extends BaseDialog implements View.OnClickListener {

    private static final String TAG = "LoginLimitDialog ";
    private Activity act;
    protected int initLayoutId;
    private ResultCallback callback;
    private String mTips;
    /**
     * Static, so there is one value for the whole process; onClick resets it to false whenever a
     * button closes the dialog, so the next show call opens a dialog again.
     */
    public static boolean hasShowDialog = false;
    private String btnText;

    public FloatLimitDialog(Activity act, int theme, ResultCallback callback, String tips){
        super(act, theme);
        this.act = act;
        this.callback = callback;
        setOwnerActivity(act);
        initLayoutId = ResourceFinder.getLayoutId(act, "gl_pt_float_permission");
        this.mTips = tips;
        this.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(initLayoutId);
        init();
    }

    public void init() {
        TextView msg = (TextView) findViewById(ResourceFinder.getId(act,"tv_msg"));
        TextView get = (TextView) findViewById(ResourceFinder.getId(act, "bt_get"));
        TextView cancel = (TextView) findViewById(ResourceFinder.getId(act, "bt_cancel"));

        msg.setText(mTips);
        get.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId()== ResourceFinder.getId(act,"bt_get")){
            callback.callback(0, "", null);
            hasShowDialog = false;
            this.dismiss();
        }else if (v.getId()== ResourceFinder.getId(act,"bt_cancel")){
            hasShowDialog = false;
            this.dismiss();
        }
    }

    /** Shows the dialog on the first call; a second call while shown dismisses it instead. */
    @Override
    public void show(){
        Log.debug(TAG, " hasShowDialog=" + hasShowDialog);
        if(!hasShowDialog){
            hasShowDialog = true;
            super.show();
        }else{
            hasShowDialog = false;
            this.dismiss();
        }
    }
}
