/*
 * Immutable question-and-answer record. The question side (text, asker, time) and the answer side
 * (text, answerer, time) are separate fields filled once in the constructor.
 */
package com.gensee.entity;

/**
 * A question with its answer, as a recording keeps it. Times are ms into the recording.
 */
public class QAMsg {
    /**
     * Identifies the record; nothing here checks it for null or for duplicates.
     */
    private final String id;
    private final String question;
    private final String questOwnerName;
    /**
     * Both times are long ms, so the wait is a subtraction: an answer at 95000 and a question at
     * 60000 give 35000 ms.
     */
    private final long questTimestamp;
    private final String answer;
    private final String answerOwner;
    private final long answerTimestamp;

    public QAMsg(String id, String question, String questOwnerName, long questTimestamp,
                 String answer, String answerOwner, long answerTimestamp) {
        this.id = id;
        this.question = question;
        this.questOwnerName = questOwnerName;
        this.questTimestamp = questTimestamp;
        this.answer = answer;
        this.answerOwner = answerOwner;
        this.answerTimestamp = answerTimestamp;
    }

    public String getId() {
        return id;
    }

    public String getQuestion() {
        return question;
    }

    public String getQuestOwnerName() {
        return questOwnerName;
    }

    public long getQuestTimestamp() {
        return questTimestamp;
    }

    public String getAnswer() {
        return answer;
    }

    public String getAnswerOwner() {
        return answerOwner;
    }

    public long getAnswerTimestamp() {
        return answerTimestamp;
    }
}
