package com.welnoto.ischool.model;

import java.io.Serializable;

/**
 * An honor a teacher can give a student; content is "type label:name" once picked.
 */
public class Honor implements Serializable {
    public long id;
    public String name;
    public String icon;
    public String content;
}
