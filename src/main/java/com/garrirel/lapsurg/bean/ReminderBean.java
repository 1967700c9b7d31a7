/*
 * Mutable record of a reminder. The four-argument constructor builds a new one, while the
 * no-argument constructor plus the setters rebuild one read back.
 */
package com.garrirel.lapsurg.bean;

/**
 * Holds one reminder row. milis is the alarm time in epoch milliseconds, kept as a String.
 */
public class ReminderBean {

    /**
     * Defaults to 0 under either constructor and changes only through setID.
     */
    private int id;
    private String date;
    private String time;
    private String msg;
    private String milis;

    /**
     * Used when reading rows back; the setters fill it. milis is not read back and stays "".
     */
    public ReminderBean() {
        this.date = "";
        this.time = "";
        this.msg = "";
        this.milis = "";
    }

    /**
     * Leaves id at 0; a caller that needs the row id sets it afterwards with setID.
     */
    public ReminderBean(String date, String time, String msg, String milis) {
        this.date = date;
        this.time = time;
        this.msg = msg;
        this.milis = milis;
    }

    public int getId() {
        return id;
    }

    public void setID(int id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMilis() {
        return milis;
    }
}
