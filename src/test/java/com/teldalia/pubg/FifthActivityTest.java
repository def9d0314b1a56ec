/*
 * Drives the collection screen, opened through the home screen's collection button, with five
 * coins and three owned cards stored in the "cards" preferences under their asset paths. It checks
 * the grid for each tier tab, where owned cards are bright with a count and price and the rest are
 * dimmed. It also checks the sell flow: a count dialog, then a confirm dialog. A confirmed sale
 * updates both preference files, the coin label, the fullness label and the card's grid cell.
 */
package com.teldalia.pubg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class FifthActivityTest extends AppTest {
    private FifthActivity activity;
    private RecyclerView grid;

    @Before
    public void ownSomeCards() {
        prefs("indicators").edit().putInt("count_coins", 5).commit();
        // Three distinct cards are owned (silver_1 ×3, silver_3 ×1, gold_2 ×1): 3 of the 9 cards
        // gives the 33% fullness checked after the first sale.
        prefs("cards").edit().putInt("cards/silver_1.png", 3).putInt("cards/silver_3.png", 1)
                .putInt("cards/gold_2.png", 1).commit();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.imageButtonCollection).performClick();
        // Builds the screen from the intent the home button started, so FifthActivity receives
        // exactly what MainActivity sends.
        activity = Robolectric.buildActivity(FifthActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        grid = (RecyclerView) activity.findViewById(R.id.recyclerViewCard);
    }

    private CardAdapter.ViewHolder card(int position) {
        idle(100); // lets the grid lay out
        return (CardAdapter.ViewHolder) grid.findViewHolderForAdapterPosition(position);
    }

    /**
     * An owned card shows at full alpha, with its count as "x" plus the copies and the price as
     * served, such as 10 for silver_1 and 40 for gold_2.
     */
    private void assertOwned(int position, String count, String price) {
        CardAdapter.ViewHolder card = card(position);
        assertEquals(1.0f, card.getImageViewCard().getAlpha(), 0);
        assertEquals(View.VISIBLE, card.getTextViewCount().getVisibility());
        assertEquals(count, card.getTextViewCount().getText().toString());
        assertEquals(price, card.getTextViewPrice().getText().toString());
    }

    /**
     * A card not owned is drawn at alpha 0.3, with its count and coin icon removed from the
     * layout.
     */
    private void assertNotOwned(int position) {
        CardAdapter.ViewHolder card = card(position);
        assertEquals(0.3f, card.getImageViewCard().getAlpha(), 0.001);
        assertEquals(View.GONE, card.getTextViewCount().getVisibility());
        assertEquals(View.GONE, card.getImageViewCoin().getVisibility());
    }

    @Test
    public void eachTabShowsItsTiersCardsOwnedBrightOthersDimmed() {
        // The silver tab shows first: 4 silver cards in two columns, with silver_1 (three copies,
        // price 10) at position 0 and an unowned card at position 1.
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertOwned(0, "x3", "10");
        assertNotOwned(1);
        // The left decoration is 4 dp converted to pixels and truncated to an int, the same way
        // the grid computes its spacing.
        assertEquals((int) (4 * activity.getResources().getDisplayMetrics().density),
                grid.getLayoutManager().getLeftDecorationWidth(card(0).itemView));

        activity.findViewById(R.id.viewGold).performClick();
        assertEquals(3, grid.getAdapter().getItemCount());
        assertNotOwned(0);
        assertOwned(1, "x1", "40");
        // The tab also swaps the background; drawables are compared by constant state because each
        // getDrawable call returns a new Drawable object.
        assertSame(activity.getResources().getDrawable(R.drawable.bg_gold_cards).getConstantState(),
                ((ImageView) activity.findViewById(R.id.imageViewBackground)).getDrawable().getConstantState());

        activity.findViewById(R.id.viewPlatinum).performClick();
        assertEquals(2, grid.getAdapter().getItemCount());
        // Neither platinum card is owned, so position 1 is dimmed too.
        assertNotOwned(1);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Tapping a card's image opens its sell dialog; startCount is the count the dialog opens with.
     */
    private Dialog sell(int position, String startCount) {
        card(position).getImageViewCard().performClick();
        Dialog sell = ShadowDialog.getLatestDialog();
        assertEquals(startCount, text(sell, R.id.count));
        return sell;
    }

    @Test
    public void sellingCopiesThenTheLastCopyPaysAndUpdatesStorageLabelsAndGrid() {
        Dialog sell = sell(0, "2"); // three copies: at most two are sold at once
        // Plus cannot go past the two-copy limit, and minus stops at 1: two presses from 2 leave
        // 1.
        sell.findViewById(R.id.plus).performClick();
        assertEquals("2", text(sell, R.id.count));
        sell.findViewById(R.id.minus).performClick();
        sell.findViewById(R.id.minus).performClick();
        assertEquals("1", text(sell, R.id.count));
        sell.findViewById(R.id.plus).performClick();
        sell.findViewById(R.id.imageButtonSell).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotSame(sell, confirm);
        // 2 copies × price 10 = 20 coins.
        assertEquals("ARE YOU SURE YOU WANT TO SELL 2 CARDS FOR 20 COINS?", text(confirm, R.id.textViewConfirmMessage));

        confirm.findViewById(R.id.imageButtonSell).performClick();
        assertFalse(confirm.isShowing());
        assertFalse(sell.isShowing());
        assertEquals(1, prefs("cards").getInt("cards/silver_1.png", 0));
        // 5 + 20 = 25 coins; silver_1 still has one copy, so fullness stays 3 of 9 = 33%.
        assertEquals(25, prefs("indicators").getInt("count_coins", 0));
        assertEquals("x25", text(activity, R.id.textViewCountCoins));
        assertEquals("33%", text(activity, R.id.textViewFullnessCollections));
        assertEquals(1, played(R.raw.coin_add));
        assertOwned(0, "x1", "10");

        sell(0, "1").findViewById(R.id.imageButtonSell).performClick();
        assertEquals("ARE YOU SURE YOU WANT TO SELL 1 CARDS FOR 10 COINS?",
                text(ShadowDialog.getLatestDialog(), R.id.textViewConfirmMessage));
        ShadowDialog.getLatestDialog().findViewById(R.id.imageButtonSell).performClick();
        // Selling the last copy removes the key instead of storing 0, which drops fullness to 2 of
        // 9 = 22% and raises the coins to 25 + 10 = 35.
        assertFalse(prefs("cards").contains("cards/silver_1.png"));
        assertEquals("x35", text(activity, R.id.textViewCountCoins));
        assertEquals("22%", text(activity, R.id.textViewFullnessCollections));
        assertNotOwned(0);
    }

    @Test
    public void backClosesBothDialogsAndSellsNothing() {
        // Position 2 holds a card with a single copy, so the count starts at 1.
        Dialog sell = sell(2, "1");
        sell.findViewById(R.id.imageButtonSell).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Back on the confirm dialog closes the sell dialog under it too, and nothing is stored.
        confirm.findViewById(R.id.imageButtonBack).performClick();

        assertFalse(confirm.isShowing());
        assertFalse(sell.isShowing());
        assertEquals(1, prefs("cards").getInt("cards/silver_3.png", 0));
        assertEquals(5, prefs("indicators").getInt("count_coins", 0));
    }
}
