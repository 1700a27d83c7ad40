/*
 * Copies keyed rows from the Health table and the DI entry of the General table into static
 * GlobalResources fields. Each method opens its own database connection and closes it after
 * reading. Exceptions are printed, and fields are written only for keys found, so absent keys keep
 * their earlier values.
 */
package net.brasarel.brasarel;

import android.database.Cursor;

// Reading data from the Master DB, and store those data into the global variables.
public class Read_Health_Data {
	public void ReadHealthTbl()
	{
		try{
			DB_Open_BrasaRelDB ObjBrasaRelDB = new DB_Open_BrasaRelDB();
			ObjBrasaRelDB.OpenDB();
			
			// 1. Get Health Info
			Cursor GCursor = ObjBrasaRelDB.fetchAllRows("Health");
			// Each full row gives the key in column 1 and the value in column 2.
			GCursor.moveToFirst();
			
			for (int i = 0; i < GCursor.getCount(); i++){
				// Unlike the health reader that builds a summary, this loop neither resets the
				// fields first nor reads the blood condition or accessory keys.
				if(GCursor.getString(1).compareTo("HT") == 0)//Blood Type
					GlobalResources.r_sBType = GCursor.getString(2);
				else if(GCursor.getString(1).compareTo("HP") == 0)//Blood Pressure level H/L
					GlobalResources.r_sBPressure = GCursor.getString(2);
				else if(GCursor.getString(1).compareTo("HE") == 0)//Heart
					GlobalResources.r_sHeart = GCursor.getString(2);
				else if(GCursor.getString(1).compareTo("HL") == 0)//Dialysis
					GlobalResources.r_sDialysis = GCursor.getString(2);
				else if(GCursor.getString(1).compareTo("HC") == 0)//Asthma
					GlobalResources.r_sAsthma = GCursor.getString(2);
				else if(GCursor.getString(1).compareTo("HD") == 0)//Diabetic
					GlobalResources.r_sDiabetes = GCursor.getString(2);
				else if(GCursor.getString(1).compareTo("HO") == 0)//Other
					GlobalResources.r_sOther = GCursor.getString(2);

				GCursor.moveToNext();
			}
			GCursor.close();
			ObjBrasaRelDB.CloseDB();
		}
		catch(Exception ex)
		{
			System.out.println("Error: GetUserData(GetHealthInfo): " + ex.toString());
		}
	}

	///////////// Get General Information //////////////////
	public void ReadGeneralData()
	{
		try{
			DB_Open_BrasaRelDB ObjBrasaRelDB = new DB_Open_BrasaRelDB();
			ObjBrasaRelDB.OpenDB();
			Cursor GCursor = ObjBrasaRelDB.ExecRawQuery("Select sValue from General where sKey='DI'");
			// When no DI row exists, r_sDeviceID is left unchanged.
			if(GCursor.getCount() > 0){
				GlobalResources.r_sDeviceID= GCursor.getString(0);
			}
			GCursor.close();
			ObjBrasaRelDB.CloseDB();		
		}
		catch(Exception ex)
		{
			System.out.println("Error: GetUserData(GetHealthInfo): " + ex.toString());
		}
	}
}
