/*
 * Hosts the events list in a two-tab layout. Each tab click swaps a fresh EventsFragment into the
 * tab container and moves the selected state between the two labels. The first display shows the
 * Current list with this fragment's whole argument bundle, so a push that opened the screen
 * reaches only that first child.
 */
package com.garrirel.lapsurg.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrirel.lapsurg.R;
import com.garrirel.lapsurg.adapter.OnFragmentChange;

/**
 * Two tabs of EventsFragment, "Current" and "All". A push's "NID" goes to the current events as
 * their arguments.
 */
public class EventsPagerFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tabs_fragment, null);
        ((OnFragmentChange) getActivity()).setHeaderText("Events", false);
        final TextView current = view.findViewById(R.id.tabOne);
        final TextView all = view.findViewById(R.id.tabTwo);
        current.setText("Current");
        all.setText("All");
        current.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tab children get no arguments, so going back to Current after a push does not
                // reopen the pushed item.
                showTab(new EventsFragment(0));
                current.setSelected(true);
                all.setSelected(false);
            }
        });
        all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(new EventsFragment(1));
                all.setSelected(true);
                current.setSelected(false);
            }
        });

        current.setSelected(true);
        EventsFragment fragment = new EventsFragment(0);
        fragment.setArguments(getArguments());
        showTab(fragment);
        return view;
    }

    /**
     * replace drops whichever child is in the container, so only one list lives there at a time.
     */
    private void showTab(Fragment tab) {
        getChildFragmentManager().beginTransaction().replace(R.id.tabContainer, tab).commit();
    }
}
