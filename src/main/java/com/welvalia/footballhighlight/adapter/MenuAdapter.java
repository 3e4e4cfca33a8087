/*
 * Adapts a list of MenuItem entries to item_menu rows, reusing a recycled row when the list offers
 * one and filling its ImageView and TextView from the entry's drawable and string resource ids.
 */
package com.welvalia.footballhighlight.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvalia.footballhighlight.R;
import com.welvalia.footballhighlight.model.MenuItem;

import java.util.ArrayList;

/**
 * Menu rows: the entry's icon and label.
 */
public class MenuAdapter extends ArrayAdapter<MenuItem> {

	public MenuAdapter(Context context, ArrayList<MenuItem> items) {
		super(context, R.layout.item_menu, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null convertView means there is no row to recycle; inflating with attachToRoot false
		// lets the ListView add the row itself.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_menu, parent, false);
		}
		MenuItem item = getItem(position);
		((ImageView) convertView.findViewById(R.id.img_menu)).setImageResource(item.get_drawableId());
		((TextView) convertView.findViewById(R.id.txt_menu)).setText(item.get_labelID());
		return convertView;
	}
}
