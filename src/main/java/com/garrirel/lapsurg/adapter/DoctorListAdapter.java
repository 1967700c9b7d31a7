/*
 * Shows HealthTipsBean items as rows from the about_us_max_team layout, each with a title and an
 * image loaded by Picasso. Recycled rows are reused through a ViewHolder kept in the view tag, so
 * view lookups happen only when a row is inflated.
 */
package com.garrirel.lapsurg.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrirel.lapsurg.R;
import com.garrirel.lapsurg.bean.HealthTipsBean;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class DoctorListAdapter extends BaseAdapter {
    Context CTX;
    Resources res;
    /**
     * Replaced by the caller's list in the constructor; the adapter reads that same list object
     * for its count, items and rows.
     */
    ArrayList<HealthTipsBean> list = new ArrayList<>();

    public DoctorListAdapter(Context ctx, ArrayList<HealthTipsBean> mData) {
        this.list = mData;
        CTX = ctx;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public HealthTipsBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int groupPosition, View convertView, ViewGroup parent) {
        ViewHolderGroup holder = null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) CTX.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.about_us_max_team, null);

            holder = new ViewHolderGroup();
            holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
            holder.picDoc = (ImageView) convertView.findViewById(R.id.picDoc);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolderGroup) convertView.getTag();
        }

        HealthTipsBean obj = list.get(groupPosition);
        // Prefixing an empty string turns the title into text even when it is null, which then
        // shows as "null".
        holder.txtTitle.setText("" + obj.getTitle());

        // The bg drawable is shown while the image loads; both callback methods are empty.
        Picasso.with(CTX).load(obj.getImage()).placeholder(R.drawable.bg)
                .into(holder.picDoc, new Callback() {
                    @Override
                    public void onSuccess() {


                    }

                    @Override
                    public void onError() {

                    }
                });

        convertView.setTag(holder);

        return convertView;
    }

    private class ViewHolderGroup {
        TextView txtTitle;
        ImageView picDoc;
    }
}
