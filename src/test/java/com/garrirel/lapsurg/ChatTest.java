/*
 * Drives the live chat, push notifications and the notification inbox end to end under
 * Robolectric, against the test server that AppTestSupport.server() controls. Each test launches
 * the app, skips or signs up, sets the server's chat schedule, then opens screens from the drawer
 * and checks dialogs, list rows and toasts. Push messages go straight to MaxGcmListnerService, and
 * the notification it posts has its content intent fired to see which activity starts.
 * ChatSingleTon holds static state for the whole app, so the tests leave the chat with back and
 * idle the main looper before checking that it was cleared.
 */
package com.garrirel.lapsurg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garrirel.lapsurg.bean.UserBean;
import com.garrirel.lapsurg.fragments.ChatForumFragment;
import com.garrirel.lapsurg.fragments.EventsPagerFragment;
import com.garrirel.lapsurg.fragments.GallerypicsFragment;
import com.garrirel.lapsurg.fragments.NewsHealthTipsFragment;
import com.garrirel.lapsurg.fragments.PostQueryMain;
import com.garrirel.lapsurg.fragments.PressReleaseFragment;
import com.garrirel.lapsurg.fragments.PushNotificationsList;
import com.garrirel.lapsurg.fragments.TestimonialFragment;
import com.garrirel.lapsurg.gcm.MaxGcmListnerService;
import com.garrirel.lapsurg.util.ChatSingleTon;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Test
    public void chatIsForUsersWithALiveChat() {
        // The first launch lands on the sign-up screen, and its skip button leads to home as a
        // guest.
        Activity first = AppTestSupport.launch();
        first.findViewById(R.id.btnSkip).performClick();
        HomeScreen guest = AppTestSupport.next(first, HomeScreen.class);
        // Drawer position 4 is the Chat item. For a guest it shows a toast and then starts the
        // sign-up screen, which the next line picks up.
        drawer(guest, 4);
        assertEquals("Please create your account first.", ShadowToast.getTextOfLatestToast());
        HomeScreen home = AppTestSupport.signUp(AppTestSupport.next(guest, CreateProfileActivity.class),
                "Chat Later", "chat.later@example.com", "secret1");

        // 86400000 ms is 24 hours, so the only scheduled chat falls on tomorrow's date. It is not
        // live now, so the dialog shows that chat's title and start time instead of opening it.
        schedule(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() + 86400000L)));
        drawer(home, 4);
        AlertDialog later = noChatDialog();
        assertEquals("Title: Ask the surgeon", text(later, R.id.no_chat_title));
        assertEquals("Start time: 00:00", text(later, R.id.no_chat_start_time));
        // The dialog must be dismissed first, or noChatDialog below could return this same dialog
        // instead of the new one.
        later.findViewById(R.id.btnOk).performClick();

        // An empty schedule takes the other branch: a plain message is shown and the title row is
        // hidden.
        AppTestSupport.server().setChatSchedule(new JsonArray());
        drawer(home, 4);
        AlertDialog none = noChatDialog();
        assertEquals("No live chat is scheduled at the moment.", text(none, R.id.no_chat_message));
        assertEquals(View.GONE, none.findViewById(R.id.no_chat_title).getVisibility());
    }

    @Test
    public void liveChatSendsAMessageAndShowsItOnTheRight() {
        HomeScreen home = chatOpen("Chat User", "chat.user@example.com");
        // chatOpen has already waited for this fragment and its adapter, so the cast cannot meet a
        // different fragment.
        ChatForumFragment chat = (ChatForumFragment) container(home);
        assertEquals("Live Chat", ((TextView) home.findViewById(R.id.drawerHeaderTextView)).getText().toString());
        // The chat_id argument comes from the schedule entry that chatOpen set, "1".
        assertEquals("1", chat.getArguments().getString("chat_id"));
        ListView list = (ListView) chat.getView().findViewById(R.id.list1);
        assertTrue(ChatSingleTon.isActive());
        assertSame(list, ChatSingleTon.getListView());

        // Sending with an empty message field is refused with a toast and adds no row.
        chat.getView().findViewById(R.id.btnSend).performClick();
        assertEquals("Please type a message.", ShadowToast.getTextOfLatestToast());
        ((TextView) chat.getView().findViewById(R.id.txtMessage)).setText("Hello doctor");
        chat.getView().findViewById(R.id.btnSend).performClick();
        // A message the user sent is drawn in the right-hand half of its row and the left half is
        // hidden. waitForRow matches the text in either half.
        View mine = waitForRow(list, "Hello doctor");
        assertEquals(View.VISIBLE, mine.findViewById(R.id.relativeRight).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.relativeLeft).getVisibility());
        JsonArray stored = AppTestSupport.server().stored("chat_messages");
        // The server stores the sender as the e-mail, which is also how the list tells the user's
        // own messages apart.
        assertEquals("chat.user@example.com", stored.get(stored.size() - 1).getAsJsonObject().get("user_name").getAsString());

        home.onBackPressed();
        // Leaving the chat runs fragment teardown on the main looper, and that is what clears the
        // singleton, so the looper is idled before the asserts.
        shadowOf(home.getMainLooper()).idle();
        assertFalse(ChatSingleTon.isActive());
        assertNull(ChatSingleTon.getListView());
    }

    @Test
    public void pushReloadsTheOpenChatElseNotifies() throws Exception {
        HomeScreen home = chatOpen("Push User", "push.user@example.com");
        ListView list = (ListView) container(home).getView().findViewById(R.id.list1);
        // A profile post with an empty uid makes the server create a second user and answer with
        // JSON carrying the new uid.
        JsonObject other = JsonParser.parseString(post("{\"type\":\"profile\",\"uid\":\"\",\"password\":\"x\",\"full_name\":\"Other\",\"user_email\":\"push.other@example.com\"}")).getAsJsonObject();
        // That second user posts to chat "1", the chat this test has open.
        post("{\"type\":\"chat\",\"opcode\":\"post\",\"chat_id\":\"1\",\"question\":\"Anyone here?\",\"uid\":\"" + other.get("uid").getAsString() + "\"}");

        // Type "3" with the open chat's id reloads the list instead of posting a notification, so
        // push returns null.
        assertNull("no notification while chat is open", push("3", "1", "A new chat message"));
        View theirs = waitForRow(list, "Anyone here?");
        // A message from another user goes in the left half, labelled with that user's e-mail.
        assertEquals(View.VISIBLE, theirs.findViewById(R.id.relativeLeft).getVisibility());
        assertEquals("push.other@example.com", ((TextView) theirs.findViewById(R.id.txtUsernameLeft)).getText().toString());
        // The service, kept running for a second push, shows the history once.
        final ListAdapter once = list.getAdapter();
        Intent again = new Intent().putExtra("message", "Another chat message").putExtra("type", "3").putExtra("type_nid", "1").putExtra("from", "/topics/global");
        ServiceController<MaxGcmListnerService> running = Robolectric.buildService(MaxGcmListnerService.class, again).create().startCommand(0, 1);
        // Each reload installs a new adapter, so a change of adapter reference shows that a reload
        // happened.
        AppTestSupport.waitFor("the first reload", () -> list.getAdapter() != once);
        final ListAdapter first = list.getAdapter();
        running.startCommand(0, 2);
        AppTestSupport.waitFor("the second reload", () -> list.getAdapter() != first);
        // After two reloads the row count equals the count before the first one, so the history
        // was replaced each time, not appended.
        assertEquals(once.getCount(), list.getAdapter().getCount());

        home.onBackPressed();
        shadowOf(home.getMainLooper()).idle();
        Intent older = new Intent().putExtra("message", "Older news").putExtra("type", "4").putExtra("type_nid", "1").putExtra("from", "/topics/global");
        // Once the chat is closed a type "4" push posts a notification. The "7" push that follows
        // uses the same notification id 0, so push sees only the newer one.
        Robolectric.buildService(MaxGcmListnerService.class, older).create().startCommand(0, 1);
        Intent tap = push("7", "2", "Fresh news");
        // Tapping the notification starts home with the push's type, id and text as the TYPE, NID
        // and Message extras.
        assertEquals(HomeScreen.class.getName(), tap.getComponent().getClassName());
        assertEquals("7", tap.getStringExtra("TYPE"));
        assertEquals("2", tap.getStringExtra("NID"));
        assertEquals("Fresh news", tap.getStringExtra("Message"));
    }

    @Test
    public void notificationTypesOpenTheirScreens() throws Exception {
        AppTestSupport.signedInHome("Route User", "route.user@example.com");
        // Today's schedule keeps the chat live, so the type "3" case below can open
        // ChatForumFragment.
        schedule(today());
        // A type "1" push opens home with a dialog that shows the message text instead of a
        // screen.
        HomeScreen dialogHome = Robolectric.buildActivity(HomeScreen.class, push("1", "", "The clinic is closed today")).setup().get();
        // The earlier home's live-chat notice may land after it, so the dialog is found by its view.
        Dialog notice = ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(R.id.notification_message) != null).findFirst().get();
        assertEquals("The clinic is closed today", text((AlertDialog) notice, R.id.notification_message));

        // The type "3" chat comes last: while it is open a push reloads it instead of notifying.
        Class<?>[] screens = {PostQueryMain.class, EventsPagerFragment.class, PressReleaseFragment.class,
                NewsHealthTipsFragment.class, NewsHealthTipsFragment.class, GallerypicsFragment.class,
                TestimonialFragment.class, ChatForumFragment.class};
        // Each type maps to the screen class at the same index. Types "6" and "7" both open
        // NewsHealthTipsFragment.
        String[] types = {"2", "4", "5", "6", "7", "8", "9", "3"};
        for (int i = 0; i < types.length; i++) {
            final Class<?> screen = screens[i];
            // Every case builds a new home from the tapped notification's intent. setup() runs it
            // through create, start and resume, as a real launch would.
            final HomeScreen routed = Robolectric.buildActivity(HomeScreen.class, push(types[i], "0", "Open me")).setup().get();
            AppTestSupport.waitFor("type " + types[i] + " opens " + screen.getSimpleName(),
                    () -> routed.getSupportFragmentManager().getFragments().stream().anyMatch(screen::isInstance));
            if (i == types.length - 1)
                routed.onBackPressed();
        }
        // All homes share the one main looper, so idling it through dialogHome also finishes the
        // routed home's chat teardown.
        shadowOf(dialogHome.getMainLooper()).idle();
        assertFalse(ChatSingleTon.isActive());
    }

    @Test
    public void inboxListsTheServersNotificationsNewestFirst() {
        final HomeScreen home = AppTestSupport.signedInHome("Inbox User", "inbox.user@example.com");
        // Drawer position 5 is Notification Inbox. The wait covers both the fragment swap and the
        // list load from the server.
        drawer(home, 5);
        AppTestSupport.waitFor("the inbox", () -> container(home) instanceof PushNotificationsList
                && ((ListView) container(home).getView().findViewById(R.id.list1)).getAdapter() != null);
        assertEquals("Notification Inbox", ((TextView) home.findViewById(R.id.drawerHeaderTextView)).getText().toString());
        ListView list = (ListView) container(home).getView().findViewById(R.id.list1);
        // The server returns three notifications, and row 0 must be the newest of them.
        assertEquals(3, list.getAdapter().getCount());
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("2025-02-14 18:00", text(newest, R.id.notification_date_and_time));
        assertEquals("New health tips on eating after surgery are up.", text(newest, R.id.notification_message));
    }

    /** Signs up, sets a chat live all today and opens it from the drawer's Chat item. */
    private static HomeScreen chatOpen(String name, final String email) {
        // A fresh app process starts with no cached profile (UserBean is static).
        UserBean.getInstance(null).clearUserBean();
        final HomeScreen home = AppTestSupport.signedInHome(name, email);
        schedule(today());
        // The list shows the user's own messages by the e-mail that home's profile load keeps.
        AppTestSupport.waitFor("the profile", () -> email.equals(UserBean.getInstance(home).getEmail()));
        // Position 4 is the Chat item. With today's schedule it opens ChatForumFragment, whose
        // list gets its adapter only after the messages have loaded.
        drawer(home, 4);
        AppTestSupport.waitFor("the chat", () -> container(home) instanceof ChatForumFragment
                && ((ListView) container(home).getView().findViewById(R.id.list1)).getAdapter() != null);
        return home;
    }

    private static String today() {
        // Locale.US keeps the digits ASCII whatever the device locale is, so the date matches the
        // yyyy-MM-dd form the schedule entries use.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    private static void schedule(String date) {
        JsonArray schedule = new JsonArray();
        // Running from 00:00 to 23:59 makes the chat live at any time on the given date. A
        // different date makes it scheduled but not live.
        schedule.add(JsonParser.parseString("{\"chat_id\":\"1\",\"chat_title\":\"Ask the surgeon\",\"date\":\"" + date
                + "\",\"start\":\"00:00\",\"end\":\"23:59\"}"));
        // The new array replaces the server's whole schedule, so only this one chat exists
        // afterwards.
        AppTestSupport.server().setChatSchedule(schedule);
    }

    private static void drawer(HomeScreen home, int position) {
        ((ListView) home.findViewById(R.id.drawerListView)).performItemClick(null, position, position);
    }

    private static Fragment container(HomeScreen home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.homeContainer);
    }

    private static AlertDialog noChatDialog() {
        // Other alert dialogs, such as the live-chat notice, may also be the latest one, so the
        // wait requires a dialog that is showing and that has the no-chat message view.
        AppTestSupport.waitFor("the no-chat dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.no_chat_message) != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Waits until the list shows a message with that text and returns its row. */
    private static View waitForRow(final ListView list, final String question) {
        // A one-element array lets the lambda record the row, since a lambda can only assign
        // through an effectively final holder.
        final View[] row = new View[1];
        AppTestSupport.waitFor(question, () -> {
            // While the adapter is still null the loop does not run and the condition stays false,
            // so waitFor keeps polling. A match does not stop the loop, so the last matching row
            // wins.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                // Rows are built fresh with no view to recycle, so each check reads the adapter's
                // current data.
                View v = list.getAdapter().getView(i, null, list);
                if (question.equals(text(v, R.id.textchatRight)) || question.equals(text(v, R.id.textchatLeft)))
                    row[0] = v;
            }
            return row[0] != null;
        });
        return row[0];
    }

    /** Hands a push message to the service as GCM would; taps the notification it posts and returns the activity intent, or null for none. */
    private static Intent push(String type, String nid, String message) throws Exception {
        Intent data = new Intent().putExtra("message", message).putExtra("type", type).putExtra("type_nid", nid).putExtra("from", "/topics/global");
        // startCommand(0, 1) passes no flags and start id 1, which makes the service handle the
        // intent as one incoming push.
        Robolectric.buildService(MaxGcmListnerService.class, data).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The service posts under notification id 0, so a later push overwrites an earlier one,
        // and null here means no notification was posted.
        Notification notification = shadowOf(manager).getNotification(0);
        if (notification == null)
            return null;
        assertEquals(message, shadowOf(notification).getContentText().toString());
        // Firing the content intent makes Robolectric record the activity start, which the next
        // line reads.
        notification.contentIntent.send();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Another device's call to the stub's profile endpoint. */
    private static String post(String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppTestSupport.server().baseUrl() + "/mobileapi_profile.php").openConnection();
        // Enabling output makes HttpURLConnection send a POST with the body written below.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // response. An empty response would throw NoSuchElementException.
            return in.useDelimiter("\\A").next();
        }
    }
}
