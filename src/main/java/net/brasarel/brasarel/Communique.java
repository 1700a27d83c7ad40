/*
 * Pairs a menu label with an integer logo code and turns that code into a drawable resource ID for
 * the views that draw list rows. The public int constants are the logo codes. getImgResource
 * switches over them, and any code without a case comes back as 0.
 */
package net.brasarel.brasarel;

public class Communique 
{
	/**
	 * Default logo code. It has no case in getImgResource, so it yields 0.
	 */
	public static final int NA = -1;
    /**
     * Codes 0 to 6 each map to their own drawable.
     */
    public static final int NTL = 0;
    public static final int FAid = 1;
    public static final int DRec = 2;
    public static final int HPlan = 3;
    public static final int WPlan = 4;
    public static final int FAidData = 5;
    public static final int DRecData = 6;  
    
    /**
     * Codes 7 to 19 skip 14. ICEAmber (18) and RCWarning (19) have no case, so they yield 0.
     */
    public static final int E911 = 7;
    public static final int ESMS = 8;
    public static final int EAmbu = 9;
    public static final int EFire = 10;
    public static final int EPolice = 11;
    public static final int EAlert = 12; 
    public static final int ICEDisable = 13;
    public static final int ICEKill = 15;
    public static final int ICEWallpaper = 16;
    public static final int Temp = 17;
    public static final int ICEAmber = 18;
    public static final int RCWarning = 19; 
    
    /**
     * EPhone shares the call drawable with iCall.
     */
    public static final int EPhone = 25;
    /**
     * Codes 30 to 73 are consecutive. iFocus, iReferral and iUserPhoto have no case and yield 0.
     */
    public static final int iMyCause = 30;
    public static final int iFocus = 31;
    public static final int iAdd = 32;
    public static final int iLess = 33;
    public static final int iReferral = 34;
    public static final int iNotifyAlert = 35;
    public static final int iFocus_color = 36;
    public static final int iSettings = 37;
    public static final int iEAlert_Test = 38;    
    public static final int iEPlans = 39;
    public static final int iAboutBrasaRel = 40;
    public static final int iSticker = 41;
    public static final int iEHealth = 42;
    public static final int iEAllery = 43;
    public static final int iEMedi = 44;
    public static final int iEHistory = 45;
    public static final int iEContact = 46;
    public static final int iUserPhoto = 47;
    public static final int iWizard = 48;
    public static final int iillness = 49;
    public static final int iTellFriend = 50;
    public static final int iPreparedness = 51;
    public static final int iFederal = 52;
    public static final int iSync = 53;
    public static final int iActivate = 54;
    public static final int iEdit = 55;
    public static final int iSetCountry = 56;
    public static final int iChgPassword = 57;
    public static final int iMe = 58;
    public static final int iContactInfo = 59;
    public static final int iInfo = 60;
    public static final int iKit = 61;
    public static final int iPlan = 62;
    public static final int iSpacer = 63;
    public static final int iAir = 64;
    public static final int iCarRent = 65;
    public static final int iLostCard = 66;
    public static final int iHotels = 67;
    public static final int iInsurance = 68;
    public static final int iTravel = 69;    
    public static final int iCall= 70;
    public static final int iAccessories = 71;
     
    public static final int iBrasaRel_Card = 72;
    /**
     * iFAQ (28) is defined out of order and has no case, so its rows get 0.
     */
    public static final int iFAQ = 28;
    
    public static final int iQube = 73;
    
    /**
     * Label shown as the row text. The constructor stores whatever it is given, null included.
     */
    public String COptions = null;
    /**
     * Logo code looked up by getImgResource; it starts as NA until the constructor overwrites it.
     */
    public int COptionLogo = NA;
	
    /**
     * Both values are kept as passed. Nothing checks that the logo code is one of the constants.
     */
    public Communique(String _opt, int _logoId) {
        this.COptions = _opt;
        this.COptionLogo = _logoId;
    }

    public String getOption() {
        return COptions;
    }
    
    /**
     * Example: new Communique("Settings", iSettings) holds 37, and the switch returns
     * R.drawable.settings. A code of 28 falls to the default and returns 0, which is not a valid
     * resource ID.
     */
    public int getImgResource() 
    {
 	   int iReturn = 0;
  
    	switch (COptionLogo)
   	 	{
        	
   	 		case NTL:
   	 			iReturn = R.drawable.america;
    	       	break;
	  	    case FAid:
	  	    	iReturn = R.drawable.firstaid;
	  	        break;       
	  	    case DRec:
	  	    	iReturn = R.drawable.disaster;
	  	        break;
	  	    case HPlan:
	  	    	iReturn = R.drawable.home;
	  	        break;
	  	    case WPlan:
	  	    	iReturn = R.drawable.work;
	  	        break;
	  	    case FAidData:
	  	    	iReturn = R.drawable.green;
	  	    	break;
	  	    case DRecData:
	  	    	iReturn = R.drawable.red;
	  	    	break;
	  	    case EAlert:
	  	    	iReturn = R.drawable.bell;
	  	    	break;
	  	    // E911 and EAmbu both resolve to the same e911 drawable.
	  	    case E911:
	  	    	iReturn = R.drawable.e911;
	  	    	break;
	  	    case EPhone:
	  	    	iReturn = R.drawable.call;
	  	    	break;
	  	    case ESMS:
	  	    	iReturn = R.drawable.text;
	  	    	break;
	  	    case EAmbu:
	  	    	iReturn = R.drawable.e911;
	  	    	break;
	  	    case EPolice:
	  	    	iReturn = R.drawable.police;
	  	    	break;
	  	    case EFire:
	  	    	iReturn = R.drawable.fireman;
	  	    	break;
	  	    case ICEDisable:
	  	    	iReturn = R.drawable.disable;
	  	    	break;
	  	    case ICEKill:
	  	    	iReturn = R.drawable.kill;
	  	    	break;
	  	    case ICEWallpaper:
	  	    	iReturn = R.drawable.wall;
	  	    	break;
	  	    case Temp:
	  	    	iReturn = R.drawable.more;
	  	    	break;
	  	    case iMyCause:
	  	    	iReturn = R.drawable.cause;
	  	    	break;
	  	  	case iAdd:
	  	  		iReturn = R.drawable.add;
	  	  		break;
	  	    case iLess:
	  	    	iReturn = R.drawable.less;
	  	    	break;
	  	  	case iNotifyAlert:
	  			iReturn = R.drawable.notify_alerts;
	  	    	break;
	  	  	case iFocus_color:
	  	  		iReturn = R.drawable.focus_color;
	  	  		break;
	  	  	case iSettings:
	  	  		iReturn = R.drawable.settings;
	  	  		break;
	  	  	case iEAlert_Test:
	  			iReturn = R.drawable.emergency_test;
	  			break;        	 
	  	  	case iEPlans:
	  			iReturn = R.drawable.e_plans;
	  			break;       
	  	 	case iAboutBrasaRel:
	  	 		iReturn = R.drawable.icon_about_brasarel;
	  	 		break;
	  	 	case iSticker:
	  	 		iReturn = R.drawable.icon_sticker;
	  	 		break;
	  	 	case iEHealth:
	  	 		iReturn = R.drawable.edit_health;
	  	 		break;
	  	 	case iEAllery:
	  	 		iReturn = R.drawable.allergies;
	  	 		break;
	  	 	case iEMedi:
	  	 		iReturn = R.drawable.medications;
	  	 		break;
	  	 	case iEHistory:
	  	 		iReturn = R.drawable.history;
	  	 		break;
	  	 	case iEContact:
	  	 		iReturn = R.drawable.edit_contacts;
	  	 		break;
	  	 	case iWizard:
	  	 		iReturn = R.drawable.wizard;
	  	 		break;
	  	 	case iillness:
	  	 		iReturn = R.drawable.illness;
	  	 		break;
	  	 	case iTellFriend:
	  	 		iReturn = R.drawable.tell_friend;
	  	 		break;
	  	 	case iPreparedness:
	  	 		iReturn = R.drawable.preparedness;
	  	 		break;
	  	 	case iFederal:
	  	 		iReturn = R.drawable.dollar;
	  	 		break;
	  	 	case iSync:
	  	 		iReturn = R.drawable.sync;
	  	 		break;
	  	 	case iEdit:
	  	 		iReturn = R.drawable.edit;
	  	 		break;
	  	 	case iActivate:
	  			iReturn = R.drawable.activate;
	  			break;
	  	 	case iSetCountry:
	  	 		iReturn = R.drawable.setcountry;
	  	 		break;
	  	 	case iChgPassword:
	  	 		iReturn = R.drawable.password;
	  	 		break;
	  	 	case iMe:
	  	 		iReturn = R.drawable.me;
	  	 		break;
	  	 	case iContactInfo:
	  	 		iReturn = R.drawable.contact_info;
	  	 		break;
	  	 	case iInfo:
	  	 		iReturn = R.drawable.info;
	  	 		break;
	  	 	case iKit:
	  	 		iReturn = R.drawable.kit;
	  	 		break;
	  	 	case iPlan:
	  	 		iReturn = R.drawable.plan;
	  	 		break;
	  	 	case iSpacer:
	  	 		iReturn = R.drawable.spacer;
	  	 		break;
	  	 	case iAir:
	  	 		iReturn = R.drawable.airlines;
	  	 		break;
	  	 	case iCarRent:
	  	 		iReturn = R.drawable.car_rental;
	  	 		break;
	  	 	case iLostCard:
	  	 		iReturn = R.drawable.lostcard;
	  	 		break;
	  	 	case iHotels:
	  	 		iReturn = R.drawable.hotels;
	  	 		break;
	  	 	case iInsurance:
	  	 		iReturn = R.drawable.insurance_claims;
	  	 		break;
	  	 	case iTravel:
	  	 		iReturn = R.drawable.travel_services;
	  	 		break;
	  	 	// iCall resolves to the same drawable as EPhone.
	  	 	case iCall:
	  	 		iReturn = R.drawable.call;
	  	 		break;
    	   	case iAccessories:
    	   		iReturn = R.drawable.accessories;
    	   		break;
    	   	case iBrasaRel_Card:
    	   		iReturn = R.drawable.brasarel_card;
    	   		break;
    	   	case iQube:
    	   		iReturn = R.drawable.qube;
    	   		break;	  	 	 	 	
    	   		
    	   		
	  	    // Unlisted codes, including NA and every gap value, end here with 0.
	  	    default:
	  	    	iReturn = 0;
	  	    	break;
    	}

    	return iReturn;
    }
}
