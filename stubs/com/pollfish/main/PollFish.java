/*
 * Stand-in for the survey network's SDK, which no registry here serves: show() opens a survey,
 * which the player completes at once, and then closes it, calling on the activity given to
 * initWith each callback that it implements.
 */
package com.pollfish.main;

import android.app.Activity;

import com.pollfish.interfaces.PollfishClosedListener;
import com.pollfish.interfaces.PollfishOpenedListener;
import com.pollfish.interfaces.PollfishSurveyCompletedListener;

public class PollFish {
    private static Activity activity;

    public static class ParamsBuilder {
        public ParamsBuilder(String apiKey) {
        }

        public ParamsBuilder build() {
            return this;
        }
    }

    public static void initWith(Activity activity, ParamsBuilder params) {
        PollFish.activity = activity;
    }

    /**
     * Callbacks fire inside show(), unlike the Pollfish SDK, which waits for the player.
     */
    public static void show() {
        if (activity instanceof PollfishOpenedListener) {
            ((PollfishOpenedListener) activity).onPollfishOpened();
        }
        if (activity instanceof PollfishSurveyCompletedListener) {
            ((PollfishSurveyCompletedListener) activity).onPollfishSurveyCompleted(false, 0);
        }
        if (activity instanceof PollfishClosedListener) {
            ((PollfishClosedListener) activity).onPollfishClosed();
        }
    }

    public static void hide() {
        // Nothing is on screen between surveys here.
    }
}
