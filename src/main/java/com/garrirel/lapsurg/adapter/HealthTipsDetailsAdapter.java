/*
 * Binds a list of health-tip beans to rows that each show a title and a picture loaded from the
 * bean's image address. The list view sizes itself with getCount and calls getView for each
 * visible position. getView inflates a row only when no recycled view is given, keeps the two
 * child views in a holder stored as the row's tag, and refills them from the bean at that position
 * on every call. The list is held by reference, so the caller's later edits show after the adapter
 * is told the data changed.
 */
package com.garrirel.lapsurg.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrirel.lapsurg.R;
import com.garrirel.lapsurg.bean.HealthTipsBean;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HealthTipsDetailsAdapter extends BaseAdapter {
	ArrayList<HealthTipsBean> list;
	Resources res;
	Context CTX;

	public HealthTipsDetailsAdapter(Context ctx, ArrayList<HealthTipsBean> itemlist) {
		this.list = itemlist;
		this.CTX = ctx;
	}

	/**
	 * The title passes through Html.fromHtml and then string concatenation, so markup is turned
	 * into text but its styling is lost: "<b>Diet</b> &amp; rest" is shown as "Diet & rest".
	 */
	public View getView(final int groupPosition, View convertView, ViewGroup parent) {
		ViewHolderGroup groupViewHolder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) CTX.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.healthtips_detail_item, null);

			groupViewHolder = new ViewHolderGroup();
		
			groupViewHolder.healthtipsTitle = (TextView) convertView.findViewById(R.id.healthtipsTitle);
			groupViewHolder.healthtipsImage = (ImageView) convertView.findViewById(R.id.healthtipsImage);

			convertView.setTag(groupViewHolder);
		} else {
			groupViewHolder = (ViewHolderGroup) convertView.getTag();
		}
		// Obtaining the data object at the index position
		HealthTipsBean obj = list.get(groupPosition);
		
		// Setting values
		groupViewHolder.healthtipsTitle.setText(""+Html.fromHtml(obj.getTitle()));
		// Picasso cancels any earlier request bound to the same ImageView, so a recycled row shows
		// the placeholder while loading instead of the previous item's picture.
		Picasso.with(CTX)
	    .load(obj.getImage())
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

	public int getCount() {
		return list.size();
	}

	public HealthTipsBean getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	private class ViewHolderGroup {
		TextView healthtipsTitle;
		ImageView healthtipsImage;
	}
}
