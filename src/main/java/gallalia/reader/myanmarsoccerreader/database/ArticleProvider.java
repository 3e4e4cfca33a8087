/*
 * Exposes the articles table of ArticleDatabase through a ContentProvider. A UriMatcher sorts
 * every uri into either the whole table or one row by numeric id. For a row uri, query, update and
 * delete add an id condition and the id as a bound argument to the caller's selection. Writes
 * notify observers of the uri, and query cursors watch that uri, so lists bound to them refresh
 * after a change.
 */
package gallalia.reader.myanmarsoccerreader.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

/**
 * The articles table of ArticleDatabase: CONTENT_URI names the table, CONTENT_URI/id one row.
 */
public class ArticleProvider extends ContentProvider {

	public static final String AUTHORITY = "gallalia.reader.myanmarsoccerreader.database.ArticleProvider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + ArticleDatabase.TABLE_ARTICLES);

	private static final int ARTICLES = 1;
	private static final int ARTICLE_ID = 2;
	private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sURIMatcher.addURI(AUTHORITY, ArticleDatabase.TABLE_ARTICLES, ARTICLES);
		// The # wildcard matches only digits, so CONTENT_URI/abc matches neither pattern and is
		// treated like the table uri.
		sURIMatcher.addURI(AUTHORITY, ArticleDatabase.TABLE_ARTICLES + "/#", ARTICLE_ID);
	}

	private ArticleDatabase mDB;

	@Override
	public boolean onCreate() {
		mDB = new ArticleDatabase(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = mDB.getReadableDatabase().query(ArticleDatabase.TABLE_ARTICLES, projection,
				where(uri, selection), whereArgs(uri, selectionArgs), null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = mDB.getWritableDatabase().insert(ArticleDatabase.TABLE_ARTICLES, null, values);
		// SQLite's insert returns -1 on failure; in that case nothing is notified and null is
		// returned.
		if (id < 0) {
			return null;
		}
		getContext().getContentResolver().notifyChange(uri, null);
		// The new row's uri is built from CONTENT_URI, not from the uri passed in: id 7 gives
		// CONTENT_URI/7.
		return ContentUris.withAppendedId(CONTENT_URI, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = mDB.getWritableDatabase().update(ArticleDatabase.TABLE_ARTICLES, values,
				where(uri, selection), whereArgs(uri, selectionArgs));
		// Observers are notified even when no row changed.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = mDB.getWritableDatabase().delete(ArticleDatabase.TABLE_ARTICLES,
				where(uri, selection), whereArgs(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return sURIMatcher.match(uri) == ARTICLE_ID
				? "vnd.android.cursor.item/vnd.gallalia.article"
				: "vnd.android.cursor.dir/vnd.gallalia.article";
	}

	/**
	 * Example: selection "title=?" on CONTENT_URI/5 becomes "(title=?) AND (ID=?)", using the ID
	 * column name; a null selection leaves just the id condition.
	 */
	private static String where(Uri uri, String selection) {
		return sURIMatcher.match(uri) == ARTICLE_ID
				? DatabaseUtils.concatenateWhere(selection, ArticleDatabase.ID + "=?") : selection;
	}

	/**
	 * The id is appended after the caller's arguments, matching the order in which where places
	 * its placeholder last, so "5" binds to the id condition.
	 */
	private static String[] whereArgs(Uri uri, String[] selectionArgs) {
		return sURIMatcher.match(uri) == ARTICLE_ID
				? DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() })
				: selectionArgs;
	}
}
