// Stand-in for one question of a Gensee engine vote: its kind ("single", "multi", "text"), its text
// and answers.
package com.gensee.vote;

import java.util.ArrayList;
import java.util.List;

public class VotePlayerQuestion {
    private final String m_strType;
    private final String m_strText;
    private final List<VotePlayerAnswer> m_answers = new ArrayList<>();

    public VotePlayerQuestion(String type, String text) {
        this.m_strType = type;
        this.m_strText = text;
    }

    public String getM_strType() { return m_strType; }

    public String getM_strText() { return m_strText; }

    public List<VotePlayerAnswer> getM_answers() { return m_answers; }
}
