package com.garrirel.lapsurg;

import android.app.Activity;

public class YoutubeActivity extends Activity {
}
