/*
 * Builds the rows of an Android list from a list of article models. Each row shows the title, then
 * a smaller italic line with the publication date and author, all rendered from an HTML string.
 * Each row also shows an image. Rows are inflated only when no recycled view is offered, and their
 * child views are kept in a holder stored as the view's tag. The image view first gets the model's
 * bitmap and is then passed with the article's URL to the adapter's single ImageLoader.
 */
package gallalia.reader.myanmarsoccerreader.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import gallalia.reader.myanmarsoccerreader.R;
import gallalia.reader.myanmarsoccerreader.model.ArticleModel;

public class ArticleModelListAdapter extends BaseAdapter {
	private Context context;
	
	private LayoutInflater mInflater;
	private List<ArticleModel> mArticles;
	public ImageLoader imageLoader;
	protected static final String BREAK = "<BR>";
	
	private static final String ITALIC_OPEN = "<I>";
	private static final String ITALIC_CLOSE = "</I>";
	private static final String SMALL_OPEN = "<SMALL>";
	private static final String SMALL_CLOSE = "</SMALL>";
	
	/**Single View holder pattern*/
	private class ViewHolder{
		public TextView textView;
		public ImageView imageView;
	}
	
	/**
	 * 
	 * @param context
	 * @param mArticles
	 */
	public ArticleModelListAdapter(Context context , List<ArticleModel> mArticles) {
			this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.mArticles = mArticles;
			this.context = context;
			imageLoader = new ImageLoader(context);
	}
			
		/**Return the size of the dataset*/
		public int getCount(){
			// A null list counts as empty, so the list shows no rows.
			return mArticles != null ? mArticles.size(): 0 ;
		}
		
		/**Return an article object at specific position*/
		public Object getItem(int pos){
			// A null list or a position outside 0..count-1 yields null instead of throwing.
			return mArticles != null && pos >= 0 && pos < getCount() ? mArticles.get(pos) : null;
		}
		
		public long getItemId(int pos){
			if (mArticles != null && pos >= 0 && pos < getCount()) {
			}
			// Every position, valid or not, gets id 0.
			return 0L;
		}
		
		/**Returning the correct view*/
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			if ( convertView == null ) {
				// attachToRoot is false because the list attaches the row itself.
				convertView = mInflater.inflate(R.layout.item_list, parent, false);
				
				holder = new ViewHolder();
				holder.textView = (TextView) convertView.findViewById(R.id.list_label);
				holder.imageView = (ImageView) convertView.findViewById(R.id.list_image);
				
				convertView.setTag(holder);
			} else {
				// A recycled row reuses its cached views, so findViewById runs only for new rows.
				holder = (ViewHolder) convertView.getTag();
			}
			
			ArticleModel article = mArticles.get(position);
			
			// For example, the result is "Title<BR><SMALL><I>(Pub Date :d and Author
			// :a)</I></SMALL>", which Html.fromHtml shows as a line break followed by small italic
			// text.
			StringBuffer articleInfo = new StringBuffer();
			articleInfo.append(article.getTitle());
			articleInfo.append(BREAK);
			
			articleInfo.append(SMALL_OPEN)
			.append(ITALIC_OPEN)
			.append("(Pub Date :")
			.append(article.getPubDate())
			.append(" and Author :")
			.append(article.getAuthor())
			.append(")")
			.append(ITALIC_CLOSE)
			.append(SMALL_CLOSE);
			
			holder.textView.setText(Html.fromHtml(articleInfo.toString()) );
			holder.imageView.setImageBitmap(article.getTitleImage());
			
			/**Loading Image*/
			String url = article.getImgUrl();
			
			imageLoader.DisplayImage(url, holder.imageView);
			
			/**Changing Font to Zawgyi*/
			Typeface myfont = Typeface.createFromAsset(context.getAssets(),
	                "fonts/ZAWGYI.TTF");
	        // The typeface is read from the assets again on every getView call.
	        holder.textView.setTypeface(myfont);
			
			return convertView;
		}
	}
