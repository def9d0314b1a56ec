/*
 * Stand-in for the ad network's SDK, which no registry here serves in this form: gives the
 * rewarded video ad that SecondActivity loads and shows.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    /**
     * Gives a new ad each call; the SDK gives one shared instance.
     */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
