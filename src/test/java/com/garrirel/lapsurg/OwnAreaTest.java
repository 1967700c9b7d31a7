/*
 * Exercises the signed-in user's own screens against the stub server: profile editing with a
 * picture upload, vitals, reminders with alarms and notifications, appointment requests and doctor
 * queries. Each test gets a HomeScreen from home(), which waits until the fetched profile is
 * copied into the UserBean singleton and then clears recorded dialogs. freshUser resets that
 * singleton and the static profile bitmap, because both are static and outlive a test. Every click
 * is followed by idle() so posted main-looper work runs, and waitFor covers work that finishes on
 * other threads. Results are checked on screen, in SharedPreferences, in the reminder database,
 * and in the records the stub server stored, which records and find read back.
 */
package com.garrirel.lapsurg;

import static com.garrirel.lapsurg.AppTestSupport.server;
import static com.garrirel.lapsurg.AppTestSupport.type;
import static com.garrirel.lapsurg.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.garrirel.lapsurg.bean.UserBean;
import com.garrirel.lapsurg.database.DatabaseHandler;
import com.garrirel.lapsurg.fragments.HomeFragment;
import com.garrirel.lapsurg.fragments.ProfileFragment;
import com.garrirel.lapsurg.fragments.SetReminderFragment;
import com.garrirel.lapsurg.util.ProfileFragmentScreen;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class OwnAreaTest {

    @Before
    public void freshUser() {
        // Without this, a user or bitmap left by an earlier test would satisfy waits below at
        // once, such as the upload wait after Save.
        UserBean.getInstance(null).clearUserBean();
        HomeFragment.USER__PROFILE_IMAGE = null;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void profileSaveUpdatesServerAndUserAndUploadsAGalleryPictureAfterStorageIsGranted() throws Exception {
        HomeScreen home = home("Pat Profile");
        openProfile(home);
        type(home, R.id.txtName, "Pat Renamed");
        // The date picker, closed with Back, opens again, and only once however often it is tapped.
        click(home, R.id.txtDOS);
        ((DatePickerDialog) home.getSupportFragmentManager().findFragmentByTag(ProfileFragment.DATEPICKER_TAG2)).getDialog().onBackPressed();
        // Idling lets the dismissal finish before the picker is opened again.
        idle();
        click(home, R.id.txtDOS);
        // The second tap lands while the picker is already showing, so it must not add another.
        click(home, R.id.txtDOS);
        assertEquals(1, AppTestSupport.datePickers(home));
        ImageView picture = (ImageView) home.findViewById(R.id.drawerProfilePic);
        picture.performClick();
        // Item 1 of the picture dialog leads to the storage request and, once granted, to
        // ACTION_PICK.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.PermissionsRequest ask = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, ask.requestedPermissions[0]);
        // Robolectric shows no system prompt, so the grant is set on the shadow application and
        // the result is delivered to the activity by hand.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();

        // The gallery pick is started only after the grant.
        Intent gallery = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DISPLAY_NAME, "walk.png");
        image.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // The MediaStore insert gives the picked Uri a DATA path; a real PNG is copied there so
        // decoding yields a bitmap, which needs the native graphics mode set on this test.
        Uri picked = home.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        try (Cursor row = home.getContentResolver().query(picked, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            row.moveToFirst();
            Path file = Paths.get(row.getString(0));
            Files.createDirectories(file.getParent());
            Files.copy(Paths.get("stubs/images/gallery1.png"), file);
        }
        shadowOf(home).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue("picked picture shown", picture.getDrawable() instanceof BitmapDrawable);
        // A second pick, cancelled, keeps the picked picture for the upload.
        picture.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // A cancelled pick with null data must leave the earlier picture in place.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

        home.findViewById(R.id.btnSave).performClick();
        // USERID in MyPref is the id the server keeps this user and the picture under.
        String uid = prefs(home).getString("USERID", "");
        UserBean user = UserBean.getInstance(home);
        // The upload finishes off the main thread; USER__PROFILE_IMAGE becoming non-null marks it
        // done.
        waitFor("picture upload", () -> HomeFragment.USER__PROFILE_IMAGE != null);
        assertNotNull(server().picture(uid));
        // Expected URL is the server base, then /pictures/, the uid and .png.
        assertEquals(server().baseUrl() + "/pictures/" + uid + ".png", user.getImage_url());
        // The drawer shows the very bitmap instance kept in the static field.
        assertSame(HomeFragment.USER__PROFILE_IMAGE, ((BitmapDrawable) picture.getDrawable()).getBitmap());
        assertEquals("Pat Renamed", user.getName());
        // The renamed name must also reach the server's user record as full_name.
        assertEquals("Pat Renamed", find("users", "uid", uid).get("full_name").getAsString());
        assertEquals("Profile updated successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myVitalsShowsNoRecordThenStoresRecordsForTheChartAndHistory() {
        HomeScreen home = home("Val Vitals");
        openProfile(home);
        assertTrue(home.findViewById(R.id.tabProfile).isSelected());
        click(home, R.id.tabVitals);
        assertTrue(home.findViewById(R.id.tabVitals).isSelected());
        assertFalse(home.findViewById(R.id.tabProfile).isSelected());
        // With no stored vitals the screen shows the noRecord view.
        waitFor("no record", () -> home.findViewById(R.id.noRecord).getVisibility() == View.VISIBLE);

        // The first Update press opens the entry form; a second press saves it.
        click(home, R.id.btnUpdate);
        for (int id : new int[]{R.id.txtBP, R.id.txtHbA1c, R.id.txtSugarFasting, R.id.txtSugarPP, R.id.txtWaistCir, R.id.txtMediHistory})
            type(home, id, "1");
        type(home, R.id.txtHeight, "65");
        type(home, R.id.txtWeight, "70.5");
        String uid = prefs(home).getString("USERID", "");
        click(home, R.id.btnUpdate);
        // Saving returns to the profile screen showing the newest record, so the weight field
        // reads back the value just entered.
        waitFor("back on the latest record", () -> current(home) instanceof ProfileFragmentScreen && "70.5".equals(text(home, R.id.txtWeight)));
        click(home, R.id.btnUpdate);
        type(home, R.id.txtWeight, "80");
        click(home, R.id.btnUpdate);
        waitFor("back on the newer record", () -> current(home) instanceof ProfileFragmentScreen && "80".equals(text(home, R.id.txtWeight)));
        // Two saves store two records for this uid, not one overwritten record.
        assertEquals(2, records("vitals", "uid", uid).size());
        // The BMI shown is a whole number computed from the newer record.
        assertEquals("29", text(home, R.id.txtBMI));

        // The chart is fed through a javascript: URL only after delayed posts run, so fake time is
        // advanced four seconds. Its data lists the newer BMI first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        String chart = shadowOf((WebView) home.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(chart, chart.startsWith("javascript:chartData('") && chart.contains("\"data\":[29,26]"));

        click(home, R.id.btnHistory);
        // The history list's adapter is set once the records load.
        waitFor("history", () -> ((ListView) home.findViewById(R.id.list1)).getAdapter() != null);
        assertEquals(2, ((ListView) home.findViewById(R.id.list1)).getAdapter().getCount());
    }

    @Test
    public void remindersAreScheduledListedNotifyAndAreDeleted() {
        HomeScreen home = home("Rem Reminder");
        openAddReminder(home);
        // Each picker, closed with Back, opens again.
        closeWithBack(home, "kk", "datepicker");
        pickDate(home, Calendar.getInstance());
        closeWithBack(home, "tt", "timepicker");
        // Three days ahead at 19:45; the returned Calendar is the exact trigger time expected
        // later.
        Calendar at = addReminder(home, 3, 19, 45, "Weigh-in before dinner");
        assertEquals("Reminder set sucessfully.", ShadowToast.getTextOfLatestToast());
        assertTrue(current(home) instanceof ProfileFragmentScreen);
        // btnAdd opens the form again for a second reminder.
        click(home, R.id.btnAdd);
        // on a device whose AM/PM markers are not English
        Locale locale = Locale.getDefault();
        // Korean AM/PM markers are not "AM" and "PM", yet the row below must still read PM.
        Locale.setDefault(Locale.KOREA);
        try {
            addReminder(home, 1, 21, 5, "Take the tablets");
        } finally {
            // Restored in finally so a failure does not leave later tests under the Korean locale.
            Locale.setDefault(locale);
        }

        ListView list = (ListView) home.findViewById(R.id.list1);
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 is the reminder one day ahead, the one added second.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Take the tablets", ((TextView) row.findViewById(R.id.txtMessage)).getText().toString());
        // Hour 21 is shown as 9 with PM, and the minute 5 is not zero-padded.
        assertEquals("9:5 PM", ((TextView) row.findViewById(R.id.txtTime)).getText().toString());

        // Each reminder has its own alarm with its own text, and deleting one cancels its alarm.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE));
        // Each saved reminder has its own alarm.
        assertEquals(2, alarms.getScheduledAlarms().size());
        // Deleting the row must drop the list entry, the database row and that reminder's alarm.
        row.findViewById(R.id.btnDel).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, new DatabaseHandler(home).getAllReminders().size());
        assertEquals(1, alarms.getScheduledAlarms().size());
        // The remaining alarm is the three-day one; its trigger matches to the millisecond because
        // addReminder zeroed seconds and millis.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(at.getTimeInMillis(), alarm.triggerAtTime);
        // the device has an alarm tone for the receiver to play
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(home, Settings.System.DEFAULT_ALARM_ALERT_URI), new ShadowMediaPlayer.MediaInfo(1000, 0));
        alarms.fireAlarm(alarm);
        idle();
        List<Notification> posted = shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        // The notification carries the remaining reminder's message, showing that alarms do not
        // share text.
        assertEquals("Weigh-in before dinner", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /** Fills the add-reminder screen for that many days ahead at that time and saves it. */
    private static Calendar addReminder(HomeScreen home, int days, int hour, int minute, String message) {
        // Seconds and milliseconds are zeroed below because the pickers only set date, hour and
        // minute.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DAY_OF_MONTH, days);
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, minute);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        pickDate(home, at);
        pickTime(home, hour, minute);
        type(home, R.id.txtMessage, message);
        click(home, R.id.btnSave);
        return at;
    }

    @Test
    public void reminderRefusesAPastDateAndAPastTimeToday() throws InterruptedException {
        // in the first minute of a day no earlier time of that day exists yet
        while (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) == 0 && Calendar.getInstance().get(Calendar.MINUTE) == 0)
            Thread.sleep(1000);
        // From here, one minute before now is still today.
        HomeScreen home = home("Rem Rules");
        openAddReminder(home);
        Calendar now = Calendar.getInstance();
        Calendar yesterday = (Calendar) now.clone();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        pickDate(home, yesterday);
        // The app's message, leading space included, is the same for a past date and a past time.
        assertEquals(" Past Date Reminder can't be Set.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // A refused date leaves the date field empty.
        assertEquals("", text(home, R.id.txtDate));

        // Today is accepted, so a time can be checked against it.
        pickDate(home, now);
        assertFalse(text(home, R.id.txtDate).isEmpty());
        Calendar before = (Calendar) now.clone();
        before.add(Calendar.MINUTE, -1);
        // Clears the date alert so the latest alert read below is the time refusal.
        ShadowDialog.reset();
        pickTime(home, before.get(Calendar.HOUR_OF_DAY), before.get(Calendar.MINUTE));
        assertEquals(" Past Date Reminder can't be Set.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals("", text(home, R.id.txtTime));
    }

    @Test
    public void appointmentIsCheckedSentAndReturnsHome() {
        // A unique address makes records find only this test's appointment on the shared stub
        // server.
        String email = unique("appointment");
        HomeScreen home = home("Ann Appointment", email);
        click(home, R.id.homeScheduleButton);
        // The form is prefilled from the signed-in profile.
        assertEquals("Ann Appointment", text(home, R.id.txtName));
        assertEquals(email, text(home, R.id.txtEmail));
        assertEquals("9876543210", text(home, R.id.txtPhone));
        click(home, R.id.btnSubmit);
        // Date and message are still empty, so the first submit is refused.
        assertEquals("Please fill all the fields.", ShadowToast.getTextOfLatestToast());

        home.findViewById(R.id.txtDate).performClick();
        idle();
        ((DatePickerDialog) home.getSupportFragmentManager().findFragmentByTag("datepicker")).onDayOfMonthSelected(2030, 4, 20);
        type(home, R.id.txtMessage, "Follow-up after surgery");
        // An address without @ passes the fill check but fails the email check.
        type(home, R.id.txtEmail, "ann-at-example");
        click(home, R.id.btnSubmit);
        assertEquals("Please enter valid email id.", ShadowToast.getTextOfLatestToast());

        type(home, R.id.txtEmail, email);
        click(home, R.id.btnSubmit);
        waitFor("appointment confirmed", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Your appointment request has been received.".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        // Pressing OK on the confirmation returns to home.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(current(home) instanceof HomeFragment);
        JsonObject stored = records("appointments", "email", email).get(0);
        assertEquals("20-5-2030", stored.get("date").getAsString());
        assertEquals("Follow-up after surgery", stored.get("message").getAsString());
    }

    @Test
    public void askTheDoctorPostsAQueryThatIsListed() {
        HomeScreen home = home("Quin Query");
        click(home, R.id.askTheDoctorButton);
        // A user with no queries sees the no_query view.
        waitFor("no query yet", () -> home.findViewById(R.id.no_query).getVisibility() == View.VISIBLE);

        click(home, R.id.postQueryButton);
        type(home, R.id.txtMessage, "Can I walk after surgery?");
        click(home, R.id.btnPost);
        waitFor("thank-you alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        // Every progress dialog shown during the post must have been dismissed.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            assertFalse("no progress dialog left", dialog instanceof ProgressDialog && dialog.isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("query listed", () -> home.findViewById(R.id.list1) != null
                && ((ListView) home.findViewById(R.id.list1)).getAdapter() != null);
        ListView list = (ListView) home.findViewById(R.id.list1);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Can I walk after surgery?", ((TextView) row.findViewById(R.id.txtQuery)).getText().toString());
    }

    // ---- helpers

    private static int count;

    private static String unique(String who) {
        // The counter keeps addresses distinct within a run, and nanoTime across runs against the
        // same stub server.
        return who + (++count) + "." + System.nanoTime() + "@example.com";
    }

    private static HomeScreen home(String name) {
        return home(name, unique("own"));
    }

    /** Signed in on home, with the profile that home fetches copied into UserBean. */
    private static HomeScreen home(String name, String email) {
        HomeScreen home = AppTestSupport.signedInHome(name, email);
        // Home fetches the profile asynchronously; tests read UserBean, so they wait for it.
        waitFor("profile on home", () -> !UserBean.getInstance(home).isEmpty());
        // Clears dialogs from sign-in so later latest-dialog checks see only this test's.
        ShadowDialog.reset();
        return home;
    }

    private static void openProfile(HomeScreen home) {
        click(home, R.id.homeProfileNameTextView);
        assertTrue(current(home) instanceof ProfileFragmentScreen);
    }

    private static void openAddReminder(HomeScreen home) {
        openProfile(home);
        click(home, R.id.tabReminders);
        // The reminders tab is a child fragment in profileContainer, not in the home container.
        Fragment tab = ((ProfileFragmentScreen) current(home)).getChildFragmentManager().findFragmentById(R.id.profileContainer);
        assertTrue(tab instanceof SetReminderFragment);
        // A fresh user starts with no reminders.
        assertEquals(0, ((ListView) home.findViewById(R.id.list1)).getAdapter().getCount());
        click(home, R.id.btnAdd);
    }

    /** Opens the date row's picker and taps the day, as a user does. */
    private static void pickDate(HomeScreen home, Calendar day) {
        // Rows are found by tag on the decor view, since they carry no id used here.
        home.getWindow().getDecorView().findViewWithTag("kk").performClick();
        idle();
        ((DatePickerDialog) home.getSupportFragmentManager().findFragmentByTag("datepicker"))
                .onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        idle();
    }

    private static void closeWithBack(HomeScreen home, String row, String picker) {
        home.getWindow().getDecorView().findViewWithTag(row).performClick();
        idle();
        ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag(picker)).getDialog().onBackPressed();
        idle();
    }

    /** Opens the time row's picker, sets the dial and taps Done. */
    private static void pickTime(HomeScreen home, int hour, int minute) {
        home.getWindow().getDecorView().findViewWithTag("tt").performClick();
        idle();
        View picker = ((TimePickerDialog) home.getSupportFragmentManager().findFragmentByTag("timepicker")).getView();
        ((RadialPickerLayout) picker.findViewById(R.id.time_picker)).setTime(hour, minute);
        picker.findViewById(R.id.done_button).performClick();
        idle();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Work posted by the click runs before the helper returns.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Fragment current(HomeScreen home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.homeContainer);
    }

    private static android.content.SharedPreferences prefs(Context context) {
        // MyPref is the private store where the app keeps USERID.
        return context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    }

    private static List<JsonObject> records(String kind, String key, String value) {
        List<JsonObject> found = new ArrayList<>();
        // Records lacking the key are skipped, and values are compared as strings.
        for (JsonElement e : server().stored(kind))
            if (e.getAsJsonObject().has(key) && e.getAsJsonObject().get(key).getAsString().equals(value))
                found.add(e.getAsJsonObject());
        return found;
    }

    private static JsonObject find(String kind, String key, String value) {
        // Throws IndexOutOfBoundsException when no record matches.
        return records(kind, key, value).get(0);
    }
}
