/*
 * Creates and versions the SQLite file that holds a single articles table. SQLiteOpenHelper calls
 * onCreate on first open, and onCreate builds the table and then empties it. It calls onUpgrade
 * when DB_VERSION rises, and onUpgrade drops the table and rebuilds it through onCreate. Every
 * stored article is lost on an upgrade.
 */
package gallalia.reader.myanmarsoccerreader.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

public class ArticleDatabase extends SQLiteOpenHelper {
	
	private static final String DEBUG_TAG = "ArticleDatabase";
	
	private static final String DB_NAME    = "article_data";
	/**
	 * Raising this number makes SQLiteOpenHelper run onUpgrade on an existing database, which
	 * deletes all stored rows.
	 */
	private static final int    DB_VERSION =  4;
	
	// Database creation SQL statement
	public static final String TABLE_ARTICLES = "articles";
	/**
	 * Every column except _id is text not null, so an insert must supply all eight values or it
	 * fails. Version and isread are held as text, so sorting on them compares strings.
	 */
	private static final String DB_SCHEMA =
			"create table " + TABLE_ARTICLES + 
			" (" +
				"_id integer primary key autoincrement, " +
				"title text not null, " +
				"description text not null," +
				"sources text not null," +
				"category text not null," +
				"isread text not null," +
				"version text not null," +
				"desurl text not null," +
				"imageurl text not null" +
			");";
	
	
	
	// Column names of the articles table
	public static final String ID                    = BaseColumns._ID;
	/**
	 * These names must match the column names in DB_SCHEMA exactly, because other classes build
	 * projections, selections and sort orders from them.
	 */
	public static final String COL_TITLE             = "title";
	public static final String COL_DESCRIPTION  	 = "description";
	public static final String COL_SOURCES  		 = "sources";	
	public static final String COL_CATEGORY 		 = "category";	
	public static final String COL_ISREAD  			 = "isread";
	public static final String COL_VERSION  		 = "version";
	public static final String COL_DESURL  		     = "desurl";	
	public static final String COL_IMAGEURL  		 = "imageurl";
	
	public ArticleDatabase(Context context) {
		
		// The null factory selects the default cursors. onCreate or onUpgrade runs only when the
		// database is first opened for reading or writing, not here.
		super(context, DB_NAME, null, DB_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		db.execSQL(DB_SCHEMA);
		
		// Clear any existing rows
		seedData(db);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		Log.w(DEBUG_TAG, "Upgrading database. Existing contents will be lost. [" 
				+ oldVersion + "]->[" + newVersion + "]");
		
		// IF EXISTS lets the rebuild proceed even when the table is absent. There is no
		// step-by-step migration, so going from 2 to 4 takes the same drop-and-recreate path as
		// going from 3 to 4.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ARTICLES);
		
		onCreate(db);
	}
	
	private void seedData(SQLiteDatabase db) {
		
		// Runs right after the CREATE, so on a new table it deletes nothing.
		db.execSQL("delete from "+ TABLE_ARTICLES);
	}
}
