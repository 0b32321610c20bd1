package com.welnoto.ischool.scheme;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The arguments of a school command, from the query of its uri.
 */
public class CommandArgument implements Serializable {
    final HashMap<String, String> args = new HashMap<>();

    public long getArg(String key, long defaultValue) {
        try {
            return Long.parseLong(args.get(key));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public String getArg(String key, String defaultValue) {
        String value = args.get(key);
        return value == null ? defaultValue : value;
    }
}
