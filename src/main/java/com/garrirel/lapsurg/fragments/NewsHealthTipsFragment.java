package com.garrirel.lapsurg.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public class NewsHealthTipsFragment extends Fragment {
    public void changefr(Bundle bundle, Fragment obj) {
        obj.setArguments(bundle);
        getActivity().getSupportFragmentManager().beginTransaction().add(com.garrirel.lapsurg.R.id.homeContainer, obj).addToBackStack(this.toString()).commit();
    }
}
