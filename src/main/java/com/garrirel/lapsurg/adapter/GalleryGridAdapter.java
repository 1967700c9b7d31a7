/*
 * Fills a grid with gallery items, showing the image itself for entries of type "image" and a
 * thumbnail with a video marker for all others. Cells are recycled through a ViewHolder kept in
 * the view tag, and Picasso loads the chosen address into each cell.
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
import com.garrirel.lapsurg.bean.GalleryGridBean;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * <h1>Gallery Adapter class.</h1> Adapter for Gallery screen.
 */
public class GalleryGridAdapter extends BaseAdapter {

    Context CTX;
    Resources res;
    ArrayList<GalleryGridBean> list = new ArrayList<>();

    public GalleryGridAdapter(Context ctx, ArrayList<GalleryGridBean> mData) {
        this.list = mData;
        CTX = ctx;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public GalleryGridBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A shared scratch field written by each getView call just before Picasso reads it, so it
     * holds only the most recent cell's address.
     */
    String image_url;

    @Override
    public View getView(int groupPosition, View convertView, ViewGroup parent) {
        ViewHolderGroup holder = null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) CTX.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.gallery_grid_item, null);

            holder = new ViewHolderGroup();
            holder.imgView = (ImageView) convertView.findViewById(R.id.imgView);
            holder.video_icon = (ImageView) convertView.findViewById(R.id.video_icon);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolderGroup) convertView.getTag();
        }

        GalleryGridBean obj = list.get(groupPosition);
        // The type must equal "image" exactly; any other value, e.g. "video", takes the thumbnail
        // path and shows video_icon.
        if (obj.getType().equals("image")){
            image_url = obj.getImage();
            // Visibility is set in both branches because a recycled cell may still carry the icon
            // state of its previous item.
            holder.video_icon.setVisibility(View.GONE);
        } else {
            image_url = obj.getThumbnail_path();
            holder.video_icon.setVisibility(View.VISIBLE);

        }
        // The gallery drawable is shown while the chosen address loads; the callbacks do nothing.
        Picasso.with(CTX).load(image_url).placeholder(R.drawable.gallery)
                .into(holder.imgView, new Callback() {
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
        ImageView imgView;
        ImageView video_icon;

    }
}
