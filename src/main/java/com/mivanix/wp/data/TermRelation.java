package com.mivanix.wp.data;

/** A post's link to one of its categories. */
public class TermRelation {
    int postId;
    int termId;

    public TermRelation(int postId, int termId) {
        this.postId = postId;
        this.termId = termId;
    }

    public int getPostId() {
        return postId;
    }
}
