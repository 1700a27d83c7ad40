/*
 * Wipes the user's stored data in two separate steps. DeleteDBData empties seven tables, apart
 * from some EContacts rows, and ClearResources resets the matching static fields in
 * GlobalResources to null or false. The other tables are left untouched.
 */
package net.brasarel.brasarel;

public class DeleteBrasaRelDB {
	
	public void DeleteDBData(){
		DB_Open_BrasaRelDB ObjBrasaRelDB = new DB_Open_BrasaRelDB();
		ObjBrasaRelDB.OpenDB();
		
		ObjBrasaRelDB.ExecRawQuery("Delete from Human");
		ObjBrasaRelDB.ExecRawQuery("Delete from General");
		ObjBrasaRelDB.ExecRawQuery("Delete from Health");
		// The check keeps rows whose esms is '2'. It also keeps rows whose esms is NULL, because
		// NULL <> '2' is not true in SQL.
		ObjBrasaRelDB.ExecRawQuery("Delete from EContacts where esms <> '2'");
		ObjBrasaRelDB.ExecRawQuery("Delete from Insurance");
		ObjBrasaRelDB.ExecRawQuery("Delete from Owner");
		ObjBrasaRelDB.ExecRawQuery("Delete from Sponsor");
		
		ObjBrasaRelDB.CloseDB();
	}
	
	/**
	 * Touches only the in-memory static fields, never the database, so it is normally paired with
	 * DeleteDBData.
	 */
	public void ClearResources(){
		GlobalResources.r_sSponsorName = null;
		GlobalResources.r_sSponsorImg  = null;
		GlobalResources.r_sSponsorAboutUrl = null;
		GlobalResources.r_sSponsorPhone = null;
		GlobalResources.r_sUName = null;
		GlobalResources.r_sUEmail = null;
		GlobalResources.r_sWhichUI2Display = null;
		GlobalResources.r_sInsurancePro = null;
		GlobalResources.r_sInsuranceRef = null;
		GlobalResources.r_sCountryName = null;
		GlobalResources.r_sECallNumber = null; 
		GlobalResources.r_sAmbuCall = null;
		GlobalResources.r_sFireCall = null; 
		GlobalResources.r_sPoliceCall = null;
		GlobalResources.r_sHealthInfo = null;
		GlobalResources.r_ECursor = null;
		GlobalResources.r_sAllergy = null; 
		GlobalResources.r_sMedi = null; 
		GlobalResources.r_sHistory = null;
		GlobalResources.r_bSponsorExpire = false;
		GlobalResources.r_bBrasaRelLock = false;
		GlobalResources.r_ArrEAlerts = null;
	}
}
