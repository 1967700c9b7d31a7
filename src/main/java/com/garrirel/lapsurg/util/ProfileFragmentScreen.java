/*
 * Switches between three child fragments inside profileContainer. Each tab click replaces the
 * current child with a new instance through the child fragment manager, and moves the selected
 * state from the tab held in openTab to the tapped one. The refresh methods and onActivityResult
 * look up whichever child fills the container at that moment. They forward the call only when that
 * child has the expected type, so calls that arrive for a tab that is not open are dropped.
 */
package com.garrirel.lapsurg.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrirel.lapsurg.R;
import com.garrirel.lapsurg.fragments.MyVitalsFragment;
import com.garrirel.lapsurg.fragments.ProfileFragment;
import com.garrirel.lapsurg.fragments.SetReminderFragment;

/**
 * The user's own area: the "Profile", "My Vitals" and "Reminders" tabs, each a child fragment
 * shown in profileContainer.
 */
public class ProfileFragmentScreen extends Fragment implements View.OnClickListener {

    /** The tab shown as open; it stays when the screen comes back through the back stack. */
    private int openTab = R.id.tabProfile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile_fragment_screen, null);
        view.findViewById(R.id.tabProfile).setOnClickListener(this);
        view.findViewById(R.id.tabVitals).setOnClickListener(this);
        view.findViewById(R.id.tabReminders).setOnClickListener(this);
        // openTab lives on the fragment object rather than on the view, so a view rebuilt from the
        // back stack marks the same tab selected.
        view.findViewById(openTab).setSelected(true);
        // Coming back through the back stack keeps the tab that was open.
        if (getChildFragmentManager().findFragmentById(R.id.profileContainer) == null)
            showTab(new ProfileFragment());
        return view;
    }

    @Override
    public void onClick(View v) {
        // Clearing the old tab first keeps exactly one tab selected; tapping the open tab again
        // clears and reselects it and swaps in a fresh child.
        getView().findViewById(openTab).setSelected(false);
        openTab = v.getId();
        v.setSelected(true);
        if (v.getId() == R.id.tabProfile) {
            showTab(new ProfileFragment());
        } else if (v.getId() == R.id.tabVitals) {
            showTab(new MyVitalsFragment());
        } else if (v.getId() == R.id.tabReminders) {
            showTab(new SetReminderFragment());
        }
    }

    private void showTab(Fragment fragment) {
        // replace removes whatever child was there, and the transaction is not added to the back
        // stack, so Back leaves the screen instead of stepping through tabs.
        getChildFragmentManager().beginTransaction().replace(R.id.profileContainer, fragment).commit();
    }

    /**
     * A new picture, uploaded from the profile tab, for the vitals header when that tab is open.
     */
    public void forUserRefresh(Bitmap bitmap) {
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.profileContainer);
        // instanceof is false for null as well, so nothing happens before any child is attached or
        // while another tab is open.
        if (fragment instanceof MyVitalsFragment)
            ((MyVitalsFragment) fragment).changedetails(bitmap);
    }

    public void forUserRefreshName(String name, String gender) {
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.profileContainer);
        if (fragment instanceof MyVitalsFragment)
            ((MyVitalsFragment) fragment).changedetailsName(name, gender);
    }

    /**
     * HomeScreen forwards the camera and gallery results here; the profile tab handles them.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.profileContainer);
        if (fragment instanceof ProfileFragment)
            fragment.onActivityResult(requestCode, resultCode, data);
    }
}
