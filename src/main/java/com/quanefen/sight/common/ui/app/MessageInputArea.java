/*
 * Message entry bar that inflates its layout and keeps references to a notice panel, its text and
 * the input panel. Focus changes on the inner message field are forwarded to one listener, which
 * is stored through the overridden setOnFocusChangeListener. Clicks on the send icon go to a
 * CompositeOnClickListener, which callers extend through addOnClickListener. updateView chooses
 * between the input panel and the notice panel from the recipient's flags and then shows the whole
 * bar.
 */
package com.quanefen.sight.common.ui.app;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanefen.sight.R;
import com.quanefen.sight.common.CompositeOnClickListener;
import com.quanefen.sight.common.FontCache;
import com.quanefen.sight.dto.AddressBookDto;

public class MessageInputArea extends LinearLayout {

    private LinearLayout invalidLayout;
    private TextView invalidTextView;
    private LinearLayout inputLayout;
    private CompositeOnClickListener compositeOnClickListener;
    private OnFocusChangeListener onFocusChangeListener;

    public MessageInputArea(Context context) {
        super(context);
        setup();
    }

    public MessageInputArea (Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public MessageInputArea (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    /**
     * The view references cached here are used by updateView, and setListeners creates the
     * composite that addOnClickListener needs. So setup must run before either of those is called.
     */
    private void setup() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.input_message_area, this);

        invalidLayout = (LinearLayout) findViewById(R.id.layout_invalid);
        invalidTextView =  (TextView) findViewById(R.id.txt_invalid);
        inputLayout = (LinearLayout) findViewById(R.id.layout_input);

        setListeners();
    }

    private void setListeners() {
        QUANEFENAppIcon sendIcon = (QUANEFENAppIcon) findViewById(R.id.btn_send_message);
        EditText messageInput = (EditText) findViewById(R.id.txt_input_message);

        // The listener field is read when each event fires, so a listener registered after
        // construction still receives events. While it is null, focus changes are ignored.
        messageInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (onFocusChangeListener != null) {
                    onFocusChangeListener.onFocusChange(view, hasFocus);
                }
            }
        });

        Typeface tf = FontCache.get(getContext().getString(R.string.font_axis), getContext());
        messageInput.setTypeface(tf);

        compositeOnClickListener = new CompositeOnClickListener();
        sendIcon.setOnClickListener(compositeOnClickListener);

        // A no-op listener is added during construction, so the composite always holds at least
        // one entry.
        addOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Each listener passed in is added to the composite that is attached to the send icon.
     */
    public void addOnClickListener(OnClickListener onClickListener) {
        compositeOnClickListener.add(onClickListener);
    }

    /**
     * This stores the listener without calling super, so the container gets no focus listener of
     * its own. The listener receives focus changes of the inner message field instead, through the
     * forwarder set in setListeners.
     */
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
        this.onFocusChangeListener = onFocusChangeListener;
    }

    /**
     * Blocked is checked before blacklist, so a recipient with both flags set shows the blocked
     * message. A null recipient, or one with neither flag, shows the input. In every branch the
     * bar itself ends up visible.
     */
    public void updateView(AddressBookDto.Character recipient) {
        if (recipient != null && recipient.isBlocked) {
            invalidTextView.setText(R.string.m031_chat_input_blocked);

            invalidLayout.setVisibility(View.VISIBLE);
            inputLayout.setVisibility(View.GONE);
        } else if (recipient != null && recipient.isBlackList ) {
            invalidTextView.setText(R.string.m031_chat_input_blacklist);

            invalidLayout.setVisibility(View.VISIBLE);
            inputLayout.setVisibility(View.GONE);
        } else {
            invalidLayout.setVisibility(View.GONE);
            inputLayout.setVisibility(View.VISIBLE);
        }

        setVisibility(View.VISIBLE);
    }
}
