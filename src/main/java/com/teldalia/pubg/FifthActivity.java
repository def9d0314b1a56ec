/*
 * Shows the player's cards for one of three tiers (silver, gold, platinum) in a horizontal grid,
 * reading the coin balance from the "indicators" preferences and owned copy counts from the
 * "cards" preferences. Tapping a tier view reloads that tier's list, swaps the background and
 * installs a new adapter. The activity is the adapter's SellCard callback: sell() stores the owned
 * count, price and card path in fields, then opens the sell dialog. Its sell button opens a
 * confirm dialog that writes the new card count and coin total. The fields maxCount, currentCount,
 * priceForOneCard and pathCard link sell(), the dialog listeners and onPrepareDialog, so sell()
 * must run before either dialog is shown.
 */
package com.teldalia.pubg;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class FifthActivity extends AppCompatActivity implements View.OnClickListener,CardAdapter.SellCard,View.OnTouchListener {
    /**
     * Ids passed to showDialog. Each managed dialog is built once in onCreateDialog, and
     * onPrepareDialog refreshes its text every time it is shown.
     */
    public final static int ALERT_DIALOG_SELL = 1 ;
    public final static int ALERT_DIALOG_CONFIRM = 2 ;
    /**
     * Stays -1 until sell() sets it. The plus button stops raising the counter once it reaches
     * this value.
     */
    private  int maxCount = -1;
    /**
     * Set by sell(). It is multiplied by currentCount for both the coin reward and the confirm
     * message.
     */
    private  int priceForOneCard = -1;
    /**
     * Holds the dialog built in the last onCreateDialog call, which is what that method returns.
     */
    private Dialog dialog;
    private AlertDialog.Builder  builderSell;
    private AlertDialog.Builder builderConfirm;
    /**
     * Kept as fields so the confirm dialog's buttons can dismiss both dialogs together.
     */
    private Dialog alertDialogSell;
    private Dialog alertDialogConfirm;
    private SoundHelper soundHelper;
    private SharedPreferences sharedPreferencesIndicators;
    private SharedPreferences sharedPreferencesCards;
    /**
     * Both editors are created once in onCreate and reused for every commit.
     */
    private SharedPreferences.Editor editorIndicators;
    private SharedPreferences.Editor editorCards;
    private TextView textViewCountCoins;
    private TextView textViewFullnessCollections;
    private View viewSilver;
    private View viewGold;
    private View viewPlatinum;
    Typeface font;
    private CardHelper cardHelper;
    private ImageView imageViewBackground;
    CardAdapter cardAdapter;
    private RecyclerView recyclerViewCard;
    /**
     * Number of copies chosen in the sell dialog. sell() sets it, plus and minus change it, and
     * the confirm step reads it.
     */
    private int currentCount = 1;
    /**
     * The key in the "cards" preferences for the card being sold.
     */
    private String pathCard;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fifth);
        // Hides the status bar so the card screen fills the display.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);





        //игровые индикаторы
        textViewCountCoins = (TextView) findViewById(R.id.textViewCountCoins);
        textViewFullnessCollections = (TextView) findViewById(R.id.textViewFullnessCollections );
        //карты
        viewSilver = findViewById(R.id.viewSilver);
        viewGold = findViewById(R.id.viewGold);
        viewPlatinum= findViewById(R.id.viewPlatinum);
        //картинки
        recyclerViewCard = (RecyclerView)findViewById(R.id.recyclerViewCard);
        imageViewBackground = (ImageView) findViewById(R.id.imageViewBackground);

        //шрифт
        font = Typeface.createFromAsset(getAssets(), "riffic.otf");
        textViewCountCoins.setTypeface(font);
        textViewFullnessCollections.setTypeface(font);

        //обработчики
        viewSilver.setOnClickListener(this);
        viewGold.setOnClickListener(this);
        viewPlatinum.setOnClickListener(this);
        viewSilver.setOnTouchListener(this);
        viewGold.setOnTouchListener(this);
        viewPlatinum.setOnTouchListener(this);


        // Row count comes from resources. With HORIZONTAL orientation, cards fill each column top
        // to bottom and the grid scrolls sideways.
        recyclerViewCard.setLayoutManager(
                new GridLayoutManager(this,getResources().getInteger(R.integer.number_of_rows),GridLayoutManager.HORIZONTAL,false));
        RecyclerView.ItemDecoration itemDecoration = new RecyclerViewItemDecoration(this);
        recyclerViewCard.addItemDecoration(itemDecoration);
        recyclerViewCard.setNestedScrollingEnabled(false);

        // "indicators" keeps the coin balance under count_coins. "cards" maps each card path to
        // its owned copy count.
        sharedPreferencesIndicators = getSharedPreferences("indicators", MODE_PRIVATE);
        editorIndicators = sharedPreferencesIndicators.edit();
        sharedPreferencesCards = getSharedPreferences("cards", MODE_PRIVATE);
        editorCards= sharedPreferencesCards.edit();

        cardHelper = CardHelper.getInstance(this);
        soundHelper = SoundHelper.getInstance(this);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Silver is the default tier, loaded with the same loop the silver button uses in onClick.
        ArrayList<CardItem> cardItemList = cardHelper.getCards(CardHelper.CARD_TYPE.SILVER);

        // Only cards whose path is a stored key get a count from preferences; the rest keep the
        // count getCards gave them. Any card with at least one copy is marked active.
        for(int row = 0 ; row<cardItemList.size();row++){
            if(sharedPreferencesCards.contains(cardItemList.get(row).getPath())){
                cardItemList.get(row).setCount(sharedPreferencesCards.getInt(cardItemList.get(row).getPath(),0));}
            if(cardItemList.get(row).getCount()>=1)
                cardItemList.get(row).setActive(true);
        }

        imageViewBackground.setImageDrawable(getResources().getDrawable(R.drawable.bg_silver_cards));
        cardAdapter = new CardAdapter(this,cardItemList);
        recyclerViewCard.setAdapter(cardAdapter);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshes on every resume, so changes saved elsewhere show up when returning here.
        textViewCountCoins.setText("x"+Integer.toString(sharedPreferencesIndicators.getInt("count_coins",0)));
        // Counts stored keys, not copies, times 100 divided by all cards. Math.max avoids dividing
        // by zero. Example: 7 keys of 40 cards gives 700/40 = 17 after integer truncation, shown
        // as "17%".
        textViewFullnessCollections.setText(Integer.toString((sharedPreferencesCards.getAll().size()*100)/Math.max(1,cardHelper.getAllCardsCount()))+"%");


    }


    @Override
    public void onClick(View v) {
        // Each tier case rebuilds its list and replaces the cardAdapter field, so a later sale
        // updates the adapter of the tier on screen.
        switch (v.getId()){
            case R.id.viewSilver:
                ArrayList<CardItem> cardItemList = cardHelper.getCards(CardHelper.CARD_TYPE.SILVER);
                for(int row = 0 ; row<cardItemList.size();row++){
                    if(sharedPreferencesCards.contains(cardItemList.get(row).getPath())){
                        cardItemList.get(row).setCount(sharedPreferencesCards.getInt(cardItemList.get(row).getPath(),0));}
                    if(cardItemList.get(row).getCount()>=1)
                    cardItemList.get(row).setActive(true);
                }
                imageViewBackground.setImageDrawable(getResources().getDrawable(R.drawable.bg_silver_cards));
                cardAdapter = new CardAdapter(this,cardItemList);
                recyclerViewCard.setAdapter(cardAdapter);
                break;

            case R.id.viewGold:
                ArrayList<CardItem> cardItemListGold = cardHelper.getCards(CardHelper.CARD_TYPE.GOLD);

                for(int row = 0 ; row<cardItemListGold.size();row++){
                    // Unlike the silver case this has no braces, but the behavior is the same.
                    if(sharedPreferencesCards.contains(cardItemListGold.get(row).getPath()))
                        cardItemListGold.get(row).setCount(sharedPreferencesCards.getInt(cardItemListGold.get(row).getPath(),0));
                    if(cardItemListGold.get(row).getCount()>=1)
                    cardItemListGold.get(row).setActive(true);
                }
                imageViewBackground.setImageDrawable(getResources().getDrawable( R.drawable.bg_gold_cards));
                cardAdapter = new CardAdapter(this,cardItemListGold);
                recyclerViewCard.setAdapter(cardAdapter);
                break;

            case R.id.viewPlatinum:
                ArrayList<CardItem> cardItemListPlatinum = cardHelper.getCards(CardHelper.CARD_TYPE.PLATINUM);
                for(int row = 0 ; row<cardItemListPlatinum.size();row++){
                    if(sharedPreferencesCards.contains(cardItemListPlatinum.get(row).getPath()))
                        cardItemListPlatinum.get(row).setCount(sharedPreferencesCards.getInt(cardItemListPlatinum.get(row).getPath(),0));
                    if(cardItemListPlatinum.get(row).getCount()>=1)
                        cardItemListPlatinum.get(row).setActive(true);
                }
                imageViewBackground.setImageDrawable(getResources().getDrawable(R.drawable.bg_platinum_cards));
                cardAdapter = new CardAdapter(this,cardItemListPlatinum);
                recyclerViewCard.setAdapter(cardAdapter);

                    break;
        }
        }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Enlarges the view 15% on press and restores it on release or cancel. The same listener
        // is reused for the dialog buttons.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:{
                v.setScaleX(1.15f);
                v.setScaleY(1.15f);
            }

            break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setScaleX(1);
                v.setScaleY(1); break;

        }

        // Returning false leaves the event unconsumed, so the click listener still fires after the
        // scale change.
        return false;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The screen height sizes each dialog's background image.
        Display display = getWindowManager().getDefaultDisplay();
        double height = display.getHeight();
        double width = display.getWidth();


        switch (id) {
            case ALERT_DIALOG_SELL:
              View viewSell = getLayoutInflater().inflate(R.layout.dialog_sell, null);
                TextView textViewPlus = (TextView) viewSell.findViewById(R.id.plus);
                final TextView count = (TextView) viewSell.findViewById(R.id.count);
                TextView textViewMinus = (TextView) viewSell.findViewById(R.id.minus);
                ImageButton imageButtonSell = (ImageButton)viewSell.findViewById(R.id.imageButtonSell) ;
                TextView textViewQuestion =(TextView) viewSell.findViewById(R.id.textViewQuestion);


                textViewPlus.setTypeface(font);
                count.setTypeface(font);
                textViewMinus.setTypeface(font);
                textViewQuestion.setTypeface(font);

                textViewPlus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Compares the number shown, not currentCount, with maxCount. With
                        // maxCount 4 the counter goes 1, 2, 3, 4 and then stops.
                        if(Integer.parseInt(count.getText().toString())!=maxCount) {
                            currentCount++;
                            count.setText(Integer.toString(currentCount));
                        }
                    }
                });
                textViewMinus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Lower bound: the counter never drops below one copy.
                        if(Integer.parseInt(count.getText().toString())!=1) {
                            currentCount--;
                            count.setText(Integer.toString(currentCount));
                        }
                    }
                });
                imageButtonSell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The confirm dialog opens over the sell dialog. The sell dialog stays
                        // open until confirm or back closes both.
                        showDialog(ALERT_DIALOG_CONFIRM);
                    }
                });

                // Gives the dialog controls the same press scaling as the tier views.
                textViewPlus.setOnTouchListener(this);
                textViewMinus.setOnTouchListener(this);
                imageButtonSell.setOnTouchListener(this);

                View dialogView = viewSell.findViewById(R.id.imageViewSellBackground);

                // Height is 64% of the screen. For 1920 px, 1920 / 10 * 6.4 = 1228.8, cast to
                // 1228.
                dialogView.getLayoutParams().height = (int) (height / 10 *6.4);

                builderSell = new AlertDialog.Builder(this);
                builderSell.setView(viewSell);
                alertDialogSell = builderSell.create();


                // A transparent window background leaves only the custom layout's own image
                // visible.
                alertDialogSell.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                dialog = alertDialogSell;
                break;
            case ALERT_DIALOG_CONFIRM:

                View viewConfirm = getLayoutInflater().inflate(R.layout.dialog_confirm, null);
                TextView textViewConfirmMessage = (TextView) viewConfirm.findViewById(R.id.textViewConfirmMessage);
                View imageButtonSellConfirm = viewConfirm.findViewById(R.id.imageButtonSell);
                View imageButtonBack = viewConfirm.findViewById(R.id.imageButtonBack);

                textViewConfirmMessage.setTypeface(font);




                viewConfirm.findViewById(R.id.imageButtonSell).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    // Selling every stored copy deletes the key instead of storing a number.
                    // Deleting drops the card from the getAll() size that drives the collection
                    // percentage.
                    if(sharedPreferencesCards.getInt(pathCard,0)==currentCount) {
                        editorCards.remove(pathCard);
                        editorCards.commit();
                    }
                    else {
                        // Partial sale keeps the key with the remainder. Example: 5 stored, 3
                        // sold, so 2 are stored.
                        editorCards.putInt(pathCard, sharedPreferencesCards.getInt(pathCard,0) - currentCount);
                        editorCards.commit(); }

                    // Reward is copies times unit price. Example: 3 cards at 20 adds 60 coins.
                    editorIndicators.putInt("count_coins", sharedPreferencesIndicators.getInt("count_coins",0) + currentCount*priceForOneCard);
                    editorIndicators.commit();

                        soundHelper.playSound(SoundHelper.COIN_ADD);
                        // Updates the header right away, because onResume does not run while the
                        // dialogs close.
                        textViewCountCoins.setText("x"+Integer.toString(sharedPreferencesIndicators.getInt("count_coins",0)));
                        textViewFullnessCollections.setText(Integer.toString((sharedPreferencesCards.getAll().size()*100)/cardHelper.getAllCardsCount())+"%");




                        // Passes the sold count and path so the adapter can update that card's
                        // item.
                        cardAdapter.boughtCards(currentCount,pathCard);
                        // Both managed dialogs are dismissed, not removed, so the next showDialog
                        // reuses them and onPrepareDialog refreshes their text.
                        alertDialogConfirm.dismiss();
                        alertDialogSell.dismiss();


                    }
                });
                // Back closes both dialogs without writing anything.
                viewConfirm.findViewById(R.id.imageButtonBack).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialogConfirm.dismiss();
                        alertDialogSell.dismiss();
                    }
                });
                imageButtonSellConfirm.setOnTouchListener(this);
                imageButtonBack.setOnTouchListener(this);

                View dialogViewConfirm = viewConfirm.findViewById(R.id.imageViewSellBackground);
                // Same 64% height rule as the sell dialog.
                dialogViewConfirm.getLayoutParams().height = (int) (height / 10 *6.4);

                builderConfirm = new AlertDialog.Builder(this);
                builderConfirm.setView(viewConfirm);
                alertDialogConfirm = builderConfirm.create();


                alertDialogConfirm.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                dialog = alertDialogConfirm;

                break;
        }
        return dialog;

    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            // Runs on every showDialog even though the view is built once. It resets the counter
            // to the currentCount set by sell(), so the last sale's value does not linger.
            case ALERT_DIALOG_SELL:
                Log.d("maxCount",Integer.toString(maxCount));
                TextView textViewCount = (TextView) dialog.getWindow().findViewById(R.id.count);
                textViewCount.setText(Integer.toString(currentCount));
                break;

            case ALERT_DIALOG_CONFIRM:
                // Rebuilds the total each time. Example: 3 cards at 20 reads "SELL 3 CARDS FOR 60
                // COINS?".
                TextView textView = (TextView) dialog.getWindow().findViewById(R.id.textViewConfirmMessage);
                textView.setText("ARE YOU SURE YOU WANT TO SELL "+currentCount+" CARDS FOR "+ currentCount*priceForOneCard + " COINS?");
                break;

        }
    }

    /**
     * Receives the owned copy count, unit price and card path, then opens the sell dialog.
     */
    @Override
    public void sell(int count, int price,String path) {
        maxCount = count;

       // With more than one copy, both the limit and the starting counter are count - 1. Example:
       // 5 owned gives maxCount 4 and currentCount 4, so one copy is always kept. With exactly one
       // copy both are 1, and selling it removes the key.
       if(maxCount>1) {
            maxCount = maxCount - 1;
            currentCount = maxCount;

        }
        else
            currentCount = maxCount;

        Log.d("maxCount","this - "+ Integer.toString(maxCount )+" - "+count);
        priceForOneCard = price;
        pathCard = path;

        // The first call builds the dialog through onCreateDialog. Every call then runs
        // onPrepareDialog before showing.
        showDialog(ALERT_DIALOG_SELL);


    }
}
