/*
 * Feeds a list of TestimonialBean items to an Android list view, one row each, showing the title,
 * the customer name and a thumbnail. getCount and getItem read directly from the list passed to
 * the constructor, so later changes to that list appear when the view asks again. getView reuses
 * recycled rows through a holder kept in the row's tag, and starts an asynchronous Picasso image
 * load for each row it binds.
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
import com.garrirel.lapsurg.bean.TestimonialBean;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class TestimonialAdapter extends BaseAdapter {

    Resources res;
    ArrayList<TestimonialBean> list;
    Context CTX;

    /**
     * Keeps the caller's list by reference rather than copying it; the context is later used both
     * to inflate rows and to start Picasso loads.
     */
    public TestimonialAdapter(Context context, ArrayList<TestimonialBean> _list) {
        list = _list;
        CTX = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public TestimonialBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change if the list is reordered.
        return position;
    }

    @Override
    public View getView(final int groupPosition, View convertView, ViewGroup parent) {
        ViewHolderGroup holder;
        if (convertView == null) {

            convertView = ((LayoutInflater) CTX.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.testimonial_item, null);
            holder = new ViewHolderGroup();

            holder.healthtipsTitle = (TextView) convertView.findViewById(R.id.healthtipsTitle);
            holder.healthtipsDesc = (TextView) convertView.findViewById(R.id.healthtipsDesc);
            holder.healthtipsImage = (ImageView) convertView.findViewById(R.id.healthtipsImage);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolderGroup) convertView.getTag();
        }

        TestimonialBean obj = list.get(groupPosition);
        // String concatenation turns a null title or customer name into the text "null" instead of
        // throwing.
        holder.healthtipsTitle.setText("" + obj.getTitle());
        holder.healthtipsDesc.setText("" + obj.getCustomer_name());
        Picasso.with(CTX).load(obj.getThumbnail_path()).placeholder(R.drawable.bg).into(holder.healthtipsImage, new Callback() {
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
        TextView healthtipsTitle, healthtipsDesc;
        ImageView healthtipsImage;
    }
}
