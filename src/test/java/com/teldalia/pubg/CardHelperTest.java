/*
 * Checks CardHelper against the catalogue that ContentServer serves from stubs/content. It covers
 * the nine stored cards and their split into silver, gold and platinum lists with weights per
 * tier, a reload after the served price changes, and the stored rows kept when the server refuses.
 * It also covers the 150 coins paid for each promoted package found installed, and the five-card
 * packs. Each test starts from a CardHelper cleared by AppTest's newProcess, and several read the
 * shared SQLite database directly with raw queries.
 */
package com.teldalia.pubg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.database.Cursor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import content.ContentServer;

public class CardHelperTest extends AppTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads one card's price straight from the card table; requiring exactly one row also proves
     * that a reload replaced the row for that name rather than adding a second one.
     */
    private int price(CardHelper cardHelper, String name) {
        cardHelper.getPackageForInstall(); // the app's tasks close the shared database as they end
        Cursor c = cardHelper.getReadableDatabase().rawQuery("select price from card where name = ?", new String[]{name});
        assertTrue(c.moveToFirst());
        int price = c.getInt(0);
        assertEquals(1, c.getCount());
        c.close();
        return price;
    }

    @Test
    public void servedCardsAreStoredAndSplitIntoTiersWithTheirWeights() {
        CardHelper cardHelper = CardHelper.getInstance(app);

        // Nine cards in all, matching the tier lists below: 4 silver + 3 gold + 2 platinum.
        assertEquals(9, cardHelper.getAllCardsCount());
        assertEquals(10, price(cardHelper, "silver_1"));
        List<CardItem> silver = cardHelper.getCards(CardHelper.CARD_TYPE.SILVER);
        List<CardItem> gold = cardHelper.getCards(CardHelper.CARD_TYPE.GOLD);
        assertEquals(4, silver.size());
        assertEquals(3, gold.size());
        assertEquals(2, cardHelper.getCards(CardHelper.CARD_TYPE.PLATINUM).size());
        CardItem silver4 = silver.get(3);
        assertEquals("cards/silver_4.png", silver4.getPath());
        assertEquals(CardHelper.CARD_TYPE.SILVER, silver4.getCardType());
        assertEquals(12.5, silver4.getSilverPercent(), 0); // served as "12,5%"
        // A card carries a weight for every pack type, so this gold card can also be drawn in
        // silver packs (7.5) and platinum packs (20).
        assertEquals(7.5, gold.get(0).getSilverPercent(), 0);
        assertEquals(20, gold.get(0).getPlatinumPercent(), 0);
    }

    @Test
    public void aReloadUpdatesChangedCardsAndAnUnreachableServerLeavesTheStoredCatalogue() throws Exception {
        // This first start stores the served catalogue, so the refused start at the end has rows
        // to fall back on.
        CardHelper.getInstance(app).getAllCardsCount();
        newProcess();
        server.stop(0);
        // Copies the served list into a temporary folder with only silver_1's price changed from
        // 10 to 99; the replace matches that exact run of elements, and if it finds nothing the
        // copy is unchanged and the 99 checks fail.
        File list = new File(folder.getRoot(), "chest_opener/listdata.xml");
        list.getParentFile().mkdirs();
        Files.writeString(list.toPath(), Files.readString(new File("stubs/content/chest_opener/listdata.xml").toPath())
                .replace("<name>silver_1</name><type>silver</type><price>10<", "<name>silver_1</name><type>silver</type><price>99<"));
        server = ContentServer.start(0, folder.getRoot());
        // Only the port changes; the proxy host set in startApp stays 127.0.0.1.
        System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));

        CardHelper cardHelper = CardHelper.getInstance(app);
        assertEquals(9, cardHelper.getAllCardsCount());
        assertEquals(99, price(cardHelper, "silver_1"));
        // The first silver card carries the reloaded price, so the in-memory tier lists are
        // rebuilt from the updated rows too.
        assertEquals(99, cardHelper.getCards(CardHelper.CARD_TYPE.SILVER).get(0).getPrice());

        newProcess();
        server.stop(0); // the proxy port now refuses
        cardHelper = CardHelper.getInstance(app);
        // With no server answering, both the count and the price of 99 can only come from the rows
        // the previous start stored.
        assertEquals(9, cardHelper.getAllCardsCount());
        assertEquals(99, cardHelper.getCards(CardHelper.CARD_TYPE.SILVER).get(0).getPrice());
    }

    /**
     * Returns the instaled value for one package row: 1 once CardHelper has found that package
     * installed, 0 otherwise.
     */
    private int installed(CardHelper cardHelper, String packageName) {
        Cursor c = cardHelper.getReadableDatabase().rawQuery("select instaled from package where package = ?", new String[]{packageName});
        assertTrue(c.moveToFirst());
        int installed = c.getInt(0);
        c.close();
        return installed;
    }

    /**
     * Registers the package with Robolectric's package manager, so CardHelper's installed check
     * finds it.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void anInstalledPromotedGamePays150CoinsOnce() throws Exception {
        install("com.example.promoted.second");
        CardHelper cardHelper = CardHelper.getInstance(app);

        // With only the second package installed, the first promoted package is still offered, and
        // the second has already paid 150 coins.
        assertEquals("com.example.promoted.first", cardHelper.getPackageForInstall());
        assertEquals(150, prefs("indicators").getInt("count_coins", 0));
        assertEquals(0, installed(cardHelper, "com.example.promoted.first"));
        assertEquals(1, installed(cardHelper, "com.example.promoted.second"));

        newProcess(); // marked installed: the next start pays nothing more
        CardHelper.getInstance(app).getPackageForInstall();
        assertEquals(150, prefs("indicators").getInt("count_coins", 0));
    }

    @Test
    public void twoInstalledPromotedGamesPayOnceEach() {
        install("com.example.promoted.first");
        install("com.example.promoted.second");
        CardHelper cardHelper = CardHelper.getInstance(app);

        // With both promoted packages installed, none is left to offer and the result is the
        // string "empty"; the coins are 2 × 150 = 300.
        assertEquals("empty", cardHelper.getPackageForInstall());
        assertEquals(300, prefs("indicators").getInt("count_coins", 0));
        assertEquals(1, installed(cardHelper, "com.example.promoted.second"));
    }

    @Test
    public void everyPackHoldsFiveCardsOfItsNonZeroWeights() {
        CardHelper cardHelper = CardHelper.getInstance(app);
        for (CardHelper.CARD_TYPE type : CardHelper.CARD_TYPE.values()) {
            for (int pack = 0; pack < 300; pack++) { // the weights add up to 100: the top draw is 1 in 100
                // 300 packs per tier of 5 cards each gives 1500 draws per tier; a card whose
                // weight for that tier is 0 must never appear.
                List<CardItem> cards = cardHelper.getBoughtCards(type);
                assertEquals(5, cards.size());
                for (CardItem card : cards) {
                    double weight = type == CardHelper.CARD_TYPE.SILVER ? card.getSilverPercent()
                            : type == CardHelper.CARD_TYPE.GOLD ? card.getGoldPercent() : card.getPlatinumPercent();
                    assertTrue(card.getPath() + " in a " + type + " pack", weight > 0);
                }
            }
        }
    }
}
