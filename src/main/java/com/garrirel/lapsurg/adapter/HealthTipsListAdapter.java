/*
 * Binds health-tip beans to rows that show only each tip's title. It inflates a row once, keeps
 * the title view in a holder stored as the row's tag, and rewrites the text on each call.
 */
package com.garrirel.lapsurg.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garrirel.lapsurg.R;
import com.garrirel.lapsurg.bean.HealthTipsBean;

import java.util.ArrayList;

public class HealthTipsListAdapter extends BaseAdapter {
	ArrayList<HealthTipsBean> list;
	Resources res;
	Context CTX;

	public HealthTipsListAdapter(Context ctx, ArrayList<HealthTipsBean> itemlist) {
		this.list = itemlist;
		this.CTX = ctx;
	}

	/**
	 * The title is converted with Html.fromHtml and then concatenated into a plain String, so tags
	 * and entities are resolved but bold or links are lost. For example, "Walk &amp; stretch"
	 * becomes "Walk & stretch". A position past the end of the list throws from list.get.
	 */
	public View getView(final int groupPosition, View convertView, ViewGroup parent) {
		ViewHolderGroup groupViewHolder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) CTX.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.healthtips_item, null);

			groupViewHolder = new ViewHolderGroup();
		
			groupViewHolder.healthtipsTitle = (TextView) convertView.findViewById(R.id.healthtipsTitle);

			convertView.setTag(groupViewHolder);
		} else {
			groupViewHolder = (ViewHolderGroup) convertView.getTag();
		}
		// Obtaining the data object at the index position
		HealthTipsBean obj = list.get(groupPosition);
		
		// Setting values
		
		groupViewHolder.healthtipsTitle.setText(""+Html.fromHtml(obj.getTitle()));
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

	/**
	 * The id is just the position, so an item's id changes whenever items before it are inserted
	 * or removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolderGroup {
		TextView healthtipsTitle;
	}
}
