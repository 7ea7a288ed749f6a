/*
 * Passes a click on to onNoFastClick only when its own FastClickChecker reports that the click is
 * not too fast.
 */
package com.galmera.gameplus.listener;

import android.view.View;

import com.galmera.gameplus.utils.FastClickChecker;

/**
 * 防连点
 */
public abstract class NoFastClickListener implements View.OnClickListener {

    private FastClickChecker checker = new FastClickChecker();

    @Override
    public void onClick(View v) {
        if (!checker.isFastClick()){
            onNoFastClick(v);
        }
    }
    // 实现不快速点击
    public abstract void onNoFastClick(View v);
}
