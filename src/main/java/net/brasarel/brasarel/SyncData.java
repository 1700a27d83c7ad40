/*
 * Registers the device with a server and replaces the local copy of the user's records with the
 * server's reply. Constructing the object starts a background thread at once. That thread builds a
 * form-encoded request from the default shared preferences, posts it to the registration URL,
 * URL-decodes the reply and checks it as XML. If the check passes, ParseAndStore2DB empties four
 * tables and walks the XML. Store2DB sends each key/value pair to a table, or holds it in the
 * contact fields until StoreEC2DB writes up to seven contact rows.
 */
package net.brasarel.brasarel;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Instances are not reusable for a second sync: the contact fields below are never cleared, and
 * the constructor always starts a new post.
 */
public class SyncData {

    /**
     * Created and opened in ParseAndStore2DB; Store2DB and StoreEC2DB write through it, so they
     * depend on that call having opened it first.
     */
    DB_Open_BrasaRelDB  ObjBrasaRelDB;
	Context localCx = null;


	/**
	 * Source of every request parameter read in GenRequestString, and the target of the
	 * "Display_UI" flag written after a successful store.
	 */
	SharedPreferences BrasaRelPref;
	/**
	 * Returns before any network work is done; callers get no result or callback from here, only
	 * the side effects of the background thread.
	 */
	public SyncData(Context pContext) {
		BrasaRelPref = PreferenceManager.getDefaultSharedPreferences(pContext);

		localCx = pContext;
		// The Context is stored before the thread starts, because the background path later hands
		// localCx to ParseAndStore2DB.
		ContinueRegistration();
	}
	//=======================================================================================
	private void ContinueRegistration(){
		try{
			// The post, the parsing and the database writes all run on this thread, not on the
			// caller's thread.
			Thread postDataThread = new Thread(){
				@Override
				public void run() {

					_doInBackgroundPostData();
				}
			} ;
			// Only a failure to start the thread reaches the catch below; exceptions inside run()
			// are caught in _doInBackgroundPostData.
			postDataThread.start();
		}catch(Exception ex){System.out.println("ContinueRegistration: " + ex.toString());}			
	}
	//=======================================================================================
	String SrvRequest = null;
	/**
	 * Written by the background thread; it holds the raw reply first and the URL-decoded reply
	 * after that.
	 */
	String SrvResponse = null;
	GetHttpConnection ObjHttpCon = null;
	/**
	 * Order matters: build the request, post it, URL-decode the reply, validate it, then store it.
	 * Any exception stops the chain and is only printed, so the database is touched only when
	 * every earlier step succeeds.
	 */
	private void _doInBackgroundPostData() {

		try {

			// If GenRequestString fails part-way, it returns whatever it had built by then, or
			// null when it fails before the first assignment.
			SrvRequest = GenRequestString(); //Process Data to Request format
			// The request carries the user's password, so it is posted and only the target URL is logged
			System.out.println("Payload: " + GlobalResources.r_sRegisterUrl);

			ObjHttpCon = new GetHttpConnection();
			// The request goes in as a StringBuffer body; the body is the whole parameter string
			// with no leading "?".
			SrvResponse = ObjHttpCon.HttpPost(GlobalResources.r_sRegisterUrl, new StringBuffer(SrvRequest));

			// Decoding comes before the XML check, so ChkXMLResult and the parser both see the
			// decoded text.
			SrvResponse = UrlEnDeCode.UrlDecode( SrvResponse);

			System.out.println("Result: " + (SrvResponse != null ? SrvResponse.length() : 0) + " chars");
			XMLParsing ObjXMLParse = new XMLParsing();
			// Only a reply that ChkXMLResult accepts clears and rebuilds the tables. A rejected
			// reply leaves the existing rows in place.
			if(ObjXMLParse.ChkXMLResult(SrvResponse)==true){
				ParseAndStore2DB(localCx,SrvResponse);
			}

		}catch(Exception ex){System.out.println("ContinueRegistration: " + ex.toString());}

	}
	//=======================================================================================
	private void _doAfterServerResponse(){
	}
	/**
	 * Builds the body as name=value pairs joined by "&". Example: DeviceID "abc" starts it as
	 * "app=register&d=abc&v=A&t=...". Phone, network, email and password go through UrlEncode, but
	 * the device ID and push registration ID are added as they are.
	 */
	private String GenRequestString(){
		String sPayloadData = null;
		String sWidth;
		String sHeight;
		String sTemp;
		try{

			// Fixed values, not read from the device; they are sent as the i and j parameters.
			sWidth= String.valueOf(300);
			sHeight= String.valueOf(480);

			sPayloadData = "app=register";

			// A missing preference is appended by Java string concatenation as the text "null"; d
			// is the first parameter this can happen to.
			sTemp = BrasaRelPref.getString( "DeviceID" , null);
			sPayloadData += "&d=" + sTemp;

			sPayloadData += "&v=" + "A";
			// The timestamp is taken when the request is built, so every registration sends a new
			// t value.
			sPayloadData += "&t=" + UseMyUtility.GetTimeStamp();
			sTemp = BrasaRelPref.getString( "UPhone" , null);
			sPayloadData += "&p=" + UrlEnDeCode.UrlEncode( sTemp );
			sTemp = BrasaRelPref.getString( "PNetwork" , null);
			sPayloadData += "&w=" + UrlEnDeCode.UrlEncode(  sTemp);
			sPayloadData += "&f=" + "10";
			sPayloadData += "&b=" + "ANDR";
			sPayloadData += "&h=" + "Android";

			sTemp = BrasaRelPref.getString( "UEmail" , null);
			sPayloadData += "&a=" + UrlEnDeCode.UrlEncode(sTemp);
			sTemp = BrasaRelPref.getString( "UPwd" , null);
			sPayloadData += "&x=" + UrlEnDeCode.UrlEncode(sTemp);
			sPayloadData += "&i=" + sWidth;  //Device width
			sPayloadData += "&j=" + sHeight; //Device Height
			sPayloadData += "&c=" + "3.0.0146"; //Client
			sTemp = BrasaRelPref.getString( "C2DM_RegID" , null);
			// q is the only optional parameter; it is left out entirely when no push registration
			// ID has been saved.
			if (sTemp != null) sPayloadData += "&q=" + sTemp;


			sPayloadData += "&bxml=1"; //Response in XML format

		}catch(Exception ex){System.out.println("Error: (GenRequestString)" + ex.toString());}
		// A failure is caught and printed above, so the method does not throw; the caller must
		// allow for a partial string or null.
		return sPayloadData;

	}

	//=========================================================================================
		public void ParseAndStore2DB(Context pApp,String XMLData){
			// The DB object is opened here and closed in the finally block, so both Store2DB and
			// StoreEC2DB must be called inside this method.
			ObjBrasaRelDB = new  DB_Open_BrasaRelDB();
			ObjBrasaRelDB.OpenDB();
			Cursor dCursor;
			// The four tables are emptied before parsing starts and outside the try. If the XML
			// then fails to parse, the tables stay empty; they are not restored.
			dCursor = ObjBrasaRelDB.ExecRawQuery("DELETE FROM Human");
			dCursor.close();
			dCursor = ObjBrasaRelDB.ExecRawQuery("DELETE FROM Health");
			dCursor.close();
			dCursor = ObjBrasaRelDB.ExecRawQuery("DELETE FROM Insurance");
			dCursor.close();
			dCursor = ObjBrasaRelDB.ExecRawQuery("DELETE FROM EContacts");
			dCursor.close();
			
			try {
				// The parser is set up so that it does not load external entities named in the
				// server's reply. If the parser does not support a feature, setFeature throws and
				// the defaults stay.
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				// Do not resolve external entities from the server response
				dbf.setExpandEntityReferences(false);
				try {
					dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
					dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (ParserConfigurationException unsupported) {
					// Parser does not support these features; it keeps its defaults
				}
				DocumentBuilder db = dbf.newDocumentBuilder();

				// getBytes() uses the platform's default charset to turn the decoded reply back
				// into bytes.
				Document dom = db.parse(new ByteArrayInputStream(XMLData.getBytes()));
				Element root=dom.getDocumentElement();
				// The "*" wildcard returns every descendant element of the root in document order,
				// so ref elements at any depth are found, as long as their direct parent is named
				// "ice".
				NodeList AllNodes = root.getElementsByTagName("*");
				String _ParentNode;
				String _CurrentNode;
				for(int i = 0;i < AllNodes.getLength();i++){
					// The parent's tag name is compared exactly and case-sensitively; "ICE" or
					// "Ice" would not match.
					_ParentNode = AllNodes.item(i).getParentNode().getNodeName();
					_CurrentNode = AllNodes.item(i).getNodeName();


					// Only a ref whose parent is ice is stored, for example a ref directly under
					// an ice element. A ref anywhere else, or an element with another name under
					// ice, is ignored.
					if(_ParentNode.compareTo("ice")==0 && _CurrentNode.compareTo("ref")==0){
						if(AllNodes.item(i).hasAttributes()==true){
							//Parent Node:  ice
							//we are looking for <ref>
							String sKey = AllNodes.item(i).getAttributes().item(0).getNodeName();
							// The attribute's name is the key and its value is the data. With ref
							// GB="x", sKey is "GB" and sValue is "x". Only item(0) is read, so
							// only one attribute of each ref is used.
							String sValue = AllNodes.item(i).getAttributes().item(0).getNodeValue().toString();
							// Empty or whitespace-only values are skipped, so they never reach the
							// tables or the contact fields.
							if(sKey!=null && sValue!=null && sValue.trim().length()>0){
								Store2DB(sKey, sValue,1);
							}
							System.out.println("sKey: " + sKey);
						}
					}
				} 
				// Runs after the whole loop, because contact fields can arrive in any order and
				// are only complete once every ref has been seen.
				StoreEC2DB();

		

				ObjBrasaRelDB.CloseDB();
				// Set only after the parse and both store passes have succeeded.
				GlobalResources.r_iPushNotification = 2;
				SharedPreferences.Editor Edit = BrasaRelPref.edit();
				Edit.putString("Display_UI","done");
				Edit.commit();
				UseMyUtility.RemovePrefKey("Badge", pApp);
			}catch (Exception ex) {
				System.out.println("Error(ParseAndStore2DB): " + ex.toString());
			}finally{
				// On the success path CloseDB runs twice, once above and once here; on failure it
				// runs only here.
				ObjBrasaRelDB.CloseDB();
			}

		}
	//=========================================================================================
	private void Store2DB(String sKey, String sValue,int iType){
		// Starts at 0 for each call, so the check below it always passes. It turns to 1 once a key
		// is claimed by a table, which keeps that key out of the contact branch.
		int ChkStatus =0;
		String TblName;
		switch(iType){
			case 1:
				// Every match is case-insensitive, but the column name passed to Add2Table is
				// always upper case. For example, key "av" is stored under "AV".
				if(ChkStatus==0){
					if(sKey.compareToIgnoreCase("AA")==0){
						ObjBrasaRelDB.Add2Table("Health", "AA", sValue);
						ChkStatus = 1;
					}else{
						if(sKey.compareToIgnoreCase("AV")==0){
							ObjBrasaRelDB.Add2Table("Health", "AV", sValue);
							ChkStatus = 1;
						}else if(sKey.compareToIgnoreCase("A1")==0){
							ObjBrasaRelDB.Add2Table("Human", "A1", sValue);
							ChkStatus = 1;
						}else if(sKey.compareToIgnoreCase("A2")==0){
							ObjBrasaRelDB.Add2Table("Human", "A2", sValue);
							ChkStatus = 1;
						}
					}
					//===== Personal Information
					if(sKey.substring(0, 1).compareToIgnoreCase("G")==0){
						TblName = "Human";
						ChkStatus = 1;
						if(sKey.compareToIgnoreCase("GN")==0){
							ObjBrasaRelDB.Add2Table(TblName, "GN", sValue);
						}else if(sKey.compareToIgnoreCase("GE")==0){
							ObjBrasaRelDB.Add2Table(TblName, "GE", sValue);
						}else if(sKey.compareToIgnoreCase("GB")==0){
							ObjBrasaRelDB.Add2Table(TblName, "GB", sValue);
						}else if(sKey.compareToIgnoreCase("GG")==0){
							ObjBrasaRelDB.Add2Table(TblName, "GG", sValue);
						}else if(sKey.compareToIgnoreCase("GW")==0){
							ObjBrasaRelDB.Add2Table(TblName, "GW", sValue);
						}else if(sKey.compareToIgnoreCase("GC")==0){
							ObjBrasaRelDB.Add2Table(TblName, "GC", sValue);
						}else if(sKey.compareToIgnoreCase("GS")==0){
							ObjBrasaRelDB.Add2Table(TblName, "GS", sValue);
						}else if(sKey.compareToIgnoreCase("GZ")==0){
							ObjBrasaRelDB.Add2Table(TblName, "GZ", sValue);
						}else if(sKey.compareToIgnoreCase("GY")==0){
							ObjBrasaRelDB.Add2Table(TblName, "GY", sValue);
						}else if(sKey.compareToIgnoreCase("GH")==0){
							ObjBrasaRelDB.Add2Table(TblName, "GH", sValue);
						}else if(sKey.compareToIgnoreCase("GD")==0){
							ObjBrasaRelDB.Add2Table(TblName, "GD", sValue);
						}
					}
					//====== Health Information
					if(sKey.substring(0, 1).compareToIgnoreCase("H")==0){
						TblName = "Health";
						ChkStatus = 1;
						if(sKey.compareToIgnoreCase("HT")==0){
							ObjBrasaRelDB.Add2Table(TblName, "HT", sValue);
						}else if(sKey.compareToIgnoreCase("HP")==0){
							ObjBrasaRelDB.Add2Table(TblName, "HP", sValue);
						}else if(sKey.compareToIgnoreCase("HB")==0){
							ObjBrasaRelDB.Add2Table(TblName, "HB", sValue);
						}else if(sKey.compareToIgnoreCase("HN")==0){
							ObjBrasaRelDB.Add2Table(TblName, "HN", sValue);
						}else if(sKey.compareToIgnoreCase("HE")==0){
							ObjBrasaRelDB.Add2Table(TblName, "HE", sValue);
						}else if(sKey.compareToIgnoreCase("HL")==0){
							ObjBrasaRelDB.Add2Table(TblName, "HL", sValue);
						}else if(sKey.compareToIgnoreCase("HC")==0){
							ObjBrasaRelDB.Add2Table(TblName, "HC", sValue);
						}else if(sKey.compareToIgnoreCase("HD")==0){
							ObjBrasaRelDB.Add2Table(TblName, "HD", sValue);
						}else if(sKey.compareToIgnoreCase("HO")==0){
							ObjBrasaRelDB.Add2Table(TblName, "HO", sValue);
						}else if(sKey.compareToIgnoreCase("HF")==0){
							ObjBrasaRelDB.Add2Table(TblName, "HF", sValue);
						}else if(sKey.compareToIgnoreCase("HA")==0){
							ObjBrasaRelDB.Add2Table(TblName, "HA", sValue);
						}else if(sKey.compareToIgnoreCase("HM")==0){
							ObjBrasaRelDB.Add2Table(TblName, "HM", sValue);
						}else if(sKey.compareToIgnoreCase("HH")==0){
							ObjBrasaRelDB.Add2Table(TblName, "HH", sValue);
						}
					}  
					//====== Insurance Information
					if(sKey.substring(0, 1).compareToIgnoreCase("I")==0){
						ChkStatus = 1;
						TblName = "Insurance";
						if(sKey.compareToIgnoreCase("IN")==0){
							ObjBrasaRelDB.Add2Table(TblName, "IN", sValue);
						}else if(sKey.compareToIgnoreCase("IR")==0){
							ObjBrasaRelDB.Add2Table(TblName, "IR", sValue);
						}

					}
					//======= EC Information
					

						if(ChkStatus==0){
							// S0 to S6 are the contacts' SMS flags
							if(sKey.compareToIgnoreCase("S0")==0){ contactSMS0 = sValue; break; }
							// An S key sets its slot's field every time, so the last S value for a
							// slot wins. The break leaves the switch, so no other key is checked.
							if(sKey.compareToIgnoreCase("S1")==0){ contactSMS1 = sValue; break; }
							if(sKey.compareToIgnoreCase("S2")==0){ contactSMS2 = sValue; break; }
							if(sKey.compareToIgnoreCase("S3")==0){ contactSMS3 = sValue; break; }
							if(sKey.compareToIgnoreCase("S4")==0){ contactSMS4 = sValue; break; }
							if(sKey.compareToIgnoreCase("S5")==0){ contactSMS5 = sValue; break; }
							if(sKey.compareToIgnoreCase("S6")==0){ contactSMS6 = sValue; break; }
							// N, R, P, C and T keys fill their fields only while they are still
							// null, so the first value for a slot wins and later ones are ignored.
							// Example: N0="a", then N0="b" leaves contactName0 as "a".
							if(sKey.compareToIgnoreCase("N0")==0){
								if(contactName0==null)
									{contactName0 = sValue;}
								break;
							}
							if(sKey.compareToIgnoreCase("R0")==0){
								if(contactRelation0==null)
								{contactRelation0 = sValue;}
								break;
							}
							if(sKey.compareToIgnoreCase("P0")==0){
								if(contactPhone0==null)
								{contactPhone0 = sValue;}
								break;
							}
							if(sKey.compareToIgnoreCase("C0")==0){
								if(contactCountry0==null)
								{contactCountry0 = sValue;}
								break;
							}
							if(sKey.compareToIgnoreCase("T0")==0){
								if(contactPhoneType0==null)
								{contactPhoneType0 = sValue;}
								break;
							}
						
						//========================================	
							if(sKey.compareToIgnoreCase("N1")==0){
								if(contactName1==null)
								{contactName1 = sValue;}
								break;
							}
							if(sKey.compareToIgnoreCase("R1")==0){
								if(contactRelation1==null)
								{contactRelation1 = sValue;}
								break;
							}
							if(sKey.compareToIgnoreCase("P1")==0){
								if(contactPhone1==null)
								{contactPhone1 = sValue;}
								break;
							}
							if(sKey.compareToIgnoreCase("C1")==0){
								if(contactCountry1==null)
								{contactCountry1 = sValue;}
								break;
							}
							if(sKey.compareToIgnoreCase("T1")==0){
								if(contactPhoneType1==null)
								{contactPhoneType1 = sValue;}
								break;
							}
							//========================================	
							if(sKey.compareToIgnoreCase("N2")==0){
								if(contactName2==null)
								{contactName2 = sValue;}
								break;
							}
							if(sKey.compareToIgnoreCase("R2")==0){
								if(contactRelation2==null)
								{contactRelation2 = sValue;}
								break;
							}
							if(sKey.compareToIgnoreCase("P2")==0){
								if(contactPhone2==null)
								{contactPhone2 = sValue;}
								break;
							}
							if(sKey.compareToIgnoreCase("C2")==0){
								if(contactCountry2==null)
								{contactCountry2 = sValue;}
								break;
							}
							if(sKey.compareToIgnoreCase("T2")==0){
								if(contactPhoneType2==null)
								{contactPhoneType2 = sValue;}
								break;
							}
						//============================================	
							if(sKey.compareToIgnoreCase("N3")==0){
								if(contactName3==null)
								{contactName3 = sValue;}
								break;
							}
							if(sKey.compareToIgnoreCase("R3")==0){
								if(contactRelation3==null)
								{contactRelation3 = sValue;}
								break;
							}
							if(sKey.compareToIgnoreCase("P3")==0){
								if(contactPhone3==null)
								{contactPhone3 = sValue;}
								break;
							}
							if(sKey.compareToIgnoreCase("C3")==0){
								if(contactCountry3==null)
								{contactCountry3 = sValue;}
								break;
							}
							if(sKey.compareToIgnoreCase("T3")==0){
								if(contactPhoneType3==null)
								{contactPhoneType3 = sValue;}
								break;
							}
						//============================================	
							if(sKey.compareToIgnoreCase("N4")==0){
								if(contactName4==null)
								{contactName4 = sValue;}
								break;
							}
							if(sKey.compareToIgnoreCase("R4")==0){
								if(contactRelation4==null)
								{contactRelation4 = sValue;}
								break;
							}
							if(sKey.compareToIgnoreCase("P4")==0){
								if(contactPhone4==null)
								{contactPhone4 = sValue;}
								break;
							}
							if(sKey.compareToIgnoreCase("C4")==0){
								if(contactCountry4==null)
								{contactCountry4 = sValue;}
								break;
							}
							if(sKey.compareToIgnoreCase("T4")==0){
								if(contactPhoneType4==null)
								{contactPhoneType4 = sValue;}
								break;
							}
						//============================================	
							if(sKey.compareToIgnoreCase("N5")==0){
								if(contactName5==null)
								{contactName5 = sValue;}
								break;
							}
							if(sKey.compareToIgnoreCase("R5")==0){
								if(contactRelation5==null)
								{contactRelation5 = sValue;}
								break;
							}
							if(sKey.compareToIgnoreCase("P5")==0){
								if(contactPhone5==null)
								{contactPhone5 = sValue;}
								break;
							}
							if(sKey.compareToIgnoreCase("C5")==0){
								if(contactCountry5==null)
								{contactCountry5 = sValue;}
								break;
							}
							if(sKey.compareToIgnoreCase("T5")==0){
								if(contactPhoneType5==null)
								{contactPhoneType5 = sValue;}
								break;
							}
						//============================================	
							if(sKey.compareToIgnoreCase("N6")==0){
								if(contactName6==null)
								{contactName6 = sValue;}
								break;
							}
							if(sKey.compareToIgnoreCase("R6")==0){
								if(contactRelation6==null)
								{contactRelation6 = sValue;}
								break;
							}
							if(sKey.compareToIgnoreCase("P6")==0){
								if(contactPhone6==null)
								{contactPhone6 = sValue;}
								break;
							}
							if(sKey.compareToIgnoreCase("C6")==0){
								if(contactCountry6==null)
								{contactCountry6 = sValue;}
								break;
							}
							if(sKey.compareToIgnoreCase("T6")==0){
								if(contactPhoneType6==null)
								{contactPhoneType6 = sValue;}
								break;
							}
						}
				}
				// Ends case 1. Any iType other than 1 does nothing, since the switch has no other
				// case.
				break;
		}
	}
	//=======================================================================================
	//Emergency Contacts
	String contactName0;
	/**
	 * One group of six fields per slot 0 to 6. They are filled by Store2DB and read by StoreEC2DB,
	 * and stay set for the life of the object.
	 */
	String contactRelation0;
	String contactPhone0;
	String contactSMS0;
	String contactCountry0;
	String contactPhoneType0;

	String contactName1;
	String contactRelation1;
	String contactPhone1;
	String contactSMS1;
	String contactCountry1;
	String contactPhoneType1;

	String contactName2;
	String contactRelation2;
	String contactPhone2;
	String contactSMS2;
	String contactCountry2;
	String contactPhoneType2;

	String contactName3;
	String contactRelation3;
	String contactPhone3;
	String contactSMS3;
	String contactCountry3;
	String contactPhoneType3;

	String contactName4;
	String contactRelation4;
	String contactPhone4;
	String contactSMS4;
	String contactCountry4;
	String contactPhoneType4;

	String contactName5;
	String contactRelation5;
	String contactPhone5;
	String contactSMS5;
	String contactCountry5;
	String contactPhoneType5;

	String contactName6;
	String contactRelation6;
	String contactPhone6;
	String contactSMS6;
	String contactCountry6;
	String contactPhoneType6;
	
	/**
	 * Writes one EContacts row per filled slot, slot 0 to 6 in order. The name decides whether the
	 * row is written; the other five fields are passed even when they are null.
	 */
	private void StoreEC2DB(){
		// Example: if only N2 and P2 arrived, slots 0 and 1 are skipped and slot 2 is written with
		// null relation, SMS, country and phone type.
		if(contactName0!=null && contactName0.trim().length()>0)
			ObjBrasaRelDB.Add2EContacts(contactName0, contactRelation0, contactPhone0, contactSMS0, contactCountry0, contactPhoneType0);
		if(contactName1!=null && contactName1.trim().length()>0)
			ObjBrasaRelDB.Add2EContacts(contactName1, contactRelation1, contactPhone1, contactSMS1, contactCountry1, contactPhoneType1);
		if(contactName2!=null && contactName2.trim().length()>0)
			ObjBrasaRelDB.Add2EContacts(contactName2, contactRelation2, contactPhone2, contactSMS2, contactCountry2, contactPhoneType2);
		if(contactName3!=null && contactName3.trim().length()>0)
			ObjBrasaRelDB.Add2EContacts(contactName3, contactRelation3, contactPhone3, contactSMS3, contactCountry3, contactPhoneType3);
		if(contactName4!=null && contactName4.trim().length()>0)
			ObjBrasaRelDB.Add2EContacts(contactName4, contactRelation4, contactPhone4, contactSMS4, contactCountry4, contactPhoneType4);
		if(contactName5!=null && contactName5.trim().length()>0)
			ObjBrasaRelDB.Add2EContacts(contactName5, contactRelation5, contactPhone5, contactSMS5, contactCountry5, contactPhoneType5);
		if(contactName6!=null && contactName6.trim().length()>0)
			ObjBrasaRelDB.Add2EContacts(contactName6, contactRelation6, contactPhone6, contactSMS6, contactCountry6, contactPhoneType6);
		
	}





}
