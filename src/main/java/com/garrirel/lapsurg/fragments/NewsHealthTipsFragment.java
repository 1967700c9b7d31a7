/*
 * Reads the push arguments once on creation: a "PUSH_TYPE" of "HealthTips" selects that tab, and
 * any other value or no arguments selects News. The chosen child gets a fresh bundle holding only
 * "NID". Later tab clicks swap in a new child with no arguments. changefr adds a given fragment
 * over the home container with its bundle and records the step on the back stack.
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
 * Two tabs, "News" and "Health Tips", each a child fragment. Arguments from a push pick the tab
 * with "PUSH_TYPE", and only that child gets the "NID" so it opens the item.
 */
public class NewsHealthTipsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tabs_fragment, null);
        ((OnFragmentChange) getActivity()).setHeaderText("News & Health Tips", false);
        final TextView news = view.findViewById(R.id.tabOne);
        final TextView tips = view.findViewById(R.id.tabTwo);
        news.setText("News");
        tips.setText("Health Tips");
        news.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(new NewsFragment(), null);
                news.setSelected(true);
                tips.setSelected(false);
            }
        });
        tips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(new HealthTipsFragment(), null);
                tips.setSelected(true);
                news.setSelected(false);
            }
        });

        Bundle push = getArguments();
        Bundle args = null;
        // With no push, args stays null and the child starts without arguments; with one, only
        // "NID" is copied, so other push keys never reach the child.
        if (push != null) {
            args = new Bundle();
            args.putString("NID", push.getString("NID"));
        }
        boolean healthTips = push != null && "HealthTips".equals(push.getString("PUSH_TYPE"));
        tips.setSelected(healthTips);
        news.setSelected(!healthTips);
        if (healthTips) {
            showTab(new HealthTipsFragment(), args);
        } else {
            showTab(new NewsFragment(), args);
        }
        return view;
    }

    private void showTab(Fragment tab, Bundle args) {
        tab.setArguments(args);
        getChildFragmentManager().beginTransaction().replace(R.id.tabContainer, tab).commit();
    }

    public void changefr(Bundle bundle, Fragment obj) {
        obj.setArguments(bundle);
        // add, not replace, leaves this fragment under the new one, and the back stack entry named
        // by toString lets Back remove it again.
        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.homeContainer, obj).addToBackStack(this.toString()).commit();
    }
}
