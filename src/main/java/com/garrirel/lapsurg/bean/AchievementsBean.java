/*
 * Immutable value object for one achievement: four strings set once in the constructor and read
 * back through getters, with no setters.
 */
package com.garrirel.lapsurg.bean;

/**
 * Holds one achievement from achievements_list. nid is what the details screen is opened with.
 */
public class AchievementsBean {

    private String nid;
    private String title;
    private String description;
    /**
     * Stored as received; nothing here checks its form.
     */
    private String thumbnail_path;

    public AchievementsBean(String nid, String title, String description, String thumbnail_path) {
        this.nid = nid;
        this.title = title;
        this.description = description;
        this.thumbnail_path = thumbnail_path;
    }

    public String getNid() {
        return nid;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getThumbnail_path() {
        return thumbnail_path;
    }
}
