/*
 * Full-screen dialog shown while a payment's result is pending, owned by a
 * CheckPayOrderStatusThread. Every way out of it (the close text, the return-game button and the
 * back key) reports failure through that thread's doCallback, which dismisses the dialog and
 * notifies the thread's callback. A ten-second countdown started in onCreate holds the return
 * button disabled.
 */
package com.galmera.gameplus.pay;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galmera.gameplus.config.Assembly;
import com.galmera.gameplus.utils.ResourceFinder;

class CheckPayOrderStatusDialog extends Dialog implements View.OnClickListener
{
    private int initLayoutId = 0;
    private Activity mActivity = null;
    /**
     * Owner whose doCallback both closes this dialog and delivers the result; it must be non-null,
     * since the click and back handlers call it unconditionally.
     */
    private CheckPayOrderStatusThread mOwnerThread = null;


    public CheckPayOrderStatusDialog( Activity activity, CheckPayOrderStatusThread ownerThread ){
        super( activity, ResourceFinder.getStyleId( activity, "gl_dialog_full_screen" ) );
        this.mActivity = activity;
        this.mOwnerThread = ownerThread;

        this.setOwnerActivity( activity );

        //根据资源文件获取当前显示的界面
        if( Assembly.isPortrait ){
            initLayoutId = ResourceFinder.getLayoutId( activity, "gl_pt_pay_check_order_status_portrait" );
        }else{
            initLayoutId = ResourceFinder.getLayoutId( activity, "gl_pt_pay_check_order_status" );
        }


        // Touching outside must not dismiss the dialog, because only the handlers below report a
        // result to the owner thread.
        this.setCanceledOnTouchOutside( false );

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( initLayoutId );

        TextView close_id = (TextView) this.findViewById( ResourceFinder.getId( mActivity, "order_close" ) );
        close_id.setOnClickListener( this );

        //	返回游戏
        Button btn =(Button) this.findViewById( ResourceFinder.getId( mActivity, "gl_pay_check_order_status_return_game_btn_id" ) );

        btn.setOnClickListener( this );

        // With 10000 ms in total and 1000 ms ticks, the button counts down for about ten seconds
        // and is re-enabled in onFinish; the close text stays clickable meanwhile.
        CountDown down = new CountDown( btn, 10000, 1000 );
        down.start();
    }


    @Override
    public void onClick(View v) {

        v.getId();

        // Both registered views land here, so the close text and the return button produce the
        // same failure result.
        mOwnerThread.doCallback(
                Integer.parseInt("-10869604"),
                "支付失败，请稍后再试." );
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mOwnerThread.doCallback(
                        Integer.parseInt("-10869604"),
                        "支付失败，请稍后再试." );


            // Returning true consumes the back key, so the default cancel handling does not
            // dismiss the dialog without a result.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 倒计时
     *
     */
    class CountDown extends CountDownTimer {
        private Button mButton;

        //millisInFuture:总共多少毫秒
        //countDownInterval：每多少毫秒 循环一次
        public CountDown(Button button,  long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            mButton = button;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            mButton.setClickable(false);
            mButton.setBackgroundResource(ResourceFinder.getColorId(mActivity, "btn_grey_disable"));
            // Integer division truncates, e.g. 7400 ms remaining shows as (7).
            mButton.setText("返回游戏(" + millisUntilFinished / 1000 + ")");

        }

        @Override
        public void onFinish() {
            mButton.setText("返回游戏");
            mButton.setClickable(true);
            mButton.setBackgroundResource(ResourceFinder.getColorId(mActivity, "btn_red_bg"));
        }
    }
}
