/*
 * Collects app-wide keys and values. profile and updated are mutable statics, so any class can
 * change them and every reader sees the last write.
 */
package com.garrirel.lapsurg.constants;

import android.graphics.Bitmap;

import com.garrirel.lapsurg.util.API;

public class Constants {
    public static Bitmap profile = null;
    public static final String OPCODE = "opcode";
    public static final String EMAIL = "email";
    public static final String TYPE = "type";
    public static String updated = "false";
    public static final String PIC_UPLOAD_URL = API.APP_URL_PROFILE;
    public static final String DEVELOPER_KEY = "YOUR_YOUTUBE_API_KEY";
    public static final String YOUTUBE_VIDEO_CODE = "_oEA18Y8gM0";

}
