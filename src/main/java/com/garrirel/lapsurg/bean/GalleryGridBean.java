/*
 * Describes one gallery entry as strings: a type, an id, a title, an image, a video and a
 * thumbnail path. The constructor sets all six fields, and each has a plain getter and setter with
 * no checks or parsing.
 */
package com.garrirel.lapsurg.bean;

public class GalleryGridBean {
    private String nid;
    private String image_title;
    private String image;
    private String video;
    private String thumbnail_path;
    private String type;

    /**
     * The type comes first, ahead of the id; since every parameter is a String, a call with
     * arguments in the wrong order still compiles.
     */
    public GalleryGridBean(String type, String nid, String image_title, String image, String video, String thumbnail_path) {
        this.type = type;
        this.nid = nid;
        this.image_title = image_title;
        this.image = image;
        this.video = video;
        this.thumbnail_path = thumbnail_path;
    }

    public String getNid() {
        return nid;
    }

    public void setNid(String nid) {
        this.nid = nid;
    }

    public String getImage_title() {
        return image_title;
    }

    public void setImage_title(String image_title) {
        this.image_title = image_title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getThumbnail_path() {
        return thumbnail_path;
    }

    public void setThumbnail_path(String thumbnail_path) {
        this.thumbnail_path = thumbnail_path;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

}
