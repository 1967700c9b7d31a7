package com.garrirel.lapsurg.util;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public class ProfileFragmentScreen extends Fragment {
    public void forUserRefresh(Bitmap bitmap) {
        throw new UnsupportedOperationException("shell");
    }
    public void forUserRefreshName(String name, String gender) {
        throw new UnsupportedOperationException("shell");
    }
}
