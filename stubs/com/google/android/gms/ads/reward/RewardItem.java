/*
 * Stand-in for the ad network's SDK: the reward that a watched video grants.
 */
package com.google.android.gms.ads.reward;

public class RewardItem {
}
