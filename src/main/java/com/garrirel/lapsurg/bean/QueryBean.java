/*
 * Pairs a posted query's text with its answer, both fixed at construction and read through
 * getters.
 */
package com.garrirel.lapsurg.bean;

/**
 * Holds one posted query and its answer, which is "" until the doctor replies.
 */
public class QueryBean {

    private String nid;
    private String query;
    private String answer;

    public QueryBean(String nid, String query, String answer) {
        this.nid = nid;
        this.query = query;
        this.answer = answer;
    }

    public String getQuery() {
        return query;
    }

    public String getAnswer() {
        return answer;
    }
}
