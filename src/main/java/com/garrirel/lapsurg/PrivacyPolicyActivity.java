package com.garrirel.lapsurg;

import android.app.Activity;

public class PrivacyPolicyActivity extends Activity {
}
