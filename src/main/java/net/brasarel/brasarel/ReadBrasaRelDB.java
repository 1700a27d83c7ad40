/*
 * Reads key/value rows from the local database into static fields of GlobalResources: one method
 * copies three keyed values from the Human table, the other sets two flags when the SponsorCalls
 * or SponsorLinks tables hold rows. Each method opens its own DB_Open_BrasaRelDB, runs raw queries
 * and closes the connection in finally, so an error is printed and the fields not yet reached keep
 * their prior values.
 */
package net.brasarel.brasarel;

import android.database.Cursor;

// This class have app specific data read functions
public class ReadBrasaRelDB {
	
	// Get all user data from the Master Database, and store them into the Variables
	public void GetUserPerInfo()
	{
		DB_Open_BrasaRelDB ObjBrasaRelDB = new DB_Open_BrasaRelDB();
		try{
			ObjBrasaRelDB.OpenDB();
			//1. Get General Information
			Cursor mCursor = ObjBrasaRelDB.ExecRawQuery("Select sKey, sValue from Human");
			if(mCursor.getCount() > 0){
				for (int i = 0; i < mCursor.getCount(); i++){
						// Each row is matched by its sKey; a key other than GE, GN or GW is
						// skipped, and a repeated key leaves the last row's sValue.
						if(mCursor.getString(0).compareTo("GE") == 0)
							GlobalResources.r_sUEmail = mCursor.getString(1);
						else if(mCursor.getString(0).compareTo("GN") == 0)
							GlobalResources.r_sUName = mCursor.getString(1);
						else if(mCursor.getString(0).compareTo("GW") == 0)
							GlobalResources.r_sUPwd = mCursor.getString(1);
					mCursor.moveToNext();
				}
			}
			mCursor.close();
		}
		catch(Exception ex)
		{
			System.out.println("Error: GetUserData(GetUserPerInfo): " + ex.toString());
		}finally{
			ObjBrasaRelDB.CloseDB();
		}
	}
	
	public void CheckCustomCallAndCommu()
	{
		DB_Open_BrasaRelDB ObjBrasaRelDB = new DB_Open_BrasaRelDB();
		try{
			ObjBrasaRelDB.OpenDB();

			Cursor mCursor = ObjBrasaRelDB.ExecRawQuery("Select Count(*) from SponsorCalls");
			
			// The flags are only ever set to true here, so a zero count leaves any earlier value
			// in place.
			if(mCursor.getInt(0) > 0){
				System.out.println("Has CustomCallContacts");
				GlobalResources.r_bHasCustomCall = true;
			}
			mCursor.close();
			
			
			mCursor = ObjBrasaRelDB.ExecRawQuery("Select Count(*) from SponsorLinks");
			if(mCursor.getInt(0) > 0){
				System.out.println("Has CustomCommunique");
				GlobalResources.r_bHasCustomCommu = true;
			}
			mCursor.close();

			ObjBrasaRelDB.CloseDB();
			}
			catch(Exception ex)
			{
				System.out.println("Error: GetUserData(GetUserPerInfo): " + ex.toString());
			}finally{
				ObjBrasaRelDB.CloseDB();
			}
	}
}
