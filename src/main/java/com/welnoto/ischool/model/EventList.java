package com.welnoto.ischool.model;

import java.util.List;

/**
 * A page of school activities.
 */
public class EventList {
    public List<EventModel> events;
}
