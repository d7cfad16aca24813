package com.mivanix.wp.data;

/** A post's link to one of its categories. */
public class TermRelation {
    int postId;

    public TermRelation(int postId) {
        this.postId = postId;
    }

    public int getPostId() {
        return postId;
    }
}
