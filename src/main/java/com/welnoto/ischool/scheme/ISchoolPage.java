package com.welnoto.ischool.scheme;

import java.util.HashMap;
import java.util.Map;

/**
 * The screens a school page uri can open, by command name; each reads its "command_argument".
 */
public class ISchoolPage {
    private static ISchoolPage instance;
    private final Map<String, String> pages = new HashMap<>();

    private ISchoolPage() {
        pages.put("qa_community", "com.welnoto.ischool.activity.QACommunityActivity");
        pages.put("child_score", "com.welnoto.ischool.activity.ChildScoreActivity");
    }

    public static class Factory {
        public static synchronized ISchoolPage getInstance() {
            if (instance == null) {
                instance = new ISchoolPage();
            }
            return instance;
        }
    }

    public Class<?> getPage(String commandName) {
        try {
            return pages.containsKey(commandName) ? Class.forName(pages.get(commandName)) : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
