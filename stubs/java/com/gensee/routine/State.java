// Stand-in for the Gensee engine's publish and record states.
package com.gensee.routine;

public enum State {
    S_STOPPED((byte) 0), S_RUNNING((byte) 1), S_PAUSED((byte) 2);

    private final byte value;

    State(byte value) { this.value = value; }

    public byte getValue() { return value; }
}
