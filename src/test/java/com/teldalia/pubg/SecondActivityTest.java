/*
 * Checks the earn screen's two rewards, a watched video paying 50 coins and a completed survey
 * paying 150, each with one coin sound. The RewardedVideoAd on the test classpath reports loaded
 * on the next turn of the main looper. When shown, it runs its callbacks from opened through
 * rewarded to closed in one call, so a tap pays at once.
 */
package com.teldalia.pubg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SecondActivityTest extends AppTest {

    @Test
    public void watchingTheVideoPays50AndLoadsTheNextAd() {
        prefs("indicators").edit().putInt("count_coins", 10).commit();
        ActivityController<SecondActivity> controller = Robolectric.buildActivity(SecondActivity.class).setup();
        SecondActivity activity = controller.get();
        View video = activity.findViewById(R.id.imageButtonWatchVideo);
        assertTrue(video.isEnabled()); // the first ad has loaded
        assertEquals(1.0f, video.getAlpha(), 0);

        video.performClick();

        // 10 + 50 = 60 coins.
        assertEquals(60, prefs("indicators").getInt("count_coins", 0));
        assertEquals(1, played(R.raw.any_button));
        assertEquals(1, played(R.raw.coin_add));
        assertFalse(video.isEnabled()); // dimmed until the next ad has loaded
        assertEquals(0.3f, video.getAlpha(), 0.001);
        // Runs the load posted after the reward, which enables the button again.
        idle(0);
        assertTrue(video.isEnabled());
        // The coin label is refreshed on resume from the stored count.
        controller.pause().resume();
        assertEquals("x60", text(activity, R.id.textViewCountCoins));
    }

    @Test
    public void aCompletedSurveyPays150AndOnlyARewardedClosePlaysTheCoinSound() {
        prefs("indicators").edit().putInt("count_coins", 10).commit();
        SecondActivity activity = Robolectric.buildActivity(SecondActivity.class).setup().get();

        activity.findViewById(R.id.imageButtonPassTheSurvey).performClick();

        // 10 + 150 = 160 coins.
        assertEquals(160, prefs("indicators").getInt("count_coins", 0));
        assertEquals("x160", text(activity, R.id.textViewCountCoins));
        assertEquals(1, played(R.raw.coin_add));

        // Neither close callback pays or plays a sound, so the coins stay at 160 and the coin
        // sound at one play.
        activity.onPollfishClosed(); // a survey closed unfinished
        activity.onRewardedVideoAdClosed(); // an ad closed early
        assertEquals(160, prefs("indicators").getInt("count_coins", 0));
        assertEquals(1, played(R.raw.coin_add));
    }
}
