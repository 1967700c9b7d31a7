/*
 * Robolectric tests that drive the account screens end to end against the clinic server from
 * AppTestSupport. Each test launches the app through the splash screen, types into fields, clicks,
 * and then waits on the main looper for the Volley replies. Outcomes are checked in the MyPref
 * preferences, in toasts, in the activities each screen starts next, and in the rows the server
 * stored. The server lives for the whole run, so every test that signs up uses its own e-mail
 * address. The private helpers at the end hold the lookups the tests repeat.
 */
package com.garrirel.lapsurg;

import static com.garrirel.lapsurg.AppTestSupport.next;
import static com.garrirel.lapsurg.AppTestSupport.server;
import static com.garrirel.lapsurg.AppTestSupport.type;
import static com.garrirel.lapsurg.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.garrirel.lapsurg.bean.UserBean;
import com.garrirel.lapsurg.fragments.HomeFragment;
import com.garrirel.lapsurg.util.Common;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /** The app's statics outlive a test; a launch starts as a new process would, with them empty. */
    @Before
    public void freshProcess() {
        // Resetting the picture matters for the gallery test, whose last wait on
        // USER__PROFILE_IMAGE would otherwise pass on a picture left behind by an earlier test.
        UserBean.getInstance(null).clearUserBean();
        HomeFragment.USER__PROFILE_IMAGE = null;
    }

    @Test
    public void signUpRulesShowTheirToasts() {
        // A test's first launch opens sign-up, the screen whose field and button ids the cases
        // below use.
        Activity signUp = AppTestSupport.launch();
        // Each row is name, e-mail, phone, password, confirmation and the expected toast, and it
        // breaks one rule while the fields before it pass. For example, 98765 is all digits yet
        // still gets the phone toast, as 98x7654321 does with its letter, so the check covers
        // length as well as characters.
        String[][] cases = {
                {"", "ann@example.com", "9876543210", "pw1", "pw1", "Please fill all required fields."},
                {"Ann", "ann.example.com", "9876543210", "pw1", "pw1", "Please enter valid email id."},
                {"Ann", "ann@example.com", "98x7654321", "pw1", "pw1", "Please enter valid phone."},
                {"Ann", "ann@example.com", "98765", "pw1", "pw1", "Please enter valid phone."},
                {"Ann", "ann@example.com", "9876543210", "pw1", "pw2", "Confirm password does not match."}};
        for (String[] c : cases) {
            // fill overwrites all five fields every round, so a value from one row never carries
            // into the next.
            fill(signUp, c[0], c[1], c[2], c[3], c[4]);
            signUp.findViewById(R.id.btnSubmit).performClick();
            assertEquals(c[5], ShadowToast.getTextOfLatestToast());
        }
        // Idling runs anything the clicks posted, so a screen started late would still be recorded
        // before the check that none was started.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(signUp).getNextStartedActivity());
    }

    @Test
    public void signUpAsPatientWithACameraPicture() {
        CreateProfileActivity signUp = (CreateProfileActivity) AppTestSupport.launch();
        // The patient section stays hidden until the patient option is chosen, and the surgery
        // date field is enabled once it is.
        assertFalse(signUp.findViewById(R.id.reliaveLayout).isShown());
        signUp.findViewById(R.id.radioPatient).performClick();
        assertTrue(signUp.findViewById(R.id.reliaveLayout).isShown());
        assertTrue(signUp.findViewById(R.id.txtDOS).isEnabled());

        // None starts checked; ticking any disease clears None and ticking None clears the others,
        // so after the last two clicks only Diabetes and Hypertension stay ticked, the pair that
        // disease_history is compared with further down.
        assertTrue(checked(signUp, R.id.radioDiseaseNone));
        signUp.findViewById(R.id.radioDiseaseDiabetes).performClick();
        signUp.findViewById(R.id.radioDiseaseOther).performClick();
        assertFalse(checked(signUp, R.id.radioDiseaseNone));
        signUp.findViewById(R.id.radioDiseaseNone).performClick();
        assertFalse(checked(signUp, R.id.radioDiseaseDiabetes) || checked(signUp, R.id.radioDiseaseOther));
        signUp.findViewById(R.id.radioDiseaseDiabetes).performClick();
        signUp.findViewById(R.id.radioDiseaseHypertension).performClick();

        // Closed with Back, the picker opens again, from the calendar icon too, and only once.
        signUp.findViewById(R.id.txtDOS).performClick();
        // Showing the picker dialog fragment commits through the main looper, so the picker can
        // only be found after idling.
        shadowOf(Looper.getMainLooper()).idle();
        datePicker(signUp).getDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, AppTestSupport.datePickers(signUp));
        signUp.findViewById(R.id.btnDate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, AppTestSupport.datePickers(signUp));
        signUp.findViewById(R.id.txtDOS).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, AppTestSupport.datePickers(signUp));
        DatePickerDialog picker = datePicker(signUp);
        // Months are zero-based here, so (2020, 0, 5) is 5 January, and the field shows
        // day-month-year without zero padding: 5-1-2020.
        picker.onDayOfMonthSelected(2020, 0, 5);
        assertEquals("5-1-2020", ((TextView) signUp.findViewById(R.id.txtDOS)).getText().toString());

        // Granting before the tap skips the permission request that the gallery test runs into
        // first, so the next started activity is the camera itself.
        shadowOf(signUp.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        signUp.findViewById(R.id.drawerProfilePic).performClick();
        // Item 0 of the chooser is the camera, as the action check below confirms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(signUp).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A camera result carries its picture as a Bitmap under the data extra, and the upload
        // made from it is checked below to be non-empty.
        shadowOf(signUp).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));

        HomeScreen home = AppTestSupport.signUp(signUp, "Pat Camera", "acct.camera@example.com", "secret1");
        SharedPreferences prefs = prefs(home);
        assertEquals("True", prefs.getString("LOGGED_IN", ""));
        assertEquals("USER", prefs.getString("USER_TYPE", ""));
        // The uid saved in MyPref ties the local login to the server's rows: the users row, the
        // stored picture and the devices row are all looked up by it.
        String uid = prefs.getString("USERID", "");
        JsonObject user = find(server().stored("users"), "uid", uid);
        assertEquals("patient", user.get("user_type").getAsString());
        assertEquals("5-1-2020", user.get("date_of_surgery").getAsString());
        assertEquals("[\"1\",\"2\"]", user.get("disease_history").toString());
        assertTrue(server().picture(uid).length > 0);
        // The push token saved during launch's registration must be the one the server stored for
        // this uid.
        assertEquals(prefs.getString(Common.Push_Token, ""),
                find(server().stored("devices"), "uid", uid).get("token").getAsString());
    }

    /**
     * Native graphics mode decodes images for real, so the picked PNG and Picasso's download of
     * the uploaded picture become real bitmaps.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void userHomeShowsTheNameAndTheGalleryPictureFromTheServer() throws IOException {
        CreateProfileActivity signUp = (CreateProfileActivity) AppTestSupport.launch();
        ImageView picture = (ImageView) signUp.findViewById(R.id.drawerProfilePic);
        Drawable placeholder = picture.getDrawable();
        picture.performClick();
        // Item 1 is the gallery; without the permissions the tap asks for them, and Robolectric
        // records that as a started REQUEST_PERMISSIONS activity, which is taken off the list here
        // so the next lookup returns the real pick.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(Arrays.asList(shadowOf(signUp).getLastRequestedPermission().requestedPermissions)
                .containsAll(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)));
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(signUp).getNextStartedActivity().getAction());

        shadowOf(signUp.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        picture.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(signUp).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri image = galleryPicture(signUp);
        shadowOf(signUp).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        // Loading the picked image replaces the placeholder drawable at once.
        assertNotSame(placeholder, picture.getDrawable());
        // A second pick, cancelled, keeps the picked picture for the upload.
        picture.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The cancelled result answers the second pick intent, taken straight from the list of
        // started activities.
        shadowOf(signUp).receiveResult(shadowOf(signUp).getNextStartedActivity(), Activity.RESULT_CANCELED, null);

        HomeScreen home = AppTestSupport.signUp(signUp, "Gail Gallery", "acct.gallery@example.com", "secret1");
        String uid = prefs(home).getString("USERID", "");
        assertTrue(server().picture(uid).length > 0);
        waitFor("the name on home", () -> "Gail Gallery".equals(homeName(home)));
        UserBean user = UserBean.getInstance(home);
        assertEquals("acct.gallery@example.com", user.getEmail());
        // The server keeps the upload under the uid, so the image URL is the base URL, then
        // /pictures/, then the uid, then .png.
        assertEquals(server().baseUrl() + "/pictures/" + uid + ".png", user.getImage_url());
        // Picasso hands its results over in batches after a delay, so the clock has to move.
        waitFor("Picasso to load that URL", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return HomeFragment.USER__PROFILE_IMAGE != null;
        });
    }

    @Test
    public void logInRulesShowTheirToasts() {
        Activity signUp = AppTestSupport.launch();
        signUp.findViewById(R.id.btnExist).performClick();
        LoginActivity login = next(signUp, LoginActivity.class);
        // In the second row the password is a single space and still gets the fill-all toast, so
        // blank input counts as not filled.
        String[][] cases = {
                {"", "pw1", "Please fill all the fields."},
                {"ann@example.com", " ", "Please fill all the fields."},
                {"ann.example.com", "pw1", "Please enter valid email id."}};
        for (String[] c : cases) {
            type(login, R.id.txtEmail, c[0]);
            type(login, R.id.txtPass, c[1]);
            login.findViewById(R.id.btnLogin).performClick();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void logoutThenLogInWithAWrongAndTheRightPassword() {
        String email = "acct.login@example.com";
        HomeScreen home = AppTestSupport.signedInHome("Lou Login", email);
        String uid = prefs(home).getString("USERID", "");
        waitFor("the name on home", () -> "Lou Login".equals(homeName(home)));
        // For a signed-in user the drawer's last item is Logout; tapping it clears the login and
        // opens sign-up.
        assertEquals("Logout", tapLastDrawerItem(home));
        assertEquals("false", prefs(home).getString("LOGGED_IN", ""));
        assertEquals("GUEST", prefs(home).getString("USER_TYPE", ""));
        // The default x proves that USERID is kept as an empty string rather than removed, since a
        // missing key would return x.
        assertEquals("", prefs(home).getString("USERID", "x"));
        assertTrue(UserBean.getInstance(home).isEmpty());
        assertEquals("", UserBean.getInstance(home).getName());
        CreateProfileActivity signUp = next(home, CreateProfileActivity.class);

        fill(signUp, "Lou Again", email, "9876543210", "other1", "other1");
        signUp.findViewById(R.id.btnSubmit).performClick();
        // The server refuses a second account with the same e-mail, and sign-up stays where it is.
        waitFor("e-mail taken", () -> "This e-mail is already registered".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(signUp).getNextStartedActivity());

        signUp.findViewById(R.id.btnExist).performClick();
        LoginActivity login = next(signUp, LoginActivity.class);
        type(login, R.id.txtEmail, email);
        type(login, R.id.txtPass, "wrong1");
        login.findViewById(R.id.btnLogin).performClick();
        waitFor("the refusal", () -> "Invalid e-mail or password".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login leaves the screen open for another try.
        assertFalse(login.isFinishing());

        type(login, R.id.txtPass, "secret1");
        login.findViewById(R.id.btnLogin).performClick();
        waitFor("login to open home", () -> shadowOf(login).peekNextStartedActivity() != null);
        HomeScreen again = next(login, HomeScreen.class);
        assertEquals("True", prefs(again).getString("LOGGED_IN", ""));
        assertEquals("USER", prefs(again).getString("USER_TYPE", ""));
        // Logging in again restores the uid the account had before logout.
        assertEquals(uid, prefs(again).getString("USERID", ""));
        waitFor("the server's name for that uid", () -> "Lou Login".equals(homeName(again)));
    }

    @Test
    public void forgotPasswordSendsTheRequestForARegisteredEmail() {
        String email = "acct.forgot@example.com";
        HomeScreen home = AppTestSupport.signedInHome("Fay Forgot", email);
        tapLastDrawerItem(home);
        CreateProfileActivity signUp = next(home, CreateProfileActivity.class);
        signUp.findViewById(R.id.btnExist).performClick();
        LoginActivity login = next(signUp, LoginActivity.class);
        login.findViewById(R.id.btnFogotPass).performClick();
        ForgotPasswordActivity forgot = next(login, ForgotPasswordActivity.class);

        // An empty field, a malformed address and an unknown address are each refused before the
        // registered one is sent.
        forgot.findViewById(R.id.btnSend).performClick();
        assertEquals("Please fill all the fields.", ShadowToast.getTextOfLatestToast());
        type(forgot, R.id.txtEmail, "fay.example.com");
        forgot.findViewById(R.id.btnSend).performClick();
        assertEquals("Please enter valid email id.", ShadowToast.getTextOfLatestToast());
        type(forgot, R.id.txtEmail, "nobody@example.com");
        forgot.findViewById(R.id.btnSend).performClick();
        waitFor("the refusal", () -> "This e-mail is not registered.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(forgot.isFinishing());

        type(forgot, R.id.txtEmail, email);
        forgot.findViewById(R.id.btnSend).performClick();
        waitFor("the screen to close", forgot::isFinishing);
        assertEquals("A link to reset your password has been sent to " + email + ".", ShadowToast.getTextOfLatestToast());
        JsonArray requests = server().stored("password_requests");
        // The server adds one row per request, so the last row is the one just sent.
        assertEquals(email, requests.get(requests.size() - 1).getAsJsonObject().get("email").getAsString());
    }

    @Test
    public void privacyPolicyShowsTheAssetPage() {
        Activity signUp = AppTestSupport.launch();
        signUp.findViewById(R.id.view_privacy_policy_tv).performClick();
        PrivacyPolicyActivity policy = next(signUp, PrivacyPolicyActivity.class);
        // The policy page is loaded from the app's assets, not from the server.
        assertEquals("file:///android_asset/privacy_policy.html",
                shadowOf((WebView) policy.findViewById(R.id.privacyPolicyWebView)).getLastLoadedUrl());
    }

    @Test
    public void aGuestIsSentToSignUpFromAskTheDoctorTheProfileNameAndTheDrawer() {
        Activity first = AppTestSupport.launch();
        // Skipping sign-up opens home as a guest, whose name line invites them to create a
        // profile.
        first.findViewById(R.id.btnSkip).performClick();
        HomeScreen home = next(first, HomeScreen.class);
        waitFor("the guest's home", () -> "Create your profile".equals(homeName(home)));
        // Asking the doctor as a guest shows a toast and opens sign-up.
        home.findViewById(R.id.askTheDoctorButton).performClick();
        assertEquals("Please create your account first.", ShadowToast.getTextOfLatestToast());
        next(home, CreateProfileActivity.class);

        // Skipping is remembered, so a later launch goes straight to home; the cast would fail on
        // any other screen.
        HomeScreen later = (HomeScreen) AppTestSupport.launch();
        waitFor("the guest's home", () -> homeName(later) != null);
        later.findViewById(R.id.homeProfileNameTextView).performClick();
        next(later, CreateProfileActivity.class);

        HomeScreen third = (HomeScreen) AppTestSupport.launch();
        // A guest's drawer ends in Signup instead of Logout.
        assertEquals("Signup", tapLastDrawerItem(third));
        next(third, CreateProfileActivity.class);
    }

    /** A PNG put in the media store, as a gallery holds it. */
    private static Uri galleryPicture(Context context) throws IOException {
        // Inserting a row makes the media store assign a file path in its DATA column; copying
        // tip1.png to that path means the app reads real image bytes when it opens the Uri.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri image = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Cursor row = context.getContentResolver().query(image, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        row.moveToFirst();
        Path file = Paths.get(row.getString(0));
        row.close();
        // The folders of the assigned path may not exist yet.
        Files.createDirectories(file.getParent());
        Files.copy(Paths.get("stubs/images/tip1.png"), file);
        return image;
    }

    private static DatePickerDialog datePicker(CreateProfileActivity signUp) {
        // The pickers are found by the tag the activity shows them under.
        return (DatePickerDialog) signUp.getSupportFragmentManager().findFragmentByTag(CreateProfileActivity.DATEPICKER_TAG2);
    }

    private static void fill(Activity signUp, String name, String email, String phone, String pass, String confirm) {
        type(signUp, R.id.txtName, name);
        type(signUp, R.id.txtEmail, email);
        type(signUp, R.id.txtPhone, phone);
        type(signUp, R.id.txtPass, pass);
        type(signUp, R.id.txtCnfPass, confirm);
    }

    private static boolean checked(Activity activity, int id) {
        return ((CheckBox) activity.findViewById(id)).isChecked();
    }

    private static SharedPreferences prefs(Activity activity) {
        // MyPref is the preferences file the app keeps its login state in.
        return activity.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    }

    /** The name line of the home fragment, or null while it is not there yet. */
    private static String homeName(HomeScreen home) {
        TextView name = (TextView) home.findViewById(R.id.homeProfileNameTextView);
        return name == null ? null : name.getText().toString();
    }

    /** Taps the drawer's last item and returns its label. */
    private static String tapLastDrawerItem(HomeScreen home) {
        // performItemClick needs an item view, so the adapter builds one; position and id are both
        // the last index, and the label is read as a String from the adapter's item.
        ListView drawer = (ListView) home.findViewById(R.id.drawerListView);
        int last = drawer.getAdapter().getCount() - 1;
        drawer.performItemClick(drawer.getAdapter().getView(last, null, drawer), last, last);
        return (String) drawer.getAdapter().getItem(last);
    }

    /**
     * Returns the first row whose key matches; when nothing matches the test fails, naming the key
     * and the value.
     */
    private static JsonObject find(JsonArray rows, String key, String value) {
        for (JsonElement row : rows) {
            if (row.getAsJsonObject().get(key).getAsString().equals(value))
                return row.getAsJsonObject();
        }
        throw new AssertionError("no " + key + " " + value);
    }
}
