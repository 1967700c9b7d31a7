/*
 * Process-wide static holder shared by screens and the push service: a chat list, the list view
 * that displays it, activity references and an active flag. Every field is static, so the getters
 * and setters work without any instance. getInstance only creates the single object once,
 * recording the activity or context passed on that first call.
 */
package com.garrirel.lapsurg.util;

import android.app.Activity;
import android.content.Context;
import android.widget.ListView;

import com.garrirel.lapsurg.bean.ChatBean;

import java.util.ArrayList;

public class ChatSingleTon {
    private static ChatSingleTon mInstance;
    private static Context context;
    public static ArrayList<ChatBean> list;
    public static ListView listView;
    private static Activity activity;
    /**
     * Read on every push by MaxGcmListnerService: true routes to reloading data into listView,
     * false to posting a notification. While it is true, listView must already be set, since the
     * service calls setAdapter on it.
     */
    public static boolean active = false;

    public static boolean isActive() {
        return active;
    }

    public static void setActive(boolean active) {
        ChatSingleTon.active = active;
    }

    private static Activity activityHomeScreen;

    /**
     * Constructor should be private to prevent direct instantiation.
     * make call to static method "getInstance()" instead.
     */
    private ChatSingleTon() {

    }


    private static void setReferenceActivity(Activity activity) {
        ChatSingleTon.activity = activity;
    }

    /**
     * This is used for to access Service references Common application wide
     */
    private static void setReferenceContext(Context context) {
        ChatSingleTon.context = context;
    }

    /**
     * To get reference of Application context.Like Context even services
     */
    private static Context getReferenceContext() {
        return ChatSingleTon.context;
    }

    /**
     * Only the first call of either overload stores its argument, and later calls ignore theirs.
     * For example, getInstance(activityA) followed by getInstance(ctx) leaves the stored context
     * null.
     */
    public static synchronized ChatSingleTon getInstance(Activity activity) {

        if(mInstance == null)
        {
            setReferenceActivity(activity);
            mInstance = new ChatSingleTon();
        }
        return mInstance;
    }

    public static synchronized ChatSingleTon getInstance(Context context) {
        if(mInstance == null)
        {
            setReferenceContext(context);
            mInstance = new ChatSingleTon();
        }
        return mInstance;
    }

    public static ArrayList<ChatBean> getArrayList() {
        return ChatSingleTon.list;
    }

    public static void setArrayList(ArrayList<ChatBean> list) {
        ChatSingleTon.list = list;
    }

    public static ListView getListView() {
        return ChatSingleTon.listView;
    }

    public static void setListView(ListView listView) {
        ChatSingleTon.listView = listView;
    }

    public static Activity getActivity() {
        return activity;
    }

    /**
     * Unlike getInstance, this replaces the stored activity on every call.
     */
    public static void setActivity(Activity activity) {
        ChatSingleTon.activity = activity;
    }

    public static Activity getActivityHomeScree() {
        return activityHomeScreen;
    }

    public static void setActivityHomeScreen(Activity activityHomeScreen) {
        ChatSingleTon.activityHomeScreen = activityHomeScreen;
    }
}
