/*
 * Checks the shop: a gold pack bought with 130 coins, a platinum tap with too few coins opening
 * the earn dialog, and a first start with the server unreachable. A bought pack takes its price
 * and adds five cards to the "cards" preferences. It sends the cards' paths and tiers to
 * FourthActivity under fixed extra keys, and the pack buttons stay disabled until the screen
 * resumes.
 */
package com.teldalia.pubg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class ThirdActivityTest extends AppTest {
    /**
     * Extra keys, in dealing order, for each card's asset path and, in TYPES, its tier.
     */
    private static final String[] CARDS = {"first_card", "second_card", "third_card", "fourth_card", "fifth_card"};
    private static final String[] TYPES = {"first_type", "second_type", "third_type", "fourth_type", "fifth_type"};

    @Test
    public void buyingAGoldPackStoresFiveCardsTakesTheCoinsAndOpensIt() {
        prefs("indicators").edit().putInt("count_coins", 130).commit();
        ActivityController<ThirdActivity> controller = Robolectric.buildActivity(ThirdActivity.class).setup();
        ThirdActivity activity = controller.get();

        activity.findViewById(R.id.imageButtonGoldCards).performClick();

        // 130 − 30 = 100, the price of a gold pack.
        assertEquals(30, prefs("indicators").getInt("count_coins", 0));
        int stored = 0;
        // Sums the counts, not the keys, because a pack may repeat a card and so store five copies
        // under fewer than five keys.
        for (Object count : prefs("cards").getAll().values()) {
            stored += (Integer) count;
        }
        assertEquals(5, stored);
        assertFalse(activity.findViewById(R.id.imageButtonSilverCards).isEnabled());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FourthActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("gold", intent.getStringExtra("type"));
        for (int i = 0; i < 5; i++) {
            String path = intent.getStringExtra(CARDS[i]);
            assertTrue(path, prefs("cards").getInt(path, 0) > 0);
            // Each path contains its tier's lower-case name, as in cards/gold_2.png.
            assertTrue(path.contains(((CardHelper.CARD_TYPE) intent.getSerializableExtra(TYPES[i])).name().toLowerCase()));
        }

        controller.pause().resume();
        // Resuming enables the pack buttons again and shows the reduced balance.
        assertTrue(activity.findViewById(R.id.imageButtonSilverCards).isEnabled());
        assertEquals("x30", text(activity, R.id.textViewCountCoins));
    }

    @Test
    public void tooFewCoinsOpensTheDialogWhoseEarnOpensTheEarnScreenAndLaterClosesIt() {
        // 499 coins fail while FourthActivityTest's 500 succeed, so the platinum price is exactly
        // 500.
        prefs("indicators").edit().putInt("count_coins", 499).commit();
        ThirdActivity activity = Robolectric.buildActivity(ThirdActivity.class).setup().get();

        activity.findViewById(R.id.imageButtonPlatinumCards).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(499, prefs("indicators").getInt("count_coins", 0));
        assertEquals(0, prefs("cards").getAll().size());
        dialog.findViewById(R.id.imageButtonEarn).performClick();
        assertEquals(SecondActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        dialog.findViewById(R.id.imageButtonLater).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aFirstStartWithTheServerUnreachableShowsNoCardsAndAPackTapKeepsTheCoins() {
        server.stop(0); // no catalogue is stored yet
        prefs("indicators").edit().putInt("count_coins", 40).commit();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no catalogue stored, fullness is 0%.
        assertEquals("0%", text(home, R.id.textViewFullnessCollections));
        // Building these screens with an empty catalogue must not throw.
        Robolectric.buildActivity(SecondActivity.class).setup();
        Robolectric.buildActivity(FifthActivity.class).setup();
        ThirdActivity activity = Robolectric.buildActivity(ThirdActivity.class).setup().get();

        activity.findViewById(R.id.imageButtonSilverCards).performClick();

        // No pack screen is started, the coins stay at 40 and the button stays enabled.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(40, prefs("indicators").getInt("count_coins", 0));
        assertTrue(activity.findViewById(R.id.imageButtonSilverCards).isEnabled());
    }
}
