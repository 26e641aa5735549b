// Stand-in for the Gensee engine's vote (or answer card): id, kind and questions.
package com.gensee.vote;

import java.util.ArrayList;
import java.util.List;

public class VotePlayerGroup {
    private final String m_strId;
    private final String voteType;
    private final List<VotePlayerQuestion> m_questions = new ArrayList<>();

    public VotePlayerGroup(String id, String voteType) {
        this.m_strId = id;
        this.voteType = voteType;
    }

    public String getM_strId() { return m_strId; }

    public String getVoteType() { return voteType; }

    public List<VotePlayerQuestion> getM_questions() { return m_questions; }
}
