package com.welnoto.ischool.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A group of apps (the favourites, or one subject) as the home and app screens show them.
 */
public class NewMenuModel {
    public String title;
    public int order;
    public boolean isFold;
    public List<NewMenuItem> list = new ArrayList<>();

    /**
     * An app. 0 in grade, subject or category means it suits all; a filter value of 0 filters nothing.
     */
    public static class NewMenuItem implements Serializable {
        public long id;
        public String title;
        public String icon;
        public String url;
        /** The account whose unread messages mark the app red. */
        public long uid;
        public boolean showRed;
        public boolean canEdit;
        public int grade;
        public int subject;
        public int category;

        public boolean matchGrade(int value) {
            return value == 0 || grade == 0 || grade == value;
        }

        public boolean matchSubject(int value) {
            return value == 0 || subject == 0 || subject == value;
        }

        public boolean matchCategory(int value) {
            return value == 0 || category == 0 || category == value;
        }
    }
}
