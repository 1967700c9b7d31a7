/*
 * Carries one set of health readings, among them height, weight, blood pressure, sugar values,
 * HbA1c, waist and BMI, plus a date, all as strings with no validation or unit conversion. There
 * are two constructors: one fills every field except bloodSugar from its arguments, and the other
 * sets most fields to empty strings to make a blank entry.
 */
package com.garrirel.lapsurg.bean;

public class MyVitalsBean {
    private String height;
    private String weight;
    private String bp;
    /**
     * Starts as an empty string, so it is null only if setBloodSugar is given null; neither
     * constructor takes it as an argument.
     */
    private String bloodSugar = "";
    private String medic_history;
    private String sug_fasting;
    private String sleep_apn_hist;
    private String hba1c;
    private String waist;
    private String date;
    private String sug_pp;
    private String bmi;

    /**
     * The parameter order does not match the field order: for example, the seventh argument is
     * sleep_apn_hist and the eighth is sug_fasting. Since all of them are Strings, a call that
     * swaps two arguments still compiles.
     */
    public MyVitalsBean(String height, String weight, String bp,  String medic_history,String hba1c,String waist, String sleep_apn_hist, String sug_fasting, String sug_pp, String bmi, String date) {
        this.height = height;
        this.weight = weight;
        this.bp = bp;
        this.medic_history=medic_history;
        this.hba1c=hba1c;
        this.waist=waist;
        this.sleep_apn_hist=sleep_apn_hist;
        this.sug_fasting=sug_fasting;
        this.sug_pp=sug_pp;
        this.bmi = bmi;
        this.date = date;
    }

    /**
     * sug_pp and bmi are not assigned here, so on a blank bean their getters return null while the
     * other getters return empty strings.
     */
    public MyVitalsBean() {
        this.height = "";
        this.weight = "";
        this.bp = "";
        this.bloodSugar = "";
        this.medic_history="";
        this.hba1c="";
        this.waist="";
        this.sleep_apn_hist="";
        this.sug_fasting="";
        this.date="";
    }

    public String getBp() {
        return bp;
    }

    public void setBp(String bp) {
        this.bp = bp;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getMedic_history() {
        return medic_history;
    }

    public void setMedic_history(String medic_history) {
        this.medic_history = medic_history;
    }

    public String getHba1c() {
        return hba1c;
    }

    public void setHba1c(String hba1c) {
        this.hba1c = hba1c;
    }

    public String getWaist() {
        return waist;
    }

    public void setWaist(String waist) {
        this.waist = waist;
    }

    public String getSug_pp() {
        return sug_pp;
    }

    public void setSug_pp(String sug_pp) {
        this.sug_pp = sug_pp;
    }

    public String getBmi() {
        return bmi;
    }

    public void setBmi(String bmi) {
        this.bmi = bmi;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSug_fasting() {
        return sug_fasting;
    }

    public void setSug_fasting(String sug_fasting) {
        this.sug_fasting = sug_fasting;
    }

    public String getSleep_apn_hist() {
        return sleep_apn_hist;
    }

    public void setSleep_apn_hist(String sleep_apn_hist) {
        this.sleep_apn_hist = sleep_apn_hist;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getBloodSugar() {
        return bloodSugar;
    }

    public void setBloodSugar(String bloodSugar) {
        this.bloodSugar = bloodSugar;
    }

}
