/*
 * Image view that, when a crop attribute is set, scales the drawable by one ratio of the view size
 * to the image size and draws only a horizontal slice of it. The matrix is rebuilt in setFrame on
 * each layout pass, before the frame is applied. The value "top" keeps the lowest rows of the
 * image, and any other value keeps the uppermost rows.
 */
package com.quanefen.sight.common.ui.app;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.quanefen.sight.R;

public class CroppedImageView extends AppCompatImageView {
    private String crop;

    public CroppedImageView(Context context) {
        super(context);
        setup(null);
    }

    public CroppedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(attrs);
    }

    public CroppedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(attrs);
    }

    private void setup(AttributeSet attrs) {
        // MATRIX scale type makes the view draw through the image matrix, which setFrame fills in.
        setScaleType(ImageView.ScaleType.MATRIX);

        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CroppedImageView, 0, 0);
            // Crop stays null when the attribute is absent or the view is built in code, and
            // setFrame then leaves the matrix untouched.
            crop = typedArray.getString(0);
        }
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        if (this.crop != null && getDrawable() != null) {

            Matrix matrix = getImageMatrix();

            int availW = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            int availH = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();

            int intrinsicW = getDrawable().getIntrinsicWidth();
            int intrinsicH = getDrawable().getIntrinsicHeight();

            float fScaleX;
            float fScaleY;

            // A cross-multiplied aspect comparison avoids division. It is true when the image is
            // wider, relative to its height, than the space, and then the height ratio is used;
            // otherwise the width ratio is used.
            if (intrinsicW * availH > intrinsicH * availW) {
                fScaleX = (float) availH / (float) intrinsicH;
                fScaleY = fScaleX;
            } else {
                fScaleX = (float) availW / (float) intrinsicW;
                fScaleY = fScaleX;
            }

            // availH / fScaleY is the number of image rows that fill the view height. Example: a
            // 100x200 image in a 100x100 view gives scale 1 and a 100-row slice. That is rows 100
            // to 200 for "top" and rows 0 to 100 otherwise.
            switch (this.crop) {
                case "top":
                    matrix.setRectToRect(
                            new RectF(0, intrinsicH - ((float) availH / fScaleY), intrinsicW, intrinsicH),
                            new RectF(0, 0, availW, availH),
                            Matrix.ScaleToFit.FILL
                    );
                    break;
                default:
                    matrix.setRectToRect(
                            new RectF(0, 0, intrinsicW, (float) availH / fScaleY),
                            new RectF(0, 0, availW, availH),
                            Matrix.ScaleToFit.FILL
                    );
                    break;
            }

            setImageMatrix(matrix);
        }

        // The matrix is set before super.setFrame, so the new frame is drawn with it.
        return super.setFrame(l, t, r, b);
    }
}
