/*
 * Builds the ANR part of a log record. The constructor reads the package name from the Context and
 * asks ReportAnrFile for that package's ANR text, and toKvList turns it into at most one key-value
 * pair.
 */
package com.tellanix.glog.model;

import android.content.Context;

import com.tellanix.ReportAnrFile;
import com.tellanix.glog.Kv;
import com.tellanix.glog.Kvable;

import java.util.ArrayList;
import java.util.List;

public class AnrInfo implements Kvable {
    public String package_name;
    public String anr_content = "";

    public AnrInfo(Context context) {
        this.package_name = context.getPackageName();

        ReportAnrFile anrFile = new ReportAnrFile(context, this.package_name);
        anr_content = anrFile.getAnrContent();
    }

    @Override
    public List<Kv> toKvList() {
        List<Kv> list = new ArrayList<>();

        // 仅在有 anr 内容时上报
        if (!("").equals(anr_content)) {
            // An empty anr_content gives an empty list, so the record carries no anr_content key
            // at all.
            list.add(new Kv(Key.anr_content, anr_content));
        }

        return list;
    }

    public static final class Key {
        //----- anr信息
        public static final String anr_content = "anr_content";
    }
}
