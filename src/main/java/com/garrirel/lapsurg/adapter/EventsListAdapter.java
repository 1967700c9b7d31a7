/*
 * Binds a list of EventsBean to a ListView, reusing recycled rows and loading each event's first
 * image with Picasso.
 */
package com.garrirel.lapsurg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrirel.lapsurg.R;
import com.garrirel.lapsurg.bean.EventsBean;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * One row per event with its title, start and end dates and first image.
 */
public class EventsListAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied, so rows show whatever the list holds when they are drawn.
     */
    ArrayList<EventsBean> list;
    Context CTX;

    public EventsListAdapter(Context context, ArrayList<EventsBean> list) {
        this.list = list;
        this.CTX = context;
    }

    public int getCount() {
        return list.size();
    }

    public EventsBean getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever items move.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is offered; its views are looked up again
        // on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(CTX).inflate(R.layout.events_item, null);
        }
        EventsBean obj = list.get(position);
        ((TextView) convertView.findViewById(R.id.eventTitle)).setText(obj.getEvent_title());
        ((TextView) convertView.findViewById(R.id.eventDate)).setText(obj.getEvent_start_date() + " - " + obj.getEvent_end_date());
        // Each event needs at least one image URL, since get(0) on an empty list throws. The
        // events drawable shows until the image has loaded.
        Picasso.with(CTX).load(obj.getImageList().get(0)).placeholder(R.drawable.events)
                .into((ImageView) convertView.findViewById(R.id.eventImage));
        return convertView;
    }
}
