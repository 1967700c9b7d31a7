/*
 * Builds the home grid from a string array, each cell a square TextView in the semibold font from
 * Fonts. The square's side is fixed at construction as half the screen width in pixels.
 */
package com.garrirel.lapsurg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garrirel.lapsurg.Fonts;
import com.garrirel.lapsurg.R;

/**
 * <h1>Grid Adapter class.</h1> Adapter for home grid.
 */
public class GridAdp extends BaseAdapter {

    private Fonts fonts;
    private Context context;
    private int size;
    private String[] items;

    public GridAdp(Context context, String[] items) {
        this.items = items;
        this.context = context;
        this.fonts = Fonts.getInstance(context);
        // For example, a 1080-pixel-wide screen gives 540, so each cell is 540 by 540 pixels.
        this.size = context.getResources().getDisplayMetrics().widthPixels / 2;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is not reused: every call inflates a fresh grid_item, whose root must be a
        // TextView for the cast to succeed.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TextView textView = (TextView) inflater.inflate(R.layout.grid_item, null);
        textView.setLayoutParams(new AbsListView.LayoutParams(size, size));
        textView.setText(items[position]);
        textView.setTypeface(fonts.getSemiBold());

        return textView;
    }

}
