/*
 * Carries one int type, set once at construction, for its receivers.
 */
package com.welnoto.ischool.event;

public class SendTopicSuccessEvent {
    public final int type;

    public SendTopicSuccessEvent(int type) {
        this.type = type;
    }
}
