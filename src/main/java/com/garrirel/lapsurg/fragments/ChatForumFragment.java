package com.garrirel.lapsurg.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public class ChatForumFragment extends Fragment {

}
