package com.garrirel.lapsurg;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public class AboutUsFragment extends Fragment {
    public void changefr(Bundle bundle, Fragment obj) {
        obj.setArguments(bundle);
        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.homeContainer, obj).addToBackStack(this.toString()).commit();
    }
}
