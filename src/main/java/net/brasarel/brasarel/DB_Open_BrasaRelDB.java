/*
 * Opens the same file by path and wraps it with insert, update, query and delete helpers. OpenDB
 * must run first, because every other method uses myDataBase, and CloseDB releases that handle.
 * Tables with the shared key/value layout go through generic methods that take the table name.
 * Each table with its own columns has a dedicated insert that maps the parameters onto column
 * names. The insert methods return the new row id, or -1 when SQLiteDatabase.insert fails.
 */
package net.brasarel.brasarel;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Opens the file made by DB_Create_BrasaRelDB by path rather than through its helper, so DB_NAME
 * must match DATABASE_NAME there.
 */
public class DB_Open_BrasaRelDB {
	private static String DB_NAME = "BrasaRelDB";
	/**
	 * Stays null when OpenDB fails, because OpenDB logs the error instead of throwing it.
	 */
	private SQLiteDatabase myDataBase;
	/**
	 * fetchAllRows projects these three names, so it works only on tables with the shared
	 * key/value layout.
	 */
	public static final String sId = "sId";
    public static final String sKeyName = "sKey";
    public static final String sKeyValue = "sValue";

	/**
	 * The path is r_sDBPath followed directly by DB_NAME with no separator, so r_sDBPath must end
	 * in a slash. With no CREATE_IF_NECESSARY flag the file must already exist; the flags open it
	 * read-write and skip locale collator setup.
	 */
	public void OpenDB() throws SQLException {
		try {
			myDataBase = SQLiteDatabase.openDatabase(GlobalResources.r_sDBPath + DB_NAME, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		}catch (Exception Er) {
			Log.i("DBOpen (Error):", Er.toString());
		}	
	}
	
	/**
	 * The null check lets this run safely after an OpenDB that failed.
	 */
	public void CloseDB() {
		if (myDataBase != null) myDataBase.close();
	}
	
	/**
	 * Inserts one key/value row and does not check for an existing row with the same key. Two
	 * calls for "Name" leave two rows; ChkAndDelete can clear the old ones first.
	 */
	public long Add2Table(String Table_Name, String sKey, String sValue) {
		ContentValues initialValues = new ContentValues();
    	initialValues.put(sKeyName, sKey);
    	initialValues.put(sKeyValue, sValue);

    	return myDataBase.insert(Table_Name, null, initialValues);
	}
	
	/**
	 * sWhere goes in with no bind arguments, so the caller must quote any literals in it. A null
	 * sWhere writes the same key and value over every row. The method returns the number of rows
	 * changed, or 0 if none match.
	 */
	public long Update2Table(String Table_Name, String sKey, String sValue, String sWhere) {
		ContentValues initialValues = new ContentValues();
    	initialValues.put(sKeyName, sKey);
    	initialValues.put(sKeyValue, sValue);

    	return myDataBase.update(Table_Name, initialValues, sWhere, null);
	}
	
	/**
	 * Parameters map in order onto the EContacts columns; ePhoneType ends up in egender.
	 */
	public long Add2EContacts(String eName, String eRelation, String ePhone, String eSMS, String eCountry, String ePhoneType) {
		ContentValues initialValues = new ContentValues();
    	initialValues.put("ename", eName);
    	initialValues.put("erelation", eRelation);
    	initialValues.put("ephone", ePhone);
    	initialValues.put("esms", eSMS);
    	initialValues.put("ecountry", eCountry);
    	initialValues.put("egender", ePhoneType);

    	return myDataBase.insert("EContacts", null, initialValues);
	}
	
	/**
	 * Parameters map in order onto ccontact, crelation, cphone and cexp in SponsorCalls.
	 */
	public long AddCallContacts(String sCC , String sRR , String sSS, String sXD) {
		ContentValues initialValues = new ContentValues();
    	initialValues.put("ccontact", sCC);
    	initialValues.put("crelation", sRR);
    	initialValues.put("cphone", sSS);
    	initialValues.put("cexp", sXD);
    	
    	return myDataBase.insert("SponsorCalls", null, initialValues);
	}
	
	public long AddCommunique(String sAA , String sLL , String sXD) {
		ContentValues initialValues = new ContentValues();
    	initialValues.put("comname", sAA);
    	initialValues.put("comlink", sLL);
    	initialValues.put("comexp", sXD);
    	
    	return myDataBase.insert("SponsorLinks", null, initialValues);
	}
	
	/**
	 * sEPhone goes into esfone and sXD into esexpd; the other parameters map by position onto the
	 * ESectionsEntry columns.
	 */
	public long AddEssentialNumbers(String slist , String ssectname , String sEntry, String sEIcon, String sEPhone, String sExtra, String sXD) {
		ContentValues initialValues = new ContentValues();
    	initialValues.put("sectlist", slist);
    	initialValues.put("secname", ssectname);
    	initialValues.put("esname", sEntry);
    	initialValues.put("esicon", sEIcon);
    	initialValues.put("esfone", sEPhone);
    	initialValues.put("esxtra", sExtra);
    	initialValues.put("esexpd", sXD);
    	
    	return myDataBase.insert("ESectionsEntry", null, initialValues);
	}
	
	// Accessories table
	public long AddAccessories(String slist , String ssect , String sName, String sIcon, String sPhone, String sinfo, String ssell, String sexpd) {
		ContentValues initialValues = new ContentValues();
    	initialValues.put("Alist", slist);
    	initialValues.put("Asect", ssect);
    	initialValues.put("Aname", sName);
    	initialValues.put("Aicon", sIcon);
    	initialValues.put("APhone", sPhone);
    	initialValues.put("Ainfo", sinfo);
    	initialValues.put("Asell", ssell);
    	initialValues.put("Aexpd", sexpd);

    	return myDataBase.insert("Accessories", null, initialValues);
	}

	/**
	 * The parameter order differs from the column order: the two dates come after AVCard and are
	 * stored as AStartDt and AStopDt.
	 */
	public long Add2ICEInfo_Alerts(int AID, String AType, int CauseID, String AIcon, String AName, String AMessage, String ANewLink, String APhone,
								   String AAudio, String AVideo, String AVCal, String AVCard, String AStDate, String AEnDate, int DownStatus) {
		ContentValues initialValues = new ContentValues();
    	initialValues.put("AID", AID);
    	initialValues.put("AType", AType);
    	initialValues.put("RefID", CauseID);
    	initialValues.put("AIcon", AIcon);
    	initialValues.put("AName", AName);
    	initialValues.put("AMessage",AMessage);
    	initialValues.put("ANewLink", ANewLink);
    	initialValues.put("APhone", APhone);
    	initialValues.put("AAudio", AAudio);
    	initialValues.put("AVideo", AVideo);
    	initialValues.put("AVCal", AVCal);
    	initialValues.put("AVCard", AVCard);
    	initialValues.put("AStartDt", AStDate);
    	initialValues.put("AStopDt", AEnDate);
    	initialValues.put("DownloadStatus", DownStatus);
		
		return myDataBase.insert("ICEinfo_Alert", null, initialValues);
	}
	
	/**
	 * Returns a cursor positioned before the first row; the caller must move it and close it.
	 */
	public Cursor fetchAllRows(String TblName) {
		return myDataBase.query(TblName, new String[] {sId, sKeyName, sKeyValue}, null, null, null, null, null);
	}
	
	/**
	 * Projects only the first five EContacts columns, so ecountry and egender are not read, and
	 * TblName must name a table with those columns. After moveToFirst the cursor sits on the first
	 * row, or reports getCount 0 when the table is empty.
	 */
	public Cursor fetchCRow(String TblName) throws SQLException {
		Cursor mCursor = myDataBase.query(TblName, new String[] {"_id", "ename", "erelation", "ephone", "esms"}, null, null, null, null, null);
		if (mCursor != null) mCursor.moveToFirst();
		return mCursor;
	}
	
	/**
	 * Despite the name, the cursor covers every row of General, positioned on the first.
	 */
	public Cursor fetchOneRow() throws SQLException {
		Cursor mCursor = myDataBase.rawQuery("Select sKey, sValue from General", null);
		if (mCursor != null) mCursor.moveToFirst();
		return mCursor;
	}
	
	/**
	 * rawQuery runs lazily, so moveToFirst is what actually executes a DELETE passed here.
	 * DeleteBrasaRelDB relies on this.
	 */
	public Cursor ExecRawQuery(String sQuery) throws SQLException {
		Cursor mCursor = myDataBase.rawQuery(sQuery, null);
		if (mCursor != null) mCursor.moveToFirst();
		return mCursor;
	}
	
	/**
	 * Deletes every row of sTblName whose skey matches, but only when the count check finds at
	 * least one. sKey is bound as an argument, while sTblName is joined into the SQL text, so it
	 * must be a real table name. A null sKey becomes the text "null" through String.valueOf.
	 */
	public void ChkAndDelete(String sTblName, String sKey) throws SQLException {
		String[] sArgs = new String[] {String.valueOf(sKey)};
		Cursor mCursor = myDataBase.rawQuery("Select sValue FROM "+ sTblName +" WHERE skey=?", sArgs);
		
		if (mCursor != null) {
			if(mCursor.getCount() > 0) myDataBase.delete(sTblName, "skey=?", sArgs);
		}
		mCursor.close();
	}
	
	/**
	 * Reports whether sQuery returns at least one row; getCount is what makes the query actually
	 * run.
	 */
	public boolean ChkExist(String sQuery) throws SQLException {
		Cursor mCursor = myDataBase.rawQuery(sQuery, null);
		if (mCursor != null) {
			if(mCursor.getCount() > 0) {
				mCursor.close();
				return true;
			}
		}
		
		mCursor.close();
		return false;
	}
}
