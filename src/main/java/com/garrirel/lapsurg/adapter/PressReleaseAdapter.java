/*
 * Binds press-release beans to rows with a title and the first image from each release's image
 * list. Row views are created once and kept in a holder stored as the tag. getView refills the
 * title and starts an image load on every call. Items, count and ids all come from the list passed
 * to the constructor.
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
import com.garrirel.lapsurg.bean.PressReleaseBean;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PressReleaseAdapter extends BaseAdapter {
	ArrayList<PressReleaseBean> list;
	Resources res;
	Context CTX;

	/**
	 * The list reference is stored directly, so the caller's changes are seen after a data-change
	 * notification.
	 */
	public PressReleaseAdapter(Context ctx, ArrayList<PressReleaseBean> itemlist) {
		this.list = itemlist;
		this.CTX = ctx;
	}

	public View getView(final int groupPosition, View convertView, ViewGroup parent) {
		ViewHolderGroup groupViewHolder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) CTX.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.press_release_item, null);

			groupViewHolder = new ViewHolderGroup();
		
			// These lookups run only for a newly inflated row.
			groupViewHolder.healthtipsTitle = (TextView) convertView.findViewById(R.id.healthtipsTitle);
			groupViewHolder.healthtipsDesc = (TextView) convertView.findViewById(R.id.healthtipsDesc);
			groupViewHolder.healthtipsImage = (ImageView) convertView.findViewById(R.id.healthtipsImage);

			convertView.setTag(groupViewHolder);
		} else {
			groupViewHolder = (ViewHolderGroup) convertView.getTag();
		}
		// Obtaining the data object at the index position
		PressReleaseBean obj = list.get(groupPosition);
		
		// Setting values

		groupViewHolder.healthtipsTitle.setText(""+obj.getTitle());
	
		// Only the first entry of the image list is loaded. Every press release therefore needs at
		// least one image.
		Picasso.with(CTX)
	    .load(obj.getImageList().get(0))
	    .placeholder(R.drawable.gallery)
	    .into(groupViewHolder.healthtipsImage, new com.squareup.picasso.Callback() {
			
			@Override
			public void onSuccess() {
			
			}
			
			@Override
			public void onError() {
			}
		});
		// Setting the convertView object with the holder object
		convertView.setTag(groupViewHolder);
		
		return convertView;
	}

	/**
	 * Follows the live size of the shared list.
	 */
	public int getCount() {
		return list.size();
	}

	public PressReleaseBean getItem(int position) {
		return list.get(position);
	}

	/**
	 * Ids are positions, so they are not kept for an item when the list reorders.
	 */
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolderGroup {
		TextView healthtipsTitle;
		TextView healthtipsDesc;
		ImageView healthtipsImage;
	}
}
