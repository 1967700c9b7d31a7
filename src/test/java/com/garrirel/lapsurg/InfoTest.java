/*
 * Covers the informational screens a guest can reach from home: the live-chat notice at start-up,
 * the call dialogs, the social tiles, the drawer and back handling, About Us, the bariatric and
 * lap pages, and the BMI calculator. Every test starts as a guest by skipping sign-up, then clicks
 * views and idles the main looper so fragment transactions commit before shown() reads the
 * container. Server answers arrive asynchronously, so waitForReply and waitFor poll until the
 * progress dialog is gone or a view has filled in. DrawerLayout never animates without frames, so
 * slide() moves the drawer on by hand before its open state is checked.
 */
package com.garrirel.lapsurg;

import static com.garrirel.lapsurg.AppTestSupport.assertCovers;
import static com.garrirel.lapsurg.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garrirel.lapsurg.bean.AchievementsBean;
import com.garrirel.lapsurg.fragments.AboutObesityFragment;
import com.garrirel.lapsurg.fragments.AchievementsDetailsFragment;
import com.garrirel.lapsurg.fragments.EventsPagerFragment;
import com.garrirel.lapsurg.fragments.GallerypicsFragment;
import com.garrirel.lapsurg.fragments.HomeFragment;
import com.garrirel.lapsurg.fragments.LapDetailFragment;
import com.garrirel.lapsurg.fragments.MaxTeamDetailsFragment;
import com.garrirel.lapsurg.fragments.PressReleaseFragment;
import com.garrirel.lapsurg.fragments.PushNotificationsList;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {

    private static HomeScreen guestHome() {
        Activity first = AppTestSupport.launch();
        first.findViewById(R.id.btnSkip).performClick();
        return AppTestSupport.next(first, HomeScreen.class);
    }

    private static Fragment shown(HomeScreen home) {
        // Clicks commit fragment transactions asynchronously, so the looper is idled first.
        // Without this the container would still hold the previous fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.homeContainer);
    }

    private static void chatOn(String date) {
        JsonObject chat = new JsonObject();
        // The schedule entry spans the whole day, so whether the chat is live depends only on the
        // date passed in.
        chat.addProperty("chat_id", "7");
        chat.addProperty("chat_title", "Open questions");
        chat.addProperty("date", date);
        chat.addProperty("start", "00:00");
        chat.addProperty("end", "23:59");
        JsonArray schedule = new JsonArray();
        schedule.add(chat);
        AppTestSupport.server().setChatSchedule(schedule);
    }

    private static void waitForReply() {
        // The request is done once the latest dialog is not a showing ProgressDialog. With no
        // dialog at all, null fails the instanceof test and the wait ends at once.
        waitFor("the reply", () -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void liveChatNoticeOnStartOnlyWhenAChatIsLive() {
        // Today's date in the default locale makes the chat live, so after the start-up request
        // the latest dialog is the live-chat notice.
        chatOn(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        guestHome();
        waitForReply();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        notice.findViewById(R.id.btnOk).performClick();
        assertFalse(notice.isShowing());

        // A far-future date means no chat is live. After a new launch the latest dialog stays the
        // progress dialog, so no notice was shown.
        chatOn("2099-06-01");
        AppTestSupport.launch();
        waitForReply();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    private static Intent call(HomeScreen home, Dialog dialog, int number, boolean askFirst) {
        // The first tap on a number asks for CALL_PHONE before dialling. Robolectric records the
        // request as a started activity with the permission-request action.
        dialog.findViewById(number).performClick();
        if (askFirst) {
            Intent asked = shadowOf(home).getNextStartedActivity();
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, asked.getAction());
            String[] permissions = shadowOf(home).getLastRequestedPermission().requestedPermissions;
            assertEquals(Manifest.permission.CALL_PHONE, permissions[0]);
            shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
            // The result intent carries the names and grant results under the platform's own extra
            // keys, so the activity's permission callback sees a grant.
            Intent granted = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] { PackageManager.PERMISSION_GRANTED });
            shadowOf(home).receiveResult(asked, Activity.RESULT_OK, granted);
        }
        // The call intent is started only after the permission is granted, or at once when it is
        // already held.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, started.getAction());
        return started;
    }

    @Test
    public void callDialogFromHomeAndBariatricScreen() {
        HomeScreen home = guestHome();
        waitForReply();
        home.findViewById(R.id.btnCall).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("tel:+910000000001", call(home, dialog, R.id.btnCallA, true).getDataString());
        // CALL_PHONE was granted by the first call, so the second number dials without asking.
        assertEquals("tel:+910000000002", call(home, dialog, R.id.btnCallB, false).getDataString());
        dialog.findViewById(R.id.btnCancel).performClick();
        assertFalse(dialog.isShowing());

        // Revoking the permission makes the bariatric screen's call button go through the request
        // again.
        shadowOf(home.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        home.findViewById(R.id.bariatricAndMetabolicSurgeryButton).performClick();
        shown(home);
        home.findViewById(R.id.Call_button).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("tel:+15550100003", call(home, dialog, R.id.btnCallC, true).getDataString());
        dialog.findViewById(R.id.btnCancel).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void socialTilesOpenTheirPages() {
        HomeScreen home = guestHome();
        int[] tiles = { R.id.facebookLinkButton, R.id.twitterLinkButton, R.id.youTubeButton, R.id.gmailLinkButton };
        // Each tile opens a view intent, and only the host of its URL is checked, at the same
        // index as the tile.
        String[] hosts = { "www.facebook.com", "twitter.com", "www.youtube.com", "plus.google.com" };
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            Intent opened = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(hosts[i], opened.getData().getHost());
        }
    }

    /** Robolectric draws no frames, so the drawer's slide is moved on here as the next frame would. */
    private static void slide(DrawerLayout drawer) {
        // Moving the clock on by a second carries the drawer's settle past its end, computeScroll
        // then applies the final position, and the idle runs the callbacks that the move posts.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backClosesDrawerPopsScreenAndExitsOnASecondPress() throws InterruptedException {
        HomeScreen home = guestHome();
        waitForReply();
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        home.findViewById(R.id.drawerIcon).performClick();
        slide(drawer);
        // The drawer is attached at the right edge, so it is checked with Gravity.RIGHT.
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
        home.onBackPressed();
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.RIGHT));

        home.findViewById(R.id.bmiCalculatorButton).performClick();
        assertFalse(shown(home) instanceof HomeFragment);
        home.onBackPressed();
        assertTrue(shown(home) instanceof HomeFragment);
        // Back from a pushed screen only pops it and shows no exit toast.
        assertNull(ShadowToast.getTextOfLatestToast());

        home.onBackPressed();
        // On home, the first back press only warns with a toast.
        assertEquals("Tap back button in order to exit", ShadowToast.getTextOfLatestToast());
        // The pause is longer than the exit window, so the next press counts as a new first press
        // and the activity does not finish.
        Thread.sleep(2100);
        home.onBackPressed();
        assertFalse(home.isFinishing());
        // A second press soon after the first finishes the activity.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void drawerItemsOpenTheirScreensAndCloseTheDrawer() {
        HomeScreen home = guestHome();
        waitForReply();
        ListView items = (ListView) home.findViewById(R.id.drawerListView);
        // Seven drawer items in this order, with Signup last, are what a guest sees.
        String[] labels = { "Home", "Gallery", "Press Coverage", "Events", "Chat", "Notification Inbox", "Signup" };
        assertEquals(labels.length, items.getAdapter().getCount());
        for (int i = 0; i < labels.length; i++)
            assertEquals(labels[i], items.getAdapter().getItem(i));

        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        // The drawer positions map to the screen classes at the same index. Chat (4) and Signup
        // (6) are left out because they lead to dialogs or another activity. Home comes last so
        // the final count can check that home is not duplicated.
        int[] positions = { 1, 2, 3, 5, 0 };
        Class<?>[] screens = { GallerypicsFragment.class, PressReleaseFragment.class, EventsPagerFragment.class,
                PushNotificationsList.class, HomeFragment.class };
        for (int i = 0; i < positions.length; i++) {
            home.findViewById(R.id.drawerIcon).performClick();
            slide(drawer);
            assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
            items.performItemClick(null, positions[i], positions[i]);
            assertEquals(screens[i], shown(home).getClass());
            // Each screen loads its data behind a progress dialog, which must close before the
            // drawer is checked again.
            waitForReply();
            slide(drawer);
            assertFalse(drawer.isDrawerOpen(Gravity.RIGHT));
        }
        assertCovers(shown(home).getView());
        // Home, chosen over the home that the back stack's pop restores, is shown once.
        assertEquals(1, home.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof HomeFragment).count());
    }

    @Test
    public void aboutUsShowsTheTeamAndTheAchievements() {
        HomeScreen home = guestHome();
        waitForReply();
        home.findViewById(R.id.aboutUsButton).performClick();
        Fragment about = shown(home);
        assertTrue(about instanceof AboutUsFragment);
        assertEquals("About Us", ((TextView) home.findViewById(R.id.drawerHeaderTextView)).getText().toString());
        final ListView team = (ListView) about.getView().findViewById(R.id.list1);
        final ListView achievements = (ListView) about.getView().findViewById(R.id.achievementsList);
        // The team and the achievements load separately, so the test waits until both lists have
        // adapters.
        waitFor("team and achievements", () -> team.getAdapter() != null && achievements.getAdapter() != null);
        assertEquals(2, team.getAdapter().getCount());
        assertEquals("Award for patient care", ((AchievementsBean) achievements.getAdapter().getItem(0)).getTitle());

        team.performItemClick(null, 1, 1);
        assertTrue(shown(home) instanceof MaxTeamDetailsFragment);
        assertCovers(shown(home).getView());
        // Tapping team row 1 passes that member's nid, "2", to the details screen.
        assertEquals("2", shown(home).getArguments().getString("nid"));
        home.onBackPressed();
        assertTrue(shown(home) instanceof AboutUsFragment);

        achievements.performItemClick(null, 0, 0);
        final Fragment details = shown(home);
        assertTrue(details instanceof AchievementsDetailsFragment);
        final TextView title = (TextView) details.getView().findViewById(R.id.txtTitle);
        // The details screen fills its title only after its own request returns, so the title is
        // polled until it is not empty.
        waitFor("the achievement", () -> title.getText().length() > 0);
        assertEquals("Award for patient care", title.getText().toString());
        assertCovers(details.getView());
    }

    /**
     * Pages bundled in the APK's assets are loaded through this URL prefix.
     */
    private static final String ASSETS = "file:///android_asset/";

    private static void tilesOpenPages(HomeScreen home, int[] tiles, String[] pages, Class<?> screen, int webView) throws Exception {
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            Fragment page = shown(home);
            assertEquals(screen, page.getClass());
            // The WebView gets the asset path unchanged, so spaces in the file names appear as
            // they are in the URL.
            String url = shadowOf((WebView) page.getView().findViewById(webView)).getLastLoadedUrl();
            assertEquals(ASSETS + pages[i], url);
            // Opening the asset proves the file exists, since AssetManager.open throws IOException
            // for a missing path.
            home.getAssets().open(pages[i]).close();
            // Back returns to the tile screen, and shown idles the looper so the next tile exists
            // before it is clicked.
            home.onBackPressed();
            shown(home);
        }
    }

    @Test
    public void bariatricTilesOpenTheirPages() throws Exception {
        HomeScreen home = guestHome();
        home.findViewById(R.id.bariatricAndMetabolicSurgeryButton).performClick();
        shown(home);
        assertEquals("Bariatric & Metabolic Surgery", ((TextView) home.findViewById(R.id.drawerHeaderTextView)).getText().toString());
        tilesOpenPages(home,
                new int[] { R.id.aboutObedityButton, R.id.gBypassSurgery, R.id.gSleeveSurgery, R.id.faq, R.id.gSupport,
                        R.id.gFacility, R.id.gweight_regain },
                new String[] { "newhtml/obesity.html", "static/bypass.html", "static/sleeve.html", "newhtml/faq.html",
                        "newhtml/support.html", "newhtml/Facilities.html", "newhtml/Weight regain after bariatric surgery.html" },
                AboutObesityFragment.class, R.id.webContent);
    }

    @Test
    public void lapTilesOpenTheirPages() throws Exception {
        HomeScreen home = guestHome();
        home.findViewById(R.id.lapSurgeryButton).performClick();
        shown(home);
        assertEquals("Lap Surgeries", ((TextView) home.findViewById(R.id.drawerHeaderTextView)).getText().toString());
        tilesOpenPages(home,
                new int[] { R.id.lap1, R.id.lap2, R.id.lap3, R.id.lap4, R.id.lap5, R.id.lap6, R.id.lap7, R.id.lap8, R.id.lap9,
                        R.id.lap10, R.id.added_lap11 },
                new String[] { "newhtml/Lap Gall bladder surgery.html", "newhtml/Lap Hernia Surgery.html", "newhtml/Endoscopic Anorectal surgery.html",
                        "newhtml/Laparoscopic Appendicitis Surgery.html", "newhtml/Laparoscopic surgery for GERD.html", "newhtml/Endoscopic Thyroid surgery.html",
                        "newhtml/Surgery for Achalasia Cardia.html", "newhtml/Laparoscopic intestinal surgery.html", "newhtml/Solid Organ Surgery.html",
                        "newhtml/Thoracoscopic surgery.html", "newhtml/Anesthesia management for laparoscopic surgeries.html" },
                LapDetailFragment.class, R.id.lapWebView);
    }

    private static String bmi(HomeScreen home, String height, int unit, int feet, int inch, String weight) {
        // Resetting the toasts makes a null result below mean that this calculation showed no
        // toast.
        ShadowToast.reset();
        AppTestSupport.type(home, R.id.inchesCm, height);
        AppTestSupport.type(home, R.id.kilogramEdit, weight);
        ((Spinner) home.findViewById(R.id.spinner)).setSelection(unit);
        ((Spinner) home.findViewById(R.id.spinnerheightFeet)).setSelection(feet);
        ((Spinner) home.findViewById(R.id.spinnerHeightInch)).setSelection(inch);
        // Spinner selections reach their listeners through the main looper, so they run before the
        // calculate click.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.calulateButton).performClick();
        String toast = ShadowToast.getTextOfLatestToast();
        // A validation failure shows a toast. Otherwise the BMI value and its category are joined
        // with a space.
        return toast != null ? toast
                : ((TextView) home.findViewById(R.id.circleTextview)).getText() + " " + ((TextView) home.findViewById(R.id.message2)).getText();
    }

    @Test
    public void bmiCalculatorRules() {
        HomeScreen home = guestHome();
        home.findViewById(R.id.bmiCalculatorButton).performClick();
        shown(home);
        // Unit 0 is inches: 65 in is 1.651 m, and 70 / 1.651² gives 25.68, shown as 25.7.
        assertEquals("25.7 Overweight", bmi(home, "65", 0, 0, 0, "70"));
        // Unit 1 is centimetres: 50 / 1.70² gives 17.30, shown as 17.3.
        assertEquals("17.3 Underweight", bmi(home, "170", 1, 0, 0, "50"));
        // With the text height empty, the feet and inch spinners give the height. 34.5 at 100 kg
        // means that selection works out to about 1.70 m.
        assertEquals("34.5 Obese", bmi(home, "", 1, 2, 8, "100"));
        // A typed height together with a spinner height is refused instead of picking one of them.
        assertEquals("Only one height is acceptable.", bmi(home, "170", 1, 2, 8, "100"));
        // The lower limit depends on the unit: 100 for cm and 40 for inches.
        assertEquals("Height must not be less than 100 cm.", bmi(home, "90", 1, 0, 0, "70"));
        assertEquals("Height must not be less than 40 inch.", bmi(home, "30", 0, 0, 0, "70"));
        // Weight is checked before height, so an empty weight with a valid height gets the weight
        // message.
        assertEquals("Please fill Weight.", bmi(home, "170", 1, 0, 0, ""));
        assertEquals("Please fill height.", bmi(home, "", 1, 0, 0, "70"));
    }
}
