/*
 * Screen where the player earns coins, either by watching a rewarded video (50 coins) or by
 * completing a survey (150 coins). The coin total lives under "count_coins" in the "indicators"
 * preferences, and collection fullness is computed from the "cards" preferences. onCreate wires
 * the buttons, starts the first ad load and hides the survey until its button is tapped. The ad
 * and survey callbacks add the coins and set the completed flag, and each close callback turns
 * that flag into one coin sound. The watch button is usable only between a successful load and the
 * next tap.
 */
package com.teldalia.pubg;

import android.content.Context;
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

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.pollfish.interfaces.PollfishClosedListener;
import com.pollfish.interfaces.PollfishOpenedListener;
import com.pollfish.interfaces.PollfishSurveyCompletedListener;
import com.pollfish.interfaces.PollfishSurveyNotAvailableListener;
import com.pollfish.interfaces.PollfishSurveyReceivedListener;
import com.pollfish.interfaces.PollfishUserNotEligibleListener;
import com.pollfish.main.PollFish;

/**
 * Every ad and survey callback, plus every click and touch on both buttons, arrives at this one
 * activity, so they all share its fields.
 */
public class SecondActivity extends AppCompatActivity implements RewardedVideoAdListener, View.OnClickListener, View.OnTouchListener, PollfishSurveyCompletedListener, PollfishOpenedListener, PollfishClosedListener, PollfishSurveyReceivedListener, PollfishSurveyNotAvailableListener, PollfishUserNotEligibleListener {

    private TextView textViewCountCoins, textViewFullnessCollections;
    private ImageButton imageButtonWatchVideo, imageButtonPassTheSurvey;

    private AdRequest adRequest;
    private RewardedVideoAd rewardedVideoAd;

    private CardHelper cardHelper;
    private SoundHelper soundHelper;

    /**
     * Each editor is created once here and reused for every later commit.
     */
    private SharedPreferences.Editor editorIndicators, editorCards;
    private SharedPreferences sharedPreferencesIndicators, sharedPreferencesCards;

    private String packageForInstall = "";
    /**
     * Becomes true with a reward and is reset once the close that follows has played the coin
     * sound, so a close that paid nothing stays silent.
     */
    private boolean completed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_second);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        textViewCountCoins = (TextView) findViewById(R.id.textViewCountCoins);
        textViewFullnessCollections = (TextView) findViewById(R.id.textViewFullnessCollections);
        imageButtonWatchVideo = (ImageButton) findViewById(R.id.imageButtonWatchVideo);
        imageButtonPassTheSurvey = (ImageButton) findViewById(R.id.imageButtonPassTheSurvey);

        final Typeface typeFaceRiffic = Typeface.createFromAsset(getAssets(), "riffic.otf");

        textViewCountCoins.setTypeface(typeFaceRiffic);
        textViewFullnessCollections.setTypeface(typeFaceRiffic);

        imageButtonWatchVideo.setOnClickListener(this);
        imageButtonPassTheSurvey.setOnClickListener(this);

        imageButtonWatchVideo.setOnTouchListener(this);
        imageButtonPassTheSurvey.setOnTouchListener(this);

        // The watch button starts dimmed and disabled, and only onRewardedVideoAdLoaded enables
        // it, so a tap cannot come before an ad is ready.
        imageButtonWatchVideo.setAlpha((float) 0.3);
        imageButtonWatchVideo.setEnabled(false);


        sharedPreferencesIndicators = getSharedPreferences("indicators", Context.MODE_PRIVATE);
        editorIndicators = sharedPreferencesIndicators.edit();

        sharedPreferencesCards = getSharedPreferences("cards", Context.MODE_PRIVATE);
        editorCards = sharedPreferencesCards.edit();

        // This activity is registered as the ad's listener before loadRewardedVideoAd runs, so the
        // load callbacks reach onRewardedVideoAdLoaded.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedVideoAd.setRewardedVideoAdListener(this);
        adRequest = new AdRequest.Builder().build();

        cardHelper = CardHelper.getInstance(this);
        soundHelper = SoundHelper.getInstance(this);

        // The hardware volume keys adjust the music stream, which is the stream SoundHelper plays
        // on and reads its volume from.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The load result arrives later through onRewardedVideoAdLoaded or
        // onRewardedVideoAdFailedToLoad.
        loadRewardedVideoAd();

        //Instantiate the PollFish Live Survey
        PollFish.ParamsBuilder paramsBuilder = new PollFish.ParamsBuilder("YOUR_POLLFISH_API_KEY");
        PollFish.initWith(this, paramsBuilder.build());
        // The survey is hidden right after init, so it appears only through PollFish.show() in the
        // survey button's click handler.
        PollFish.hide();

    }

    /**
     * Called at creation and again after each ad closes, so a fresh ad is requested for the next
     * tap.
     */
    private void loadRewardedVideoAd() {
        rewardedVideoAd.loadAd("YOUR_REWARDED_AD_UNIT_ID", adRequest);
        Log.d("reklama", "loadRewardedVideoAd");
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The ad is paused and resumed in step with the activity lifecycle, and it is destroyed in
        // onDestroy.
        if (rewardedVideoAd != null) {
            rewardedVideoAd.pause(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();


    }

    @Override
    protected void onResume() {
        super.onResume();

        if (rewardedVideoAd != null) {
            rewardedVideoAd.resume(this);
        }

        // Re-read on every resume, so coins spent or earned on other screens show up on return;
        // the total is 0 if it has never been stored.
        textViewCountCoins.setText("x" + Integer.toString(sharedPreferencesIndicators.getInt("count_coins", 0)));
        // Collection fullness counts one entry in "cards" per distinct card path, so duplicate
        // cards do not raise it. Integer division rounds down, e.g. 7 * 100 / 30 gives 23%; with no
        // catalogue stored yet it shows 0%.
        textViewFullnessCollections.setText(Integer.toString(sharedPreferencesCards.getAll().size() * 100 / Math.max(1, cardHelper.getAllCardsCount())) + "%");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.imageButtonWatchVideo:
                // After a tap the button is dimmed and disabled, so the same ad cannot be shown
                // twice. It comes back only with the next load, which onRewardedVideoAdClosed
                // requests.
                if (rewardedVideoAd.isLoaded()) {
                    rewardedVideoAd.show();
                }
                imageButtonWatchVideo.setAlpha((float) 0.3);
                imageButtonWatchVideo.setEnabled(false);
                soundHelper.playSound(SoundHelper.ANY_BUTTON);
                break;
            case R.id.imageButtonPassTheSurvey:
                PollFish.show();
                soundHelper.playSound(SoundHelper.ANY_BUTTON);
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The button grows while pressed and shrinks back on release or a cancelled touch.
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
        // Returning false leaves the event unconsumed, so the click still reaches onClick after
        // the scaling.
        return false;
    }

    @Override
    public void onPollfishClosed() {
        Log.d("Pollfish","onPollfishClosed()");
        // Plays the coin sound only when onPollfishSurveyCompleted paid out before this close.
        if (completed) {
            soundHelper.playSound(SoundHelper.COIN_ADD);
            completed = false;
        }
    }

    @Override
    public void onPollfishOpened() {
        Log.d("Pollfish","onPollfishOpened()");
    }

    @Override
    public void onPollfishSurveyNotAvailable() {
        Log.d("Pollfish","onPollfishSurveyNotAvailable()");
    }

    @Override
    public void onUserNotEligible() {
        Log.d("Pollfish","onUserNotEligible()");
    }

    @Override
    public void onPollfishSurveyReceived(boolean playfulSurvey, int surveyPrice) {
        Log.d("Pollfish","onPollfishSurveyReceived("+playfulSurvey +" , "+surveyPrice+")");
    }

    @Override
    public void onPollfishSurveyCompleted(boolean playfulSurvey, int surveyPrice) {
        // Read-modify-write of the total: with 30 coins this stores 180. Because commit() writes
        // synchronously, the read for the label below already sees the new value.
        editorIndicators.putInt("count_coins", sharedPreferencesIndicators.getInt("count_coins", 0) + 150);
        editorIndicators.commit();

        completed = true;
        textViewCountCoins.setText("x" + Integer.toString(sharedPreferencesIndicators.getInt("count_coins", 0)));
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // Restores the watch button that the constructor path or the last tap disabled.
        imageButtonWatchVideo.setAlpha((float) 1.0);
        imageButtonWatchVideo.setEnabled(true);
        Log.d("reklama", "onRewardedVideoAdLoaded");
    }

    @Override
    public void onRewardedVideoAdOpened() {
        Log.d("reklama", "onRewardedVideoAdOpened");
    }

    @Override
    public void onRewardedVideoStarted() {
        Log.d("reklama", "onRewardedVideoStarted");
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Plays the coin sound only if onRewarded paid out during this showing, then clears the
        // flag.
        if (completed) {
            soundHelper.playSound(SoundHelper.COIN_ADD);
            completed = false;
        }

        loadRewardedVideoAd();
        Log.d("reklama", "onRewardedVideoAdClosed");
    }

    @Override
    public void onRewarded(RewardItem reward) {
        // Always adds 50 coins; the amount and type in the RewardItem are not read.
        editorIndicators.putInt("count_coins", sharedPreferencesIndicators.getInt("count_coins", 0) + 50);
        editorIndicators.commit();
        completed = true;
        Log.d("reklama", "onRewarded");
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        Log.d("reklama", "onRewardedVideoAdLeftApplication");
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        // Only logged; the watch button keeps its disabled state.
        Log.d("reklama", "onRewardedVideoAdFailedToLoad");
    }

    @Override
    public void onRewardedVideoCompleted() {
        Log.d("reklama", "onRewardedVideoCompleted");
    }

}
