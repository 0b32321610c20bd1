package com.welnoto.ischool.util;

public class TextUtil {
    /**
     * Whether the text is made of Chinese characters only.
     */
    public static boolean isChinese(String text) {
        return text != null && text.matches("[\\u4e00-\\u9fa5]+");
    }

    /**
     * Whether the text is a mainland mobile number: 11 digits starting with 1.
     */
    public static boolean isMobile(String text) {
        return text != null && text.matches("1\\d{10}");
    }
}
