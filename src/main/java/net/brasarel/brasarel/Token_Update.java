/*
 * Registers this device with the server and pulls down the alert that comes back. UpdToken2Srv
 * builds a query string from stored preferences, sends it, and checks the XML reply with
 * ChkXMLResult. For a token update (type 1) it passes the reply to ParseAndStore2DB, which
 * collects the alert's ref attributes into separator-joined key=value pairs. Store2BrasaRelAlerts
 * then writes the alert row, downloads linked files and calls UpdToken2Srv again with type 2 to
 * confirm the alert ID. The preferences, connection and context fields are set only in
 * UpdToken2Srv, so the parse and store methods rely on it having run first.
 */
package net.brasarel.brasarel;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.URLUtil;

import java.io.ByteArrayInputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

//C2DM code

public class Token_Update {

	/**
	 * Assigned in UpdToken2Srv; Store2BrasaRelAlerts also writes flags through it, so it must not
	 * run before UpdToken2Srv.
	 */
	private SharedPreferences		BrasaRelPref;
	/**
	 * Reused by Store2BrasaRelAlerts for icon and audio downloads; Download_HtmlPage makes its own
	 * local instance instead.
	 */
	GetHttpConnection				ObjHttpCon;
	String 							sPayloadData	= null;
	String 							sSrvResponse 	= null;
	Context							localContext;
	/**
	 * Set only in Store2BrasaRelAlerts, just before the type 2 call that sends it as the "i"
	 * parameter.
	 */
	String							sDevDataIDs		= null;			//Alert IDs confirmed to the server as loaded

	/**
	 * iType 1 sends badge, s=0 and p=1 and stores the reply; 2 sends p=0 plus the confirmed IDs;
	 * any other value sends only d, t and a. All exceptions are swallowed, so callers cannot tell
	 * whether the request failed.
	 */
	public void 					UpdToken2Srv(Context cx, int iType) {
		try {
			localContext				= cx;
			// Reset on every call because the same object is reused for the nested type 2
			// confirmation.
			sPayloadData				= null;
			sSrvResponse				= null;
			BrasaRelPref					= PreferenceManager.getDefaultSharedPreferences(cx);
			ObjHttpCon					= new GetHttpConnection();
			sPayloadData				+= "&d="+BrasaRelPref.getString("DeviceID", null);				//DeviceID
			sPayloadData				+= "&t="+BrasaRelPref.getString("C2DM_RegID", null);				//C2DM Registartion ID
			// Only the email is URL-encoded; the other preference values are appended as stored.
			sPayloadData				+= "&a="+UrlEnDeCode.UrlEncode(BrasaRelPref.getString("UEmail", null));					//User Account Email
			switch(iType) {
				case 1:		//Token Update
					sPayloadData	+= "&b="+BrasaRelPref.getString("Badge", null);					//Application Bage Count
					sPayloadData	+= "&s=0";														//Is Application is in Back Ground
					sPayloadData	+= "&p=1";														//Need to push UI or not
				break;
				case 2:		//Data Available (Confirmation 2 Server)
					sPayloadData	+= "&b="+BrasaRelPref.getString("Badge", null);					//Application Bage Count
					sPayloadData	+= "&s=0";														//Is Application is in Back Ground
					sPayloadData	+= "&p=0";														//Need to push UI or not
					sPayloadData	+= "&i="+sDevDataIDs;											//Confirm Server. Loaded Data IDs
				break;
				default:
					
				break;
			}
			// The payload goes out as the query string of the token-update URL, and the reply is
			// URL-decoded before it is parsed as XML.
			sSrvResponse			= ObjHttpCon.GetServerResponse(GlobalResources.r_sTokenUpd+"?"+sPayloadData);
			sSrvResponse			= UrlEnDeCode.UrlDecode(sSrvResponse);
			if(ChkXMLResult(sSrvResponse)) { 
				// Only type 1 stores data; because type 2 replies are only checked, the type 2
				// call made from Store2BrasaRelAlerts does not recurse.
				if(iType == 1)		ParseAndStore2DB(localContext, sSrvResponse);		//IF Token Update and Server Response is ok, need to update the DB
			}	
		}
		catch(Exception ex) {}
	}
	
	/**
	 * Scans start tags for an alertlist element. The result is true only when its first attribute
	 * is exactly stat with value ok. For example, <alertlist stat="ok"> gives true, <alertlist
	 * id="1" stat="ok"> does not match because only attribute 0 is read, and <AlertList stat="ok">
	 * fails the case-sensitive recheck. A non-matching alertlist does not stop the scan. Parse
	 * errors are printed and give false.
	 */
	public boolean 					ChkXMLResult(String sXMLReponseData)
    {
		boolean 			bReturnVal		= false;
        try
        {
		
			XmlPullParserFactory	factory 			=	XmlPullParserFactory.newInstance();
		            				factory.setNamespaceAware(true);
			XmlPullParser 			xpp 				=	factory.newPullParser();

        		                    xpp.setInput(new StringReader(sXMLReponseData));		    		    
			int 					eventType			=	xpp.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) 
			{
				if(eventType == XmlPullParser.START_TAG)
				{
					String		sParent 				= xpp.getName();
					if(sParent.compareToIgnoreCase("alertlist") == 0) {
						// On a tag with no attributes, index 0 is out of range, so the exception
						// lands in the catch and the result is false.
						String			sChild 			= xpp.getAttributeName(0);
						String 			sChild_Value 	= xpp.getAttributeValue(null, xpp.getAttributeName(0));
						if (sParent.compareTo("alertlist") == 0 && sChild.compareTo("stat") == 0 && sChild_Value.compareTo("ok") == 0) {
							bReturnVal			= true;
							return bReturnVal;
						}
					}
					else if(sParent.compareToIgnoreCase("alert") == 0) {						
					}
				}
				eventType	= xpp.next();
			}
		}
        catch(Exception ex)
		{
			System.out.println("Error(ChkXMLResult): " + ex.toString());
		}
        return bReturnVal;
    }
	
	public void 					ParseAndStore2DB(Context context, String XMLData) {
		String 						XMLHeader		= "<?xml version="+GlobalResources.sDoubleQuotes+"1.0"+GlobalResources.sDoubleQuotes+" encoding="+GlobalResources.sDoubleQuotes+"utf-8"+GlobalResources.sDoubleQuotes+" ?>";
		String 						sCalData		= null;
		String 						sCardData		= null;
		try {
			// A section is taken only when its tag is found after index 0. The substring runs up
			// to, but not including, the closing tag, which is then re-appended, so
			// "<vCal>X</vCal>" becomes header + "<vCal>X </vCal>".
			int 					iStPos			= XMLData.indexOf("<vCal>");
			int 					iEnPos			= 0;
			if(iStPos > 0) {
				iEnPos					= XMLData.indexOf("</vCal>");
				sCalData				= XMLHeader+XMLData.substring(iStPos, iEnPos)+" </vCal>";
			}
			iStPos						= XMLData.indexOf("<vCard>");
			if(iStPos > 0) {
				iEnPos					= XMLData.indexOf("</vCard>");
				sCardData				= XMLHeader+XMLData.substring(iStPos, iEnPos)+"</vCard>";
			}
			DocumentBuilderFactory 	factory 		= DocumentBuilderFactory.newInstance();
            DocumentBuilder 		builder 		= factory.newDocumentBuilder();

            // The whole reply is parsed, not just the extracted sections; getBytes uses the
            // platform default charset.
            Document 				dom 			= builder.parse(new ByteArrayInputStream(XMLData.getBytes()));
			Element 				root 			= dom.getDocumentElement();
			// "*" returns every descendant element in document order.
			NodeList 				AllNodes		= root.getElementsByTagName("*");
			int						i				= 0;
			String					sAlertData 		= null;
			for(i = 0; i < AllNodes.getLength(); i++)
			{
				String			_ParentNode			= AllNodes.item(i).getParentNode().getNodeName();
				String			_CurrentNode		= AllNodes.item(i).getNodeName();
				// Only ref elements whose direct parent is alert contribute data.
				if(_ParentNode.compareTo("alert") == 0 && _CurrentNode.compareTo("ref") == 0) {
					if(AllNodes.item(i).hasAttributes()) {
						// Only the first attribute of each ref is read, so <ref AID="12"/>
						// contributes "AID=12". Blank values are dropped.
						String sKey				= AllNodes.item(i).getAttributes().item(0).getNodeName();
						String sValue 			= AllNodes.item(i).getAttributes().item(0).getNodeValue().toString();
						if(sKey != null && sValue != null && sValue.trim().length() > 0) {
							if(sAlertData == null) sAlertData = sKey+"="+sValue;
							else sAlertData += GlobalResources.sSeprator+sKey+"="+sValue;
						}
					}
				}
			}
			// Store2BrasaRelAlerts has no branch for the AVCal and AVCard keys; it takes both
			// sections from its own parameters instead.
			if(sCalData != null) {
				sAlertData		+= GlobalResources.sSeprator+"AVCal="+sCalData;
			}
			if(sCardData != null) {
				sAlertData		+= GlobalResources.sSeprator+"AVCard="+sCardData;
			}
			Store2BrasaRelAlerts(sAlertData, sCalData, sCardData);
		}
		catch(Exception ex) {
			System.out.println("Error(ParseAndStore2DB): " + ex.toString());
		}
	}
	/**
	 * Turns the joined pairs into one alert row. Keys match case-insensitively, and a later
	 * duplicate key overwrites an earlier one. A pair is used only if splitting on "=" gives
	 * exactly two parts, so values containing "=" are ignored. A non-numeric AID or RefID aborts
	 * everything through the catch.
	 */
	private void 					Store2BrasaRelAlerts(String sData, String sCalData, String sCardData) {
		DB_Open_BrasaRelDB 	ObjBrasaRelDB	= new DB_Open_BrasaRelDB();
		String[] 			sArray			= null;
		String[] 			sKeyValue		= null;
		try {
			// String.split treats the separator as a regular expression.
			if(sData != null && sData.contains(GlobalResources.sSeprator)) {
				sArray				= sData.split(GlobalResources.sSeprator);
			}
			if(sArray.length > 0) {
				int 			iAID			= 0;
				String 			sAType			= "null";
				int 			iRefID			= 0;
				String 			sAicon			= "null";
				String 			sAName			= "null";
				String 			sAMsg			= "null";
				String 			sANewLink		= "null";
				String 			sAPhone			= "null";
				String 			sAAdo			= "null";
				String 			sAVdo			= "null";
				String 			sAVCal			= "null";
				String 			sAVCard			= "null";
				String 			sAStartDt		= null;
				String 			sAStopDt		= null;
				// For example, "AID=5" + separator + "AType=INFO" gives iAID 5 and sAType "INFO",
				// with the other fields left at their defaults.
				for(int j = 0; j < sArray.length; j++) {
					sKeyValue			= sArray[j].split("=");
					if(sKeyValue.length == 2) {
						if(sKeyValue[0].compareToIgnoreCase("AID") == 0) { 
								iAID		= Integer.parseInt(sKeyValue[1]);
						} 
						else if(sKeyValue[0].compareToIgnoreCase("AType") == 0) { 
								sAType		= sKeyValue[1];
						} 
						else if(sKeyValue[0].compareToIgnoreCase("RefID") == 0) { 
								iRefID			= Integer.parseInt(sKeyValue[1]);
						} 
						else if(sKeyValue[0].compareToIgnoreCase("AIcon") == 0) { 
								sAicon		= sKeyValue[1];
						} 
						else if(sKeyValue[0].compareToIgnoreCase("AName") == 0) { 
								sAName		= sKeyValue[1];
						} 
						else if(sKeyValue[0].compareToIgnoreCase("AMessage") == 0) { 
								sAMsg		= sKeyValue[1];
						} 
						else if(sKeyValue[0].compareToIgnoreCase("ANewLink") == 0) { 
								sANewLink		= sKeyValue[1];
						} 
						else if(sKeyValue[0].compareToIgnoreCase("APhone") == 0) { 
								sAPhone		= sKeyValue[1];
						} 
						else if(sKeyValue[0].compareToIgnoreCase("AAdoLink") == 0) { 
								sAAdo		= sKeyValue[1];
						} 
						else if(sKeyValue[0].compareToIgnoreCase("AVdoLink") == 0) { 
								sAVdo		= sKeyValue[1];
						} 
						else if(sKeyValue[0].compareToIgnoreCase("AStartDt") == 0) { 
								sAStartDt		= sKeyValue[1];
						} 
						else if(sKeyValue[0].compareToIgnoreCase("AStopDt") == 0) { 
								sAStopDt		= sKeyValue[1];
						} 
					}
				}
				
				if(sCalData != null)		sAVCal		= sCalData;
				if(sCardData != null)		sAVCard		= sCardData;
					// Any row with the same AId is deleted first, so re-sending an alert replaces
					// it rather than duplicating it.
					ObjBrasaRelDB.OpenDB();
//					If data already there for same Alert ID, Need to delete it first
					Cursor dCursor		= ObjBrasaRelDB.ExecRawQuery("DELETE FROM ICEinfo_Alert WHERE AId="+iAID);
					dCursor.close();
					// A PLUG alert replaces every stored PLUG row, and an INFO alert replaces
					// stored INFO rows with the same name; each also sets its Viewed flag.
					if(sAType.compareToIgnoreCase("PLUG") == 0) {
						dCursor		= ObjBrasaRelDB.ExecRawQuery("DELETE FROM ICEinfo_Alert WHERE AType='PLUG'");
						dCursor.close();
						SharedPreferences.Editor 	edit	= BrasaRelPref.edit();
													edit.putBoolean("PlugViewed", true);
													edit.commit();
					}
					else if(sAType.compareToIgnoreCase("INFO") == 0) {
						// Single quotes are doubled so the name stays inside the SQL string
						// literal.
						dCursor		= ObjBrasaRelDB.ExecRawQuery("DELETE FROM ICEinfo_Alert WHERE AType='INFO' AND AName='"+sAName.replace("'", "''")+"'");
						dCursor.close();
						SharedPreferences.Editor 	edit	= BrasaRelPref.edit();
													edit.putBoolean("InfoViewed", true);
													edit.commit();
					}
					// The row is inserted before any downloads happen.
					ObjBrasaRelDB.Add2ICEInfo_Alerts(iAID, sAType, iRefID, sAicon, sAName, sAMsg, sANewLink, sAPhone, sAAdo, sAVdo, sAVCal, sAVCard, sAStartDt, sAStopDt, 0);
					ObjBrasaRelDB.CloseDB();
				
					// The icon and audio links are fetched as bytes only when they are http or
					// https URLs. Each is saved under the file name taken from its URL.
					if(sAicon != null && (URLUtil.isHttpsUrl(sAicon) || URLUtil.isHttpUrl(sAicon))) {
						UseMyUtility.CreateByteFile(ObjHttpCon.GetImageResponse(sAicon), UseMyUtility.GetFileName(sAicon));
					}
					// A message that is itself a URL is treated as an HTML page to fetch.
					if(sAMsg != null && (URLUtil.isHttpsUrl(sAMsg) || URLUtil.isHttpUrl(sAMsg))) {
						Download_HtmlPage(sAMsg);
					}
					if(sAAdo != null && (URLUtil.isHttpsUrl(sAAdo) || URLUtil.isHttpUrl(sAAdo))) {
						UseMyUtility.CreateByteFile(ObjHttpCon.GetImageResponse(sAAdo), UseMyUtility.GetFileName(sAAdo));
					}
					// The row is marked with DownloadStatus=1 only after all downloads have
					// returned.
					ObjBrasaRelDB.OpenDB();
					dCursor		= ObjBrasaRelDB.ExecRawQuery("UPDATE ICEinfo_Alert SET DownloadStatus=1 WHERE _id="+iAID);
					ObjBrasaRelDB.CloseDB();
					dCursor.close();
					// Only this one alert ID is confirmed to the server.
					sDevDataIDs		= String.valueOf(iAID);
					UpdToken2Srv(localContext, 2);
					// Display_UI is set to "done" after the confirmation request.
					SharedPreferences.Editor 	edit	= BrasaRelPref.edit();
												edit.putString("Display_UI", "done");
												edit.commit();
			}
		}
		catch(Exception ex) {
			Log.d("Store2BrasaRelAlerts: ", ex.toString());
		}
	}
	/**
	 * Saves a page for offline use. Only the first <img> is rewritten to point at a local file,
	 * and that image is fetched from the page's own directory. The page is saved under its URL
	 * file name whether or not it has an image.
	 */
	private void 					Download_HtmlPage(String sHtmlPage) {
		String 						sPageData			= null;
		String 						sImageTag			= null;
		String 						sImgName			= null;
		String 						sNewImgName			= null;
		try {
			if(sHtmlPage != null) {
				String 				sAbtName			= UseMyUtility.GetFileName(sHtmlPage);
				GetHttpConnection 	ObjHttpCon			= new GetHttpConnection();
									sPageData			= ObjHttpCon.GetServerResponse(sHtmlPage);
									sImgName			= null;
									sImageTag			= null;
									sNewImgName			= null;
				if(sPageData.contains("<img ")) {
					String sTempData		= sPageData.substring(sPageData.indexOf("<img "));
								// Collects characters up to the first '>', so '<img src="a/b.png"
								// alt="x">' yields '<img src="a/b.png" alt="x"'.
								for(int i = 0; i < sTempData.length(); i++){ 
									String sSingleChar	= String.valueOf(sTempData.charAt(i));
									if(sSingleChar.compareTo(">") == 0) {	break;	}
									if(sImageTag == null) {
										sImageTag		= sSingleChar;
									}
									else {
										sImageTag		+= sSingleChar;
									}
								}
					System.out.println("Image Tag: "+sImageTag);
					if(sImageTag.contains("src=")) {
						sImageTag		= sImageTag.substring(sImageTag.indexOf("src="));
						// Reads up to the first space, giving 'src="a/b.png"'. The split on "="
						// and the trimming of the first and last characters then leave a/b.png.
						for(int i = 0; i < sImageTag.length(); i++){ 
							String sSingleChar	= String.valueOf(sImageTag.charAt(i));
							if(sSingleChar.compareTo(" ") == 0) {	break;	}
							if(sImgName != null) {
								sImgName		+= sSingleChar;
							}
							else {
								sImgName		= sSingleChar;
							}
						}
						String[] sTempArray		= sImgName.split("=");
						if(sTempArray.length == 2) {
							sImgName		= sTempArray[1];
							sImgName		= sImgName.substring(1, sImgName.length()-1);
						}
						System.out.println("Image Name: "+sImgName);
					}
					// Keeps only the last path segment, so a/b.png becomes b.png.
					if(sImgName.contains("/")) {
						String[] 			sTempArray		= null;
						sTempArray							= sImgName.split("/");
						if(sTempArray.length > 0) {
							sNewImgName		= sTempArray[sTempArray.length-1];
							sNewImgName		= sNewImgName.substring(0, sNewImgName.length());
						}
					}
					else {
						sNewImgName		= sImgName;
					}
					System.out.println("Image Name: "+sNewImgName);
					String 				sReplace			= "src="+GlobalResources.sDoubleQuotes+GlobalResources.r_sFilePathHeader+sNewImgName+GlobalResources.sDoubleQuotes;
										// Only double-quoted src values written exactly this way
										// are rewritten, and every such occurrence is replaced.
										sPageData			= sPageData.replace("src="+GlobalResources.sDoubleQuotes+sImgName+GlobalResources.sDoubleQuotes, sReplace);
					// Swaps the page file name in the page URL for the image name, so
					// .../p/page.html becomes .../p/b.png.
					String				sImgUrl				= sHtmlPage.replace(sAbtName, sNewImgName);
					UseMyUtility.CreateByteFile(ObjHttpCon.GetImageResponse(sImgUrl), sNewImgName);
				}
				UseMyUtility.CreateTextFile(sPageData, sAbtName);
			}
		}
		catch(Exception ex){
			Log.e("Download Html: ", ex.toString());
		}
	}
}
