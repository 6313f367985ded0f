package com.nornelin.icokit.view.viewUtil;

import android.view.animation.Interpolator;

/**
 * Linearly reverses the animation fraction and returns it.
 */
public class ReverseInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        // Maps fraction f to 1 - f for f in 0..1, e.g. 0.25 gives 0.75, so the animation plays
        // backwards.
        return Math.abs(input - 1f);
    }
}
