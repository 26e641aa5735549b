/*
 * Callbacks the video and document panels use to ask the screen's layout owner to switch full
 * screen, swap which panel fills it, and show or hide the title bar, and to ask which panel is on
 * top and the current mode bits.
 */
package com.gensee.fastsdk.ui.holder;

/**
 * What the video and document panels ask of the screen's layout owner. floatPos: 1 video, 2 doc.
 * UI mode bits: 1 full screen, 2 video is the full-screen content, 4 video on top in the normal
 * layout, 8 the small window is open in full screen.
 */
public interface IVDClickListener {
    void onFullScreenVDClick(int selectType, boolean isFullScreen);

    void onFullContentSwitch(int floatPos);

    void onSwitchToFull(int floatPos);

    /**
     * flag 0: the panel's buttons are shown, so the title bar is shown too; other: hide it.
     */
    void onFloatBtnShow(int floatPos, int flag);

    boolean isTop(int floatPos);

    int getUIMode();
}
