/*
 * init must run before any lookup, since every getter resolves names through the context stored
 * there. That context is the application context, so the instance does not hold an activity. Each
 * typed getter only fixes the resource type passed to getIdentifier.
 */
package com.gensee.fastsdk.util;

import android.content.Context;

/**
 * Looks resources up by name at run time, in the app package of the context it was initialised
 * with. A name that is missing gives 0.
 */
public class ResManager {
    private static final ResManager ins = new ResManager();
    private static boolean isSkinTypeNight = true;
    private Context context;

    public static ResManager getIns() {
        return ins;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * true for the night skin (the default), false for the day skin.
     */
    public static void setIsSkinTypeNight(boolean isNight) {
        isSkinTypeNight = isNight;
    }

    /**
     * Although static, this reads the shared instance's context, so it depends on init having been
     * called on getIns().
     */
    private static int get(String name, String type) {
        Context ctx = ins.context;
        return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
    }

    public static int getId(String name) {
        return get(name, "id");
    }

    public static int getLayoutId(String name) {
        return get(name, "layout");
    }

    public static int getStringId(String name) {
        return get(name, "string");
    }

    public static int getDrawableId(String name) {
        return get(name, "drawable");
    }

    public static int getColorId(String name) {
        return get(name, "color");
    }

    public static int getDimenId(String name) {
        return get(name, "dimen");
    }

    public static int getAnimId(String name) {
        return get(name, "anim");
    }
}
