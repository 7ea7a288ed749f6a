package com.bridario.daoyu.opensdk.openapi;

import android.content.Context;

public class DYAPIFactory {
    public DYAPIFactory() {
    }

    /**
     * 获取对外的Api
     * @param context 上下文
     * @return DYAPI
     */
    public static DYAPI crateDYAPI(Context context) {
        // Each call builds a separate instance, so detach state is not shared.
        return new DYApiImpl(context);
    }

}
