/*
 * Reads country records through a DB_Open_CountryDB helper. GetCountryList opens the database,
 * stores a cursor over all rows in the static r_CountryCursor, and leaves the database open until
 * CloseCountryDB is called. The two lookups each open, query and close both the cursor and the
 * database on their own. The fields are static, so the cursor is shared by every instance.
 */
package net.brasarel.brasarel;

import android.database.Cursor;

public class GetCountryData {

	DB_Open_CountryDB ObjOpenCDB = new DB_Open_CountryDB();
	public static Cursor r_CountryCursor = null;
	public static String rc_sCCode = null;
	public static String rc_sCAmbulance = null;
	public static String rc_sCFire = null;
	public static String rc_sCPolice = null;
	public static String rc_sCEmergency = null;
	public static int rc_iCCID = 0;
	
	public void GetCountryList(){
		ObjOpenCDB.OpenDB();
		r_CountryCursor = ObjOpenCDB.fetchAllRows();				
	}

	
	public void CloseCountryDB(){
		ObjOpenCDB.CloseDB();		
	}
	
	
	public int ReadCountryID(String sCName){
		int inumRows = 0, iResult = 0;
		String sResult = null;
		ObjOpenCDB.OpenDB();
		// Escape single quotes so the name cannot break out of the SQL literal
		Cursor mCursor =  ObjOpenCDB.ExecRawQuery("Select CID from Country Where Cname='" + String.valueOf(sCName).replace("'", "''") + "'");
		inumRows = mCursor.getCount();
		mCursor.moveToFirst();
		// With no match, the fallback "0" parses to 0. A non-numeric CID would make
		// Integer.valueOf throw NumberFormatException.
		sResult = (inumRows > 0) ? mCursor.getString(0) : "0";
		iResult = Integer.valueOf(sResult);  
		mCursor.close();
		ObjOpenCDB.CloseDB();
		return ((inumRows > 0 ) ? iResult : 0);		
	}
	
	public String ReadCountryCode(String sCName){
		int inumRows = 0;
		String sResult = null;
		ObjOpenCDB.OpenDB();
		// Escape single quotes so the name cannot break out of the SQL literal
		Cursor mCursor =  ObjOpenCDB.ExecRawQuery("Select Ccode from Country Where Cname='" + String.valueOf(sCName).replace("'", "''") + "'");
		inumRows = mCursor.getCount();
		mCursor.moveToFirst();
		// When no country matches, the result is null.
		sResult = (inumRows > 0) ? mCursor.getString(0) : null;
		mCursor.close();
		ObjOpenCDB.CloseDB();
		return ((inumRows > 0 ) ? sResult : null);		
		
	}
	
}
