package com.drarevio.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 的手势密码点阵：手指依次划过的点连成密码（点的序号 0-8 依次拼接），抬起时回调 onTouchFinished(0, 密码)
 */
public class TouchMatrix extends View {

    public interface TouchMatrixEventListener {
        /** 点阵页面即将显示 */
        void onTouchMatrixWillShown();

        /**
         * @param code     0: 手势输入完成，1: 用户关闭页面
         * @param password 手势密码，用户关闭时为空
         */
        void onTouchFinished(int code, String password);

        /** 用户点击了页面文字中的链接 */
        void onLinkClick(String url);
    }

    private static final int SIZE = 3;
    private static final int DEFAULT_SIZE_DP = 280;
    private static final int COLOR_IDLE = 0xFFBDBDBD;
    private static final int COLOR_SELECTED = 0xFF3F8EF7;
    private static final int COLOR_ERROR = 0xFFE53935;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Integer> selected = new ArrayList<>();
    private TouchMatrixEventListener listener;
    private boolean tracking = false;
    private boolean showError = false;
    private float touchX;
    private float touchY;

    public TouchMatrix(Context context) {
        this(context, null);
    }

    public TouchMatrix(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setTouchMatrixEventListener(TouchMatrixEventListener listener) {
        this.listener = listener;
    }

    /**
     * 将当前手势标为错误（红色），直到下一次输入
     */
    public void showPasswordErrorMark() {
        showError = true;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultSize = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        int size = Math.min(resolveSize(defaultSize, widthMeasureSpec), resolveSize(defaultSize, heightMeasureSpec));
        setMeasuredDimension(size, size);
    }

    private float cellSize() {
        return Math.min(getWidth(), getHeight()) / (float) SIZE;
    }

    private float centerX(int index) {
        return cellSize() * (index % SIZE + 0.5f);
    }

    private float centerY(int index) {
        return cellSize() * (index / SIZE + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = cellSize();
        int activeColor = showError ? COLOR_ERROR : COLOR_SELECTED;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(cell / 24);
        paint.setColor(activeColor);
        for (int i = 1; i < selected.size(); i++) {
            canvas.drawLine(centerX(selected.get(i - 1)), centerY(selected.get(i - 1)),
                    centerX(selected.get(i)), centerY(selected.get(i)), paint);
        }
        if (tracking && !selected.isEmpty()) {
            int last = selected.get(selected.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), touchX, touchY, paint);
        }

        for (int i = 0; i < SIZE * SIZE; i++) {
            boolean isSelected = selected.contains(i);
            paint.setColor(isSelected ? activeColor : COLOR_IDLE);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(centerX(i), centerY(i), cell / 4, paint);
            if (isSelected) {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(centerX(i), centerY(i), cell / 10, paint);
            }
        }
    }

    /**
     * @return 坐标所在的点的序号，不在任何点上时返回 -1
     */
    private int hitTest(float x, float y) {
        float cell = cellSize();
        int col = (int) (x / cell);
        int row = (int) (y / cell);
        if (col < 0 || col >= SIZE || row < 0 || row >= SIZE) {
            return -1;
        }
        int index = row * SIZE + col;
        float dx = x - centerX(index);
        float dy = y - centerY(index);
        return dx * dx + dy * dy <= (cell / 4) * (cell / 4) ? index : -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                selected.clear();
                showError = false;
                tracking = true;
                select(hitTest(touchX, touchY));
                break;
            case MotionEvent.ACTION_MOVE:
                select(hitTest(touchX, touchY));
                break;
            case MotionEvent.ACTION_UP:
                tracking = false;
                if (!selected.isEmpty() && listener != null) {
                    listener.onTouchFinished(0, getPassword());
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                selected.clear();
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    private void select(int index) {
        if (index >= 0 && !selected.contains(index)) {
            selected.add(index);
        }
    }

    private String getPassword() {
        StringBuilder sb = new StringBuilder();
        for (int index : selected) {
            sb.append(index);
        }
        return sb.toString();
    }
}
