/*
 * Drives the app's media screens end to end under Robolectric, checking which fragment fills the
 * home container and what it shows. Each test reaches HomeScreen as a guest through sign-up's
 * Skip, or through a push intent. It then clicks buttons, drawer rows or list rows. The helpers
 * opened and rows poll with waitFor until asynchronous loads settle, then return the fragment or
 * list so the next tap can act on it. Content is read back as the HTML last loaded into a WebView
 * or the URL the YouTube screen loads. The expected titles, image paths and video ids therefore
 * come from the stub server's data.
 */
package com.garrirel.lapsurg;

import static com.garrirel.lapsurg.AppTestSupport.assertCovers;
import static com.garrirel.lapsurg.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrirel.lapsurg.fragments.EventDetailsFragment;
import com.garrirel.lapsurg.fragments.EventsFragment;
import com.garrirel.lapsurg.fragments.EventsPagerFragment;
import com.garrirel.lapsurg.fragments.GalleryPicDetailsFragment;
import com.garrirel.lapsurg.fragments.GallerypicsFragment;
import com.garrirel.lapsurg.fragments.HealthTipsDetailsFragment;
import com.garrirel.lapsurg.fragments.HealthTipsFragment;
import com.garrirel.lapsurg.fragments.HomeFragment;
import com.garrirel.lapsurg.fragments.NewsDetailsFragment;
import com.garrirel.lapsurg.fragments.NewsHealthTipsFragment;
import com.garrirel.lapsurg.fragments.PressReleaseDetailsFragment;
import com.garrirel.lapsurg.fragments.PressReleaseFragment;
import com.garrirel.lapsurg.fragments.TestimonialFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J17-J21: news and tips, patients speak, gallery, press coverage, events, and their pushes. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    @Test
    public void newsAndHealthTipsTabsOpenANewsItemAndATip() {
        HomeScreen home = guestHome();
        home.findViewById(R.id.newsAndHealthTipsButton).performClick();
        // opened polls the home container, because the click may commit the new fragment only
        // after the call returns.
        final NewsHealthTipsFragment tabs = opened(home, NewsHealthTipsFragment.class);
        assertEquals("News & Health Tips", header(home));
        // rows waits for exactly two loaded rows before position 1, the second item, is tapped;
        // tapping earlier would hit an empty adapter.
        tap(rows(tabs, R.id.list1, 2), 1);
        assertNewsShown(home, "Free weight check camp");
        assertCovers(opened(home, NewsDetailsFragment.class).getView());

        // Back pops the news details and must return to the tabs with the first tab still
        // selected.
        home.onBackPressed();
        assertOpenTab(tabs, R.id.tabOne, R.id.tabTwo);
        tabs.getView().findViewById(R.id.tabTwo).performClick();
        assertOpenTab(tabs, R.id.tabTwo, R.id.tabOne);
        // Both tabs list two rows, so the row count alone cannot tell them apart; waiting for
        // HealthTipsFragment in tabContainer makes the next rows call read the tips list, not the
        // news list.
        waitFor("the tips tab", () -> tabs.getChildFragmentManager().findFragmentById(R.id.tabContainer) instanceof HealthTipsFragment);
        tap(rows(tabs, R.id.list1, 2), 0);
        // The tip's detail screen carries its own two-row list, found under the same list1 id.
        assertCovers(rows(opened(home, HealthTipsDetailsFragment.class), R.id.list1, 2));
    }

    @Test
    public void patientsSpeakPlaysATestimonialVideo() {
        HomeScreen home = guestHome();
        home.findViewById(R.id.patientsSpeekButton).performClick();
        TestimonialFragment testimonials = opened(home, TestimonialFragment.class);
        assertEquals("Patients Speak", header(home));
        tap(rows(testimonials, R.id.list1, 2), 0);
        // The tap starts the YouTube screen, and the embed URL it loads is the check that the
        // first testimonial was played.
        assertEquals("https://www.youtube.com/embed/def", playedVideo(home));
    }

    @Test
    public void galleryOpensAnImageAndPlaysAVideo() {
        HomeScreen home = guestHome();
        // Drawer positions used here: 1 opens the gallery, 2 press coverage, 3 events.
        drawer(home, 1);
        AdapterView<?> grid = rows(opened(home, GallerypicsFragment.class), R.id.gridview1, 3);
        tap(grid, 0);
        assertTrue(page(opened(home, GalleryPicDetailsFragment.class)).contains("Operation theatre"));
        // Back from another screen rebuilds the picture's page, which holds it once.
        drawer(home, 2);
        home.onBackPressed();
        String page = page(opened(home, GalleryPicDetailsFragment.class));
        // Equal first and last positions of "<h1" rule out a second heading, so a rebuilt page has
        // not appended the picture again.
        assertEquals(page.indexOf("<h1"), page.lastIndexOf("<h1"));
        home.onBackPressed();
        grid = rows(opened(home, GallerypicsFragment.class), R.id.gridview1, 3);
        // Grid item 2 is a video entry, so the tap starts the video activity instead of a detail
        // fragment.
        tap(grid, 2);
        assertEquals("https://www.youtube.com/embed/abc", playedVideo(home));
    }

    @Test
    public void pressCoverageShowsAnItemWithAllItsImages() {
        HomeScreen home = guestHome();
        drawer(home, 2);
        tap(rows(opened(home, PressReleaseFragment.class), R.id.list1, 2), 1);
        assertEquals("Press Coverage", header(home));
        PressReleaseDetailsFragment details = opened(home, PressReleaseDetailsFragment.class);
        assertCovers(details.getView());
        String page = page(details);
        assertTrue(page, page.contains("<h1>Talk on healthy weight at the town hall</h1>") && page.contains("/images/press2a.png")
                && page.contains("/images/press2b.png") && page.contains("Doctors from the clinic spoke"));
        // The thumbnail argument handed to the details is the item's first image.
        assertTrue(details.getArguments().getString("thumbnail_path").endsWith("/images/press2a.png"));
    }

    @Test
    public void eventsShowCurrentAndAllAndOpenOne() {
        HomeScreen home = guestHome();
        drawer(home, 3);
        EventsPagerFragment events = opened(home, EventsPagerFragment.class);
        assertEquals("Events", header(home));
        // The current-events tab shows one row; the All tab shows two.
        rows(events, R.id.list1, 1);
        assertOpenTab(events, R.id.tabOne, R.id.tabTwo);
        events.getView().findViewById(R.id.tabTwo).performClick();
        assertOpenTab(events, R.id.tabTwo, R.id.tabOne);
        AdapterView<?> all = rows(events, R.id.list1, 2);
        // The framework re-creates a tab from its class and arguments; All stays All.
        Fragment again = Fragment.instantiate(home, EventsFragment.class.getName(),
                events.getChildFragmentManager().findFragmentById(R.id.tabContainer).getArguments());
        // commitNow applies the replace before returning, so the new tab's view exists for the
        // next wait.
        events.getChildFragmentManager().beginTransaction().replace(R.id.tabContainer, again).commitNow();
        all = rows(again, R.id.list1, 2);
        // Passing no recycled view binds a fresh row 0 without touching the list's own children.
        TextView dates = all.getAdapter().getView(0, null, all).findViewById(R.id.eventDate);
        // Start and end dates are joined with " - ", here both the same day.
        assertEquals("2024-03-10 - 2024-03-10", dates.getText().toString());
        tap(all, 0);
        String page = page(opened(home, EventDetailsFragment.class));
        assertTrue(page, page.contains("<h1>Open day</h1><p>2024-03-10</p>") && page.contains("/images/event1.png")
                && page.contains("Meet the team"));
    }

    @Test
    public void pushesOpenTheirItems() {
        AppTestSupport.launch();
        // pushed builds a HomeScreen from TYPE and NID extras; each TYPE here lands on the detail
        // screen asserted on the same line, and NID picks the item.
        assertTrue(page(opened(pushed("4", "2"), EventDetailsFragment.class)).contains("Weight loss support group"));
        assertTrue(page(opened(pushed("5", "1"), PressReleaseDetailsFragment.class)).contains("thousandth"));
        // For the tip push the check is the detail list reaching one row, not page text.
        rows(opened(pushed("6", "2"), HealthTipsDetailsFragment.class), R.id.list1, 1);
        assertNewsShown(pushed("7", "2"), "Free weight check camp");
        assertTrue(page(opened(pushed("8", "2"), GalleryPicDetailsFragment.class)).contains("Recovery room"));
        final HomeScreen testimonials = pushed("9", "2");
        // The testimonial push starts the video activity only after its load finishes, so the test
        // waits for a started activity before reading it.
        waitFor("the video to start", () -> shadowOf(testimonials).peekNextStartedActivity() != null);
        assertEquals("https://www.youtube.com/embed/ghi", playedVideo(testimonials));
    }

    @Test
    public void aPushedTipLeftBeforeItsReplyOpensNothing() {
        AppTestSupport.launch();
        final HomeScreen home;
        final Dialog wait;
        // the stub answers no request while the test holds it
        synchronized (AppTestSupport.server()) {
            home = pushed("6", "2");
            wait = ShadowDialog.getLatestDialog();
            home.onBackPressed();
            home.getSupportFragmentManager().executePendingTransactions();
        }
        // Releasing the lock lets the reply through; the dialog closing marks that it has been
        // handled.
        waitFor("the reply", () -> !wait.isShowing());
        // The late reply must leave home in place rather than push the tip screen over it.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.homeContainer) instanceof HomeFragment);
    }

    /** HomeScreen opened from a push notification, with the extras MaxGcmListnerService puts on it. */
    private static HomeScreen pushed(String type, String nid) {
        // Built on the application context, which is why FLAG_ACTIVITY_NEW_TASK is added, as
        // starts from outside an activity require.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeScreen.class);
        intent.putExtra("Message", "Have a look");
        intent.putExtra("TYPE", type);
        intent.putExtra("NID", nid);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // setup runs create, start and resume, so the activity has read the extras by the time it
        // is returned.
        return Robolectric.buildActivity(HomeScreen.class, intent).setup().get();
    }

    private static HomeScreen guestHome() {
        // launch returns the first screen; Skip leaves it without an account, and next takes the
        // HomeScreen it started.
        Activity signUp = AppTestSupport.launch();
        signUp.findViewById(R.id.btnSkip).performClick();
        return AppTestSupport.next(signUp, HomeScreen.class);
    }

    private static void drawer(HomeScreen home, int position) {
        // The drawer is opened first, then the row is clicked with a null view and the position
        // doubling as id.
        home.findViewById(R.id.drawerIcon).performClick();
        ((ListView) home.findViewById(R.id.drawerListView)).performItemClick(null, position, position);
    }

    private static String header(HomeScreen home) {
        return ((TextView) home.findViewById(R.id.drawerHeaderTextView)).getText().toString();
    }

    private static <T extends Fragment> T opened(final HomeScreen home, final Class<T> type) {
        // isInstance is false for an empty container, so a null result keeps the wait going.
        waitFor(type.getSimpleName(), () -> type.isInstance(home.getSupportFragmentManager().findFragmentById(R.id.homeContainer)));
        return type.cast(home.getSupportFragmentManager().findFragmentById(R.id.homeContainer));
    }

    /** The fragment's list once it shows the given number of rows. */
    private static AdapterView<?> rows(final Fragment fragment, final int id, final int count) {
        // Only an exact count ends the wait; a list that loads more rows than expected also times
        // out.
        waitFor(count + " rows", () -> {
            AdapterView<?> list = fragment.getView().findViewById(id);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == count;
        });
        // The list is looked up again after the wait, as the fragment may have replaced its view
        // meanwhile.
        return fragment.getView().findViewById(id);
    }

    private static void assertOpenTab(Fragment tabs, int open, int other) {
        assertTrue(tabs.getView().findViewById(open).isSelected());
        assertFalse(tabs.getView().findViewById(other).isSelected());
    }

    private static void tap(AdapterView<?> list, int position) {
        // A freshly bound row view is passed, so click listeners that read the clicked view's
        // children see that row's data.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static void assertNewsShown(HomeScreen home, final String title) {
        final NewsDetailsFragment news = opened(home, NewsDetailsFragment.class);
        // The title is filled after the fragment opens, so it is polled rather than read once.
        waitFor("the news item", () -> title.equals(((TextView) news.getView().findViewById(R.id.txtTitle)).getText().toString()));
    }

    private static String page(Fragment fragment) {
        // The HTML last passed to the WebView's loadData.
        return shadowOf((WebView) fragment.getView().findViewById(R.id.lapWebView)).getLastLoadData().data;
    }

    private static String playedVideo(Activity from) {
        // The video activity started from the given one; its WebView's last loaded URL is the
        // video that was played.
        YoutubeActivity video = AppTestSupport.next(from, YoutubeActivity.class);
        return shadowOf((WebView) video.findViewById(R.id.videoWebView)).getLastLoadedUrl();
    }
}
