/*
 * Adds no fields or behaviour; the constructor forwards all four values unchanged to
 * HealthTipsBean.
 */
package com.garrirel.lapsurg.bean;

/**
 * Holds one news item, filled from the nid, title, image and description of news_list; the same
 * fields as a health tip.
 */
public class NewsBean extends HealthTipsBean {

    public NewsBean(String id, String title, String image, String description) {
        super(id, title, image, description);
    }
}
