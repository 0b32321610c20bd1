package com.welnoto.ischool.model;

/**
 * An ad: a banner of the home screen or the splash picture.
 */
public class NewAdModel {
    public long id;
    public String image;
    public String url = "";
    public String title = "";
    public long offlineTime;
}
