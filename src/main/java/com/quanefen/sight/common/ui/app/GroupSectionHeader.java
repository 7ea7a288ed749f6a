/*
 * A section header with a title and a count, inflated from a layout. The title comes from the XML
 * attribute at index 0 or from setText, and the count is set only in code.
 */
package com.quanefen.sight.common.ui.app;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanefen.sight.R;

public class GroupSectionHeader extends FrameLayout {
    private RelativeLayout headerView     ;
    private TextView       headerTextView ;
    private TextView       countTextView  ;

    public GroupSectionHeader(Context context) {
        this(context, null);
    }

    public GroupSectionHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(attrs);
    }

    public GroupSectionHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(attrs);
    }

    private void setup(AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.header_group_section, this);
        headerView     = findViewById(R.id.view_header);
        headerTextView = findViewById(R.id.txt_header );
        countTextView  = findViewById(R.id.txt_count  );

        if (attrs != null) {
            // The TypedArray is recycled in finally, so it is released even if reading the title
            // throws.
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.GroupSectionHeader, 0, 0);

            try {
                setText(a);
            } finally {
                a.recycle();
            }
        }
    }

    private void setText(TypedArray a) {
        String text = a.getString(0);

        // A missing title attribute keeps the layout's default text.
        if (    text != null) {
            headerTextView.setText(text);
        }
    }

    public void setText(String text) {
        headerTextView.setText(text);
    }

    /**
     * With enclose true the count is wrapped in parentheses, e.g. 5 becomes "(5)"; otherwise it is
     * just "5". Negative numbers pass through unchanged, e.g. "(-1)".
     */
    public void setCount(int count, boolean enclose) {
        String countText;

        if (enclose) {
            countText = "(" + count + ")";

        } else {
            countText = String.valueOf(count);
        }

        countTextView.setText(countText);
    }
}
