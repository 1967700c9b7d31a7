/*
 * Binds news beans to rows showing each item's title and an image loaded from its address. Rows
 * are inflated once and their views cached in a holder stored as the tag. On each getView the
 * title and image are refreshed for the current position, so a recycled row never keeps an older
 * item's content once its load finishes. Items are read directly from the caller's list.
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
import com.garrirel.lapsurg.bean.NewsBean;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class NewsListAdapter extends BaseAdapter {
	ArrayList<NewsBean> list;
	Resources res;
	Context CTX;

	public NewsListAdapter(Context ctx, ArrayList<NewsBean> itemlist) {
		this.list = itemlist;
		this.CTX = ctx;
	}

	public View getView(final int groupPosition, View convertView, ViewGroup parent) {
		ViewHolderGroup groupViewHolder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) CTX.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.news_item, null);

			groupViewHolder = new ViewHolderGroup();
		
			// These ids are looked up once per inflated row. The holder then serves every later
			// reuse of that row.
			groupViewHolder.healthtipsTitle = (TextView) convertView.findViewById(R.id.healthtipsTitle);
			groupViewHolder.healthtipsDesc = (TextView) convertView.findViewById(R.id.healthtipsDesc);
			groupViewHolder.healthtipsImage = (ImageView) convertView.findViewById(R.id.healthtipsImage);

			convertView.setTag(groupViewHolder);
		} else {
			groupViewHolder = (ViewHolderGroup) convertView.getTag();
		}
		// Obtaining the data object at the index position
		NewsBean obj = list.get(groupPosition);
		
		// Setting values
		
		groupViewHolder.healthtipsTitle.setText(""+obj.getTitle());
		if(obj.getDescription().length() <40)
		{
		}
		else
		{
		}
		
		// Loading into the holder's ImageView replaces any pending request for that view. A
		// fast-scrolled row therefore shows the bg placeholder, then only this position's image.
		Picasso.with(CTX)
	    .load(obj.getImage())
	    .placeholder(R.drawable.bg)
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

	public int getCount() {
		return list.size();
	}

	public NewsBean getItem(int position) {
		return list.get(position);
	}

	/**
	 * Ids equal positions, so they shift when items are added or removed ahead of a row.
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
