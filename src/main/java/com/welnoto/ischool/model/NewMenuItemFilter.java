package com.welnoto.ischool.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The values the app list can be filtered by.
 */
public class NewMenuItemFilter {
    public List<NewMenuItemType> grades = new ArrayList<>();
    public List<NewMenuItemType> subjects = new ArrayList<>();
    public List<NewMenuItemType> categories = new ArrayList<>();

    public static class NewMenuItemType {
        public String name;
        public int value;
    }
}
