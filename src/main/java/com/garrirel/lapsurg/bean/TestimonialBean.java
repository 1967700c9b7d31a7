/*
 * Holds one testimonial as strings: id, title, image, thumbnail path, customer name and video.
 * TestimonialAdapter reads the title, customer name and thumbnail path to build each list row; the
 * other fields are only stored and returned here.
 */
package com.garrirel.lapsurg.bean;

public class TestimonialBean {

    private String title;
    private String id;
    private String image;
    private String thumbnail_path;
    private String customer_name;
    private String video;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }


    /**
     * The id is the first argument although title is the first field; every field is set here, and
     * all are Strings, so mistakes in argument order are not caught.
     */
    public TestimonialBean(String id, String title, String image, String thumbnail_path, String customer_name, String video) {
        this.title = title;
        this.id = id;
        this.image = image;
        this.thumbnail_path = thumbnail_path;
        this.customer_name = customer_name;
        this.video = video;
    }

    public String getThumbnail_path() {
        return thumbnail_path;
    }

    public void setThumbnail_path(String thumbnail_path) {
        this.thumbnail_path = thumbnail_path;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public void setCustomer_name(String customer_name) {
        this.customer_name = customer_name;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }
}
