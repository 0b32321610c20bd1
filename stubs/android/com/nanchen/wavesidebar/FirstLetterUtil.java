// Stand-in for WaveSideBar's FirstLetterUtil (not served): the upper-case first letter of a name's
// pinyin, or "#".
package com.nanchen.wavesidebar;

public class FirstLetterUtil {
    public static String getFirstLetter(String name) {
        if (!name.isEmpty()) {
            char c = Character.toUpperCase(Trans2PinYinUtil.trans2PinYin(name.substring(0, 1)).charAt(0));
            if (c >= 'A' && c <= 'Z') return String.valueOf(c);
        }
        return "#";
    }
}
