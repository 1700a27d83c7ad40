/*
 * Reads sponsor, owner and plan entries from the local database into GlobalResources. SponsorData
 * first checks the SX expiry value; while the sponsor is current it copies keyed Sponsor rows into
 * the sponsor fields, otherwise it empties the SponsorCalls and SponsorLinks tables and fills the
 * same fields from the Owner table. ReadPHValue, ReadPWValue and ReadNTL each return one value
 * from the General table keyed PH, PW or NT, the first two also setting a has-plan flag. Each
 * method opens its own connection, and caught errors are logged.
 */
package net.brasarel.brasarel;

import android.database.Cursor;
import android.util.Log;

public class ReadSponsorData {
	static final String sTAG = "ReadSponsorData"; 
	
	public void SponsorData()
	{
		DB_Open_BrasaRelDB ObjBrasaRelDB = new DB_Open_BrasaRelDB();
		ObjBrasaRelDB.OpenDB();

		Cursor mCursor = ObjBrasaRelDB.ExecRawQuery("Select sValue from Sponsor Where sKey='SX'");
		if(mCursor.getCount() > 0){
			// If no SX row exists, r_bSponsorExpire is not assigned and keeps its earlier value,
			// which then decides the branch below.
			if(UseMyUtility.ChkExpireDate(mCursor.getString(0)) == true){
				 GlobalResources.r_bSponsorExpire = true;
			 }else{
				 GlobalResources.r_bSponsorExpire = false;
			 }
		}
		mCursor.close();
		
		try{
			// Both branches write the same sponsor fields, so callers read r_sSponsorName and the
			// rest without knowing whether they came from Sponsor or Owner rows.
			if( GlobalResources.r_bSponsorExpire == false){
				Cursor sCursor = ObjBrasaRelDB.fetchAllRows("Sponsor");
				
				if(sCursor.getCount() > 0){
					sCursor.moveToFirst();
					int numRows = sCursor.getCount(); 
					
					// r_bIsNonProfit is only set to true, by an NF row; this branch never clears
					// it.
					for(int i = 0; i < numRows; i++)
					{		
						if(sCursor.getString(1).compareTo("SN") == 0)
							GlobalResources.r_sSponsorName = sCursor.getString(2);

						else if(sCursor.getString(1).compareTo("SF") == 0)
							GlobalResources.r_sSponsorFullName = sCursor.getString(2);
						
						else if(sCursor.getString(1).compareTo("SI") == 0)
							GlobalResources.r_sSponsorImg = sCursor.getString(2);
						
						else if(sCursor.getString(1).compareTo("SL") == 0)
							GlobalResources.r_sSponsorAboutUrl = sCursor.getString(2);

						else if(sCursor.getString(1).compareTo("SP") == 0)
							GlobalResources.r_sSponsorPhone = sCursor.getString(2);	

						else if(sCursor.getString(1).compareTo("NF") == 0)
							GlobalResources.r_bIsNonProfit = true;	
											
						sCursor.moveToNext();
					}
				}
				sCursor.close();
				
			}else{
				//If sponsor dead, then delete custom call and communicate data
				DeleteData();
				//Read Owner Data then
				Cursor sCursor = ObjBrasaRelDB.fetchAllRows("Owner");
				// In the owner branch the non-profit flag is cleared, and an ON row fills both the
				// short and the full sponsor name.
				if(sCursor.getCount() > 0){
					GlobalResources.r_bIsNonProfit = false;
					sCursor.moveToFirst();
					int numRows = sCursor.getCount(); 
					
					for(int i = 0; i < numRows; i++)
					{		
						if(sCursor.getString(1).compareTo("ON") == 0){
							GlobalResources.r_sSponsorName = sCursor.getString(2);
							GlobalResources.r_sSponsorFullName = sCursor.getString(2);
						}
						else if(sCursor.getString(1).compareTo("OI") == 0)
							GlobalResources.r_sSponsorImg = sCursor.getString(2);
						
						else if(sCursor.getString(1).compareTo("OA") == 0)
							GlobalResources.r_sSponsorAboutUrl = sCursor.getString(2);

						else if(sCursor.getString(1).compareTo("OP") == 0)
							GlobalResources.r_sSponsorPhone = sCursor.getString(2);
						
						sCursor.moveToNext();
					}
				}
				sCursor.close();
			}
		}
		catch(Exception ex)
		{
			Log.e(sTAG,"ReadSponsorData: "+ex.toString());
		}finally{
			ObjBrasaRelDB.CloseDB();
		}
	}
	// Read Personal Health Plan value from the Database
	public String ReadPHValue()
	{
		DB_Open_BrasaRelDB ObjBrasaRelDB = new DB_Open_BrasaRelDB();
		try{
			String sResult = null;
			ObjBrasaRelDB.OpenDB();
			
			Cursor mCursor = ObjBrasaRelDB.ExecRawQuery("Select sValue from General Where sKey='PH'");
			if(mCursor.getCount() > 0){
				mCursor.moveToFirst();
				
				// The flag records whether a PH row exists; when several exist, only the first
				// value is returned.
				GlobalResources.r_bHasHPlan = true;
				sResult = mCursor.getString(0).toString();
			}
			else{
				GlobalResources.r_bHasHPlan = false;
			}
			mCursor.close();
			return sResult;
		}
		catch(Exception ex)
		{
			Log.e(sTAG,"ReadPHValue: "+ex.toString());
			return null;
		}finally{
			ObjBrasaRelDB.CloseDB();
		}
	}
	/**
	 * Works like ReadPHValue for the PW key, setting r_bHasWPlan instead.
	 */
	public String ReadPWValue()
	{
		DB_Open_BrasaRelDB ObjBrasaRelDB = new DB_Open_BrasaRelDB();
		try{
			String sResult = null;
			ObjBrasaRelDB.OpenDB();
			
			Cursor mCursor = ObjBrasaRelDB.ExecRawQuery("Select sValue from General Where sKey='PW'");
			if(mCursor.getCount() > 0){
				mCursor.moveToFirst();
				GlobalResources.r_bHasWPlan = true;
				sResult = mCursor.getString(0).toString();
			}
			else{
				GlobalResources.r_bHasWPlan = false;
			}
			mCursor.close();
			return sResult;
		}
		catch(Exception ex)
		{
			Log.e(sTAG,"ReadPWValue: "+ex.toString());
			return null;
		}finally{
			if( ObjBrasaRelDB != null){
				ObjBrasaRelDB.CloseDB();
			}
		}
	}
	
	/**
	 * Returns the NT value from General, or null when no row exists or an error is logged; unlike
	 * the plan readers it sets no flag.
	 */
	public String ReadNTL()
	{
		String sResult = null;
		DB_Open_BrasaRelDB ObjBrasaRelDB = new DB_Open_BrasaRelDB();
		try{
			ObjBrasaRelDB.OpenDB();
			
			Cursor nCursor = ObjBrasaRelDB.ExecRawQuery("Select sValue from General where sKey='NT'");
			nCursor.moveToFirst();
			if(nCursor.getCount() > 0){
				sResult = nCursor.getString(0);	
			}
			nCursor.close();
			ObjBrasaRelDB.CloseDB();		
			
		}
		catch(Exception ex)
		{
			Log.e(sTAG,"ReadNTL: "+ex.toString());
			return null;
		}finally{
			ObjBrasaRelDB.CloseDB();
		}
		return sResult;
	}
	/**
	 * Empties SponsorCalls and SponsorLinks through a second connection of its own, while
	 * SponsorData still holds its first one open; failures are printed and logged, not raised.
	 */
	private void DeleteData()
	{
		try{
			DB_Open_BrasaRelDB ObjBrasaRelDB = new DB_Open_BrasaRelDB();
			ObjBrasaRelDB.OpenDB();
			ObjBrasaRelDB.ExecRawQuery("Delete from SponsorCalls").close();
			ObjBrasaRelDB.ExecRawQuery("Delete from SponsorLinks").close();
			ObjBrasaRelDB.CloseDB();
		}catch(Exception ex)
		{
			System.out.println("Error(DeleteData): "+ex.toString());
			Log.e(sTAG,"DeleteData: "+ex.toString());
		}
	}
}
