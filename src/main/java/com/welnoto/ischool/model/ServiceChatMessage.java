package com.welnoto.ischool.model;

import java.io.Serializable;
import java.util.List;

/**
 * An entry a public account sent: its messages.
 */
public class ServiceChatMessage implements Serializable {
    public List<Message> messageList;

    public static class Message implements Serializable {
        public String text;

        @Override
        public String toString() {
            return text;
        }
    }
}
