/*
 * Stores a key/value pair: it opens the database, looks for sKey in the named table, updates
 * sValue when a row exists or inserts through Add2Table otherwise, and then closes the cursor and
 * the database.
 */
package net.brasarel.brasarel;

import android.database.Cursor;

public class My_SaveEditData {
	
	public void ChkAndSave(String sTblName, String sKey, String sValue) {
		try	{
			DB_Open_BrasaRelDB ObjBrasaRelDB = new DB_Open_BrasaRelDB();
			ObjBrasaRelDB.OpenDB();
					
			Cursor mCursor = ObjBrasaRelDB.ExecRawQuery("Select sValue from " + sTblName + " Where sKey='" + EscapeSql(sKey) + "'");
			if(mCursor.getCount()>0) {
				ObjBrasaRelDB.ExecRawQuery("Update " + sTblName + " Set sValue='"+ EscapeSql(sValue) +"' Where sKey='" + EscapeSql(sKey) + "'");				
			} else {
				ObjBrasaRelDB.Add2Table(sTblName, sKey, sValue);
			}
			mCursor.close();
			ObjBrasaRelDB.CloseDB();
		} catch(Exception ex) {
			System.out.println("Error (Update2Tbl): " + ex.toString());
		}
		
	}

	// Doubles single quotes so the value stays inside its SQL string literal
	private static String EscapeSql(String sText) {
		// Example: O'Brien becomes O''Brien; a null value is returned as null.
		return sText == null ? null : sText.replace("'", "''");
	}
}
