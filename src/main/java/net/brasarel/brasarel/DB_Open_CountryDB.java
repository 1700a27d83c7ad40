/*
 * Opens the CountryDB file read-write by path and reads its Country table: every row, the
 * emergency numbers for one country name, or the row whose CID is 1. OpenDB here does not catch
 * open failures, so an SQLException from a missing file reaches the caller.
 */
package net.brasarel.brasarel;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class DB_Open_CountryDB {
	private static String DB_NAME = "CountryDB";
	private SQLiteDatabase myDataBase;
	
	public void OpenDB() throws SQLException {
		myDataBase = SQLiteDatabase.openDatabase(GlobalResources.r_sDBPath + DB_NAME, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);	
	}
	
	public void CloseDB() {
		if (myDataBase != null) myDataBase.close();
	}
	
	public Cursor fetchAllRows() {
		return myDataBase.query("Country", new String[] {"Cname", "Ccode", "Cpolice", "Cmedi", "Cfire", "Cemer"}, null, null, null, null, null);
	}
	
	public Cursor fetchCountryData(String sCName) {
		// String.valueOf turns a null name into the text "null", which matches no row instead of
		// failing the bind.
		return myDataBase.rawQuery("Select Ccode, Cmedi, Cfire, Cpolice, Cemer from Country Where Cname=?", new String[] {String.valueOf(sCName)});
	}
	
	public Cursor fetchRow() {
		return myDataBase.rawQuery("Select * from Country Where CID='1'", null);
	}
	
	public Cursor ExecRawQuery(String sQuery) throws SQLException
	{
		Cursor mCursor = myDataBase.rawQuery(sQuery, null);
		if (mCursor != null) mCursor.moveToFirst();
		return mCursor;
	} 
}
