/*
 * Drives ExampleActivity under Robolectric's paused main looper and samples every 5 s of simulated
 * time from 0 to 60 s. At each step it prints each banner child's class and tag and whether the
 * latest Dialog is showing, then advances the looper clock.
 */
package com.drameria.ad.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs ExampleActivity in Robolectric for a minute of ad time, in 5 s steps, and prints what the
 * banner holds and whether an interstitial shows. Not part of the tests: see the README.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() {
        // setup() takes the Activity through create, start and resume, so onCreate has already
        // started both ads.
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        for (int second = 0; second <= 60; second += 5) {
            StringBuilder views = new StringBuilder();
            for (int i = 0; i < controller.get().banner.getChildCount(); i++) {
                View child = controller.get().banner.getChildAt(i);
                // The tag holds the ad's request time, so a changed tag between samples shows that
                // a new ad replaced the old one.
                views.append(' ').append(child.getClass().getSimpleName()).append('@').append(child.getTag());
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            System.out.println("t=" + second + "s banner:" + views + " | interstitial showing: "
                    + (dialog != null && dialog.isShowing()));
            // Advancing the fake clock runs every timer due within those 5 s, so the minute passes
            // without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        }
        // destroy() reaches onDestroy, which calls removeAdCache.
        controller.pause().stop().destroy();
    }
}
