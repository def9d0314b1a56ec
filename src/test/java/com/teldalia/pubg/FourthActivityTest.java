/*
 * Follows a platinum pack from the shop into the opening screen. The card backs show the platinum
 * image, the deal sound plays once, and opening a card shows its face, disables it and plays one
 * rarity sound. Back is ignored while any card is still closed and finishes the screen once all
 * five are open.
 */
package com.teldalia.pubg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FourthActivityTest extends AppTest {
    private static final int[] CARDS = {R.id.imageViewFirstCard, R.id.imageViewSecondCard,
            R.id.imageViewThirdCard, R.id.imageViewFourthCard, R.id.imageViewFifthCard};

    /**
     * Sums the sounds of all three tiers, because which tiers the drawn cards have is not fixed.
     */
    private static int rarityPlayed() {
        return played(R.raw.silver_card) + played(R.raw.gold_card) + played(R.raw.platinum_card);
    }

    @Test
    public void aBoughtPackIsDealtThenOpenedCardByCardOrAllAtOnce() {
        // 500 coins are enough for a platinum pack; ThirdActivityTest shows that 499 are not.
        prefs("indicators").edit().putInt("count_coins", 500).commit();
        ThirdActivity shop = Robolectric.buildActivity(ThirdActivity.class).setup().get();
        shop.findViewById(R.id.imageButtonPlatinumCards).performClick(); // gold and platinum cards: particles
        FourthActivity activity = Robolectric.buildActivity(FourthActivity.class,
                shadowOf(shop).getNextStartedActivity()).setup().get();
        ImageView first = (ImageView) activity.findViewById(R.id.imageViewFirstCard);
        View openAll = activity.findViewById(R.id.imageButtonOpenAll);
        // Compared by constant state, because each getDrawable call returns a new Drawable object.
        assertSame(activity.getResources().getDrawable(R.drawable.card_platinum).getConstantState(),
                first.getDrawable().getConstantState());
        assertEquals(1, played(R.raw.distribution_of_cards));
        // Robolectric plays the animations through while the screen starts: the deal is over.
        for (int card : CARDS) {
            assertEquals(View.VISIBLE, activity.findViewById(card).getVisibility());
        }
        assertTrue(openAll.isEnabled());

        Drawable back = first.getDrawable();
        first.performClick();
        assertNotSame(back, first.getDrawable()); // the face from assets
        assertFalse(first.isEnabled());
        assertEquals(1, rarityPlayed());
        activity.onBackPressed();
        assertFalse(activity.isFinishing()); // four cards are still closed

        // Open all opens the four cards still closed, each adding one rarity sound: 1 + 4 = 5.
        openAll.performClick();
        for (int card : CARDS) {
            assertFalse(activity.findViewById(card).isEnabled());
        }
        assertFalse(openAll.isEnabled());
        assertEquals(5, rarityPlayed());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
