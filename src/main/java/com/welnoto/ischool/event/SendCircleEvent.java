/*
 * Carries one int type, set once at construction, for its receivers.
 */
package com.welnoto.ischool.event;

public class SendCircleEvent {
    public final int type;

    public SendCircleEvent(int type) {
        this.type = type;
    }
}
