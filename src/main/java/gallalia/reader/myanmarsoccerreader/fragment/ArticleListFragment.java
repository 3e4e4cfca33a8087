/*
 * Lists the titles of stored articles, read through ArticleProvider, filtered by the listName
 * given before the loader starts. onActivityCreated attaches an empty cursor adapter and starts
 * the loader, and onLoadFinished swaps the resulting cursor in. A click queries the clicked row by
 * its _id and opens ArticleViewActivity with that row's title, source and description. setListName
 * must come before onActivityCreated, because onCreateLoader reads listName only once, when the
 * loader is first created.
 */
package gallalia.reader.myanmarsoccerreader.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ListView;

import gallalia.reader.myanmarsoccerreader.ArticleViewActivity;
import gallalia.reader.myanmarsoccerreader.adapter.ArticleModelSimpleCursorAdapter;
import gallalia.reader.myanmarsoccerreader.database.ArticleDatabase;
import gallalia.reader.myanmarsoccerreader.database.ArticleProvider;

public class ArticleListFragment extends ListFragment implements 
	LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * initLoader reuses a loader that already has this id, for example after recreation, and then
	 * onCreateLoader does not run again.
	 */
	private final static int    ARTICLE_LIST_LOADER = 1;
	
	// This is the Adapter being used to display the list's data. 
	private ArticleModelSimpleCursorAdapter adapter;  
	
	// The column projection
	final static String[] ARTICLE_SUMMARY_PROJECTION = {
			ArticleDatabase.ID,
			ArticleDatabase.COL_TITLE
	};
	
	// This is a public string to retrieve article list from specifc table
	public String listName="";
		
	// setup works here
	public void setListName(String str){
		// Setting this after the loader exists does not refilter the list, since only
		// onCreateLoader reads it.
		listName = str;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		
		// Initialize the adapter.
		adapter = new ArticleModelSimpleCursorAdapter(getActivity(), null);
		
		// Give the cursor adapter to the ListView to display.
		setListAdapter(adapter);

		
		// Prepare the loader. Either re-connect with an existing one, or start a new one.
		getLoaderManager().initLoader(ARTICLE_LIST_LOADER, null, this);
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		
		// The order of these columns fixes the indexes 0, 1 and 2 that are read below.
		String[] articleProjection = { ArticleDatabase.COL_TITLE, ArticleDatabase.COL_SOURCES,ArticleDatabase.COL_DESCRIPTION };  
		
		// The list row's id is appended to the content URI, so row 5 queries CONTENT_URI/5. This
		// query runs synchronously on the calling thread.
		Cursor articleCursor = getActivity().getContentResolver().query(
				Uri.withAppendedPath(ArticleProvider.CONTENT_URI, String.valueOf(id)),
				articleProjection, null, null, null);
		
		// When no row matches the id, no activity starts and the cursor is still closed below.
		if (articleCursor.moveToFirst()) {
			  
			String articleTitle  = articleCursor.getString(0);
			String articleSource = articleCursor.getString(1);
			String articleDescription   = articleCursor.getString(2);
			  
			// Launch the details activity for this item
			Intent intent = 
					new Intent(getActivity().getApplicationContext(), ArticleViewActivity.class);
			intent.putExtra("articleTitle", articleTitle);
			intent.putExtra("articleSource",  articleSource);
			intent.putExtra("articleDetail", articleDescription);
			  
			startActivity(intent);
		}
		articleCursor.close();
	}
	
	// Creates and returns the Loader.	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		// This default filters by source only. It stays in effect when listName matches none of
		// the branches below.
		String where = "(" + ArticleDatabase.COL_SOURCES + " = " + "'http://www.soccermyanmar.com'" +")";

		// Each branch adds a category to the filter. For example, listName "epl" gives (sources =
		// … AND category='sm_epl'), and "ms_premier" maps to category 'ms_epl'.
		if(listName == "local")
			where = "(" + ArticleDatabase.COL_SOURCES + " = " + "'http://www.soccermyanmar.com'" + " AND " 
						+ ArticleDatabase.COL_CATEGORY + "=" + "'sm_local'" +")";

		else if(listName == "epl")
			where = "(" + ArticleDatabase.COL_SOURCES + " = " + "'http://www.soccermyanmar.com'" + " AND " 
						+ ArticleDatabase.COL_CATEGORY + "=" + "'sm_epl'" +")";

		else if(listName == "ucl")
			where = "(" + ArticleDatabase.COL_SOURCES + " = " + "'http://www.soccermyanmar.com'" + " AND " 
						+ ArticleDatabase.COL_CATEGORY + "=" + "'sm_ucl'" +")";

		else if(listName == "ms_headline")
			where = "(" + ArticleDatabase.COL_SOURCES + " = " + "'www.myanmarstriker.com'" + " AND " 
						+ ArticleDatabase.COL_CATEGORY + "=" + "'ms_headline'" +")";

		else if(listName == "ms_premier")
			where = "(" + ArticleDatabase.COL_SOURCES + " = " + "'www.myanmarstriker.com'" + " AND " 
						+ ArticleDatabase.COL_CATEGORY + "=" + "'ms_epl'" +")";

		else if(listName == "ms_euro")
			where = "";

		else if(listName == "ms_fanpost")
			where = "";

		else if(listName == "ms_feature")
			where = "";

		else if(listName == "ms_myanmar")
			where = "";


		// Higher version values come first, and rows with equal versions keep their insertion
		// order by ascending _id.
		String sort = ArticleDatabase.COL_VERSION + " Desc, " +
					  ArticleDatabase.ID + " Asc";
		
		// The filter values sit in the selection as literals, so no selection arguments are
		// passed.
		return new CursorLoader(
				getActivity(),
				ArticleProvider.CONTENT_URI,
				ARTICLE_SUMMARY_PROJECTION,
				where,
				null,
				sort);	
	}


	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// swapCursor hands back the old cursor without closing it; the loader owns and closes the
		// cursors it delivers.
		adapter.swapCursor(data);
	}


	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference before the loader closes the cursor, so the list never
		// reads a closed cursor.
		adapter.swapCursor(null);
	}	
}
