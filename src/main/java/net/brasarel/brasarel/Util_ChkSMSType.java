/*
 * Reads key/value rows from the General table to find out whether a stored ICE SMS exists and what
 * it asks for, and publishes the results through static fields of GlobalResources. GetSMSType
 * splits the stored ICESMS value into a message type and its data. ReadSMSLockStatus then branches
 * on those fields, so it must be called after GetSMSType. Each public method opens its own
 * database connection and closes it in finally.
 */
package net.brasarel.brasarel;

import android.database.Cursor;

public class Util_ChkSMSType {

	/**
	 * Returns true whenever any General row with key ICEOFF exists, without reading its value; it
	 * returns false if the query throws.
	 */
	public boolean ReadBrasaRelOnOff()
	{
		boolean bResult = false;
		DB_Open_BrasaRelDB ObjBrasaRelDB = new DB_Open_BrasaRelDB();
		try {
			ObjBrasaRelDB.OpenDB();
			Cursor mCursor = ObjBrasaRelDB.ExecRawQuery("Select sValue from General Where sKey='ICEOFF'");
			if(mCursor.getCount() > 0)
			{
				bResult = true;
			}else
			{
				bResult = false;
			}
			mCursor.close();
			ObjBrasaRelDB.CloseDB();
		} catch (Exception ex) {
			System.out.println("Error: (ReadBrasaRelOnOff): " + ex.toString());
		}finally{
			ObjBrasaRelDB.CloseDB();
		}
		return (bResult);
	}
	
	/**
	 * The ICESMS value is split into a type (first piece) and data (second piece), e.g.
	 * "ICElock<sep>1234 hello" gives type "ICElock" and data "1234 hello".
	 */
	public void GetSMSType()
	{
		DB_Open_BrasaRelDB ObjBrasaRelDB = new DB_Open_BrasaRelDB();
		try {
			ObjBrasaRelDB.OpenDB();
			Cursor mCursor = ObjBrasaRelDB.ExecRawQuery("Select sValue from General Where sKey='ICESMS'");
			if(mCursor.getCount() > 0)
			{
				mCursor.moveToFirst();
				String[] sArray = mCursor.getString(0).toString().split(GlobalResources.sSeprator);
				
				GlobalResources.r_sICESMSFor = sArray[0];
				GlobalResources.r_sICESMSData = sArray[1];
				
				// Only BrasaRel, ICEtest and ICEinfo messages remove the stored ICESMS row. ICElock
				// and ICEnote rows stay in the table.
				if(GlobalResources.r_sICESMSFor != null && (GlobalResources.r_sICESMSFor.compareTo("BrasaRel") == 0 || 
						GlobalResources.r_sICESMSFor.compareTo("ICEtest") == 0 || 
						GlobalResources.r_sICESMSFor.compareTo("ICEinfo") == 0))
				{
					this.DeleteSMS("ICESMS", ObjBrasaRelDB);
				}
			}
			mCursor.close();
			ObjBrasaRelDB.CloseDB();
		} catch (Exception ex) {
			System.out.println("Error: (GetSMSType): " + ex.toString());
		}finally{
			ObjBrasaRelDB.CloseDB();
		}		
	}
	
	/**
	 * Does nothing while r_sICESMSFor is null; for a type not handled below, it opens and closes
	 * the database without any other effect.
	 */
	public void ReadSMSLockStatus()
	{
		DB_Open_BrasaRelDB ObjBrasaRelDB = new DB_Open_BrasaRelDB();
		try {
			if(GlobalResources.r_sICESMSFor != null)
			{
				ObjBrasaRelDB.OpenDB();
				if(GlobalResources.r_sICESMSFor.compareTo("BrasaRel") == 0)
				{
					Cursor myCursor = ObjBrasaRelDB.ExecRawQuery("Select sValue from General Where sKey='SMSFrom'");
					if(myCursor.getCount() > 0)
					{
						myCursor.moveToFirst();
						GlobalResources.r_sSMSSender = myCursor.getString(0);
						// The sender row is removed once read, so a later call finds no SMSFrom
						// row and keeps the earlier r_sSMSSender.
						DeleteSMS("SMSFrom", ObjBrasaRelDB);
					}
					myCursor.close();
				}else if(GlobalResources.r_sICESMSFor.compareTo("ICEtest") == 0){
					// ICEtest differs from BrasaRel only by setting this test flag.
					GlobalResources.r_bICETestMsg = true;
					Cursor myCursor = ObjBrasaRelDB.ExecRawQuery("Select sValue from General Where sKey='SMSFrom'");
					if(myCursor.getCount() > 0)
					{
						myCursor.moveToFirst();
						GlobalResources.r_sSMSSender = myCursor.getString(0);
						DeleteSMS("SMSFrom", ObjBrasaRelDB);
					}
					myCursor.close();				
				}else if(GlobalResources.r_sICESMSFor.compareTo("ICElock") == 0){
					if(GlobalResources.r_sICESMSData != null)
					{
						// The first space-separated word is the password candidate, e.g. "1234
						// hello" checks "1234".
						String []sLockData = GlobalResources.r_sICESMSData.split(" ");
						if(sLockData.length > 0)
						{
							ChkUserPwd(sLockData[0].toString(), ObjBrasaRelDB);
						}
					}
				}else if(GlobalResources.r_sICESMSFor.compareTo("ICEnote") == 0){
					if(GlobalResources.r_sICESMSData != null)
					{
						String []sLockData = GlobalResources.r_sICESMSData.split(" ");
						if(sLockData.length > 1)
						{
							// Words after the first are appended to any existing note, e.g. "1234
							// call me" adds "call me"; repeated calls keep accumulating text.
							for(int m = 1; m < sLockData.length; m++)
							{
								if(GlobalResources.r_sNote4lock == null)
								{
									GlobalResources.r_sNote4lock = sLockData[m].toString();
								}else{
									GlobalResources.r_sNote4lock += " " + sLockData[m].toString();
								}
							}
						}
						
						if(sLockData.length > 0)
						{
							ChkUserPwd(sLockData[0].toString(), ObjBrasaRelDB);
						}
					}					
				}
				ObjBrasaRelDB.CloseDB();
			}
		} catch (Exception ex) {
			System.out.println("Error: (ReadSMSLockStatus): " + ex.toString());
		}finally{
			ObjBrasaRelDB.CloseDB();
		}
	}
	
	/**
	 * Deletes the General rows for the given key over the caller's already open connection and
	 * closes the returned cursor unread.
	 */
	private void DeleteSMS(String sKeyData, DB_Open_BrasaRelDB ObjBrasaRelDB)
	{
		Cursor deleteCursor = ObjBrasaRelDB.ExecRawQuery("Delete from General Where sKey='"+sKeyData+"'");
		deleteCursor.close();			
	}

	/**
	 * Sets r_bBrasaRelLock true only when the Human row for key GW equals sPwd exactly, and false
	 * when that row is missing or differs; an exception leaves the flag unchanged.
	 */
	private void ChkUserPwd(String sPwd, DB_Open_BrasaRelDB ObjBrasaRelDB)
	{
		try{
			Cursor hCursor = ObjBrasaRelDB.ExecRawQuery("Select sValue from Human Where sKey='GW'");
			if(hCursor.getCount() > 0)
			{
				hCursor.moveToFirst();
				if(hCursor.getString(0).toString().compareTo(sPwd) == 0)
				{
					GlobalResources.r_bBrasaRelLock = true;
				}else{
					GlobalResources.r_bBrasaRelLock = false;
				}
			}else{
				GlobalResources.r_bBrasaRelLock = false;
			}
			hCursor.close();
		}catch(Exception ex)
		{
			System.out.println("Error: (ChkUserPwd) " + ex.toString());
		}
	}
}
