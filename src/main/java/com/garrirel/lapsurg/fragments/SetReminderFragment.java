package com.garrirel.lapsurg.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public class SetReminderFragment extends Fragment {
    public void deleteReminder(int position) {
        throw new UnsupportedOperationException("shell");
    }
}
