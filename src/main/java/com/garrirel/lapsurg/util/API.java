/*
 * Holds the backend endpoint URLs; the GCM service posts its chat requests to APP_URL_PROFILE.
 */
package com.garrirel.lapsurg.util;

public class API {

    public static String HEALTHTIPS = "https://mobileapi.example/mobileapi.php";
    public static String APP_URL = "https://mobileapi.example/mobileapi.php";
    public static String APP_URL_PROFILE = "https://mobileapi.example/mobileapi_profile.php";

}
