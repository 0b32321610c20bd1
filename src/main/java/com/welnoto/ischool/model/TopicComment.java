package com.welnoto.ischool.model;

import com.welnoto.ischool.api.UploadAttachResult;

import java.io.Serializable;

/**
 * A comment on a topic: who wrote what when, with its attachments.
 */
public class TopicComment implements Serializable {
    public User author;
    public String content;
    public long createTs;
    public UploadAttachResult[] attaches;

    /** The attachments, or null when there are none. */
    public UploadAttachResult[] getAttach() {
        return attaches == null || attaches.length == 0 ? null : attaches;
    }
}
