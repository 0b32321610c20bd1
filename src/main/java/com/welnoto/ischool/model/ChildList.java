/*
 * Wraps one list of users in its single public field.
 */
package com.welnoto.ischool.model;

import java.util.List;

public class ChildList {
    public List<User> childs;
}
