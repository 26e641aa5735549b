package com.gensee.fastsdk.ui.holder;

/**
 * The host's per-user actions (mute, eject). The publish screen offers them through a dialog.
 */
public class UserOperateHolder {
}
