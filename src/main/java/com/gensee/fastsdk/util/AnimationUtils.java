/*
 * Plays 300 ms translate animations that slide a view in from an edge, or slide it out and then
 * hide it. All three entry points go through slide, which reads the view's current size, so a view
 * that is not yet laid out has width and height 0 and does not move.
 */
package com.gensee.fastsdk.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slide animations of the floating bars.
 */
public class AnimationUtils {
    private static final int DURATION = 300;

    /** Slides the view in from the right. */
    public static void enterRight2Left(View view) {
        slide(view, view.getWidth(), 0, 0, 0, false);
    }

    /** Slides the view in from the top. */
    public static void enterUp2Bottom(View view) {
        slide(view, 0, 0, -view.getHeight(), 0, false);
    }

    /** Slides the view up and out, then hides it. */
    public static void enterBottom2Up(View view) {
        slide(view, 0, 0, 0, -view.getHeight(), true);
    }

    /**
     * Only the slide-out path hides the view, and it does so in the end callback. A
     * TranslateAnimation does not move the layout, so when it ends the view is drawn back in its
     * place unless it has been hidden.
     */
    private static void slide(final View view, float fromX, float toX, float fromY, float toY, final boolean hideAtEnd) {
        if (hideAtEnd && !view.isShown()) {
            // A view that is not drawn never runs the animation, so it is hidden at once.
            view.setVisibility(View.GONE);
            return;
        }
        TranslateAnimation anim = new TranslateAnimation(fromX, toX, fromY, toY);
        anim.setDuration(DURATION);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (hideAtEnd) {
                    view.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(anim);
    }
}
