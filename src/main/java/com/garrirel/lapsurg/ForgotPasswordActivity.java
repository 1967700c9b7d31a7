package com.garrirel.lapsurg;

import android.app.Activity;

public class ForgotPasswordActivity extends Activity {
}
