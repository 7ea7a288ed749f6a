/*
 * Runs a callback repeatedly on a java.util.Timer background thread, first after delay ms and then
 * every period ms, until stop cancels the timer.
 */
package com.quanefen.sight.view.util;

import java.util.Timer;
import java.util.TimerTask;

public class TimerUtil {

    private Timer timer;


    public TimerUtil(final TimerFunction f, int delay, int period) {
        timer = new Timer();

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                f.execute();
            }
        }, delay, period);
    }

    public void stop() {
        timer.cancel();
    }


    public interface TimerFunction {
        void execute();
    }
}
