/*
 * Shows each submitted query next to its answer, one pair per row. getView inflates a row only
 * when none is recycled, caches both text views in a tagged holder, and rewrites them from the
 * bean at the position on each call.
 */
package com.garrirel.lapsurg.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garrirel.lapsurg.R;
import com.garrirel.lapsurg.bean.QueryBean;

import java.util.ArrayList;

public class QueryListAdapter extends BaseAdapter {
	ArrayList<QueryBean> list;
	Resources res;
	Context CTX;

	public QueryListAdapter(Context ctx, ArrayList<QueryBean> itemlist) {
		this.list = itemlist;
		this.CTX = ctx;
	}

	public View getView(final int groupPosition, View convertView,ViewGroup parent) {
		ViewHolderGroup groupViewHolder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) CTX.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.query_item, null);

			groupViewHolder = new ViewHolderGroup();
			
			groupViewHolder.txtQuery = (TextView) convertView.findViewById(R.id.txtQuery);
			groupViewHolder.txtAnswer = (TextView) convertView.findViewById(R.id.txtAnswer);
			

			convertView.setTag(groupViewHolder);
		} else {
			groupViewHolder = (ViewHolderGroup) convertView.getTag();
		}
		// Obtaining the data object at the index position
		QueryBean obj = list.get(groupPosition);
		
		// Setting values
		
		groupViewHolder.txtQuery.setText(""+obj.getQuery());
		// A null answer is displayed as the text "null", since concatenation with "" turns it into
		// that string.
		groupViewHolder.txtAnswer.setText(""+obj.getAnswer());
		// Logs the query text at error level under the tag "new object" each time a row is bound.
		Log.e("new object", ""+obj.getQuery());
		
		// Setting the convertView object with the holder object
		convertView.setTag(groupViewHolder);
		
		return convertView;
	}

	public int getCount() {
		return list.size();
	}

	/**
	 * Returns the bean itself, so callers can read the query and answer of a tapped row.
	 */
	public QueryBean getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	private class ViewHolderGroup {
		TextView txtQuery;
		TextView txtAnswer;
	}
}
