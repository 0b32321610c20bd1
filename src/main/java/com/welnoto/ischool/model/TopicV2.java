package com.welnoto.ischool.model;

import java.util.List;

/**
 * A topic of a class circle; an honor topic names the honor's icon.
 */
public class TopicV2 extends TopicComment {
    public long id;
    public int topicType;
    public String subjectTitle;
    public String honorIconUrl;
    public int commentCount;
    public int praiseCount;
    public boolean isIPraised;
    public List<TopicComment> comments;
}
