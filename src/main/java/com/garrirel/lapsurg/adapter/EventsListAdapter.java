package com.garrirel.lapsurg.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garrirel.lapsurg.bean.EventsBean;

import java.util.ArrayList;

public class EventsListAdapter extends BaseAdapter {
    public EventsListAdapter(Context context, ArrayList<EventsBean> list) { throw new UnsupportedOperationException("shell"); }
    public int getCount() { throw new UnsupportedOperationException("shell"); }
    public Object getItem(int p) { throw new UnsupportedOperationException("shell"); }
    public long getItemId(int p) { throw new UnsupportedOperationException("shell"); }
    public View getView(int p, View v, ViewGroup g) { throw new UnsupportedOperationException("shell"); }
}
