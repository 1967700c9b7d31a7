/*
 * Lists past parking sessions, each row with car registration, date, duration, charge and a
 * satellite map image of where the car was parked. getView caches the row's views in a holder kept
 * as the tag. It fills the texts from the bean at the position and builds a static map address
 * from that bean's latitude and longitude. Picasso then fetches the image into the row's
 * ImageView.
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
import com.garrirel.lapsurg.bean.PayparkHistoryBean;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PayparkHistoryListAdapter extends BaseAdapter {
	ArrayList<PayparkHistoryBean> list;
	Resources res;
	Context CTX;
	String MAP_URL,lat,lng;

	public PayparkHistoryListAdapter(Context ctx, ArrayList<PayparkHistoryBean> itemlist) {
		this.list = itemlist;
		this.CTX = ctx;
	}

	public View getView(final int groupPosition, View convertView, ViewGroup parent) {
		ViewHolderGroup groupViewHolder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) CTX.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.paypark_history_item, null);

			groupViewHolder = new ViewHolderGroup();
		
			// Looked up once when the row is inflated; reused rows read them back from the tag.
			groupViewHolder.txtCarNo = (TextView) convertView.findViewById(R.id.txtCarNo);
			groupViewHolder.txtDate = (TextView) convertView.findViewById(R.id.txtDate);
			groupViewHolder.txtDuration = (TextView) convertView.findViewById(R.id.txtDuration);
			groupViewHolder.txtPrice = (TextView) convertView.findViewById(R.id.txtPrice);
			groupViewHolder.mapImg = (ImageView) convertView.findViewById(R.id.mapImg);
			
			convertView.setTag(groupViewHolder);
		} else {
			groupViewHolder = (ViewHolderGroup) convertView.getTag();
		}
		// Obtaining the data object at the index position
		PayparkHistoryBean obj = list.get(groupPosition);
		
		// Setting values
		
		groupViewHolder.txtCarNo.setText(""+obj.getCar_registration_no());
		// Each value is concatenated with "" so any type shows as text, and a null becomes "null".
		groupViewHolder.txtDate.setText(""+obj.getDate());
		groupViewHolder.txtPrice.setText(""+obj.getMoney_charged());
		groupViewHolder.txtDuration.setText(""+obj.getTotal_time());
		
		// The map is centred on the parking point at zoom 19, 500x260 pixels, satellite view, with
		// a red marker labelled P at the same point. With latitude 12.5 and longitude 77.6 the
		// address starts "...staticmap?center=12.5,77.6&zoom=19" and ends with ",12.5,77.6". The
		// coordinates are inserted as given, without encoding.
		String URL = "https://maps.googleapis.com/maps/api/staticmap?center="+ obj.getLatitude()+ ","+ obj.getLongitude()+ "&zoom=19&size=500x260&maptype=satellite&markers=color:red%7Clabel:P%7c"+obj.getLatitude()+","+obj.getLongitude();
		
		// Binding a new request to the ImageView cancels the one started for this row's previous
		// item. The bg placeholder shows until the map arrives.
		Picasso.with(CTX)
	                     .load(URL)
	                     .placeholder(R.drawable.bg)
	                     .into(groupViewHolder.mapImg, new com.squareup.picasso.Callback() {
			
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

	public PayparkHistoryBean getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	private class ViewHolderGroup {
		TextView txtCarNo;
		TextView txtDate;
		TextView txtDuration;
		TextView txtPrice;
		ImageView mapImg;
	}
}
