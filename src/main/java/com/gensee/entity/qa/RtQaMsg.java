/*
 * Holds one question-and-answer message: the question's id, owner name, owner id, text and
 * timestamp, paired with the answer's owner, id, text and timestamp, plus a message timestamp and
 * a read flag. It has no logic beyond plain getters and setters and a debug `toString`.
 */
package com.gensee.entity.qa;

/**
 *qa 消息
 */
public class RtQaMsg {
    /**
     * Message-level time, kept apart from `questTimgstamp` and `answerTimestamp`; nothing in this
     * class relates the three.
     */
    private long timestamp;
    private String questId;
    private long questTimgstamp;
    private String questOwnerName;
    private long questOwnerId;
    private String question;

    /**
     * The answer side keeps its owner as a String and has no numeric owner id, unlike the question
     * side's `questOwnerId`.
     */
    private String answerOwner;
    private String answerId;
    private long answerTimestamp;
    private String answer;

    /**
     * Plain int with no range check here; its default is 0 until `setReadFlag` is called.
     */
    private int readFlag;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getQuestId() {
        return questId;
    }

    public void setQuestId(String questId) {
        this.questId = questId;
    }

    /**
     * Accessor spelling follows the field `questTimgstamp`, so renaming either breaks callers that
     * use this name.
     */
    public long getQuestTimgstamp() {
        return questTimgstamp;
    }

    public void setQuestTimgstamp(long questTimgstamp) {
        this.questTimgstamp = questTimgstamp;
    }

    public String getQuestOwnerName() {
        return questOwnerName;
    }

    public void setQuestOwnerName(String questOwnerName) {
        this.questOwnerName = questOwnerName;
    }


    public long getQuestOwnerId() {
        return questOwnerId;
    }

    public void setQuestOwnerId(long questOwnerId) {
        this.questOwnerId = questOwnerId;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswerOwner() {
        return answerOwner;
    }

    public void setAnswerOwner(String answerOwner) {
        this.answerOwner = answerOwner;
    }

    public String getAnswerId() {
        return answerId;
    }

    public void setAnswerId(String answerId) {
        this.answerId = answerId;
    }

    public long getAnswerTimestamp() {
        return answerTimestamp;
    }

    public void setAnswerTimestamp(long answerTimestamp) {
        this.answerTimestamp = answerTimestamp;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public int getReadFlag() {
        return readFlag;
    }

    public void setReadFlag(int readFlag) {
        this.readFlag = readFlag;
    }

    /**
     * Lists every field except `readFlag`, so read state does not appear in logged messages.
     */
    @Override
    public String toString() {
        return "RtQaMsg [timestamp=" + timestamp + ", questId=" + questId
                + ", questTimgstamp=" + questTimgstamp + ", questOwnerName="
                + questOwnerName + ", questOwnerId=" + questOwnerId
                + ", question=" + question + ", answerOwner=" + answerOwner
                + ", answerId=" + answerId + ", answerTimestamp="
                + answerTimestamp + ", answer=" + answer + "]";
    }

}
