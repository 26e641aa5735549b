// Stand-in for one answer of a Gensee engine vote question: its text, whether it is correct, and
// whether the viewer chose it.
package com.gensee.vote;

public class VotePlayerAnswer {
    private final String m_strText;
    private final boolean m_bCorrect;
    private boolean m_bChoose;

    public VotePlayerAnswer(String text, boolean correct) {
        this.m_strText = text;
        this.m_bCorrect = correct;
    }

    public String getM_strText() { return m_strText; }

    public boolean isM_bCorrect() { return m_bCorrect; }

    public boolean isM_bChoose() { return m_bChoose; }

    public void setM_bChoose(boolean choose) { this.m_bChoose = choose; }
}
