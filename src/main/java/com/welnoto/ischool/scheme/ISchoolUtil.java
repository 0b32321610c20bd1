package com.welnoto.ischool.scheme;

/**
 * The app's own uris: ischool://page/NAME?ARGS opens a screen of the app,
 * ischool://function/NAME?ARGS runs a function of the web view container.
 */
public class ISchoolUtil {
    public static final String PAGE = "ischool://page/";
    public static final String FUNCTION = "ischool://function/";

    public static boolean isSchoolPage(String uri) {
        return uri != null && uri.startsWith(PAGE);
    }

    public static boolean isSchoolFunction(String uri) {
        return uri != null && uri.startsWith(FUNCTION);
    }
}
