/*
 * Starts the clinic server on the first server() call, points the API URL statics at it, and hooks
 * a listener onto the app's own Volley queue that collects every finished request. waitFor pumps
 * the main looper until a condition holds, then drains the collected requests and checks that each
 * one's retry policy gives up on a timeout. launch, signUp, signedInHome and next walk the app
 * from the splash screen through the activities each screen starts, building every started intent
 * into a live activity.
 */
package com.garrirel.lapsurg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.garrirel.lapsurg.gcm.RegistrationIntentService;
import com.garrirel.lapsurg.util.API;
import com.garrirel.lapsurg.volley.VolleySingleton;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;

import stubserver.ClinicServer;

/**
 * Shared by the tests: one stub clinic server for the whole run, with the app pointed at it
 * before Constants first copies API.APP_URL_PROFILE, and the ways the app joins its screens.
 */
public final class AppTestSupport {

    private static ClinicServer server;
    /**
     * Filled by the queue listener set up in server() and drained by waitFor; requests that finish
     * after a drain wait for the next call.
     */
    private static final Queue<Request<?>> finished = new ConcurrentLinkedQueue<>();

    private AppTestSupport() {
    }

    public static synchronized ClinicServer server() {
        if (server == null) {
            try {
                // Port 0 lets the system pick a free port, which baseUrl then reports.
                server = ClinicServer.start(0);
            } catch (IOException e) {
                throw new AssertionError("the stub clinic server did not start", e);
            }
            // These must be set before the app first reads them, which is why launch calls
            // server() before building any activity.
            API.APP_URL = server.baseUrl() + "/mobileapi.php";
            API.HEALTHTIPS = API.APP_URL;
            API.APP_URL_PROFILE = server.baseUrl() + "/mobileapi_profile.php";
            try {
                // requestQueue is private and has no getter, so reflection reaches the same queue
                // the app's requests go to.
                Field queue = VolleySingleton.class.getDeclaredField("requestQueue");
                queue.setAccessible(true);
                ((RequestQueue) queue.get(VolleySingleton.getInstance(RuntimeEnvironment.getApplication()))).addRequestEventListener((request, event) -> {
                    if (event == RequestQueue.RequestEvent.REQUEST_FINISHED)
                        finished.add(request);
                });
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        return server;
    }

    /**
     * Runs the main looper until the condition holds (Volley replies arrive on it), or fails. Then
     * checks that each finished request would end on a timeout rather than be sent again forever.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        // A wall-clock limit of 15 seconds, checked every 20 ms, because the replies come from
        // other threads in real time.
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                for (Request<?> request; (request = finished.poll()) != null; ) {
                    try {
                        // retry throws once the policy gives up; if it returns instead, the
                        // request would go out again and the test fails, and fail's AssertionError
                        // is not a VolleyError, so the catch below does not swallow it.
                        request.getRetryPolicy().retry(new TimeoutError());
                        fail(request.getUrl() + " " + request.getRetryPolicy().getClass().getName() + " retries a timed-out request");
                    } catch (VolleyError expected) {
                        // the error reaches the screen's error listener
                    }
                }
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Starts the app as the launcher does and runs the push registration it starts. */
    public static Activity launch() {
        server();
        // setup takes the splash through create, start and resume, so whatever it starts is
        // recorded.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent service = shadowOf(splash).getNextStartedService();
        assertNotNull("launcher starts push registration", service);
        assertEquals(RegistrationIntentService.class.getName(), service.getComponent().getClassName());
        // Running the registration service synchronously puts its push token in place before the
        // test goes on.
        Robolectric.buildIntentService(RegistrationIntentService.class, service).create().handleIntent();
        // Activity.class accepts whichever screen the splash chooses; callers cast or check the
        // result.
        return next(splash, Activity.class);
    }

    /** A first run of the app signed up through the sign-up screen, on home signed in. */
    public static HomeScreen signedInHome(String name, String email) {
        Activity first = launch();
        assertTrue("a first run opens sign-up", first instanceof CreateProfileActivity);
        return signUp(first, name, email, "secret1");
    }

    /** Fills sign-up's required fields, submits, and opens the home screen it moves on to. */
    public static HomeScreen signUp(final Activity signUp, String name, String email, String password) {
        type(signUp, R.id.txtName, name);
        type(signUp, R.id.txtEmail, email);
        type(signUp, R.id.txtPhone, "9876543210");
        type(signUp, R.id.txtPass, password);
        type(signUp, R.id.txtCnfPass, password);
        signUp.findViewById(R.id.btnSubmit).performClick();
        // peek leaves the intent in place so that next can take it and open the activity.
        waitFor("sign-up to open home", () -> shadowOf(signUp).peekNextStartedActivity() != null);
        return next(signUp, HomeScreen.class);
    }

    /** A screen added over another hides it and takes its taps. */
    public static void assertCovers(View root) {
        // An alpha of 255 is fully opaque; a background that is not a ColorDrawable fails the
        // cast.
        assertEquals(255, ((ColorDrawable) root.getBackground()).getAlpha());
        assertTrue(root.isClickable());
    }

    /** How many date pickers the activity shows. */
    public static long datePickers(FragmentActivity activity) {
        return activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof DatePickerDialog).count();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Opens the activity that the given one started last, as the system would, and checks its class. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent, so each started screen can be opened only
        // once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("an activity was started", intent);
        try {
            // asSubclass throws ClassCastException when the started class is not an Activity.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            if (!expected.isAssignableFrom(cls))
                fail("expected " + expected.getSimpleName() + " but " + cls.getSimpleName() + " was started");
            // The intent that was started is passed on, so the new activity sees its extras.
            return expected.cast(Robolectric.buildActivity(cls, intent).setup().get());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
