/*
 * Stand-in for the survey network's SDK: a callback that PollFish makes on the activity.
 */
package com.pollfish.interfaces;

public interface PollfishOpenedListener {
    void onPollfishOpened();
}
