package com.welnoto.ischool.model;

import java.util.List;

/**
 * A page of questions and how many pages there are.
 */
public class QuestionList {
    public List<Question> questions;
    public int totalPageCount;
}
