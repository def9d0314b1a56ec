/*
 * Preloads six sound effects into one SoundPool and plays them on request at a volume that follows
 * the music stream's current level. The public int constants are keys into hashMapSound, which
 * maps each one to the id that SoundPool.load returned. One instance is shared across screens
 * through getInstance.
 */
package com.teldalia.pubg;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundHelper {

    /**
     * These values are keys for hashMapSound, not SoundPool sound ids.
     */
    public static final int ANY_BUTTON = 0;
    public static final int COIN_ADD = 1;
    public static final int DISTRIBUTION_OF_CARDS = 2;
    public static final int GOLD_CARD = 3;
    public static final int PLATINUM_CARD = 4;
    public static final int SILVER_CARD = 5;

    private Context context;
    private static SoundHelper soundHelper;
    SoundPool soundPool;
    HashMap<Integer, Integer> hashMapSound;

    /**
     * The application context of the first caller is held for the life of the process, so later
     * callers reuse the one pool.
     */
    public static synchronized SoundHelper getInstance(Context context) {
        if (soundHelper == null) {
            soundHelper = new SoundHelper(context.getApplicationContext());
        }
        return soundHelper;
    }

    public SoundHelper(Context context) {
        this.context = context;

        // The pool lets up to six sounds play at once on the music stream.
        soundPool = new SoundPool(6, AudioManager.STREAM_MUSIC, 100);
        hashMapSound = new HashMap<Integer, Integer>();

        hashMapSound.put(ANY_BUTTON, soundPool.load(context, R.raw.any_button, 1));
        hashMapSound.put(COIN_ADD, soundPool.load(context, R.raw.coin_add, 1));
        hashMapSound.put(DISTRIBUTION_OF_CARDS, soundPool.load(context, R.raw.distribution_of_cards, 1));
        hashMapSound.put(GOLD_CARD, soundPool.load(context, R.raw.gold_card, 1));
        hashMapSound.put(PLATINUM_CARD, soundPool.load(context, R.raw.platinum_card, 1));
        hashMapSound.put(SILVER_CARD, soundPool.load(context, R.raw.silver_card, 1));
    }


    /**
     * indexOfSound must be one of the six constants. Any other key gives null from the map, and
     * unboxing that null throws.
     */
    public void playSound(int indexOfSound) {
        AudioManager mgrAudio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        float currentVolumeIndex = (float) mgrAudio.getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolumeIndex  = (float) mgrAudio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Scales playback to the user's music volume, e.g. level 5 of a maximum of 15 gives 0.33;
        // at level 0 the sound is silent.
        float volume = currentVolumeIndex / maxVolumeIndex;

        // Plays on both channels at the same volume, with priority 1, no loop (0) and normal rate
        // 1.0.
        soundPool.play(hashMapSound.get(indexOfSound), volume, volume, 1, 0, 1f);
    }

}
