/*
 * Base class for login pages. show() and hide() report page start and end to the tracking and
 * event libraries under the name from getPageName(). That name defaults to the fully qualified
 * class name, so subclasses override getPageName() to report a fixed label.
 */
package com.galmera.gameplus.login.ui;

import android.app.Activity;

import com.galmera.gameplus.login.LoginDialog;
import com.tellanix.TellaNix;
import com.tellanix.glog.GLog;
import com.brarizo.eventcollection.EventLog;

abstract class BaseView {
    public BaseView() {}

    public abstract void init(Activity ctx, LoginDialog dlg);

    public void show() {
        TellaNix.onPageStart(getPageName());
        EventLog.onPageIn(getPageName());
    }

    public void hide() {
        TellaNix.onPageEnd(getPageName());
        GLog.onPageEnd(getPageName());
    }

    public String getPageName() {
        Class cls = getClass();
        if (cls != null) {
            return cls.getName();
        } else {
            return "";
        }
    }

}
