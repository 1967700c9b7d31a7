/*
 * Keeps a static reference to the running Application so code without its own Context can get one
 * from getContext.
 */
package com.garrirel.lapsurg;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application context for the classes that have no context of their own (Volley
 * requests, the GCM service).
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set here, so getContext returns null until this onCreate has run.
        instance = this;
    }

    public static Context getContext() {
        return instance;
    }
}
