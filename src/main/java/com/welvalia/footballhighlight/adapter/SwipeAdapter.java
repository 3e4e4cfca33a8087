/*
 * Binds HighlightItem entries to item_highlight rows in list order, with each row's id equal to
 * its position. Each bind fills title, source and publish date, and description, then hands the
 * thumbnail url to an ImageLoader. It also tags the button with the position, so the single
 * listener passed in can tell which row was clicked.
 */
package com.welvalia.footballhighlight.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvalia.footballhighlight.R;
import com.welvalia.footballhighlight.model.HighlightItem;

import java.util.ArrayList;

import gallalia.reader.myanmarsoccerreader.adapter.ImageLoader;

/**
 * Highlight rows: view_layer1 in front shows the item, view_layer2 behind it holds the play
 * button (btn_love), whose tag is the row's position and whose clicks go to the given listener.
 */
public class SwipeAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<HighlightItem> mItems;
	private View.OnClickListener mListener;
	private ImageLoader imageLoader;

	public SwipeAdapter(Context context, ArrayList<HighlightItem> items,
			View.OnClickListener listener) {
		mInflater = LayoutInflater.from(context);
		mItems = items;
		mListener = listener;
		// Each adapter makes its own loader, but the downloads of every loader run on one shared
		// thread pool.
		imageLoader = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public HighlightItem getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_highlight, parent, false);
		}
		HighlightItem item = getItem(position);
		((TextView) convertView.findViewById(R.id.txt_title)).setText(item.getTitle());
		((TextView) convertView.findViewById(R.id.txt_source)).setText(item.getSource() + " - " + item.getPubDate());
		((TextView) convertView.findViewById(R.id.txt_description)).setText(item.getDescription());
		imageLoader.DisplayImage(item.getImageUrl(), (ImageView) convertView.findViewById(R.id.img_thumbnail));

		View button = convertView.findViewById(R.id.btn_love);
		// The tag is rewritten on every bind, so a recycled row reports its current position
		// rather than the one it was first built for.
		button.setTag(Integer.valueOf(position));
		button.setOnClickListener(mListener);
		return convertView;
	}
}
