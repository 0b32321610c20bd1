/*
 * Maps school-page command names to the screens they open, through a lazily created singleton.
 * SchemeParserManager looks up a parsed command name here and starts the returned class; an
 * unknown name gives null.
 */
package com.welnoto.ischool.scheme;

import com.welnoto.ischool.activity.ChildScoreActivity;
import com.welnoto.ischool.activity.QACommunityActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * The screens a school page uri can open, by command name; each reads its "command_argument".
 */
public class ISchoolPage {
    private static ISchoolPage instance;
    private final Map<String, Class<?>> pages = new HashMap<>();

    private ISchoolPage() {
        pages.put("qa_community", QACommunityActivity.class);
        pages.put("child_score", ChildScoreActivity.class);
    }

    public static class Factory {
        /**
         * synchronized so that concurrent first calls create only one instance.
         */
        public static synchronized ISchoolPage getInstance() {
            if (instance == null) {
                instance = new ISchoolPage();
            }
            return instance;
        }
    }

    public Class<?> getPage(String commandName) {
        return pages.get(commandName);
    }
}
