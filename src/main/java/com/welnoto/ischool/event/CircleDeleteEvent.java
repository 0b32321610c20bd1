package com.welnoto.ischool.event;

/**
 * Posted when a topic was deleted, so the lists showing it reload.
 */
public class CircleDeleteEvent {
}
