// Stand-in for one answer of a Gensee engine vote question.
package com.gensee.vote;

public class VotePlayerAnswer {
    private final boolean m_bCorrect;

    public VotePlayerAnswer(boolean correct) { this.m_bCorrect = correct; }

    public boolean isM_bCorrect() { return m_bCorrect; }
}
