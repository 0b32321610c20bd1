/*
 * An activity's title, address and start time, all kept as text.
 */
package com.welnoto.ischool.model;

/**
 * A school activity.
 */
public class EventModel {
    public String title;
    public String address;
    public String startTime;
}
