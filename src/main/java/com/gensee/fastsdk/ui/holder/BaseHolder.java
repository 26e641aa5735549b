/*
 * Base for view holders: the constructor stores the root view and then calls initComp and initData
 * with the same data. Because this happens inside the base constructor, both run before the
 * subclass's field initializers and constructor body, so a field given an initializer is reset
 * after they have set it. A main-looper handler lets any thread post work or send messages, which
 * arrive at onMessage. The save, restore and layout hooks are empty defaults that the screens call
 * when they are recreated.
 */
package com.gensee.fastsdk.ui.holder;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Base of the screen parts: owns one view tree, finds its views in initComp and then fills them in
 * initData, both during construction. Work posted or sent from any thread runs on the main thread.
 */
public abstract class BaseHolder implements View.OnClickListener {
    protected View rootView;
    /**
     * Made as a field initializer, so it exists before the constructor calls initComp and
     * initData, and they can post.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onMessage(msg.what, msg.obj, msg.getData());
        }
    };

    public BaseHolder(View rootView, Object data) {
        this.rootView = rootView;
        initComp(data);
        initData(data);
    }

    /**
     * The extra params are not passed on.
     */
    public BaseHolder(View rootView, Object data, Object... params) {
        this(rootView, data);
    }

    public BaseHolder(LayoutInflater inflater, int layoutResId, Object data) {
        // Inflated with no parent, so the layout params on the layout's root are not applied.
        this(inflater.inflate(layoutResId, null), data);
    }

    protected abstract void initComp(Object data);

    protected abstract void initData(Object data);

    public View getRootView() {
        return rootView;
    }

    public Context getContext() {
        return rootView.getContext();
    }

    public View findViewById(int id) {
        return rootView.findViewById(id);
    }

    public String getString(int resId) {
        return getContext().getString(resId);
    }

    /**
     * GONE rather than INVISIBLE, so a hidden holder takes no space.
     */
    public void show(boolean isShow) {
        rootView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public boolean post(Runnable r) {
        return handler.post(r);
    }

    public boolean postDelayed(Runnable r, long delayMillis) {
        return handler.postDelayed(r, delayMillis);
    }

    public void removeCallbacks(Runnable r) {
        handler.removeCallbacks(r);
    }

    public void sendMessage(Message msg) {
        handler.sendMessage(msg);
    }

    /**
     * A message sent with sendMessage, on the main thread.
     */
    public void onMessage(int what, Object obj, Bundle data) {
    }

    /**
     * Restores the holder's state after the screen was recreated.
     */
    public void layout(Bundle savedState) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRestoreInstanceState(Bundle savedState) {
    }
}
