package com.welnoto.ischool.model;

import java.util.List;

/**
 * A child's face photos by angle, and whether taking one needs a liveness check.
 */
public class IdentifyImageList {
    public boolean needBiopsy;
    public List<IdentifyImageModel> images;

    public static class IdentifyImageModel {
        public int angle;
        public Image current;
    }

    public static class Image {
        public String image;
    }
}
