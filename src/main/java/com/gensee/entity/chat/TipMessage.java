package com.gensee.entity.chat;

/**
 * A tip notice shown in the chat list.
 */
public class TipMessage extends AbsChatMessage {
}
