/*
 * Shows a five-card pack opening screen. On create, each card view waits for its first layout to
 * measure how far it must travel to start above the window. The fifth card's layout callback then
 * deals the five cards down in 600 ms steps and enables the open-all button after 3000 ms. Card
 * backs come from the "type" extra, while each face is an asset named in the "first_card" to
 * "fifth_card" extras, with its rarity in the matching "<n>_type" extra. Tapping a card, or
 * open-all once dealing ends, reveals it with a sound and, for gold and platinum, coloured
 * particles; back is blocked until all five are open.
 */
package com.teldalia.pubg;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.plattysoft.leonids.ParticleSystem;

import java.io.IOException;
import java.io.InputStream;

public class FourthActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {
    private TextView textViewCountCoins;
    private TextView textViewFullnessCollections;
    private ImageView imageViewFirstCard;
    private ImageView imageViewSecondCard;
    private ImageView imageViewThirdCard;
    private ImageView imageViewFourthCard;
    private ImageView imageViewFifthCard;
    private ImageButton imageButtonOpenAll;
    /**
     * Each flag is set only by openCard and never cleared; onBackPressed requires all five to be
     * true.
     */
    private boolean isFirstCardOpened = false;
    private boolean isSecondCardOpened = false;
    private boolean isThirdCardOpened = false;
    private boolean isFourthCardOpened = false;
    private boolean isFifthCardOpened = false;
    /**
     * Becomes true 3000 ms after each onResume; open-all reveals the cards only once it is set.
     */
    private boolean distributionEnds = false;
    /**
     * Small particle images built in onCreate and shared by every ParticleSystem that particles()
     * creates.
     */
    private Bitmap bitmapRed;
    private Bitmap bitmapGreen;
    private Bitmap bitmapBlue;
    private SharedPreferences sharedPreferencesIndicators;
    private SharedPreferences sharedPreferencesCards;
    private SharedPreferences.Editor editorIndicators;
    private SharedPreferences.Editor editorCards;
    private Intent intentCards;
    private CardHelper cardHelper;
    private SoundHelper soundHelper;
    /**
     * Built inside the layout callbacks in onCreate, so each stays null until its card has been
     * laid out once.
     */
    private AnimateRunnable animateRunnableFirst;
    private AnimateRunnable animateRunnableSecond;
    private AnimateRunnable animateRunnableThird;
    private AnimateRunnable animateRunnableFourth;
    private AnimateRunnable animateRunnableFifth;

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fourth);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        textViewCountCoins = (TextView) findViewById(R.id.textViewCountCoins);
        textViewFullnessCollections = (TextView) findViewById(R.id.textViewFullnessCollections);
        imageViewFirstCard = (ImageView) findViewById(R.id.imageViewFirstCard);
        imageViewSecondCard = (ImageView) findViewById(R.id.imageViewSecondCard);
        imageViewThirdCard = (ImageView) findViewById(R.id.imageViewThirdCard);
        imageViewFourthCard = (ImageView) findViewById(R.id.imageViewFourthCard);
        imageViewFifthCard = (ImageView) findViewById(R.id.imageViewFifthCard);
        imageButtonOpenAll = (ImageButton) findViewById(R.id.imageButtonOpenAll);

        Typeface font = Typeface.createFromAsset(getAssets(), "riffic.otf");
        textViewCountCoins.setTypeface(font);
        textViewFullnessCollections.setTypeface(font);

        imageViewFirstCard.setOnClickListener(this);
        imageViewSecondCard.setOnClickListener(this);
        imageViewThirdCard.setOnClickListener(this);
        imageViewFourthCard.setOnClickListener(this);
        imageViewFifthCard.setOnClickListener(this);
        imageButtonOpenAll.setOnClickListener(this);

        imageViewFirstCard.setOnTouchListener(this);
        imageViewSecondCard.setOnTouchListener(this);
        imageViewThirdCard.setOnTouchListener(this);
        imageViewFourthCard.setOnTouchListener(this);
        imageViewFifthCard.setOnTouchListener(this);
        imageButtonOpenAll.setOnTouchListener(this);

        // Cards start hidden and cardAnimate shows each one as its slide begins; open-all stays
        // disabled until the timer posted in the fifth card's callback enables it.
        imageViewFirstCard.setVisibility(View.INVISIBLE);
        imageViewSecondCard.setVisibility(View.INVISIBLE);
        imageViewThirdCard.setVisibility(View.INVISIBLE);
        imageViewFourthCard.setVisibility(View.INVISIBLE);
        imageViewFifthCard.setVisibility(View.INVISIBLE);
        imageButtonOpenAll.setEnabled(false);

        imageViewFirstCard.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the start offset is computed once, from
                // the first layout, even though global layouts keep firing.
                imageViewFirstCard.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int[] locationOnScreen = new int[2];
                imageViewFirstCard.getLocationInWindow(locationOnScreen);
                int viewHeight = imageViewFirstCard.getHeight();
                // The offset puts the card's bottom edge at the window's top: a card laid out at y
                // = 400 with height 300 gets -700, so it starts from y = -300 and slides down to
                // 400.
                animateRunnableFirst = new AnimateRunnable(-locationOnScreen[1] - viewHeight, imageViewFirstCard);
                Log.d("test", "imageViewFirstCard");
            }
        });
        imageViewSecondCard.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                imageViewSecondCard.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int[] locationOnScreen = new int[2];
                imageViewSecondCard.getLocationInWindow(locationOnScreen);
                int viewHeight = imageViewSecondCard.getHeight();
                animateRunnableSecond = new AnimateRunnable(-locationOnScreen[1] - viewHeight, imageViewSecondCard);
                Log.d("test", "imageViewSecondCard");
            }
        });
        imageViewThirdCard.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                imageViewThirdCard.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int[] locationOnScreen = new int[2];
                imageViewThirdCard.getLocationInWindow(locationOnScreen);
                int viewHeight = imageViewThirdCard.getHeight();
                animateRunnableThird = new AnimateRunnable(-locationOnScreen[1] - viewHeight, imageViewThirdCard);
                Log.d("test", "imageViewThirdCard");
            }
        });
        imageViewFourthCard.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                imageViewFourthCard.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int[] locationOnScreen = new int[2];
                imageViewFourthCard.getLocationInWindow(locationOnScreen);
                int viewHeight = imageViewFourthCard.getHeight();
                animateRunnableFourth = new AnimateRunnable(-locationOnScreen[1] - viewHeight, imageViewFourthCard);
                Log.d("test", "imageViewFourthCard");
            }
        });
        imageViewFifthCard.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                imageViewFifthCard.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int[] locationOnScreen = new int[2];
                imageViewFifthCard.getLocationInWindow(locationOnScreen);
                int viewHeight = imageViewFifthCard.getHeight();
                animateRunnableFifth = new AnimateRunnable(-locationOnScreen[1] - viewHeight, imageViewFifthCard);
                Log.d("test", "imageViewFifthCard");

                // Posting here relies on the four listeners registered above having already built
                // their runnables. Starts are spaced 600 ms apart, and with a 1000 ms slide the
                // fifth card lands at 3400 ms.
                new Handler().postDelayed(animateRunnableFirst, 0);
                new Handler().postDelayed(animateRunnableSecond, 600);
                new Handler().postDelayed(animateRunnableThird, 1200);
                new Handler().postDelayed(animateRunnableFourth, 1800);
                new Handler().postDelayed(animateRunnableFifth, 2400);
                // Enables open-all at 3000 ms; a tap still reveals nothing unless onResume's
                // separate 3000 ms timer has set distributionEnds.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                imageButtonOpenAll.setEnabled(true);
                            }
                        });
                    }
                }, 3000);
            }
        });

        // The coin count and the set of owned cards live in two private preference files, read in
        // onResume for the header texts.
        sharedPreferencesIndicators = getSharedPreferences("indicators", MODE_PRIVATE);
        editorIndicators = sharedPreferencesIndicators.edit();
        sharedPreferencesCards = getSharedPreferences("cards", MODE_PRIVATE);
        editorCards = sharedPreferencesCards.edit();

        cardHelper = CardHelper.getInstance(this);
        soundHelper = SoundHelper.getInstance(this);
        // Volume keys on this screen adjust the music stream, which is the stream the helper's
        // sounds are assumed to play on.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        intentCards = getIntent();
        // The pack type only picks the card-back drawable; a value other than the three cases
        // leaves the backs from the layout unchanged.
        switch (intentCards.getStringExtra("type")) {
            case "silver":
                imageViewFirstCard.setImageDrawable(getResources().getDrawable(R.drawable.card_silver));
                imageViewSecondCard.setImageDrawable(getResources().getDrawable(R.drawable.card_silver));
                imageViewThirdCard.setImageDrawable(getResources().getDrawable(R.drawable.card_silver));
                imageViewFourthCard.setImageDrawable(getResources().getDrawable(R.drawable.card_silver));
                imageViewFifthCard.setImageDrawable(getResources().getDrawable(R.drawable.card_silver));
                break;
            case "gold":
                imageViewFirstCard.setImageDrawable(getResources().getDrawable(R.drawable.card_gold));
                imageViewSecondCard.setImageDrawable(getResources().getDrawable(R.drawable.card_gold));
                imageViewThirdCard.setImageDrawable(getResources().getDrawable(R.drawable.card_gold));
                imageViewFourthCard.setImageDrawable(getResources().getDrawable(R.drawable.card_gold));
                imageViewFifthCard.setImageDrawable(getResources().getDrawable(R.drawable.card_gold));
                break;
            case "platinum":
                imageViewFirstCard.setImageDrawable(getResources().getDrawable(R.drawable.card_platinum));
                imageViewSecondCard.setImageDrawable(getResources().getDrawable(R.drawable.card_platinum));
                imageViewThirdCard.setImageDrawable(getResources().getDrawable(R.drawable.card_platinum));
                imageViewFourthCard.setImageDrawable(getResources().getDrawable(R.drawable.card_platinum));
                imageViewFifthCard.setImageDrawable(getResources().getDrawable(R.drawable.card_platinum));
                break;
        }

        // red particle bitmap.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        bitmapRed = Bitmap.createBitmap(
                (int) (metrics.densityDpi / 160f * 10), (int) (metrics.densityDpi / 160f * 18), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapRed);

        Paint paint = new Paint();
        paint.setColor(Color.RED);
        // The rectangle is drawn in raw pixels, so only a 10 by 10 px corner is coloured and the
        // rest of the new bitmap stays transparent.
        canvas.drawRect(0, 0, 10, 10, paint);

        // green particle bitmap.
        bitmapGreen = Bitmap.createBitmap(
                (int) (metrics.densityDpi / 160f * 10), (int) (metrics.densityDpi / 160f * 18), Bitmap.Config.ARGB_8888);
        Canvas canvasGreen = new Canvas(bitmapGreen);

        Paint paintGreen = new Paint();
        paintGreen.setColor(Color.GREEN);
        canvasGreen.drawRect(0, 0, 10, 10, paintGreen);

        // blue particle bitmap.
        bitmapBlue = Bitmap.createBitmap(
                (int) (metrics.densityDpi / 160f * 10), (int) (metrics.densityDpi / 160f * 18), Bitmap.Config.ARGB_8888);
        Canvas canvasBlue = new Canvas(bitmapBlue);

        Paint paintBlue = new Paint();
        paintBlue.setColor(Color.BLUE);
        canvasBlue.drawRect(0, 0, 10, 10, paintBlue);
    }

    /**
     * Makes the view visible, then slides it from fromYDelta pixels above its place down to it
     * over 1000 ms; a TranslateAnimation moves only the drawing, not the view's layout position.
     */
    private void cardAnimate(View view, int fromYDelta) {
        view.setVisibility(View.VISIBLE);

        Animation animation = new TranslateAnimation(0, 0, fromYDelta, 0);
        animation.setDuration(1000);
        view.startAnimation(animation);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Coins default to 0 when none have been stored, shown as "x0".
        textViewCountCoins.setText("x" + Integer.toString(sharedPreferencesIndicators.getInt("count_coins", 0)));
        // Fullness is stored cards times 100 over all cards, with integer division truncating: 13
        // stored of 48 gives 1300 / 48 = 27%.
        textViewFullnessCollections.setText(Integer.toString(sharedPreferencesCards.getAll().size() * 100 / cardHelper.getAllCardsCount()) + "%");

        // Plays the dealing sound on every resume, not only on the first one.
        soundHelper.playSound(SoundHelper.DISTRIBUTION_OF_CARDS);

        // This timer restarts on each resume, so after returning to the screen open-all waits
        // another 3000 ms before it works.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                FourthActivity.this.distributionEnds = true;
            }
        }, 3000);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored until every card has been revealed, so the user cannot leave
        // mid-opening.
        if (isFirstCardOpened && isSecondCardOpened && isThirdCardOpened
                && isFourthCardOpened && isFifthCardOpened) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageViewFirstCard:
                openCard(imageViewFirstCard, "first_card");
                break;
            case R.id.imageViewSecondCard:
                openCard(imageViewSecondCard, "second_card");
                break;
            case R.id.imageViewThirdCard:
                openCard(imageViewThirdCard, "third_card");
                break;
            case R.id.imageViewFourthCard:
                openCard(imageViewFourthCard, "fourth_card");
                break;
            case R.id.imageViewFifthCard:
                openCard(imageViewFifthCard, "fifth_card");
                break;
            case R.id.imageButtonOpenAll:
                // callOnClick routes each card through this same onClick and into openCard, one
                // card after another.
                if (distributionEnds) {
                    imageViewFirstCard.callOnClick();
                    imageViewSecondCard.callOnClick();
                    imageViewThirdCard.callOnClick();
                    imageViewFourthCard.callOnClick();
                    imageViewFifthCard.callOnClick();
                }
                // The button is disabled even when distributionEnds was still false, so a tap that
                // is too early uses it up without revealing anything.
                imageButtonOpenAll.setEnabled(false);
                break;
        }
    }

    /**
     * Fires three one-shot bursts, red, green and blue, each of up to 33 particles living 750 ms,
     * emitted from the given view.
     */
    private void particles(ImageView view) {
        new ParticleSystem(this, 33, bitmapRed, 750).setSpeedRange(0.2f, 0.5f).oneShot(view, 33);
        new ParticleSystem(this, 33, bitmapGreen, 750).setSpeedRange(0.2f, 0.5f).oneShot(view, 33);
        new ParticleSystem(this, 33, bitmapBlue, 750).setSpeedRange(0.2f, 0.5f).oneShot(view, 33);
    }

    /**
     * Shows the face for the card named by tag, marks it opened and disabled, then plays the
     * rarity's sound and any particles.
     */
    private void openCard(ImageView view, String tag) {
        if (!view.isEnabled()) {
            return; // already open: open-all's callOnClick does not check this itself
        }
        try {
            // The extra under the tag holds the asset file name; if opening or reading fails the
            // stack trace is printed and the card is still marked opened.
            InputStream stream = getAssets().open(intentCards.getStringExtra(tag));
            view.setImageDrawable(Drawable.createFromStream(stream, null));
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        switch (tag) {
            case "first_card":
                isFirstCardOpened = true;
                // Disabling the view makes any later click, including one from open-all, return
                // early from openCard.
                imageViewFirstCard.setEnabled(false);

                // The rarity comes from a separate "<n>_type" extra. Silver gets its sound only.
                // Gold and platinum get their own sound plus particles. An unlisted type
                // plays nothing.
                switch ((CardHelper.CARD_TYPE) intentCards.getSerializableExtra("first_type")) {
                    case SILVER:
                        soundHelper.playSound(SoundHelper.SILVER_CARD);
                        break;
                    case GOLD:
                        soundHelper.playSound(SoundHelper.GOLD_CARD);
                        particles(imageViewFirstCard);
                        break;
                    case PLATINUM:
                        soundHelper.playSound(SoundHelper.PLATINUM_CARD);
                        particles(imageViewFirstCard);
                        break;
                }
                break;
            case "second_card":
                isSecondCardOpened = true;
                imageViewSecondCard.setEnabled(false);

                // The remaining cards repeat the first card's rarity handling with their own
                // "<n>_type" extra and view.
                switch ((CardHelper.CARD_TYPE) intentCards.getSerializableExtra("second_type")) {
                    case SILVER:
                        soundHelper.playSound(SoundHelper.SILVER_CARD);
                        break;
                    case GOLD:
                        soundHelper.playSound(SoundHelper.GOLD_CARD);
                        particles(imageViewSecondCard);
                        break;
                    case PLATINUM:
                        soundHelper.playSound(SoundHelper.PLATINUM_CARD);
                        particles(imageViewSecondCard);
                        break;
                }
                break;
            case "third_card":
                isThirdCardOpened = true;
                imageViewThirdCard.setEnabled(false);

                switch ((CardHelper.CARD_TYPE) intentCards.getSerializableExtra("third_type")) {
                    case SILVER:
                        soundHelper.playSound(SoundHelper.SILVER_CARD);
                        break;
                    case GOLD:
                        soundHelper.playSound(SoundHelper.GOLD_CARD);
                        particles(imageViewThirdCard);
                        break;
                    case PLATINUM:
                        soundHelper.playSound(SoundHelper.PLATINUM_CARD);
                        particles(imageViewThirdCard);
                        break;
                }
                break;
            case "fourth_card":
                isFourthCardOpened = true;
                imageViewFourthCard.setEnabled(false);

                switch ((CardHelper.CARD_TYPE) intentCards.getSerializableExtra("fourth_type")) {
                    case SILVER:
                        soundHelper.playSound(SoundHelper.SILVER_CARD);
                        break;
                    case GOLD:
                        soundHelper.playSound(SoundHelper.GOLD_CARD);
                        particles(imageViewFourthCard);
                        break;
                    case PLATINUM:
                        soundHelper.playSound(SoundHelper.PLATINUM_CARD);
                        particles(imageViewFourthCard);
                        break;
                }
                break;
            case "fifth_card":
                isFifthCardOpened = true;
                imageViewFifthCard.setEnabled(false);

                switch ((CardHelper.CARD_TYPE) intentCards.getSerializableExtra("fifth_type")) {
                    case SILVER:
                        soundHelper.playSound(SoundHelper.SILVER_CARD);
                        break;
                    case GOLD:
                        soundHelper.playSound(SoundHelper.GOLD_CARD);
                        particles(imageViewFifthCard);
                        break;
                    case PLATINUM:
                        soundHelper.playSound(SoundHelper.PLATINUM_CARD);
                        particles(imageViewFifthCard);
                        break;
                }
                break;
        }
    }

    /**
     * Gives press feedback by scaling the touched view up 15% on down and back to normal on up or
     * cancel.
     */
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
        // Returning false leaves the event unconsumed, so the view's click listener still fires.
        return false;
    }

    /**
     * Holds one card's precomputed start offset so that a Handler can start its slide after a
     * delay.
     */
    class AnimateRunnable implements Runnable {
        private int fromYDelta;
        private View view;

        public AnimateRunnable(int fromYDelta, View view) {
            this.fromYDelta = fromYDelta;
            this.view = view;
        }

        @Override
        public void run() {
            // The Handlers are created on the main thread, so this already runs there;
            // runOnUiThread then calls cardAnimate at once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cardAnimate(view, fromYDelta);
                }
            });
        }
    }
}
