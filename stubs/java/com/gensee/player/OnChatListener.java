// Stand-in for the Gensee live engine's chat callbacks.
package com.gensee.player;

import com.gensee.entity.ChatMsg;

public interface OnChatListener {
    /** A message to everyone, the user's own included, as the room broadcasts it. */
    void onChatWithPublic(ChatMsg msg);

    /** A message sent to this user alone. */
    void onChatWithPerson(ChatMsg msg);

    /** Chat was allowed or forbidden for this user. */
    void onChatEnable(boolean enable);
}
