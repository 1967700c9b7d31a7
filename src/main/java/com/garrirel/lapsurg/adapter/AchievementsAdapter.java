/*
 * Binds a list of AchievementsBean items to rows showing a title, a shortened description and a
 * thumbnail loaded by Picasso. getView reuses recycled rows through a ViewHolder stored in the
 * view's tag, so findViewById runs only when a row is first inflated.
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
import com.garrirel.lapsurg.bean.AchievementsBean;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * <h1>Achievements Adapter class.</h1> Adapter for Achievements screen.
 */
public class AchievementsAdapter extends BaseAdapter {

    Context CTX;
    Resources res;
    /**
     * The constructor replaces this empty list with the caller's list reference, so the adapter
     * shows whatever that same list holds.
     */
    ArrayList<AchievementsBean> list = new ArrayList<>();

    public AchievementsAdapter(Context ctx, ArrayList<AchievementsBean> mData) {
        this.list = mData;
        CTX = ctx;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public AchievementsBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int groupPosition, View convertView, ViewGroup parent) {
        ViewHolderGroup holder = null;
        // A null convertView means there is no row to recycle; the inflated row gets a new holder,
        // which later calls read back from its tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) CTX.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.achievements_item, null);

            holder = new ViewHolderGroup();
            holder.healthtipsTitle = (TextView) convertView.findViewById(R.id.healthtipsTitle);
            holder.healthtipsDesc = (TextView) convertView.findViewById(R.id.healthtipsDesc);
            holder.healthtipsImage = (ImageView) convertView.findViewById(R.id.healthtipsImage);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolderGroup) convertView.getTag();
        }

        AchievementsBean obj = list.get(groupPosition);
        holder.healthtipsTitle.setText("" + obj.getTitle());

        // Descriptions longer than 50 characters are cut to their first 50 plus "...", e.g. 60
        // characters become 53; a description of exactly 50 is shown whole.
        if (obj.getDescription().length() > 50) {

            holder.healthtipsDesc.setText(obj.getDescription().substring(0, 50) + "...");

        } else {
            holder.healthtipsDesc.setText(obj.getDescription());
        }

            // Picasso shows the bg drawable until the thumbnail arrives; the callback does nothing
            // on success or on error.
            Picasso.with(CTX).load(obj.getThumbnail_path()).placeholder(R.drawable.bg)
                .into(holder.healthtipsImage, new Callback() {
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
