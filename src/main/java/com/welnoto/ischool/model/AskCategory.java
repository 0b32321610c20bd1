package com.welnoto.ischool.model;

import java.io.Serializable;

/**
 * A category a question is asked in.
 */
public class AskCategory implements Serializable {
    public int id;
    public String name;
}
