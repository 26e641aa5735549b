// Stand-in for the Gensee engine's global switches.
package com.gensee.common;

public class GenseeConfig {
    /** Whether the recording player hands chat messages to its listener. */
    public static boolean isNeedChatMsg;
}
