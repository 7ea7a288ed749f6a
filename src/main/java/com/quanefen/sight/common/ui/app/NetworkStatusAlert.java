/*
 * A banner view that shows one of three network states (failed, connecting, connected) with a
 * tinted background, message and icons, and reports retry and dismiss actions to a single attached
 * listener. setNetworkStatus routes an integer code to one of three private state setters. On
 * failure it can schedule an automatic retry that switches the banner to connecting, while success
 * schedules its own hiding. Both timers live on one shared Handler, which is cleared on failure,
 * manual retry and detach. Retries only happen once a listener is attached.
 */
package com.quanefen.sight.common.ui.app;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanefen.sight.R;
import com.quanefen.sight.common.util.ConfigUtil;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.view.util.ImageUtil;

//display warning for network failure
//auto retry is on by default, setAutoRetry() turns it off
public class NetworkStatusAlert extends RelativeLayout {

    private RelativeLayout viewLayout;
    private TextView messageTextView;
    private QUANEFENAppIcon closeIcon;
    private QUANEFENAppIcon retryIcon;
    private QUANEFENAppIcon okIcon;
    private Animation retryAnimation;
    /**
     * Created in setup with no looper argument, so it posts to the looper of the thread that
     * builds the view. It holds both the pending retry and the delayed hide, so one
     * removeCallbacksAndMessages(null) cancels both.
     */
    private Handler retryHandler;
    private boolean isAutoRetry = true;
    private OnNetworkChangeListener listener;

    public NetworkStatusAlert(Context context) {
        super(context);
        setup();
    }

    public NetworkStatusAlert(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public NetworkStatusAlert(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    /**
     * Inflation into this view must come before the findViewById calls, or they would return null.
     */
    private void setup() {
        retryHandler = new Handler();

        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.alert_network_status, this);
        viewLayout = (RelativeLayout) findViewById(R.id.view_layout);
        messageTextView = (TextView) findViewById(R.id.txt_message);
        closeIcon = (QUANEFENAppIcon) findViewById(R.id.icon_close);
        retryIcon = (QUANEFENAppIcon) findViewById(R.id.icon_retry);
        okIcon = (QUANEFENAppIcon) findViewById(R.id.icon_ok);

        closeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });

        retryIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Cancels a pending automatic retry so the timer cannot call onRetry a second
                    // time. Without a listener, a click neither retries nor changes the display.
                    retryHandler.removeCallbacksAndMessages(null);
                    listener.onRetry();
                    setNetworkStatusAttempt();
                }
            }
        });

        retryAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_anticlockwise);
    }

    public interface OnNetworkChangeListener {
        void onRetry();
        void onDismiss();
    }

    public void attachListener(OnNetworkChangeListener l) {
        this.listener = l;
    }

    //0: failed, 1: connecting, 2: connected
    public void setNetworkStatus(int networkStatus) {
        // Codes other than 0, 1 and 2 fall through every case and leave the banner unchanged.
        switch (networkStatus) {
            case 0:
                setNetworkStatusFail();
                break;
            case 1:
                setNetworkStatusAttempt();
                break;
            case 2:
                setNetworkStatusSuccess();
                break;
        }
    }

    private void setNetworkStatusFail() {
        // Repeated failure calls do not stack retries, and a hide left pending from the connected
        // state is cancelled so the banner stays up.
        retryHandler.removeCallbacksAndMessages(null);
        ImageUtil.setBackgroundTint(getContext(), viewLayout,
                ResourceUtil.getAttribute(getContext(), "NetworkErrorBgErrorColor"));
        messageTextView.setText(getContext().getString(R.string.popup_message_network_timeout));
        retryIcon.setVisibility(View.VISIBLE);
        // Stops the spin started by the connecting state and makes the icon tappable again for a
        // manual retry.
        retryIcon.clearAnimation();
        retryIcon.setClickable(true);
        okIcon.setVisibility(View.GONE);

        //retry after the configured delay
        if (isAutoRetry) {
            // postDelayed takes milliseconds, so a configured value of 5000 calls onRetry five
            // seconds later and then shows connecting. A non-integer value makes parseInt throw.
            retryHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onRetry();
                        setNetworkStatusAttempt();
                    }
                }
            }, Integer.parseInt(ConfigUtil.getProperty("api.polling.retry")));
        }

        // Needed because a dismiss or the auto-hide may have set the banner to GONE, and a sibling
        // may have been drawn over it.
        bringToFront();
        setVisibility(View.VISIBLE);
    }

    /**
     * Visibility and timers are left untouched here. The spinning retry icon is made unclickable,
     * so the user cannot start another retry while one is running.
     */
    private void setNetworkStatusAttempt() {
        ImageUtil.setBackgroundTint(getContext(), viewLayout,
                ResourceUtil.getAttribute(getContext(), "NetworkErrorBgUpdateColor"));
        messageTextView.setText(getContext().getString(R.string.popup_message_network_connecting));
        retryIcon.setVisibility(View.VISIBLE);
        retryIcon.startAnimation(retryAnimation);
        retryIcon.setClickable(false);
        okIcon.setVisibility(View.GONE);
    }

    private void setNetworkStatusSuccess() {
        ImageUtil.setBackgroundTint(getContext(), viewLayout,
                ResourceUtil.getAttribute(getContext(), "NetworkErrorBgCompleteColor"));
        messageTextView.setText(getContext().getString(R.string.popup_message_network_connected));
        retryIcon.setVisibility(View.GONE);
        retryIcon.clearAnimation();
        retryIcon.setClickable(true);
        okIcon.setVisibility(View.VISIBLE);

        // Hides the banner 3000 ms after success unless a later failure call clears the handler
        // first.
        retryHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
            }
        }, 3000);
    }

    /**
     * Only affects failures reported after this call; a retry already posted still runs.
     */
    public void setAutoRetry(boolean enable) {
        isAutoRetry = enable;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Prevents a pending retry or hide from running after the view has left the window.
        retryHandler.removeCallbacksAndMessages(null);
    }
}
