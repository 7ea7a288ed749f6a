package com.galmera.gameplus.customized;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galmera.gameplus.utils.DensityUtil;

/**
 * 列表右侧的字母索引条
 */
public class AlphabetView extends View {

    public interface OnAlphabetTouchListener {
        void onAlphabetTouch(String alphabet);
    }

    private static String[] alphabetList = new String[0];

    private OnAlphabetTouchListener listener;
    private Paint paint = new Paint();
    private int choose = -1;

    public AlphabetView(Context context) {
        super(context);
        initPaint(context);
    }

    public AlphabetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public AlphabetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint(context);
    }

    public static void initList(String[] list) {
        alphabetList = list;
    }

    public void setOnAlphabetTouchListener(OnAlphabetTouchListener listener) {
        this.listener = listener;
    }

    private void initPaint(Context context) {
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(DensityUtil.dip2px(context, 11));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (alphabetList.length == 0) {
            return;
        }
        float itemHeight = (float) getHeight() / alphabetList.length;
        for (int i = 0; i < alphabetList.length; i++) {
            paint.setColor(i == choose ? Color.BLACK : Color.GRAY);
            float y = itemHeight * i + (itemHeight - paint.ascent() - paint.descent()) / 2;
            canvas.drawText(alphabetList[i], getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (alphabetList.length == 0) {
            return false;
        }
        int index = (int) (event.getY() / getHeight() * alphabetList.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (index != choose && index >= 0 && index < alphabetList.length) {
                    choose = index;
                    if (listener != null) {
                        listener.onAlphabetTouch(alphabetList[index]);
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                choose = -1;
                invalidate();
                break;
        }
        return true;
    }
}
