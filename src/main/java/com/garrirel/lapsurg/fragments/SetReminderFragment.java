/*
 * Shows the reminders read from DatabaseHandler in a list and opens AddReminderFragment from the
 * add button. reminderList is the one list both this fragment and its adapter hold. deleteReminder
 * therefore keeps the alarm, the database row and the visible rows in step by cancelling,
 * deleting, removing and notifying, in that order.
 */
package com.garrirel.lapsurg.fragments;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.garrirel.lapsurg.R;
import com.garrirel.lapsurg.adapter.OnFragmentChange;
import com.garrirel.lapsurg.adapter.ReminderListAdapter;
import com.garrirel.lapsurg.bean.ReminderBean;
import com.garrirel.lapsurg.database.DatabaseHandler;
import com.garrirel.lapsurg.util.AlarmReceiver;

import java.util.ArrayList;

/**
 * Lists the reminders stored in the local database and opens AddReminderFragment for a new one.
 */
public class SetReminderFragment extends Fragment {
    ListView list;
    private ArrayList<ReminderBean> reminderList;
    ReminderListAdapter custAdapter;
    DatabaseHandler db;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.reminder_list, null);
        ((OnFragmentChange) getActivity()).setHeaderText("Reminders", false);
        list = (ListView) view.findViewById(R.id.list1);
        db = new DatabaseHandler(getActivity());
        // Read anew each time the view is created, so a reminder saved in AddReminderFragment
        // shows once Back returns here.
        reminderList = db.getAllReminders();
        custAdapter = new ReminderListAdapter(getActivity(), this, reminderList);
        list.setAdapter(custAdapter);

        view.findViewById(R.id.btnAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.homeContainer, new AddReminderFragment())
                        .addToBackStack(SetReminderFragment.this.toString()).commit();
            }
        });
        return view;
    }

    /**
     * position indexes reminderList, the same list the adapter shows, so after the removal
     * notifyDataSetChanged redraws the rows without that entry.
     */
    public void deleteReminder(int position) {
        // The reminder's alarm, set by AddReminderFragment under its row id, goes with it.
        PendingIntent alarm = PendingIntent.getBroadcast(getActivity(), reminderList.get(position).getId(),
                new Intent(getActivity(), AlarmReceiver.class), PendingIntent.FLAG_ONE_SHOT);
        ((AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE)).cancel(alarm);
        // The row is deleted using the bean while it is still at position; removing it from the
        // list first would shift the next reminder into its place.
        db.deleteReminder(reminderList.get(position));
        reminderList.remove(position);
        custAdapter.notifyDataSetChanged();
    }
}
