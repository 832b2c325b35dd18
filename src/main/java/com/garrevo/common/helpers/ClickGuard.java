package com.garrevo.common.helpers;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/**
 * Keeps a button from being tapped again in quick succession.
 */
public class ClickGuard {

    /**
     * Touches within this time after an accepted click are swallowed.
     */
    private static final long GUARD_MILLIS = 1000;

    /**
     * Keeps the view's own click listener and ignores the taps that follow an accepted click
     * within GUARD_MILLIS.
     */
    public static void guard(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            private long lastClick;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                long now = SystemClock.elapsedRealtime();
                // Every touch, DOWN included, is swallowed for one second after an accepted click.
                // lastClick 0 means no click has been accepted yet.
                if (lastClick != 0 && now - lastClick < GUARD_MILLIS) {
                    return true;
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    lastClick = now;
                }
                // Returning false lets the view's own handling, and so its click listener, run.
                return false;
            }
        });
    }
}
