/*
 * Adapter that shows ListItem objects in rows of the list_single layout. Each getView call
 * inflates a new row and fills its label, description and image from the item at that position.
 */
package com.app.smsnix;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtenor.utility.ListItem;

import java.util.ArrayList;

public class CustomList extends ArrayAdapter<ListItem> {

	private final Activity context;
	private final ArrayList<ListItem>itemsArrayList;
	public CustomList(Context context,ArrayList<ListItem> itemsArrayList) {
		super(context, R.layout.list_single, itemsArrayList);
		// The cast requires the caller to pass an Activity; any other Context throws
		// ClassCastException here.
		this.context = (Activity) context;
		this.itemsArrayList = itemsArrayList;
	}

	public View getView(int position, View view, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.list_single, parent, false);
		
		TextView labelView = (TextView) rowView.findViewById(R.id.txt);
		TextView valueView = (TextView) rowView.findViewById(R.id.tvDescription);
		ImageView imageView = (ImageView) rowView.findViewById(R.id.img);
		labelView.setText(itemsArrayList.get(position).getTitle());
		valueView.setText(itemsArrayList.get(position).getDescription());
		// getImageid must return a drawable resource id, since setImageResource loads it as one.
		imageView.setImageResource(itemsArrayList.get(position).getImageid());
		
		return rowView;
	}
}
