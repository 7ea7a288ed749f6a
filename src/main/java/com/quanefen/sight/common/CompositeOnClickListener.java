package com.quanefen.sight.common;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 複数のクリックリスナーを順に呼び出すリスナー
 */
public class CompositeOnClickListener implements View.OnClickListener {
    private final List<View.OnClickListener> listeners = new ArrayList<>();

    /**
     * リスナーを追加
     *
     * @param listener クリックリスナー
     */
    public void add(View.OnClickListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onClick(View v) {
        for (View.OnClickListener listener : listeners) {
            listener.onClick(v);
        }
    }
}
