/*
 * Shows a fixed menu of surgery entries under the header "Lap Surgeries" and opens a detail screen
 * for the entry that is tapped. onCreateView inflates the layout, sends eleven clickable views to
 * this fragment's onClick, keeps the host activity, and gives eleven title TextViews a semi-bold
 * typeface. onStart then asks the host to update the header, so the host must implement
 * OnFragmentChange. Each click builds a LapDetailFragment whose "lap" argument is a number from 1
 * to 11. It swaps that fragment into R.id.homeContainer and adds the change to the back stack.
 */
package com.garrirel.lapsurg.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.garrirel.lapsurg.Fonts;
import com.garrirel.lapsurg.R;
import com.garrirel.lapsurg.adapter.OnFragmentChange;

public class LapSurgeriesFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onCreateView and read by onStart and onClick, so both rely on the view having been
     * created first.
     */
    private FragmentActivity activity;
    private Fonts fonts;
    private GridView gridView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Because no parent is passed, the layout_* attributes on the root element of lap_fragment
        // are not applied to the inflated view.
        View view = inflater.inflate(R.layout.lap_fragment, null);

        // All eleven menu views share one listener, and onClick tells them apart by id. A new
        // entry needs a listener here and a case in onClick.
        view.findViewById(R.id.lap1).setOnClickListener(this);
        view.findViewById(R.id.lap2).setOnClickListener(this);
        view.findViewById(R.id.lap3).setOnClickListener(this);
        view.findViewById(R.id.lap4).setOnClickListener(this);
        view.findViewById(R.id.lap5).setOnClickListener(this);
        view.findViewById(R.id.lap6).setOnClickListener(this);
        view.findViewById(R.id.lap7).setOnClickListener(this);
        view.findViewById(R.id.lap8).setOnClickListener(this);
        view.findViewById(R.id.lap9).setOnClickListener(this);
        view.findViewById(R.id.lap10).setOnClickListener(this);
        // The eleventh entry uses the id added_lap11 because lap11 is already the id of a title
        // TextView styled in initFonts. onClick maps added_lap11 to lap number 11.
        view.findViewById(R.id.added_lap11).setOnClickListener(this);

        // Set before initFonts because Fonts.getInstance takes the activity.
        activity = getActivity();
        fonts = Fonts.getInstance(activity);
        initFonts(view);

        return view;
    }

    @Override
    public void onStart() {
        // Runs on every start, including the return from a detail screen through Back, so the
        // header is reset to this screen's title each time. The cast throws ClassCastException if
        // the host does not implement OnFragmentChange.
        super.onStart();
        ((OnFragmentChange) activity).setHeaderText("Lap Surgeries", false);
    }

    /**
     * Gives the semi-bold face to the title TextViews lap11 through lap21. Each of these ids must
     * exist in lap_fragment and must be a TextView, or the lookup or the cast fails.
     */
    private void initFonts(View view) {
        // Fetched once and shared by all eleven TextViews.
        Typeface semi = fonts.getSemiBold();
        ((TextView) view.findViewById(R.id.lap11)).setTypeface(semi);
        ((TextView) view.findViewById(R.id.lap12)).setTypeface(semi);
        ((TextView) view.findViewById(R.id.lap13)).setTypeface(semi);
        ((TextView) view.findViewById(R.id.lap14)).setTypeface(semi);
        ((TextView) view.findViewById(R.id.lap15)).setTypeface(semi);
        ((TextView) view.findViewById(R.id.lap16)).setTypeface(semi);
        ((TextView) view.findViewById(R.id.lap17)).setTypeface(semi);
        ((TextView) view.findViewById(R.id.lap18)).setTypeface(semi);
        ((TextView) view.findViewById(R.id.lap19)).setTypeface(semi);
        ((TextView) view.findViewById(R.id.lap20)).setTypeface(semi);
        ((TextView) view.findViewById(R.id.lap21)).setTypeface(semi);
    }

    @Override
    public void onClick(View v) {
        // A new detail fragment is made for every click. Only a matching case gives it arguments
        // and commits it, so a click from an id with no case builds it and then drops it.
        LapDetailFragment detailFragment = new LapDetailFragment();

        switch (v.getId()) {
            case R.id.lap1:
                // The "lap" key carries the entry number, for example 1 for lap1, and the detail
                // fragment receives it as its arguments.
                Bundle bundle = new Bundle();
                bundle.putInt("lap", 1);
                detailFragment.setArguments(bundle);
                // replace takes this menu out of homeContainer and shows the detail.
                // addToBackStack names the entry with this fragment's toString, so Back pops the
                // transaction and brings the menu back.
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.homeContainer, detailFragment)
                        .addToBackStack(this.toString())
                        .commit();
                break;

            case R.id.lap2:
                bundle = new Bundle();
                bundle.putInt("lap", 2);
                detailFragment.setArguments(bundle);
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.homeContainer, detailFragment)
                        .addToBackStack(this.toString())
                        .commit();
                break;

            case R.id.lap3:
                bundle = new Bundle();
                bundle.putInt("lap", 3);
                detailFragment.setArguments(bundle);
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.homeContainer, detailFragment)
                        .addToBackStack(this.toString())
                        .commit();
                break;

            case R.id.lap4:
                // Making the fragment again here has the same result as using the instance built
                // above, because that instance has not been used yet.
                detailFragment = new LapDetailFragment();
                bundle = new Bundle();
                bundle.putInt("lap", 4);
                detailFragment.setArguments(bundle);
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.homeContainer, detailFragment)
                        .addToBackStack(this.toString())
                        .commit();
                break;

            case R.id.lap5:
                detailFragment = new LapDetailFragment();
                bundle = new Bundle();
                bundle.putInt("lap", 5);
                detailFragment.setArguments(bundle);
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.homeContainer, detailFragment)
                        .addToBackStack(this.toString())
                        .commit();
                break;

            case R.id.lap6:
                bundle = new Bundle();
                bundle.putInt("lap", 6);
                detailFragment.setArguments(bundle);
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.homeContainer, detailFragment)
                        .addToBackStack(this.toString())
                        .commit();
                break;

            case R.id.lap7:
                bundle = new Bundle();
                bundle.putInt("lap", 7);
                detailFragment.setArguments(bundle);
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.homeContainer, detailFragment)
                        .addToBackStack(this.toString())
                        .commit();
                break;

            case R.id.lap8:
                bundle = new Bundle();
                bundle.putInt("lap", 8);
                detailFragment.setArguments(bundle);
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.homeContainer, detailFragment)
                        .addToBackStack(this.toString())
                        .commit();
                break;

            case R.id.lap9:
                bundle = new Bundle();
                bundle.putInt("lap", 9);
                detailFragment.setArguments(bundle);
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.homeContainer, detailFragment)
                        .addToBackStack(this.toString())
                        .commit();
                break;

            case R.id.lap10:
                detailFragment = new LapDetailFragment();
                bundle = new Bundle();
                bundle.putInt("lap", 10);
                detailFragment.setArguments(bundle);
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.homeContainer, detailFragment)
                        .addToBackStack(this.toString())
                        .commit();
                break;

            // Continues the sequence after lap10, so the detail screen receives 11.
            case R.id.added_lap11:
                detailFragment = new LapDetailFragment();
                bundle = new Bundle();
                bundle.putInt("lap", 11);
                detailFragment.setArguments(bundle);
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.homeContainer, detailFragment)
                        .addToBackStack(this.toString())
                        .commit();
                break;
        }
    }
}
