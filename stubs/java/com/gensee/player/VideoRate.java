// Stand-in for the Gensee live engine's received video quality.
package com.gensee.player;

public enum VideoRate { RATE_NORMAL, RATE_LOW }
