/*
 * Serves as the home screen: it shows the stored coin count and the collection's fill percentage,
 * and its three buttons open the earn, buy and collection screens with a click sound. It reads the
 * same "indicators" and "cards" preference files as the pack screen and refreshes both texts in
 * onResume, so values changed elsewhere appear on return. It also starts Flurry analytics with
 * verbose logging and uncaught-exception capture, and scales buttons while they are pressed.
 */
package com.teldalia.pubg;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {
    private TextView textViewCountCoins;
    private TextView textViewFullnessCollections;
    private ImageButton imageButtonEarnMoney;
    private ImageButton imageButtonBuyCards;
    private ImageButton imageButtonCollection;
    private SharedPreferences sharedPreferencesIndicators;
    private SharedPreferences sharedPreferencesCards;
    private SharedPreferences.Editor editorIndicators;
    private SharedPreferences.Editor editorCards;
    private CardHelper cardHelper;
    private SoundHelper soundHelper;

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        textViewCountCoins = (TextView) findViewById(R.id.textViewCountCoins);
        textViewFullnessCollections = (TextView) findViewById(R.id.textViewFullnessCollections);
        imageButtonEarnMoney = (ImageButton) findViewById(R.id.imageButtonEarnMoney);
        imageButtonBuyCards = (ImageButton) findViewById(R.id.imageButtonBuyCards);
        imageButtonCollection = (ImageButton) findViewById(R.id.imageButtonCollection);

        Typeface font = Typeface.createFromAsset(getAssets(), "riffic.otf");
        textViewCountCoins.setTypeface(font);
        textViewFullnessCollections.setTypeface(font);

        imageButtonEarnMoney.setOnClickListener(this);
        imageButtonBuyCards.setOnClickListener(this);
        imageButtonCollection.setOnClickListener(this);

        imageButtonEarnMoney.setOnTouchListener(this);
        imageButtonBuyCards.setOnTouchListener(this);
        imageButtonCollection.setOnTouchListener(this);

        sharedPreferencesIndicators = getSharedPreferences("indicators", MODE_PRIVATE);
        editorIndicators = sharedPreferencesIndicators.edit();
        sharedPreferencesCards = getSharedPreferences("cards", MODE_PRIVATE);
        editorCards = sharedPreferencesCards.edit();

        cardHelper = CardHelper.getInstance(this);
        soundHelper = SoundHelper.getInstance(this);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Builds the analytics session once per creation; a session continues if the app returns
        // within 10000 ms.
        new FlurryAgent.Builder()
            .withLogEnabled(true)
            .withCaptureUncaughtExceptions(true)
            .withContinueSessionMillis(10000)
            .withLogLevel(Log.VERBOSE)
            .build(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-read on every resume, so coins earned or spent on other screens show when the user
        // comes back.
        textViewCountCoins.setText("x" + Integer.toString(sharedPreferencesIndicators.getInt("count_coins", 0)));
        // Math.max keeps the divisor at least 1, so an empty card list shows 0% instead of
        // dividing by zero; 5 stored of 20 gives 25%.
        textViewFullnessCollections.setText(Integer.toString(sharedPreferencesCards.getAll().size() * 100 / Math.max(1, cardHelper.getAllCardsCount())) + "%");

        Log.d("sp_cards", "count - " + sharedPreferencesCards.getAll().size() + " - " + cardHelper.getAllCardsCount());
    }

    @Override
    public void onClick(View view) {
        // Each button starts its screen on top of this one, then plays the shared button sound.
        switch (view.getId()) {
            case R.id.imageButtonEarnMoney:
                startActivity(new Intent(this, SecondActivity.class));
                soundHelper.playSound(SoundHelper.ANY_BUTTON);
                break;
            case R.id.imageButtonBuyCards:
                startActivity(new Intent(this, ThirdActivity.class));
                soundHelper.playSound(SoundHelper.ANY_BUTTON);
                break;
            case R.id.imageButtonCollection:
                startActivity(new Intent(this, FifthActivity.class));
                soundHelper.playSound(SoundHelper.ANY_BUTTON);
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                view.setScaleX(1.15f);
                view.setScaleY(1.15f);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                view.setScaleX(1.0f);
                view.setScaleY(1.0f);
                break;
        }
        return false;
    }
}
