/*
 * Keeps a card catalogue and a list of app packages in a local SQLite database, filled from two
 * remote XML lists by background tasks that getInstance starts once. The card task upserts each
 * card and rereads the whole table into silver, gold and platinum lists. It also builds three
 * weight lists sorted by drop percent, then sets parsered; getAllCardsCount and getBoughtCards
 * spin until that flag is set. The package task stores package names, rebuilds the list of
 * packages not yet installed and sets parseredPackage, which getPackageForInstall waits on.
 * isPackageInstalled adds coins in shared preferences when a listed package is found on the
 * device, and marks that package installed.
 */
package com.teldalia.pubg;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class CardHelper extends SQLiteOpenHelper {

    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "cardDb";
    /**
     * Single shared instance, created and returned by getInstance.
     */
    private static CardHelper cardHelper;

    public static final String TABLE_CARD = "card";
    public static final String KEY_ID = "_id";
    public static final String KEY_NAME = "name";
    public static final String KEY_TYPE = "type";
    public static final String KEY_PRICE = "price";
    public static final String KEY_SILVER = "silver";
    public static final String KEY_GOLD = "gold";
    public static final String KEY_PLATINUM = "platinum";

    public static final String TABLE_PACKAGE = "package";
    public static final String KEY_PACKAGE = "package";
    public static final String KEY_INSTALED = "instaled";

    /**
     * Listed packages still marked not installed and not found on the device, in query order.
     * updatePackageFromBD rebuilds it and getPackageForInstall reads its first entry.
     */
    private ArrayList<String> packageName = new ArrayList<>();

    /**
     * Cards grouped by their type text. A card whose type names several tiers is placed in each
     * matching list.
     */
    private ArrayList<CardItem> silverCard = new ArrayList<>();
    private ArrayList<CardItem> goldCard = new ArrayList<>();
    private ArrayList<CardItem> platinumCard = new ArrayList<>();

    /**
     * Written by the background tasks and read by waiting loops on other threads. volatile makes
     * the true written at the end of each task visible to those threads.
     */
    private volatile boolean parsered = false;
    private volatile boolean parseredPackage = false;
    /**
     * Set by getInstance once both tasks have been launched.
     */
    private boolean startParsere = false;

    /**
     * Each list holds every card, whatever its type, sorted ascending by that tier's percent.
     * getBoughtCards walks them as cumulative weight tables.
     */
    private ArrayList<CardItem> silverPackagePercent = new ArrayList<>();
    private ArrayList<CardItem> goldPackagePercent = new ArrayList<>();
    private ArrayList<CardItem> platinumPackagePercent = new ArrayList<>();
    /**
     * Smallest nonzero percent per tier, starting at 100, then the total of all percents per tier.
     * Both are filled while cards are read back from the database.
     */
    private double minPercentSilver = 100;
    private double minPercentGold = 100;
    private double minPercentPlatinum = 100;
    private double sumPercentSilver = 0;
    private double sumPercentGold = 0;
    private double sumPercentPlatinum = 0;

    public enum CARD_TYPE {
        SILVER, GOLD, PLATINUM
    }

    private Context context;
    private SharedPreferences sharedPreferencesIndicators;
    private SharedPreferences.Editor editorIndicators;

    public CardHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        // The private "indicators" preferences hold the coin balance that isPackageInstalled adds
        // to.
        sharedPreferencesIndicators = context.getSharedPreferences("indicators", Context.MODE_PRIVATE);
        editorIndicators = sharedPreferencesIndicators.edit();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Card names and package names are unique, so inserting an existing name throws and the
        // parsers fall back to an update or a skip.
        db.execSQL("create table " + TABLE_CARD + "(" + KEY_ID + " integer primary key," +
                KEY_NAME + " text unique," + KEY_TYPE + " text," + KEY_PRICE + " integer," +
                KEY_SILVER + " real," + KEY_GOLD + " real," + KEY_PLATINUM + " real" + ")");
        db.execSQL("create table " + TABLE_PACKAGE + "(" + KEY_ID + " integer primary key," +
                KEY_PACKAGE + " text unique," + KEY_INSTALED + " integer" + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Builds the helper on the application context so the singleton holds no activity, and starts
     * both download tasks once. It returns at once; the data arrives later.
     */
    public static CardHelper getInstance(Context context) {
        if (cardHelper == null) {
            cardHelper = new CardHelper(context.getApplicationContext());
            if (!cardHelper.isStartParsere()) {
                cardHelper.parseCards();
                cardHelper.parsePackage();
                cardHelper.setStartParsere(true);
            }
        }
        return cardHelper;
    }

    public int getAllCardsCount() {
        // Blocks the calling thread until CardsParser has filled the lists.
        while (!isParsered()) {
        }
        return silverCard.size() + goldCard.size() + platinumCard.size();
    }

    public boolean isParsered() {
        return this.parsered;
    }

    public void setStartParsere(boolean status) {
        startParsere = status;
    }

    public boolean isStartParsere() {
        return startParsere;
    }

    /**
     * Returns the helper's own list, not a copy, and does not wait for parsered.
     */
    public ArrayList<CardItem> getCards(CARD_TYPE cardType) {
        ArrayList<CardItem> cardItemArrayList = null;
        switch (cardType) {
            case SILVER:
                cardItemArrayList = silverCard;
                break;
            case GOLD:
                cardItemArrayList = goldCard;
                break;
            case PLATINUM:
                cardItemArrayList = platinumCard;
                break;
        }
        return cardItemArrayList;
    }

    /**
     * Waits for parsing, then draws five times from the chosen tier's weight table and returns the
     * picked cards, so a card can come up more than once. That tier's percent total must be at
     * least 1, because Random.nextInt rejects a bound of 0.
     */
    public ArrayList<CardItem> getBoughtCards(CARD_TYPE cardType) {
        while (!isParsered()) {
        }
        ArrayList<CardItem> arrayList = new ArrayList();
        Random random = new Random();
        int k = 0;
        while (k < 5) {
            double random_double;
            int randomInt;
            Log.d("randomInt", Double.toString(minPercentSilver));
            switch (cardType) {
                case SILVER:
                    randomInt = 0;
                    random_double = 0;
                    // Runs at least once, since random_double starts at 0 and the minimum is above
                    // 0. It redraws while randomInt*10 is below the smallest nonzero percent. With
                    // percents 2.5 and 7.5 the sum is 10, so randomInt ranges from 1 to 10 and
                    // randomInt*10 from 10 to 100.
                    while (random_double < minPercentSilver) {
                        randomInt = random.nextInt((int) sumPercentSilver) + 1;
                        random_double = randomInt * 10.0;
                    }
                    int x = 0;
                    // Running weights are each percent times 10, truncated. With 2.5 and 7.5 they
                    // are 25 and 100, so randomInt 1 or 2 (threshold 10 or 20) picks the first
                    // card and 3 to 10 pick the second. If no running total reaches the threshold,
                    // this draw adds nothing.
                    for (int i = 0; i < silverPackagePercent.size(); i++) {
                        x += (int) (silverPackagePercent.get(i).getSilverPercent() * 10);
                        if (x >= (randomInt * 10)) {
                            arrayList.add(silverPackagePercent.get(i));
                            break;
                        }
                    }
                    break;
                case GOLD:
                    randomInt = 0;
                    random_double = 0;
                    while (random_double < minPercentGold) {
                        randomInt = random.nextInt((int) sumPercentGold) + 1;
                        random_double = randomInt * 10.0;
                    }
                    x = 0;
                    // Same cumulative walk as for silver, using gold percents.
                    for (int i = 0; i < goldPackagePercent.size(); i++) {
                        x += (int) (goldPackagePercent.get(i).getGoldPercent() * 10);
                        if (x >= (randomInt * 10)) {
                            arrayList.add(goldPackagePercent.get(i));
                            break;
                        }
                    }
                    break;
                case PLATINUM:
                    randomInt = 0;
                    random_double = 0;
                    while (random_double < minPercentPlatinum) {
                        randomInt = random.nextInt((int) sumPercentPlatinum) + 1;
                        random_double = randomInt * 10.0;
                    }
                    x = 0;
                    // Same cumulative walk as for silver, using platinum percents.
                    for (int i = 0; i < platinumPackagePercent.size(); i++) {
                        x += (int) (platinumPackagePercent.get(i).getPlatinumPercent() * 10);
                        if (x >= (randomInt * 10)) {
                            arrayList.add(platinumPackagePercent.get(i));
                            break;
                        }
                    }
                    break;
            }
            k++;
        }
        return arrayList;
    }

    private void parseCards() {
        new CardsParser().execute();
    }

    private void parsePackage() {
        new PackageParser().execute();
    }

    /**
     * Downloads the card list, stores it in the card table, then rebuilds all in-memory card lists
     * from that table.
     */
    class CardsParser extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            DocumentBuilderFactory dbf = null;
            DocumentBuilder db = null;
            Document doc = null;
            SQLiteDatabase database = getWritableDatabase();

            try {
                URL url = new URL("http://content.example/chest_opener/listdata.xml");
                URLConnection ucon;
                InputStream is = null;
                ucon = url.openConnection();
                is = ucon.getInputStream();
                dbf = DocumentBuilderFactory.newInstance();
                db = dbf.newDocumentBuilder();
                doc = db.parse(is);
                is.close();
                doc.getDocumentElement().normalize();

                // Each "lesson" element is one card, and getValue needs every child tag to be
                // present.
                NodeList nodeList = doc.getElementsByTagName("lesson");
                for (int i = 0; i < nodeList.getLength(); i++) {
                    Node node = nodeList.item(i);
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element element = (Element) node;
                        String card = getValue("name", element);
                        String type = getValue("type", element);
                        int price = Integer.parseInt(getValue("price", element));
                        // A percent may arrive as "12,5%"; the comma becomes a dot and the sign is
                        // dropped, giving 12.5.
                        Double silver = Double.parseDouble(getValue("silver", element).replace(",", ".").replace("%", ""));
                        Double gold = Double.parseDouble(getValue("gold", element).replace(",", ".").replace("%", ""));
                        Double platinum = Double.parseDouble(getValue("platinum", element).replace(",", ".").replace("%", ""));

                        ContentValues cv = new ContentValues();
                        cv.put(KEY_NAME, card);
                        cv.put(KEY_TYPE, type);
                        cv.put(KEY_PRICE, price);
                        cv.put(KEY_SILVER, silver);
                        cv.put(KEY_GOLD, gold);
                        cv.put(KEY_PLATINUM, platinum);

                        // A failed insert, such as a name already in the table, becomes an update
                        // of that row, so each run refreshes prices and percents.
                        try {
                            database.insertOrThrow(TABLE_CARD, null, cv);
                        } catch (SQLException e) {
                            e.printStackTrace();
                            database.update(TABLE_CARD, cv, "name= ?", new String[]{card});
                        }
                    }
                }
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } finally {
                // Download and parse errors are only printed; the readback below still runs on
                // whatever rows the table already holds.
                database.close();
            }

            database = getReadableDatabase();
            Cursor c = database.query(TABLE_CARD, null, null, null, null, null, null);
            String path = context.getResources().getString(R.string.folder_path);
            if (c.moveToFirst()) {
                int nameIndex = c.getColumnIndex(KEY_NAME);
                int typeIndex = c.getColumnIndex(KEY_TYPE);
                int priceIndex = c.getColumnIndex(KEY_PRICE);
                int silverIndex = c.getColumnIndex(KEY_SILVER);
                int goldIndex = c.getColumnIndex(KEY_GOLD);
                int platinumIndex = c.getColumnIndex(KEY_PLATINUM);
                do {
                    String name = c.getString(nameIndex);
                    String type = c.getString(typeIndex);
                    int price = c.getInt(priceIndex);
                    Double silver = c.getDouble(silverIndex);
                    Double gold = c.getDouble(goldIndex);
                    Double platinum = c.getDouble(platinumIndex);

                    // Zero percents are left out of the minimum, so cards that never drop in a
                    // tier don't set it to 0; every percent still adds to the sum.
                    minPercentSilver = (minPercentSilver > silver) && (silver != 0) ? silver : minPercentSilver;
                    minPercentGold = (minPercentGold > gold) && (gold != 0) ? gold : minPercentGold;
                    minPercentPlatinum = (minPercentPlatinum > platinum) && (platinum != 0) ? platinum : minPercentPlatinum;
                    sumPercentSilver += silver;
                    sumPercentGold += gold;
                    sumPercentPlatinum += platinum;

                    // The image path is the folder_path string, then the name and ".png". Cards
                    // start with count 0 and inactive.
                    CardItem cardItem = new CardItem(path + "/" + name + ".png", 0, price, false, silver, gold, platinum);
                    // Type is matched by substring, so a card can join more than one tier list.
                    // Its cardType is then the last match, with platinum taking precedence over
                    // gold and gold over silver.
                    if (type.contains("silver")) {
                        cardItem.setCardType(CARD_TYPE.SILVER);
                        silverCard.add(cardItem);
                    }
                    if (type.contains("gold")) {
                        cardItem.setCardType(CARD_TYPE.GOLD);
                        goldCard.add(cardItem);
                    }
                    if (type.contains("platinum")) {
                        cardItem.setCardType(CARD_TYPE.PLATINUM);
                        platinumCard.add(cardItem);
                    }

                    // Every card enters all three weight lists. A 0 percent card sorts first and
                    // adds nothing to the running total, so it is never picked.
                    silverPackagePercent.add(cardItem);
                    goldPackagePercent.add(cardItem);
                    platinumPackagePercent.add(cardItem);

                } while (c.moveToNext());
            } else {
                Log.d("sqlite", "0 rows");
            }

            c.close();
            database.close();

            // Sorts ascending by percent times 10, truncated, so 2.55 and 2.5 compare as equal.
            Collections.sort(silverPackagePercent, new Comparator<CardItem>() {

                public int compare(CardItem a, CardItem b) {
                    return (int) (a.getSilverPercent() * 10) - (int) (b.getSilverPercent() * 10);
                }
            });
            Collections.sort(goldPackagePercent, new Comparator<CardItem>() {

                public int compare(CardItem a, CardItem b) {
                    return (int) (a.getGoldPercent() * 10) - (int) (b.getGoldPercent() * 10);
                }
            });
            Collections.sort(platinumPackagePercent, new Comparator<CardItem>() {

                public int compare(CardItem a, CardItem b) {
                    return (int) (a.getPlatinumPercent() * 10) - (int) (b.getPlatinumPercent() * 10);
                }
            });
            for (int i = 0; i < silverPackagePercent.size(); i++) {
                Log.d("cards", silverPackagePercent.get(i).getPath() + " --- " + silverPackagePercent.get(i).getSilverPercent());
            }

            // Set last, so waiting callers only see complete, sorted lists.
            parsered = true;
            return null;
        }
    }

    /**
     * Downloads the package list, stores new names as not installed, then rebuilds packageName.
     */
    class PackageParser extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            DocumentBuilderFactory dbf = null;
            DocumentBuilder db = null;
            Document doc = null;
            SQLiteDatabase database = getWritableDatabase();

            try {
                URL url = new URL("http://content.example/chest_opener/com_chestopener_minecr.xml");
                URLConnection ucon;
                InputStream is = null;
                ucon = url.openConnection();
                is = ucon.getInputStream();
                dbf = DocumentBuilderFactory.newInstance();
                db = dbf.newDocumentBuilder();
                doc = db.parse(is);
                is.close();
                doc.getDocumentElement().normalize();

                NodeList nodeList = doc.getElementsByTagName("lesson");
                Log.d("package", " - " + nodeList.getLength());
                for (int i = 0; i < nodeList.getLength(); i++) {
                    Node node = nodeList.item(i);
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element element = (Element) node;
                        String name = getValue("name", element);
                        Log.d("package", name);
                        if (name.isEmpty()) {
                            continue; // not a package; isPackageInstalled would wait on this very task for it
                        }
                        ContentValues cv = new ContentValues();
                        cv.put(KEY_PACKAGE, name);
                        // A name already stored throws on insert and is left as it is, keeping any
                        // installed flag it already has.
                        cv.put(KEY_INSTALED, 0);
                        try {
                            database.insertOrThrow(TABLE_PACKAGE, null, cv);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } finally {
                database.close();
            }
            // Runs even if the download failed, so packages stored earlier are still offered.
            // parseredPackage is set only after the list is rebuilt.
            updatePackageFromBD();
            parseredPackage = true;
            return null;
        }
    }

    /**
     * Rebuilds packageName from rows still marked not installed, keeping those absent from the
     * device. A package found on the device is credited, marked installed, and triggers a nested
     * rebuild inside isPackageInstalled.
     */
    private void updatePackageFromBD() {
        packageName = new ArrayList();
        SQLiteDatabase database = getReadableDatabase();
        Cursor c = database.rawQuery("select package from " + TABLE_PACKAGE + " where " + KEY_INSTALED + " = " + 0, null);
        if (c.moveToFirst()) {
            int packageIndex = c.getColumnIndex(KEY_PACKAGE);
            do {
                String packageCard = c.getString(packageIndex);
                if (!isPackageInstalled(packageCard, context.getPackageManager()))
                    packageName.add(packageCard);
                else
                    break; // isPackageInstalled has gone through the rest of the list again
            } while (c.moveToNext());
        } else {
            Log.d("sqlite", "0 rows");
        }
        c.close();
        database.close();
    }

    /**
     * Blocks until PackageParser has finished, then returns the first package still to install, or
     * the string "empty" when none is left.
     */
    public String getPackageForInstall() {
        while (!parseredPackage) {
        }
        if (packageName.size() >= 1)
            return packageName.get(0);
        else
            return "empty";
    }

    /**
     * Looks the package up, with an empty name standing for the next package to install. If found,
     * it adds 150 coins to count_coins, sets the instaled flag on rows matching the given name
     * through LIKE, rebuilds packageName and returns true. If not found, it returns false and
     * changes nothing.
     */
    public boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename.isEmpty() ? getPackageForInstall() : packagename, 0);
            editorIndicators.putInt("count_coins", sharedPreferencesIndicators.getInt("count_coins", 0) + 150); // 150 - коины за установку игры
            // commit writes synchronously, so the new balance is stored before the database update
            // runs.
            editorIndicators.commit();
            SQLiteDatabase database = getWritableDatabase();
            database.execSQL("update " + TABLE_PACKAGE + " set " + KEY_INSTALED + " = " + 1 + " where " + KEY_PACKAGE + " like ?", new Object[]{packagename});
            database.close();

            updatePackageFromBD();

            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns the value of the first child node of the first element named tag under element. A
     * missing tag throws NullPointerException.
     */
    private String getValue(String tag, Element element) {
        NodeList nodeList = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodeList.item(0);
        return node.getNodeValue();
    }
}
