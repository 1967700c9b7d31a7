/*
 * Picks the first screen. It starts RegistrationIntentService, opens HomeScreen or
 * CreateProfileActivity according to the FIRST_TIME flag in MyPref, and finishes so Back does not
 * return here.
 */
package com.garrirel.lapsurg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garrirel.lapsurg.gcm.RegistrationIntentService;

/**
 * The launcher: starts push registration, then opens sign-up on the first run and home after.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService(new Intent(this, RegistrationIntentService.class));
        String firstTime = getSharedPreferences("MyPref", MODE_PRIVATE).getString("FIRST_TIME", "true");
        // Only the exact string "false" leads home. A missing key reads as "true", and that or any
        // other value opens CreateProfileActivity.
        startActivity(new Intent(this, "false".equals(firstTime) ? HomeScreen.class : CreateProfileActivity.class));
        finish();
    }
}
