/*
 * A serializable category with a numeric id, whose text form is only its name.
 */
package com.welnoto.ischool.model;

import java.io.Serializable;

public class HonorCategory implements Serializable {
    public int id;
    public String name;

    @Override
    public String toString() {
        return name;
    }
}
