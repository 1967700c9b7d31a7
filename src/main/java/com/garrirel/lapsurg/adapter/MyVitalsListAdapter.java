/*
 * Shows one saved set of vital readings per row: blood sugar, height, weight, blood pressure,
 * HbA1c, waist, sleep apnea history, fasting and post-meal sugar, BMI and date. getView inflates
 * the row layout only for a new row and caches its eleven text views in a holder kept as the
 * view's tag. Recycled rows reuse those cached views, and every field is overwritten from the bean
 * at the given position. Row count and items come straight from the list passed in.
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
import com.garrirel.lapsurg.bean.MyVitalsBean;

import java.util.ArrayList;

public class MyVitalsListAdapter extends BaseAdapter {
	ArrayList<MyVitalsBean> list;
	Resources res;
	Context CTX;

	/**
	 * The list is kept by reference and not copied, so the adapter reflects whatever the caller
	 * later puts in it.
	 */
	public MyVitalsListAdapter(Context ctx, ArrayList<MyVitalsBean> itemlist) {
		this.list = itemlist;
		this.CTX = ctx;
	}

	public View getView(final int groupPosition, View convertView, ViewGroup parent) {
		ViewHolderGroup groupViewHolder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) CTX.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.myvitals_history_item, null);

			groupViewHolder = new ViewHolderGroup();
		
			// Each id must exist in myvitals_history_item; a missing one leaves a null holder
			// field and the later setText throws a NullPointerException.
			groupViewHolder.txtBloodSugar = (TextView) convertView.findViewById(R.id.txtBloodSugar);
			groupViewHolder.txtHeight = (TextView) convertView.findViewById(R.id.txtHeight);
			groupViewHolder.txtWeight = (TextView) convertView.findViewById(R.id.txtWeight);
			groupViewHolder.txtBP = (TextView) convertView.findViewById(R.id.txtBP);
			groupViewHolder.txtHbA1c = (TextView) convertView.findViewById(R.id.txtHbA1c);
			groupViewHolder.txtWaistCir = (TextView) convertView.findViewById(R.id.txtWaistCir);
			groupViewHolder.txtSleepApnea = (TextView) convertView.findViewById(R.id.txtSleepApnea);
			groupViewHolder.txtSugarFasting = (TextView) convertView.findViewById(R.id.txtSugarFasting);
			groupViewHolder.txtSugarPP = (TextView) convertView.findViewById(R.id.txtSugarPP);
			groupViewHolder.txtBMI = (TextView) convertView.findViewById(R.id.txtBMI);
			groupViewHolder.dateTextView = (TextView) convertView.findViewById(R.id.dateTextView);

			convertView.setTag(groupViewHolder);
		} else {
			groupViewHolder = (ViewHolderGroup) convertView.getTag();
		}
		// Obtaining the data object at the index position
		MyVitalsBean obj = list.get(groupPosition);
		
		// Setting values
		
		groupViewHolder.txtBloodSugar.setText(""+obj.getBloodSugar());
		// Prefixing with "" turns each value into a String whatever its type: a value of 72.5
		// becomes "72.5", and a null value shows as the text "null".
		groupViewHolder.txtHeight.setText(""+obj.getHeight());
		groupViewHolder.txtWeight.setText(""+obj.getWeight());
		groupViewHolder.txtBP.setText(""+obj.getBp());
		groupViewHolder.txtHbA1c.setText(""+ obj.getHba1c());
		groupViewHolder.txtWaistCir.setText(""+obj.getWaist());
		groupViewHolder.txtSleepApnea.setText(""+obj.getSleep_apn_hist());
		groupViewHolder.txtSugarFasting.setText(""+obj.getSug_fasting());
		groupViewHolder.txtSugarPP.setText(""+obj.getSug_pp());
		groupViewHolder.txtBMI.setText(""+obj.getBmi());
		// The date is shown exactly as the bean returns it, with no formatting applied here.
		groupViewHolder.dateTextView.setText(""+obj.getDate());
		// Logs the BMI at error level under the tag "eeeeee" every time a row is bound.
		Log.e("eeeeee", ""+obj.getBmi());
		
		// Setting the convertView object with the holder object
		convertView.setTag(groupViewHolder);
		
		return convertView;
	}

	/**
	 * Read on every call, so the count follows the current size of the shared list.
	 */
	public int getCount() {
		return list.size();
	}

	public MyVitalsBean getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holds the looked-up text views so recycled rows skip repeated findViewById calls.
	 */
	private class ViewHolderGroup {
		TextView txtBloodSugar;
		TextView txtHeight;
		TextView txtWeight;
		TextView txtBP;
		TextView txtHbA1c;
		TextView txtWaistCir;
		TextView txtSleepApnea;
		TextView txtSugarFasting;
		TextView txtSugarPP;
		TextView txtBMI;
		TextView dateTextView;
	}
}
