/*
 * Checks the home screen: the coin and fullness labels read from stored preferences, and the
 * analytics session started. It also checks that each of the three buttons scales to 1.15 while
 * pressed and back to 1.0 on release, then starts its screen and plays the click sound.
 */
package com.teldalia.pubg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;

import com.flurry.android.FlurryAgent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTest {

    @Test
    public void startShowsCoinsAndFullnessOfTheServedCatalogue() {
        prefs("indicators").edit().putInt("count_coins", 70).commit();
        prefs("cards").edit().putInt("cards/silver_1.png", 2).putInt("cards/gold_1.png", 1).commit();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("x70", text(activity, R.id.textViewCountCoins));
        assertEquals("22%", text(activity, R.id.textViewFullnessCollections)); // 2 of 9 cards
        // Starting the screen also opens a Flurry session.
        assertTrue(FlurryAgent.isSessionActive());
    }

    @Test
    public void buttonsOpenTheirScreensWithTheClickSoundAndGrowWhilePressed() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] buttons = {R.id.imageButtonEarnMoney, R.id.imageButtonBuyCards, R.id.imageButtonCollection};
        Class<?>[] screens = {SecondActivity.class, ThirdActivity.class, FifthActivity.class};

        for (int i = 0; i < buttons.length; i++) {
            View button = activity.findViewById(buttons[i]);
            // A raw down and up pair, rather than performClick, so the buttons' touch handling,
            // which does the scaling, is exercised.
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            assertEquals(1.15f, button.getScaleX(), 0);
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            assertEquals(1.0f, button.getScaleX(), 0);
            idle(0); // the release clicks

            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            // The click count builds up over the loop, one per button so far, which is i + 1.
            assertEquals(i + 1, played(R.raw.any_button));
        }
    }
}
