/*
 * Value object for one press release with no setters. The image list is stored and returned as the
 * same reference, so changes a caller makes to it show through the bean.
 */
package com.garrirel.lapsurg.bean;

import java.util.ArrayList;

/**
 * Holds one press release. imageList holds the URLs parsed from the "image" string.
 */
public class PressReleaseBean {

    private String id;
    private String title;
    private ArrayList<String> imageList;
    private String description;
    /**
     * A single image path, kept apart from the parsed image list.
     */
    private String thumbnail_path;

    public PressReleaseBean(String id, String title, ArrayList<String> imageList, String description, String thumbnail_path) {
        this.id = id;
        this.title = title;
        this.imageList = imageList;
        this.description = description;
        this.thumbnail_path = thumbnail_path;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<String> getImageList() {
        return imageList;
    }

    public String getDescription() {
        return description;
    }

    public String getThumbnail_path() {
        return thumbnail_path;
    }
}
