/*
 * Immutable record of one chat message, built once per element of the chat reply, with no setters.
 */
package com.garrirel.lapsurg.bean;

/**
 * Holds one chat message. type 1 is always drawn on the right; any other type is drawn on the
 * right only when user_name equals the signed-in user's e-mail.
 */
public class ChatBean {

    private String nid;
    private String user_name;
    /**
     * Filled from the reply key "submitted_time", which is spelled differently from this field.
     */
    private String submited_time;
    private String question;
    /**
     * ChatForumFragment's load always passes 2 here.
     */
    private int type;

    public ChatBean(String nid, String user_name, String submited_time, String question, int type) {
        this.nid = nid;
        this.user_name = user_name;
        this.submited_time = submited_time;
        this.question = question;
        this.type = type;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getSubmited_time() {
        return submited_time;
    }

    public String getQuestion() {
        return question;
    }

    public int getType() {
        return type;
    }
}
