/*
 * Stand-in for the particle-effect library, which no registry here serves: a renderer, so the
 * burst that FourthActivity asks for is accepted and nothing is drawn.
 */
package com.plattysoft.leonids;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

public class ParticleSystem {

    public ParticleSystem(Activity activity, int maxParticles, Bitmap bitmap, long timeToLive) {
    }

    public ParticleSystem setSpeedRange(float speedMin, float speedMax) {
        return this;
    }

    /**
     * Emits nothing, unlike the library.
     */
    public void oneShot(View emitter, int numParticles) {
    }
}
