package com.welnoto.ischool.model;

/**
 * The answer to an avatar upload: where the new avatar is.
 */
public class SetAvatarResult {
    public String avatar;
    public Object userTaskAward;
}
