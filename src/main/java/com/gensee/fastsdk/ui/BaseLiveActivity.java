/*
 * Joins the room through RTLive when the network base screen calls join, and releases RTLive once,
 * whether the screen is left through release or exit or simply destroyed.
 */
package com.gensee.fastsdk.ui;

import com.gensee.fastsdk.core.RTLive;

/**
 * Base of the host's live screens: joining the room once the network allows it, and leaving it.
 */
public abstract class BaseLiveActivity extends NetStatusActivity {
    /**
     * Shared by release and onDestroy, so finish followed by destruction releases RTLive only
     * once.
     */
    private boolean released;

    @Override
    protected void join() {
        RTLive.getIns().join(this);
    }

    /**
     * Leaves the room, ends the session and closes the screen.
     */
    public void release() {
        if (!released) {
            released = true;
            RTLive.getIns().release();
        }
        finish();
    }

    @Override
    public void exit() {
        release();
    }

    @Override
    protected void onDestroy() {
        if (!released) {
            released = true;
            RTLive.getIns().release();
        }
        super.onDestroy();
    }
}
