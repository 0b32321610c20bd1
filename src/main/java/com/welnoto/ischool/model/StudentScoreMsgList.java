package com.welnoto.ischool.model;

import java.util.List;

/**
 * A page of score messages and how many there are in all.
 */
public class StudentScoreMsgList {
    public List<StudentScoreMsg> studentScoreMsgs;
    public int totalRecordCount;
}
