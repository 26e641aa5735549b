package com.gensee.entity.chat;

/**
 * A message to everyone in the room.
 */
public class PublicMessage extends AbsChatMessage {
}
