/*
 * Holds one event record as plain strings: title, start and end dates, details, an id and image
 * data. The constructor fills only the text fields, so event_images and imageList stay null until
 * their setters are called, and readers must check them. Dates are stored as given, with no
 * parsing, so their format is whatever the caller supplies.
 */
package com.garrirel.lapsurg.bean;

import java.util.ArrayList;

public class EventsBean {

    private String event_title;
    private String event_start_date;
    private String event_end_date;
    private String event_details;
    private String nid;
    private String event_images;
    /**
     * Stored by reference, and the getter returns that same list, so a caller's edits change this
     * bean's contents.
     */
    private ArrayList<String> imageList;

    public ArrayList<String> getImageList() {
        return imageList;
    }

    public void setImageList(ArrayList<String> imageList) {
        this.imageList = imageList;
    }

    /**
     * The parameter order is id, title, details, start date, end date, which differs from the
     * field order above.
     */
    public EventsBean(String nid, String event_title, String event_details, String event_start_date, String event_end_date) {
        this.nid = nid;
        this.event_title = event_title;
        this.event_details = event_details;
        this.event_start_date = event_start_date;
        this.event_end_date = event_end_date;
    }

    public String getEvent_end_date() {
        return event_end_date;
    }

    public void setEvent_end_date(String event_end_date) {
        this.event_end_date = event_end_date;
    }

    public void setEvent_start_date(String event_start_date) {
        this.event_start_date = event_start_date;
    }

    public String getEvent_details() {
        return event_details;
    }

    public void setEvent_details(String event_details) {
        this.event_details = event_details;
    }

    public String getNid() {
        return nid;
    }

    public void setNid(String nid) {
        this.nid = nid;
    }

    public String getEvent_title() {
        return event_title;
    }

    public void setEvent_title(String event_title) {
        this.event_title = event_title;
    }

    public String getEvent_images() {
        return event_images;
    }

    public void setEvent_images(String event_images) {
        this.event_images = event_images;
    }

    public String getEvent_start_date() {
        return event_start_date;
    }
}
