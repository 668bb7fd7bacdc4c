package com.privorix.mzj.loader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.privorix.mzj.utils.StringUtils;
import com.privorix.mzj.utils.TestUtils;

public class MSqlDataBase extends SQLiteOpenHelper{
	private Context context;
	public MSqlDataBase(Context context) {
		// File "mzjdb", version 1. onUpgrade does nothing, so raising the version leaves the
		// existing table unchanged.
		super(context, "mzjdb", null, 1);
        this.context = context;
    }

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE IF NOT EXISTS TestData (");
		builder.append("_wdid integer primary key autoincrement,");
		// One row per cache key. An insert for an existing url fails, which is why upData updates
		// first.
		builder.append("_wdurl varchar(100) UNIQUE ,");
		builder.append("_wddata text,");
		// Also unique: each store takes a time after the last one (storeTime), so two urls stored
		// in the same millisecond do not collide.
		builder.append("_wdtime bigint UNIQUE )");
		db.execSQL(builder.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	private static long lastTime;

	/**
	 * The time stored with a row: now, or one millisecond after the last row stored, whichever is
	 * later, because _wdtime is UNIQUE.
	 */
	private static synchronized long storeTime() {
		lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
		return lastTime;
	}

	/**
	 * Each call opens a new helper. Every method here closes the database it opened.
	 */
	public SQLiteDatabase getDB(){
		return new MSqlDataBase(context).getReadableDatabase();
	}

	public boolean addTestData(String url, String jsdata){
		SQLiteDatabase db = this.getDB();
		ContentValues values = new ContentValues();
		values.put("_wdurl", url);
		values.put("_wddata", jsdata);
		values.put("_wdtime", storeTime());
		long isok = db.insert("TestData", null, values);
		TestUtils.sys("--------------->"+isok);
		db.close();
		if(isok<0){
			return false;
		}else {
			return true;
		}
	}
	
	public boolean deleteTestData(String url){
		SQLiteDatabase db = this.getDB();
		int isok = db.delete("TestData", "_wdurl=?", new String[]{url});
		TestUtils.sys("----deleteTestData---------->"+isok);
		db.close();
		if(isok>0){
			return true;
		}else {
			return false;
		}
	}

	public boolean upTestData(String url, String jsdata) {
		SQLiteDatabase db = this.getDB();
		ContentValues values = new ContentValues();
		values.put("_wdurl", url);
		values.put("_wddata", jsdata);
		values.put("_wdtime", storeTime());
		int isok = db.update("TestData", values, "_wdurl=?", new String[]{url});
		TestUtils.sys("---------------------->"+isok);
		db.close();
		if(isok>0){
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * Returns null when there is no row, the data is empty, or the age in ms is >= maxAgeMs for a
	 * non-negative maxAgeMs. Example: a row stored 5000 ms ago comes back for maxAgeMs=3600000 but
	 * not for maxAgeMs=0. A negative value never expires.
	 */
	public String queryTestData(String url,long maxAgeMs ){
		SQLiteDatabase db = this.getDB();
		String jsdata = null;
		Cursor cursor = db.query("TestData", new String[]{"_wddata","_wdtime"}, "_wdurl=?", new String[]{url}, null, null, null);
		if(cursor!=null){
			jsdata = "";
			long mltime = -1;
			if (cursor.moveToFirst()){
				jsdata = cursor.getString(cursor.getColumnIndex("_wddata"));
				mltime = cursor.getLong(cursor.getColumnIndex("_wdtime"));
			}
			cursor.close();
			db.close();
			if(StringUtils.strIsNull(jsdata)||mltime<0){
				jsdata = null;
			}else {
				long ltime = System.currentTimeMillis()-mltime;
				if(maxAgeMs>=0&&ltime>=maxAgeMs){
					jsdata = null;
				}
			}
		}
		return jsdata;
	}

	public void deleteAllTestData(){
		SQLiteDatabase db = this.getDB();
		db.execSQL("delete from TestData");
		// Resets the autoincrement counter so new rows start again at id 1.
		db.execSQL("update sqlite_sequence set seq=0 where name='TestData'");
		db.close();
	}

	/**
	 * Tries update first, and inserts only when no row matched the url.
	 */
	public boolean upData(String url,String data){
		boolean isok = upTestData(url, data);
		if(!isok){
			isok = addTestData(url, data);
		}
		return isok;
	}
}
