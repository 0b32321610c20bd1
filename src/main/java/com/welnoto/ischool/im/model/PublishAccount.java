/*
 * A public account; its name and logo become a kept conversation's name and icon.
 */
package com.welnoto.ischool.im.model;

import java.io.Serializable;

/**
 * A public service account.
 */
public class PublishAccount implements Serializable {
    public long pid;
    public String name;
    public String logo;
    public String introduction;
}
