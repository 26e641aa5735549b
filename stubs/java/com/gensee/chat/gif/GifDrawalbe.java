// Stand-in for the Gensee engine's animated emoticon drawable; only its redraw hook is used.
package com.gensee.chat.gif;

public class GifDrawalbe {
    public interface UpdateUIListen {
        void updateUI();
    }
}
