// Stand-in for one question of a Gensee engine vote: its kind ("single", "multi", "text") and answers.
package com.gensee.vote;

import java.util.ArrayList;
import java.util.List;

public class VotePlayerQuestion {
    private final String m_strType;
    private final List<VotePlayerAnswer> m_answers = new ArrayList<>();

    public VotePlayerQuestion(String type) { this.m_strType = type; }

    public String getM_strType() { return m_strType; }

    public List<VotePlayerAnswer> getM_answers() { return m_answers; }
}
