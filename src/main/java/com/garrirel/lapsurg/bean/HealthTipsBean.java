/*
 * Immutable four-string value object; NewsBean extends it to reuse the same fields and getters.
 */
package com.garrirel.lapsurg.bean;

/**
 * Holds one health tip, doctor or tip detail entry. Callers that have no image or description pass "".
 */
public class HealthTipsBean {

    /**
     * Kept as a String; nothing here parses or checks it.
     */
    private String id;
    private String title;
    private String image;
    private String description;

    public HealthTipsBean(String id, String title, String image, String description) {
        this.id = id;
        this.title = title;
        this.image = image;
        this.description = description;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getDescription() {
        return description;
    }
}
