package net.brasarel.brasarel;

import android.database.Cursor;

public class GlobalResources {

	// Global Resource for Intent Communication
	public final static String r_sTinyUrl = "http://svc.example/web/sulr.aspx";
	public static String  r_sRegisterUrl = "http://svc.example/web/ir.aspx";
	public static String  r_sBaseUrl = "http://svc.example/web/rl.aspx";
	public static String  r_sReport_A_Tip_Url = "http://svc.example/web/rt.aspx";
	public static String  r_sTokenUpd = "http://svc.example/web/tu.aspx";
	public static String  r_sLocation_GPS_Url = "http://svc.example/web/gps.aspx";
	public static String  r_sCauseSelection_Url = "http://svc.example/web/cs.aspx";
	public static String  r_sStickerBuyUrl = "http://svc.example/web/is_home.aspx";
	public static String   sWallPaperUrl = "http://svc.example/web/images/wallpaper.png";
	public static String  r_sNTLUrl = "http://www.dhs.gov/threat_level/current_new.gif";
	//--------------------------
	public static String  r_sFilePathHeader = "file:///data/data/net.brasarel.brasarel/files/";
	public static String  r_sDBPath = "/data/data/net.brasarel.brasarel/databases/";
	//--------------------------
	public static String  sSeprator = new Character ((char) 127).toString();
	public static String sDoubleQuotes = new Character ((char) 34).toString();
	//--------------------------
	public static String r_sDeviceID = "0.0.0";
	public static boolean r_bMove2ATab = false;
	public static String r_sTabStatus = null;
	public static boolean r_bFirstStart = false;
	public static String r_sSrvResError = null;
	public static String r_sTemp = null;
	public static String r_sWhichUI2Display = null;
	public static String r_sSponsorName = null;
	public static String r_sSponsorFullName = null;
	public static String r_sSponsorImg = null;
	public static String r_sSponsorAboutUrl = null;
	public static String r_sSponsorPhone = null;
	public static boolean r_bIsNonProfit = false; 
	public static String r_sUName = null;
	public static String r_sUEmail = null;
	public static String r_sUPwd = null;
	public static String r_sUImgUrl = null;
	public static String r_sCountryName = null;
	public static String r_sECallNumber = null;  
	public static String r_sAmbuCall = null;
	public static String r_sFireCall = null;
	public static String r_sPoliceCall = null;
	public static String r_sHealthInfo = null;
	public static String r_sODonor = "0";
	public static String r_sHAid = "0";
	public static String r_sCLens = "0";
	public static String r_sInsurancePro = null;
	public static String r_sInsuranceRef = null;
	public static String r_sAddress1 = null;
	public static String r_sAddress2 = null;
	public static String r_sCity = null;
	public static String r_sState = null;
	public static String r_sZip = null;
	public static String r_sHPhone = null;
	public static String r_sWPhone = null;
	public static String r_sBType = null;
	public static String r_sBPressure = null;
	public static String r_sDiabetes = null;
	public static String r_sHeart = null;
	public static String r_sAsthma = null;
	public static String r_sDialysis = null;
	public static String r_sOther = null;
	public static String r_sAllergy = null;
	public static String r_sMedi = null;
	public static String r_sHistory = null;
	public static Cursor r_ECursor = null;
	public static Cursor r_LECursor = null;
	public static boolean r_bSponsorExpire = false; 
	public static boolean r_bBrasaRelLock = false;
	public static String r_sNote4lock = null;
	public static String r_sICESMSData = null;
	public static String r_sICESMSFor = null;
	public static String r_sSMSSender = null;
	public static boolean r_bChkPwd = false;
	public static boolean r_bICEOff = false;
	public static boolean r_bHasHPlan = false;
	public static boolean r_bHasWPlan = false;
	public static String  r_sLockFilter = null;
	public static String  r_sKillFilter = null;
	public static boolean r_bHasAlerts = false;
	public static String r_ArrEAlerts = null;
	public static String r_ArrESender = null;	
	public static String r_ArrEID = null;
	public static String r_ArrEDate = null;
	public static boolean r_bEditModeData = false;
	public static boolean r_bSendSMSNofity = false;
	public static boolean r_bTestSMS = false;
	public static boolean r_bHasCustomCall = false;
	public static boolean r_bHasCustomCommu = false;
	public static String r_CustomCommu = null;
	public static String r_EssentialXtra = null;
	public static boolean r_HasMyCause = false;
	public static String r_MyCauseImages = null;
	public static boolean r_bCauseListChange = false;
	public static boolean r_bICETestMsg = false;
	public static boolean r_HasNotiAlerts = false;
	public static String r_sShowNotifications_Type = null;
	public static int r_iForgotPwd = 0;
	public static boolean r_bForgotPwd = false;
	public static boolean r_bWizard_Changes = false;
	public static boolean r_bChange_UserImage = false;
	public static String r_sUserImagePath = null;
	public static int r_iWidth = 0;
	public static int r_iHeight = 0;
	public static String r_sTempCountry = null;
	public static String r_sTempCCode = null;
	public static boolean r_bTabNavigate = false;
	public static int r_iShowTabIn3Sec = 0;
	public static int r_iPushNotification = 0;
	public static int r_iINFOMsgViewed = 0;
	public static int r_iPLUGMsgViewed = 0;

	String sResult;
	
}
