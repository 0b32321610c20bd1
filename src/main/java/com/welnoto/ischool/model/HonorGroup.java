package com.welnoto.ischool.model;

import java.io.Serializable;
import java.util.List;

/**
 * A teacher's own group of students of a class.
 */
public class HonorGroup implements Serializable {
    public long id;
    public String name;
    public List<User> members;
}
