/*
 * Records one parking session as strings: a location given by latitude and longitude, start and
 * end times, total time, a car registration number, the amount charged and a date. Values are
 * stored exactly as passed, with no parsing, so total_time and money_charged are not computed from
 * the other fields here.
 */
package com.garrirel.lapsurg.bean;

public class PayparkHistoryBean {

    /**
     * Coordinates are kept as text, so callers that need numbers must parse them and handle bad
     * input themselves.
     */
    private String latitude;
    private String longitude;
    private String startTime;
    private String endTime;
    private String total_time;
    private String car_registration_no;
    private String date;
    private String money_charged;

    /**
     * money_charged is the seventh argument and date the last, while the fields declare date
     * before money_charged; since all eight are Strings, a mix-up compiles without error.
     */
    public PayparkHistoryBean(String latitude, String longitude, String startTime, String endTime, String total_time, String car_registration_no, String money_charged, String date) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.startTime = startTime;
        this.endTime = endTime;
        this.total_time = total_time;
        this.car_registration_no = car_registration_no;
        this.date = date;
        this.money_charged = money_charged;
    }


    public String getMoney_charged() {
        return money_charged;
    }

    public void setMoney_charged(String money_charged) {
        this.money_charged = money_charged;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCar_registration_no() {
        return car_registration_no;
    }

    public void setCar_registration_no(String car_registration_no) {
        this.car_registration_no = car_registration_no;
    }

    public String getTotal_time() {
        return total_time;
    }

    public void setTotal_time(String total_time) {
        this.total_time = total_time;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }
}
