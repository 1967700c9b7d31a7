/*
 * One shared, mutable profile object for the whole process. getInstance creates it lazily under
 * the class lock and always returns that same instance. The private constructor calls
 * clearUserBean, so a new instance and a cleared one are identical. The setters only assign their
 * own field and never touch isEmpty, which changes only through setIsEmpty and clearUserBean.
 * ScheduleAppointmentFragment reads isEmpty to decide whether to prefill its form from the
 * getters.
 */
package com.garrirel.lapsurg.bean;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * The signed-in user's profile, shared app-wide. Every String starts as "" and isEmpty stays
 * true until the view_profile reply has been copied in; clearUserBean puts it back to that state.
 */
public class UserBean {

    /**
     * Created on the first getInstance call and never replaced. Clearing empties this object
     * instead, so every reference held elsewhere sees the cleared values at once.
     */
    private static UserBean mInstance;

    private String uid;
    private String name;
    private String email;
    private String gender;
    private String mobile;
    private String userType;
    private String pateintType;
    private String address;
    private String existingMaxPateint;
    private String uhidNo;
    private String diseaseHistory;
    private String image_url;
    private String dob;
    private String dos;
    /**
     * Kept in memory as a Bitmap; clearUserBean drops the reference together with hasImage.
     */
    private Bitmap userImage;
    private boolean hasImage;
    private boolean isEmpty;

    /**
     * Starts with every String "" and isEmpty true.
     */
    private UserBean() {
        clearUserBean();
    }

    /**
     * The context is not kept; every caller gets the same instance.
     */
    public static synchronized UserBean getInstance(Context context) {
        // The check and the creation run under the class lock, so two threads calling at once
        // still get a single instance.
        if (mInstance == null) {
            mInstance = new UserBean();
        }
        return mInstance;
    }

    /**
     * Changes the shared instance in place, and is also what the constructor runs, so the empty
     * state is defined in one place only.
     */
    public void clearUserBean() {
        uid = "";
        name = "";
        email = "";
        gender = "";
        mobile = "";
        userType = "";
        pateintType = "";
        address = "";
        existingMaxPateint = "";
        uhidNo = "";
        diseaseHistory = "";
        image_url = "";
        dob = "";
        dos = "";
        userImage = null;
        hasImage = false;
        isEmpty = true;
    }

    public boolean isEmpty() {
        return isEmpty;
    }

    /**
     * The only way isEmpty turns false. A caller that fills the fields must also call
     * setIsEmpty(false), or code that checks isEmpty keeps treating the profile as absent.
     */
    public void setIsEmpty(boolean isEmpty) {
        this.isEmpty = isEmpty;
    }

    public void setHasImage(boolean hasImage) {
        this.hasImage = hasImage;
    }

    public void setUserImage(Bitmap userImage) {
        this.userImage = userImage;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getPateintType() {
        return pateintType;
    }

    public void setPateintType(String pateintType) {
        this.pateintType = pateintType;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getExistingMaxPateint() {
        return existingMaxPateint;
    }

    public void setExistingMaxPateint(String existingMaxPateint) {
        this.existingMaxPateint = existingMaxPateint;
    }

    public String getUhidNo() {
        return uhidNo;
    }

    public void setUhidNo(String uhidNo) {
        this.uhidNo = uhidNo;
    }

    public String getDiseaseHistory() {
        return diseaseHistory;
    }

    public void setDiseaseHistory(String diseaseHistory) {
        this.diseaseHistory = diseaseHistory;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getDos() {
        return dos;
    }

    public void setDos(String dos) {
        this.dos = dos;
    }
}
