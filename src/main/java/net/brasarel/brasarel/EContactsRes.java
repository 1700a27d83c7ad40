/*
 * Holds one entry for a contact or action list: a display name, a tag string and an int code that
 * getImgResource maps to a drawable id. The int constants are those codes, and the constructor
 * takes one of them as iAConLogo. Codes with no matching case map to 0.
 */
package net.brasarel.brasarel;

public class EContactsRes {
	/**
	 * NA has no case in getImgResource, so it yields 0.
	 */
	public static final int NA = -1;
	public static final int E911 = 7;
	public static final int ESMS = 8;
	public static final int EAmbu = 9;
	public static final int EFire = 10;
	public static final int EPolice = 11;
	public static final int ECall = 12;
	public static final int EConAdd = 13;
	public static final int ICEDisable = 14; 
	public static final int ICEKill = 15; 
	public static final int Temp = 16; 
	/**
	 * Has a case in getImgResource, but that case sets nothing, so it yields 0 like an unknown
	 * code.
	 */
	public static final int sReg = 17; 
	public static final int sEdit = 18;
	public static final int sSet = 19;
	public static final int ICEWallpaper = 20;
	public static final int iMyCause = 27; 
	public static final int iEssNumbers = 28; 
	public static final int iAir = 30;
	public static final int iCarRent = 31;
	public static final int iLostCard = 32;
	public static final int iHotels = 33;
	public static final int iInfo = 34;
	/**
	 * Has no case and maps to 0, while iFocus_color and iInsurance both map to focus_color.
	 */
	public static final int iFocus = 29;
	public static final int iFocus_color = 37;
	public static final int iInsurance = 35;
	public static final int iTravel = 36;
	public static final int iActivate = 39;
	public static final int iSync = 38;
	public static final int WorkPlan = 40;

	
	public String sConName = null;
    public String sConTag = null;
	/**
	 * Defaults to Temp, which maps to the more drawable, but the only constructor overwrites it.
	 */
	public int iConLogo = Temp;
	
	public EContactsRes(int iAConLogo, String sAConName, String sAConTag){
		sConName = sAConName;
		sConTag = sAConTag;
		iConLogo = iAConLogo;
	}
	
	public String getConName(){
		return sConName;
	}
	
	public String getConTag(){
		return sConTag;
	}
	
	/**
	 * Returns 0 for any code without a drawable, for example NA (-1), sReg (17), iFocus (29), or
	 * 21 to 26, which have no constant. 0 is never a valid resource id, so a caller must check for
	 * it before using the result.
	 */
	public int getImgResource(){
		int iDrawable=0;
		
		switch (iConLogo) {
			case E911:				
				iDrawable = R.drawable.e911;	
				break;
			case ESMS:
				iDrawable = R.drawable.text;	
				break;
			case EAmbu:
				iDrawable = R.drawable.paramedic;	
				break;
			case EFire:
				iDrawable = R.drawable.fireman;	
				break;
			case EPolice:
				iDrawable = R.drawable.police;	
				break;
			case ECall:
				iDrawable = R.drawable.call;	
				break;
			case EConAdd:
				iDrawable = R.drawable.add;	
				break;
			case ICEDisable:
				iDrawable = R.drawable.disable;	
				break;
			case ICEKill:
				iDrawable = R.drawable.kill;	
				break;
			case Temp:
				iDrawable = R.drawable.more;	
				break;
			case sReg:			
				break;
			case sEdit:
				iDrawable = R.drawable.edit;	
				break;
			case sSet:
				iDrawable = R.drawable.setcountry;	
				break;
			case ICEWallpaper:
				iDrawable = R.drawable.wall;
				break;
			case iAir:
				iDrawable = R.drawable.airlines;
				break;
			case iMyCause:
				iDrawable = R.drawable.cause;
				break;
			case iEssNumbers:
				iDrawable = R.drawable.enumbers;
				break;
			case iCarRent:
				iDrawable = R.drawable.car_rental;
				break;				
			case iHotels:
				iDrawable = R.drawable.hotels;
				break;
			case iInfo:
				iDrawable = R.drawable.info;
				break;
			case iFocus_color:
				iDrawable = R.drawable.focus_color;
				break;
			case iTravel:
				iDrawable = R.drawable.travel_services;
				break;
			case iInsurance:
				iDrawable = R.drawable.focus_color;
				break;
			case iLostCard:
				iDrawable = R.drawable.lostcard;
				break;
			case iActivate:
				iDrawable = R.drawable.activate;
				break;
			case iSync:
				iDrawable = R.drawable.sync;
				break;
			case WorkPlan:
				iDrawable = R.drawable.work;
				break;
		}
		
		return iDrawable;
	}


	
}
