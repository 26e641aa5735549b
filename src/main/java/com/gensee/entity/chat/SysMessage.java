package com.gensee.entity.chat;

/**
 * A room notice shown in the chat list.
 */
public class SysMessage extends AbsChatMessage {
}
