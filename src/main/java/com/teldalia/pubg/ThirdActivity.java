/*
 * Shop screen where coins buy a pack of five cards: silver costs 40, gold 100 and platinum 500. On
 * a purchase it locks all three buttons, draws the cards with CardHelper.getBoughtCards and adds
 * one to each drawn card's count in the "cards" preferences. It then takes the price from
 * "count_coins" and opens FourthActivity with each card's path and type as extras. When the player
 * has too few coins it shows a dialog offering to go to SecondActivity to earn more. onResume
 * unlocks the buttons and refreshes the counters when the player comes back.
 */
package com.teldalia.pubg;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

public class ThirdActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Id passed to showDialog and matched in onCreateDialog.
     */
    public final static int ALERT_DIALOG_COINS = 1;

    private TextView textViewCountCoins, textViewFullnessCollections;
    private ImageButton imageButtonSilverCards, imageButtonGoldCards, imageButtonPlatinumCards;

    /**
     * Returned by onCreateDialog; it holds the coins dialog once that has been built.
     */
    private Dialog dialog;
    Typeface font;

    /**
     * Kept as a field so the dialog's "Later" button can dismiss it.
     */
    private Dialog alertDialogCoins;

    private AlertDialog.Builder builderCoins;

    private CardHelper cardHelper;
    private SoundHelper soundHelper;

    private SharedPreferences.Editor editorIndicators, editorCards;
    private SharedPreferences sharedPreferencesIndicators, sharedPreferencesCards;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        textViewCountCoins = (TextView) findViewById(R.id.textViewCountCoins);
        textViewFullnessCollections = (TextView) findViewById(R.id.textViewFullnessCollections);
        imageButtonSilverCards = (ImageButton) findViewById(R.id.imageButtonSilverCards);
        imageButtonGoldCards = (ImageButton) findViewById(R.id.imageButtonGoldCards);
        imageButtonPlatinumCards = (ImageButton) findViewById(R.id.imageButtonPlatinumCards);

        // Loaded once and reused for the dialog text in onCreateDialog.
        font = Typeface.createFromAsset(getAssets(), "riffic.otf");

        textViewCountCoins.setTypeface(font);
        textViewFullnessCollections.setTypeface(font);

        imageButtonSilverCards.setOnClickListener(this);
        imageButtonGoldCards.setOnClickListener(this);
        imageButtonPlatinumCards.setOnClickListener(this);

        imageButtonSilverCards.setOnTouchListener(this);
        imageButtonGoldCards.setOnTouchListener(this);
        imageButtonPlatinumCards.setOnTouchListener(this);

        sharedPreferencesIndicators = getSharedPreferences("indicators", Context.MODE_PRIVATE);
        editorIndicators = sharedPreferencesIndicators.edit();

        sharedPreferencesCards = getSharedPreferences("cards", Context.MODE_PRIVATE);
        editorCards = sharedPreferencesCards.edit();

        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        cardHelper = CardHelper.getInstance(this);
        soundHelper = SoundHelper.getInstance(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        textViewCountCoins.setText("x" + Integer.toString(sharedPreferencesIndicators.getInt("count_coins", 0)));
        // Distinct card paths stored, as a percentage of the catalogue, using integer division: 12
        // of 40 gives 30%. Math.max(1, ...) avoids dividing by zero when no catalogue is stored
        // yet.
        textViewFullnessCollections.setText(Integer.toString(sharedPreferencesCards.getAll().size() * 100 / Math.max(1, cardHelper.getAllCardsCount())) + "%");

        // Unlocks the buttons that onClick locked before starting FourthActivity, so the shop is
        // usable again on return.
        imageButtonSilverCards.setEnabled(true);
        imageButtonGoldCards.setEnabled(true);
        imageButtonPlatinumCards.setEnabled(true);

        imageButtonSilverCards.setAlpha((float) 1.0);
        imageButtonGoldCards.setAlpha((float) 1.0);
        imageButtonPlatinumCards.setAlpha((float) 1.0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageButtonSilverCards:
                // A pack needs at least its price: 45 coins buys silver and leaves 5, while 39
                // shows the coins dialog.
                if (sharedPreferencesIndicators.getInt("count_coins", 0) >= 40) {
                    // Leaving through break here also skips the button sound at the end of this
                    // case.
                    if (cardHelper.getAllCardsCount() == 0) {
                        break; // no catalogue stored yet (a first start without the server): no card to draw
                    }
                    // All three buttons are locked and dimmed, so a second tap cannot buy another
                    // pack before the next screen opens.
                    imageButtonSilverCards.setEnabled(false);
                    imageButtonGoldCards.setEnabled(false);
                    imageButtonPlatinumCards.setEnabled(false);

                    imageButtonSilverCards.setAlpha((float) 0.3);
                    imageButtonGoldCards.setAlpha((float) 0.3);
                    imageButtonPlatinumCards.setAlpha((float) 0.3);


                    // Five cards are read by index below; getBoughtCards always draws five.
                    ArrayList<CardItem> arrayListImages = cardHelper.getBoughtCards(CardHelper.CARD_TYPE.SILVER);

                    // The count is keyed by card path. A path drawn twice in one pack is
                    // incremented twice, from 0 to 2, but it adds only one key to the fullness
                    // figure.
                    for (int i = 0; i < arrayListImages.size(); i++){
                        editorCards.putInt(arrayListImages.get(i).getPath(), sharedPreferencesCards.getInt(arrayListImages.get(i).getPath(), 0) + 1);
                        editorCards.commit();
                    }

                    // The price is taken only after the cards are recorded. For example, 45 coins
                    // become 5.
                    editorIndicators.putInt("count_coins", sharedPreferencesIndicators.getInt("count_coins", 0) - 40);
                    editorIndicators.commit();

                    // FourthActivity receives the pack type and, for positions 0 to 4 of the drawn
                    // list, each card's path and type under the "first" to "fifth" keys.
                    startActivity(new Intent(this, FourthActivity.class)
                            .putExtra("type", "silver")
                            .putExtra("first_card", arrayListImages.get(0).getPath())
                            .putExtra("second_card", arrayListImages.get(1).getPath())
                            .putExtra("third_card", arrayListImages.get(2).getPath())
                            .putExtra("fourth_card", arrayListImages.get(3).getPath())
                            .putExtra("fifth_card", arrayListImages.get(4).getPath())

                            .putExtra("first_type", arrayListImages.get(0).getCardType())
                            .putExtra("second_type", arrayListImages.get(1).getCardType())
                            .putExtra("third_type", arrayListImages.get(2).getCardType())
                            .putExtra("fourth_type", arrayListImages.get(3).getCardType())
                            .putExtra("fifth_type", arrayListImages.get(4).getCardType())
                    );
                } else {
                    // The dialog is built by onCreateDialog the first time this id is shown; later
                    // calls reuse that dialog.
                    showDialog(ALERT_DIALOG_COINS);
                }
                // The button sound plays both after a purchase and when the coins dialog opens.
                soundHelper.playSound(SoundHelper.ANY_BUTTON);
                break;
            // Same steps as the silver pack, with a price of 100 and the type "gold".
            case R.id.imageButtonGoldCards:
                if (sharedPreferencesIndicators.getInt("count_coins", 0) >= 100) {
                    if (cardHelper.getAllCardsCount() == 0) {
                        break; // no catalogue stored yet (a first start without the server): no card to draw
                    }
                    imageButtonSilverCards.setEnabled(false);
                    imageButtonGoldCards.setEnabled(false);
                    imageButtonPlatinumCards.setEnabled(false);

                    imageButtonSilverCards.setAlpha((float) 0.3);
                    imageButtonGoldCards.setAlpha((float) 0.3);
                    imageButtonPlatinumCards.setAlpha((float) 0.3);


                    ArrayList<CardItem> arrayListImages = cardHelper.getBoughtCards(CardHelper.CARD_TYPE.GOLD);

                    for (int i = 0; i < arrayListImages.size(); i++){
                        editorCards.putInt(arrayListImages.get(i).getPath(), sharedPreferencesCards.getInt(arrayListImages.get(i).getPath(), 0) + 1);
                        editorCards.commit();
                    }

                    editorIndicators.putInt("count_coins", sharedPreferencesIndicators.getInt("count_coins", 0) - 100);
                    editorIndicators.commit();

                    startActivity(new Intent(this, FourthActivity.class)
                            .putExtra("type", "gold")
                            .putExtra("first_card", arrayListImages.get(0).getPath())
                            .putExtra("second_card", arrayListImages.get(1).getPath())
                            .putExtra("third_card", arrayListImages.get(2).getPath())
                            .putExtra("fourth_card", arrayListImages.get(3).getPath())
                            .putExtra("fifth_card", arrayListImages.get(4).getPath())

                            .putExtra("first_type", arrayListImages.get(0).getCardType())
                            .putExtra("second_type", arrayListImages.get(1).getCardType())
                            .putExtra("third_type", arrayListImages.get(2).getCardType())
                            .putExtra("fourth_type", arrayListImages.get(3).getCardType())
                            .putExtra("fifth_type", arrayListImages.get(4).getCardType())
                    );
                } else {
                    showDialog(ALERT_DIALOG_COINS);
                }
                soundHelper.playSound(SoundHelper.ANY_BUTTON);
                break;
            // Same steps as the silver pack, with a price of 500 and the type "platinum".
            case R.id.imageButtonPlatinumCards:
                if (sharedPreferencesIndicators.getInt("count_coins", 0) >= 500) {
                    if (cardHelper.getAllCardsCount() == 0) {
                        break; // no catalogue stored yet (a first start without the server): no card to draw
                    }
                    imageButtonSilverCards.setEnabled(false);
                    imageButtonGoldCards.setEnabled(false);
                    imageButtonPlatinumCards.setEnabled(false);

                    imageButtonSilverCards.setAlpha((float) 0.3);
                    imageButtonGoldCards.setAlpha((float) 0.3);
                    imageButtonPlatinumCards.setAlpha((float) 0.3);


                    ArrayList<CardItem> arrayListImages = cardHelper.getBoughtCards(CardHelper.CARD_TYPE.PLATINUM);

                    for (int i = 0; i < arrayListImages.size(); i++){
                        editorCards.putInt(arrayListImages.get(i).getPath(), sharedPreferencesCards.getInt(arrayListImages.get(i).getPath(), 0) + 1);
                        editorCards.commit();
                    }

                    editorIndicators.putInt("count_coins", sharedPreferencesIndicators.getInt("count_coins", 0) - 500);
                    editorIndicators.commit();

                    startActivity(new Intent(this, FourthActivity.class)
                            .putExtra("type", "platinum")
                            .putExtra("first_card", arrayListImages.get(0).getPath())
                            .putExtra("second_card", arrayListImages.get(1).getPath())
                            .putExtra("third_card", arrayListImages.get(2).getPath())
                            .putExtra("fourth_card", arrayListImages.get(3).getPath())
                            .putExtra("fifth_card", arrayListImages.get(4).getPath())

                            .putExtra("first_type", arrayListImages.get(0).getCardType())
                            .putExtra("second_type", arrayListImages.get(1).getCardType())
                            .putExtra("third_type", arrayListImages.get(2).getCardType())
                            .putExtra("fourth_type", arrayListImages.get(3).getCardType())
                            .putExtra("fifth_type", arrayListImages.get(4).getCardType())
                    );
                } else {
                    showDialog(ALERT_DIALOG_COINS);
                }
                soundHelper.playSound(SoundHelper.ANY_BUTTON);
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            // нажатие
            case MotionEvent.ACTION_DOWN:
                v.setScaleX((float) 1.15);
                v.setScaleY((float) 1.15);
                break;

            // отпускание
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setScaleX(1);
                v.setScaleY(1);
                break;
        }
        // Returning false lets the click still reach onClick.
        return false;
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        // The screen size in pixels, used to size the dialog's background image.
        Display display = getWindowManager().getDefaultDisplay();

        double dialogHeight = display.getHeight();
        double dialogWidth = display.getWidth();

        if (id == ALERT_DIALOG_COINS) {
            LayoutInflater layoutInflater = getLayoutInflater();
            View view = layoutInflater.inflate(R.layout.dialog_coins, null);

            TextView textViewConfirmMessage = (TextView) view.findViewById(R.id.textViewConfirmMessage);

            textViewConfirmMessage.setTypeface(font);


            view.findViewById(R.id.imageButtonEarn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the earning screen. This listener does not dismiss the dialog, and
                    // onResume refreshes the coin count when the player returns.
                    startActivity(new Intent(ThirdActivity.this, SecondActivity.class));
                }
            });
            view.findViewById(R.id.imageButtonLater).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialogCoins.dismiss();
                }
            });
            // Gives the dialog's buttons the same grow-while-pressed effect as the pack buttons.
            view.findViewById(R.id.imageButtonEarn).setOnTouchListener(this);
            view.findViewById(R.id.imageButtonLater).setOnTouchListener(this);

            // цепляем ImageView, выставляем размеры
            View imageView = view.findViewById(R.id.imageViewCoinsBackground);
            // The image is 64% of the screen height: 1920 / 10 * 6.4 = 1228.8, truncated to 1228
            // px.
            imageView.getLayoutParams().height = (int) (dialogHeight / 10 * 6.4);

            // стандартный алерт
            builderCoins = new AlertDialog.Builder(this);

            builderCoins.setView(view);

            alertDialogCoins = builderCoins.create();
            // делаем полностью прозрачным
            alertDialogCoins.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // For any other id nothing is built, and the field is returned as it stands; it is
            // null until the coins dialog has been created.
            dialog = alertDialogCoins;
        }
        return dialog;
    }
}
