/*
 * Loads profile and health entries from the local database into static GlobalResources fields and
 * builds a bulleted health summary string. GetUserPerInfo reads the Human table's keyed values and
 * then the Insurance table. GetHealthInfo resets the health fields, copies keyed Health rows into
 * them, closes the database, and only then formats the text into r_sHealthInfo. Both methods catch
 * any exception and print it, so a failure leaves the globals partly updated.
 */
package net.brasarel.brasarel;

import android.database.Cursor;

public class ReadGeneralInfo {
	// Get general entries Data
	public void GetUserPerInfo()
	{
		try{
			DB_Open_BrasaRelDB ObjBrasaRelDB = new DB_Open_BrasaRelDB();
			ObjBrasaRelDB.OpenDB();

			Cursor mCursor = ObjBrasaRelDB.ExecRawQuery("Select sKey, sValue from Human");
			if(mCursor.getCount() > 0){
				for (int i = 0; i < mCursor.getCount(); i++){
						// GE, GN and GW fill the email, name and password fields; other keys are
						// ignored, and a repeated key keeps the last value.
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

			// fetchAllRows returns whole rows, so the key is read from column 1 and the value from
			// column 2, unlike the two-column query above.
			Cursor iCursor = ObjBrasaRelDB.fetchAllRows("Insurance");
			int numRows = iCursor.getCount(); 
			iCursor.moveToFirst();

			for(int i = 0; i < numRows; i++)
			{		
				if(iCursor.getString(1).compareTo("IN") == 0)
					GlobalResources.r_sInsurancePro = iCursor.getString(2);

				// The loop stops at the first IR row, so IN rows that come after it are never
				// read.
				if(iCursor.getString(1).compareTo("IR") == 0){
					GlobalResources.r_sInsuranceRef = iCursor.getString(2);
					break;
				}
				iCursor.moveToNext();
			}
			iCursor.close();
			ObjBrasaRelDB.CloseDB();
			}
			catch(Exception ex)
			{
				System.out.println("Error: GetUserData(GetUserPerInfo): " + ex.toString());
			}
	}	
	

	// Get All Health Data
	public void GetHealthInfo()
	{
		try{
			DB_Open_BrasaRelDB ObjBrasaRelDB = new DB_Open_BrasaRelDB();
			ObjBrasaRelDB.OpenDB();
			
			
			// 1. Get Health Info
			String sGeneral_Data = "";
			Cursor GCursor = ObjBrasaRelDB.fetchAllRows("Health");
			GCursor.moveToFirst();
			String sBData = null;
			
			// Resetting before the loop makes a key absent from the table yield null and the three
			// accessory flags default to "0", so values from an earlier call do not linger.
			GlobalResources.r_sBType = null;
			GlobalResources.r_sBPressure = null;
			GlobalResources.r_sDiabetes = null;
			GlobalResources.r_sHeart = null;
			GlobalResources.r_sDialysis = null;
			GlobalResources.r_sHistory = null;
			GlobalResources.r_sAsthma = null;
			GlobalResources.r_sOther = null;
			GlobalResources.r_sODonor = "0";
			GlobalResources.r_sCLens = "0";
			GlobalResources.r_sHAid = "0";
			
			// For HF, AV and AA the presence of a row alone sets its flag to "1"; the row's value
			// is not read.
			for (int i = 0; i < GCursor.getCount(); i++){
				if(GCursor.getString(1).compareTo("HT") == 0)//Blood Type
					GlobalResources.r_sBType = GCursor.getString(2);
				else if(GCursor.getString(1).compareTo("HP") == 0){//Blood Pressure level H/L
					if(GCursor.getString(2).toString()!= null)
					{
					GlobalResources.r_sBPressure = GCursor.getString(2);	
					}
				}
				else if(GCursor.getString(1).compareTo("HB") == 0)//Blood Condition
					sBData = GCursor.getString(2);
				else if(GCursor.getString(1).compareTo("HD") == 0)//Diabetic
					GlobalResources.r_sDiabetes = GCursor.getString(2);
				else if(GCursor.getString(1).compareTo("HC") == 0)//Asthma
					GlobalResources.r_sAsthma = GCursor.getString(2);
				else if(GCursor.getString(1).compareTo("HE") == 0)//Heart
					GlobalResources.r_sHeart = GCursor.getString(2);
				else if(GCursor.getString(1).compareTo("HL") == 0)//Dialysis
					GlobalResources.r_sDialysis = GCursor.getString(2);
				else if(GCursor.getString(1).compareTo("HO") == 0)//Other
					GlobalResources.r_sOther = GCursor.getString(2);
				else if(GCursor.getString(1).compareTo("HF") == 0)//Organ Donor
					GlobalResources.r_sODonor = "1";
				else if(GCursor.getString(1).compareTo("AV") == 0)//Contact Lens
					GlobalResources.r_sCLens = "1";
				else if(GCursor.getString(1).compareTo("AA") == 0)//Hearing Aid
					GlobalResources.r_sHAid = "1";

				GCursor.moveToNext();
			}
			GCursor.close();
			
			ObjBrasaRelDB.CloseDB();
			
			// The summary is built in fixed order: blood data, diseases, then accessories. Each
			// later part starts with a newline and a bullet, so a missing blood type leaves the
			// text starting with a newline.
			if(GlobalResources.r_sBType != null)//1. Blood Data
				sGeneral_Data = "\u2022 Blood Type: "+GlobalResources.r_sBType;

			if(GlobalResources.r_sBPressure != null)
			{
				// Example: an HP value of "h" matches case-insensitively and puts "(High blood
				// pressure)" on its own line, "L" appends " (Low BP)" on the same line, and any
				// other value adds nothing.
				if(GlobalResources.r_sBPressure.compareToIgnoreCase("H") == 0)
					sGeneral_Data = sGeneral_Data + "\n" + "(High blood pressure)";
				else if(GlobalResources.r_sBPressure.compareToIgnoreCase("L") == 0)
					sGeneral_Data = sGeneral_Data + " (Low BP)";		
			}

			if(sBData != null)
				sGeneral_Data = sGeneral_Data + "\n" + "\u2022 Blood Condition: "+sBData;

			if(GlobalResources.r_sDiabetes != null)//2. Disease Data
				sGeneral_Data = sGeneral_Data + "\n" + "\u2022 Diabetic: "+GlobalResources.r_sDiabetes;

			if(GlobalResources.r_sAsthma != null)
				sGeneral_Data = sGeneral_Data + "\n" + "\u2022 Asthma: "+GlobalResources.r_sAsthma;
				
			if(GlobalResources.r_sDialysis != null)
				sGeneral_Data = sGeneral_Data + "\n" + "\u2022 Dialysis: "+GlobalResources.r_sDialysis;

			if(GlobalResources.r_sHeart != null)
				sGeneral_Data = sGeneral_Data + "\n" + "\u2022 Heart: "+GlobalResources.r_sHeart;
							
			if(GlobalResources.r_sOther != null)
				sGeneral_Data = sGeneral_Data + "\n" + "\u2022 Other: "+GlobalResources.r_sOther;
			
			// These comparisons cannot meet null because the three flags were set to "0" before
			// the loop.
			if(GlobalResources.r_sHAid.compareToIgnoreCase("1") == 0)//3. Accessory Data
				sGeneral_Data = sGeneral_Data + "\n" + "\u2022 Uses Hearing Aid";
				
			if(GlobalResources.r_sCLens.compareToIgnoreCase("1") == 0)
				sGeneral_Data = sGeneral_Data + "\n" + "\u2022 Uses Contact Lens";

			if(GlobalResources.r_sODonor.compareToIgnoreCase("1") == 0)
				sGeneral_Data = sGeneral_Data + "\n" + "\u2022 Organ Donor";
			
			GlobalResources.r_sHealthInfo = sGeneral_Data;
		}
		catch(Exception ex){
			System.out.println("Error: GetUserData(GetHealthInfo): " + ex.toString());
		}
	}
	
}
