// Stand-in for the Gensee live engine's Q&A callback: a question of the room, with its answer once
// it has one. Times in ms.
package com.gensee.player;

public interface OnQaListener {
    void onQa(String questionId, String question, String questionOwner, long questionOwnerId, long questionTime,
              String answer, String answerOwner, long answerTime);
}
