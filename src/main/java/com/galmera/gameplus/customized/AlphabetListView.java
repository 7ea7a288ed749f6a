package com.galmera.gameplus.customized;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galmera.gameplus.utils.DensityUtil;

import java.util.HashMap;

/**
 * 带字母索引的列表，点击右侧字母跳到该分类首次出现的位置
 */
public class AlphabetListView extends FrameLayout {

    public ListView listView;
    private AlphabetView alphabetView;
    private HashMap<String, Integer> alphabetIndex = new HashMap<>();

    public AlphabetListView(Context context) {
        super(context);
        init(context);
    }

    public AlphabetListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AlphabetListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        listView = new ListView(context);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        alphabetView = new AlphabetView(context);
        addView(alphabetView, new LayoutParams(DensityUtil.dip2px(context, 20),
                LayoutParams.MATCH_PARENT, Gravity.RIGHT));
        alphabetView.setOnAlphabetTouchListener(new AlphabetView.OnAlphabetTouchListener() {
            @Override
            public void onAlphabetTouch(String alphabet) {
                Integer position = alphabetIndex.get(alphabet);
                if (position != null) {
                    listView.setSelection(position);
                }
            }
        });
    }

    public void setAlphabetIndex(HashMap<String, Integer> alphabetIndex) {
        this.alphabetIndex = alphabetIndex;
    }

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void SetAlphabetListToPosition(int position) {
        listView.setSelection(position);
    }

    public void setAlphabetViewVisibility(int visibility) {
        alphabetView.setVisibility(visibility);
    }
}
