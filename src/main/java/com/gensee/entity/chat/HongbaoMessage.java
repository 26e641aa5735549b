package com.gensee.entity.chat;

/**
 * A red-packet notice shown in the chat list.
 */
public class HongbaoMessage extends AbsChatMessage {
}
