/*
 * Shows notifications held in a JSONArray, each element an object with "posted_date" and "message"
 * strings. getView reads the object at the row's position on each call and writes both strings
 * into a cached holder. There is no bean list, and getItem hands back only the position.
 */
package com.garrirel.lapsurg.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garrirel.lapsurg.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationListAdapter extends BaseAdapter {
	JSONArray notifications_array;
	Resources res;
	Context CTX;

	public NotificationListAdapter(Context ctx, JSONArray notificationsArray) {
		this.notifications_array = notificationsArray;
		this.CTX = ctx;
	}

	public View getView(final int groupPosition, View convertView, ViewGroup parent) {
		ViewHolderGroup groupViewHolder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) CTX.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.notification_row, null);

			groupViewHolder = new ViewHolderGroup();
		
			groupViewHolder.notification_datetime = (TextView) convertView.findViewById(R.id.notification_date_and_time);
			groupViewHolder.notification_message = (TextView) convertView.findViewById(R.id.notification_message);
			

			convertView.setTag(groupViewHolder);
		} else {
			groupViewHolder = (ViewHolderGroup) convertView.getTag();
		}
		
		// Obtaining the data object at the index position
		try {
			JSONObject item = notifications_array.getJSONObject(groupPosition);
		
		// Setting values	
		groupViewHolder.notification_datetime.setText(item.getString("posted_date"));
		// getString throws a JSONException when a key is missing. Both texts are set inside the
		// try, so a failure on either key skips the rest.
		groupViewHolder.notification_message.setText(item.getString("message"));
		
		// Setting the convertView object with the holder object
		convertView.setTag(groupViewHolder);
		
		} catch (JSONException e) {
			// After a parse failure the row is still returned. A recycled row then keeps the
			// previous notification's text.
			e.printStackTrace();
		}
		
		return convertView;
	}

	public int getCount() {
		// Counts the array on every call, so entries added to the same JSONArray are picked up.
		return notifications_array.length();
	}

	public Integer getItem(int position) {
		// Returns the boxed position, not the JSON object; callers fetch the data from the array
		// themselves.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	private class ViewHolderGroup {
		TextView notification_datetime;
		TextView notification_message;
	}
}
