// Stand-in for the Gensee recording player's speeds; getValue() is the speed's index.
package com.gensee.media;

public enum PlaySpeed {
    SPEED_NORMAL(1f), SPEED_150(1.5f), SPEED_200(2f);

    private final float factor;

    PlaySpeed(float factor) { this.factor = factor; }

    public int getValue() { return ordinal(); }

    float factor() { return factor; }
}
