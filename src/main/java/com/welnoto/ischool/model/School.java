package com.welnoto.ischool.model;

import java.util.List;

/**
 * A school of the user, with its banner and the pages it links to.
 */
public class School {
    public long id;
    public String name;
    public String avatar;
    public String sign;
    public String banner;
    public List<Navigation> navigations;

    public static class Navigation {
        public String name;
        public String uri;
        public String avatar;
    }
}
