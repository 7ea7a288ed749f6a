/*
 * Shows a TouchMatrix input view with four HTML text areas and a back button, and reports what the
 * user does to one static TouchMatrixEventListener. Outside code must set the listener with the
 * static setter before launch. It can then reach the live screen through getInstance and fill it
 * with setTitle, setTip, setMessage and setFooter. Each setter renders HTML, loading inline images
 * as drawable resources, then replaces its URL spans so that a tapped link closes the page and
 * calls onLinkClick. Any other finish, including the back button, calls onTouchFinished(1, "").
 */
package com.drarevio;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.drarevio.ui.TouchMatrix;
import com.drarevio.utils.ResourceHelper;

import java.util.ArrayList;

public class TouchMatrixActivity extends Activity {
    TouchMatrix touchMatrix;
    Button btnBack;
    TextView txtTitle;
    TextView txtTip;
    TextView txtMessage;
    TextView txtFooter;

    // 点击链接关闭页面时置为true，用来屏蔽finish()中的onTouchFinished(1,"")回调
    boolean skipUserCancelCallback = false;

    /**
     * Set in onCreate and never cleared here. getInstance returns null until the first onCreate.
     */
    static TouchMatrixActivity instance = null;
    static TouchMatrix.TouchMatrixEventListener touchMatrixEventListener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceHelper.getId(this, "R.layout.youyun_activity_touch_matrix"));

        instance = this;

        touchMatrix = (TouchMatrix) findViewById(ResourceHelper.getId(this, "R.id.touch_matrix"));
        // The listener is handed to the view only here. Calling setTouchMatrixEventListener later
        // changes the static field but not this view.
        touchMatrix.setTouchMatrixEventListener(touchMatrixEventListener);

        btnBack = (Button) findViewById(ResourceHelper.getId(this, "R.id.btn_back"));

        txtTitle = (TextView) findViewById(ResourceHelper.getId(this, "R.id.txt_title"));
        // LinkMovementMethod makes clickable spans, including the replaced URLSpans, receive taps.
        txtTitle.setMovementMethod(LinkMovementMethod.getInstance()); //Make links clickable

        txtTip = (TextView) findViewById(ResourceHelper.getId(this, "R.id.txt_tip"));
        txtTip.setMovementMethod(LinkMovementMethod.getInstance()); //Make links clickable

        txtMessage = (TextView) findViewById(ResourceHelper.getId(this, "R.id.txt_message"));
        txtMessage.setMovementMethod(LinkMovementMethod.getInstance()); //Make links clickable

        txtFooter = (TextView) findViewById(ResourceHelper.getId(this, "R.id.txt_footer"));
        txtFooter.setMovementMethod(LinkMovementMethod.getInstance()); //Make links clickable

        // Going through finish means a back tap also reports onTouchFinished(1, "").
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // This runs after every view is bound, so a listener that calls setTitle or showBackButton
        // from here finds the views non-null.
        if (touchMatrixEventListener != null) {
            touchMatrixEventListener.onTouchMatrixWillShown();
        }
    }

    public static TouchMatrixActivity getInstance() {
        return instance;
    }

    public void showBackButton(boolean bCanBack) {
        btnBack.setVisibility(bCanBack ? View.VISIBLE : View.GONE);
    }

    /**
     * title is not used. Only message appears, as a short toast.
     */
    public void showError(final String title,final String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * This overloads Activity.setTitle. A String argument selects this version, which writes into
     * txtTitle and not the window title.
     */
    public void setTitle(String htmlText) {
        txtTitle.setText(Html.fromHtml(htmlText, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                // getHeight is 0 before layout, so icons then fall back to their intrinsic size.
                return getIconForHtmlText(source, txtTitle.getHeight());
            }
        }, null));
        observeUrlClick(txtTitle);
    }

    public void setTip(String htmlText) {
        txtTip.setText(Html.fromHtml(htmlText, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                return getIconForHtmlText(source, txtTip.getHeight());
            }
        }, null));
        observeUrlClick(txtTip);
    }

    public void setMessage(String htmlText) {
        txtMessage.setText(Html.fromHtml(htmlText, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                return getIconForHtmlText(source, txtMessage.getHeight());
            }
        }, null));
        observeUrlClick(txtMessage);
    }

    public void setFooter(String htmlText) {
        txtFooter.setText(Html.fromHtml(htmlText, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                return getIconForHtmlText(source, txtFooter.getHeight());
            }
        }, null));
        observeUrlClick(txtFooter);
    }

    public void showPasswordErrorMark() {
        touchMatrix.showPasswordErrorMark();
    }

    /**
     * Must be called before the activity starts, because onCreate reads the field once for the
     * view.
     */
    public static void setTouchMatrixEventListener(TouchMatrix.TouchMatrixEventListener touchMatrixEventListener) {
        TouchMatrixActivity.touchMatrixEventListener = touchMatrixEventListener;
    }

    /**
     * source is looked up as a drawable resource name in this app's package. An unknown name gives
     * id 0 and a null drawable. With maxHeight 48, the icon is forced to a 48x48 square whatever
     * its aspect ratio.
     */
    Drawable getIconForHtmlText(String source, int maxHeight) {
        int resourceId = getResources().getIdentifier(source, "drawable", getPackageName());
        if (resourceId == 0) {
            return null;
        }

        Drawable drawable = getResources().getDrawable(resourceId);
        if (drawable == null) {
            return null;
        }

        if (maxHeight > 0) {
            drawable.setBounds(0, 0, maxHeight, maxHeight);
        }
        else {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }

        return drawable;
    }

    void replaceURLSpan() {
    }

    /**
     * Records the range and flags of every span, builds an onClick-overriding URLSpan in place of
     * each URLSpan, removes all the old spans, and re-adds the recorded ones in list order. Spans
     * that are not URLSpans are re-added unchanged. If the text is not Spannable, nothing is
     * replaced.
     */
    void observeUrlClick(TextView textView) {
        class SpanInfo {
            public int Start;
            public int End;
            public Object Span;
            public int Flags;
        }

        ArrayList<SpanInfo> spans = new ArrayList<>();
        CharSequence text = textView.getText();
        if (text instanceof Spannable) {
            final Spannable sText = (Spannable) text;
            // The snapshot is taken before any removal, so the positions recorded stay valid while
            // the spans are put back.
            Object list[] = sText.getSpans(0, text.length(), Object.class);
            for (Object span : list) {
                SpanInfo info = new SpanInfo();
                info.Start = sText.getSpanStart(span);
                info.End = sText.getSpanEnd(span);
                info.Flags = sText.getSpanFlags(span);

                if (span instanceof URLSpan) {
                    info.Span = new URLSpan(((URLSpan) span).getURL()) {
                        @Override
                        public void onClick(View view) {
                            // onClick does not call super, so without a listener a tapped link
                            // does nothing.
                            if (touchMatrixEventListener != null) {
                                // The flag is set before finish so that finish skips the cancel
                                // callback. The listener then gets only onLinkClick with the
                                // link's URL.
                                TouchMatrixActivity.this.skipUserCancelCallback = true;
                                TouchMatrixActivity.this.finish();

                                touchMatrixEventListener.onLinkClick(getURL());
                            }
                        }
                    };
                }
                else {
                    info.Span = span;
                }
                spans.add(info);
            }

            for (Object span : list) {
                sText.removeSpan(span);
            }

            for (SpanInfo info : spans) {
                sText.setSpan(info.Span, info.Start, info.End, info.Flags);
            }
        }

        textView.invalidate();
    }

    @Override
    public void finish() {
        super.finish();

        // Result code 1 with an empty string is the cancel report. It is sent after super.finish
        // and is skipped only when a link closed the page.
        if (touchMatrixEventListener != null && !skipUserCancelCallback) {
            touchMatrixEventListener.onTouchFinished(1, "");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the back button is hidden, the back key is consumed, so the user cannot leave
        // except by a link or by the listener's own action.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (btnBack.getVisibility() != View.VISIBLE) {
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }
}
