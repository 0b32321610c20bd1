package com.welnoto.ischool.model;

import java.io.Serializable;

/**
 * A question of the school Q&A, with its asker and counts.
 */
public class Question implements Serializable {
    public long id;
    public long uid;
    public String userName;
    public String icon;
    public String content;
    public int answerCount;
    public int forwardCount;
    public int followCount;
    public boolean isFollowed;
}
