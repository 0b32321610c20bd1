package com.welnoto.ischool.api;

import java.io.Serializable;

/**
 * An uploaded file: where the server keeps it and whether it is an "image" or a "video".
 */
public class UploadAttachResult implements Serializable {
    public String url;
    public String type;
}
