/*
 * Fills item_provider_grid cells from a list of ProviderModel, one per position. Each cell first
 * shows the bundled picture resource, if there is one. It then requests the logo url through
 * ImageLoader, whose bitmap replaces that picture when it arrives.
 */
package gallalia.reader.myanmarsoccerreader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import gallalia.reader.myanmarsoccerreader.R;
import gallalia.reader.myanmarsoccerreader.model.ProviderModel;

/**
 * Grid cells of providers: the logo, then the name and category.
 */
public class ProviderModelGridAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<ProviderModel> mProviders;
	private ImageLoader imageLoader;

	public ProviderModelGridAdapter(Context context, List<ProviderModel> providers) {
		mInflater = LayoutInflater.from(context);
		mProviders = providers;
		imageLoader = new ImageLoader(context);
	}

	public int getCount() {
		return mProviders.size();
	}

	public ProviderModel getItem(int pos) {
		return mProviders.get(pos);
	}

	public long getItemId(int pos) {
		return pos;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_provider_grid, parent, false);
		}
		ProviderModel provider = getItem(position);
		ImageView image = (ImageView) convertView.findViewById(R.id.grid_image);
		// Zero stands for no bundled picture; clearing the drawable keeps a recycled cell from
		// showing another provider's image.
		if (provider.getPicture() != 0) {
			image.setImageResource(provider.getPicture());
		} else {
			image.setImageDrawable(null);
		}
		// A null or empty logo url only forgets the cell's pending request, so the bundled picture
		// stays.
		imageLoader.DisplayImage(provider.getLogoUrl(), image);
		((TextView) convertView.findViewById(R.id.grid_label)).setText(provider.getName() + "\n" + provider.getCategoryName());
		return convertView;
	}
}
