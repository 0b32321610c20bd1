package com.welnoto.ischool.model;

/**
 * A message about a child's scores.
 */
public class StudentScoreMsg {
    public String title;
    public String content;
    public String sendTime;
}
