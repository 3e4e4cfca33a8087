/*
 * Maps the COL_TITLE column of each cursor row into the list_label view of item_list. Flags 0
 * means the adapter neither requeries nor observes the cursor by itself.
 */
package gallalia.reader.myanmarsoccerreader.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;

import gallalia.reader.myanmarsoccerreader.R;
import gallalia.reader.myanmarsoccerreader.database.ArticleDatabase;

/**
 * Rows of stored articles: each shows its title.
 */
public class ArticleModelSimpleCursorAdapter extends SimpleCursorAdapter {

	public ArticleModelSimpleCursorAdapter(Context context, Cursor c) {
		super(context, R.layout.item_list, c, new String[] { ArticleDatabase.COL_TITLE },
				new int[] { R.id.list_label }, 0);
	}
}
