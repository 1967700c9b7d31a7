/*
 * Checks the app's first and later launches. The first launch opens the sign-up activity and saves
 * a push token in the MyPref preferences. Skipping leads to home as a guest, with seven drawer
 * items ending in Signup. A launch after that, in the same app process and storage, opens home
 * directly.
 */
package com.garrirel.lapsurg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.garrirel.lapsurg.util.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void firstRunOpensSignUpWithATokenAndSkipOpensHomeAsGuest() {
        Activity first = AppTestSupport.launch();
        assertTrue(first instanceof CreateProfileActivity);
        // An empty string is the fallback when the key is missing, so a non-empty value proves a
        // token was saved.
        String token = first.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString(Common.Push_Token, "");
        assertFalse("push token stored", token.isEmpty());

        first.findViewById(R.id.btnSkip).performClick();
        HomeScreen home = AppTestSupport.next(first, HomeScreen.class);
        ListView drawer = (ListView) home.findViewById(R.id.drawerListView);
        int last = drawer.getAdapter().getCount() - 1;
        assertEquals(7, drawer.getAdapter().getCount());
        // A guest's last drawer item is Signup, so the guest can still create an account from
        // home.
        assertEquals("Signup", drawer.getAdapter().getItem(last));

        // After the skip, a new launch goes straight to home instead of showing sign-up again.
        Activity later = AppTestSupport.launch();
        assertTrue("a later run opens home", later instanceof HomeScreen);
    }
}
