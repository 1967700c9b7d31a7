/*
 * Lists reminders, each with a date, a time, a message and a delete button. The adapter holds the
 * SetReminderFragment given at construction and calls back into it when a row's delete button is
 * clicked. getView caches the four views in a holder stored as the row's tag. It fills them from
 * the bean at the position and attaches a fresh click listener on each call.
 */
package com.garrirel.lapsurg.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrirel.lapsurg.R;
import com.garrirel.lapsurg.bean.ReminderBean;
import com.garrirel.lapsurg.fragments.SetReminderFragment;

import java.util.ArrayList;

public class ReminderListAdapter extends BaseAdapter {
	ArrayList<ReminderBean> list;
	Resources res;
	Context CTX;
	SetReminderFragment frg;

	/**
	 * The fragment reference is required; a null one makes the delete click throw.
	 */
	public ReminderListAdapter(Context ctx, SetReminderFragment setReminderFragment, ArrayList<ReminderBean> itemlist) {
		this.list = itemlist;
		this.CTX = ctx;
		this.frg = setReminderFragment;
	}

	public View getView(final int groupPosition, View convertView,ViewGroup parent) {
		ViewHolderGroup groupViewHolder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) CTX.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.reminder_item, null);

			groupViewHolder = new ViewHolderGroup();
		
			groupViewHolder.txtDate = (TextView) convertView.findViewById(R.id.txtDate);
			groupViewHolder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
			// The txtMessage view must be an EditText in reminder_item, or this cast throws a
			// ClassCastException.
			groupViewHolder.txtMsg = (EditText) convertView.findViewById(R.id.txtMessage);
			groupViewHolder.btnDel = (ImageView) convertView.findViewById(R.id.btnDel);
			

			convertView.setTag(groupViewHolder);
		} else {
			groupViewHolder = (ViewHolderGroup) convertView.getTag();
		}
		// Obtaining the data object at the index position
		ReminderBean obj = list.get(groupPosition);
		
		// Setting values
		
		groupViewHolder.txtMsg.setText(""+obj.getMsg());
		groupViewHolder.txtDate.setText(""+obj.getDate());
		groupViewHolder.txtTime.setText(""+obj.getTime());
		
		// The listener is replaced on every bind, so a recycled row deletes its current item and
		// not the one it showed before.
		groupViewHolder.btnDel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// groupPosition is an index into list as it was when the row was bound, captured
				// by the anonymous listener.
				frg.deleteReminder(groupPosition);
			}
		});
		// Setting the convertView object with the holder object
		convertView.setTag(groupViewHolder);
		
		return convertView;
	}

	public int getCount() {
		return list.size();
	}

	public ReminderBean getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	private class ViewHolderGroup {
		TextView txtDate;
		TextView txtTime;
		EditText txtMsg;
		ImageView btnDel;
	}
}
