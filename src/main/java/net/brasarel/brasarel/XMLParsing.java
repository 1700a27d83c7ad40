/*
 * Turns a server XML reply into rows in the local database and into fields of GlobalResources.
 * ChkXMLResult only decides whether a reply reports success. ParseAndStore2DB first wipes old
 * tables, files and global values, then opens one connection in ObjBrasaRelDB, reads the saved
 * reply with DOM and walks every element once in document order. Single ref values under ice go
 * straight to Store2DB. Refs under the grouped parents are joined into one key=value string per
 * record and written by the Store helpers after the walk. The contact fields and the Call and
 * Commu arrays carry data from the walk to those helpers, so the helpers must run after it.
 */
package net.brasarel.brasarel;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Holds the state of one parse. The database connection, the context and the contact fields are
 * filled while ParseAndStore2DB walks the reply and are read by the private helpers it calls
 * afterwards, so those helpers only make sense when called from that method.
 */
public class XMLParsing {
	/**
	 * Set by ParseAndStore2DB before the walk starts, because Store2DB needs it to open the
	 * default shared preferences when it meets the DI or OPT keys.
	 */
	private Context XMLContext = null;
	/**
	 * One slot per callcontact element in the reply. Each slot ends up holding the joined
	 * key=value string of one record. It is only allocated when at least one such element exists,
	 * and nothing in this class sets it back to null.
	 */
	String[] CallArray = null;
	/**
	 * Same layout as CallArray, but for communique elements, with one joined record string per
	 * slot.
	 */
	String[] CommuArray = null;
	/**
	 * Filled by the S group in Store2DB from keys of the same names; a later value overwrites an
	 * earlier one. StoreEC2DB passes index k of this row as the fourth argument of Add2EContacts.
	 */
	String S0,S1,S2,S3,S4,S5,S6;
	/**
	 * Set in the Store2DB fallback only while still null, so the first value seen for each key
	 * wins. StoreEC2DB writes contact row k only when field k of this row is non-blank.
	 */
	String N0,N1,N2,N3,N4,N5,N6;
	/**
	 * Same first-value-wins rule as the N fields. Passed as the second argument of Add2EContacts
	 * for the matching index.
	 */
	String R0,R1,R2,R3,R4,R5,R6;
	/**
	 * Same first-value-wins rule. Passed as the third argument of Add2EContacts.
	 */
	String P0,P1,P2,P3,P4,P5,P6;
	/**
	 * Same first-value-wins rule. Passed as the fifth argument of Add2EContacts.
	 */
	String C0,C1,C2,C3,C4,C5,C6;
	/**
	 * Same first-value-wins rule. Passed as the sixth argument of Add2EContacts. None of these
	 * rows is cleared by ClearGetResources, so on a reused instance values from an earlier parse
	 * stay in place.
	 */
	String T0,T1,T2,T3,T4,T5,T6;

	/**
	 * Opened once at the start of ParseAndStore2DB and shared by every Store helper, which all
	 * assume it is open. DeleteDBData opens its own separate connection instead of this one.
	 */
	DB_Open_BrasaRelDB ObjBrasaRelDB;
	
	String sCurrentDate;
	/**
	 * Re-read from the default shared preferences each time a DI or OPT key is stored. No other
	 * method uses it.
	 */
	private SharedPreferences BrasaRelPref;
	
	/**
	 * Returns false when the reply does not parse, or when an ice or mxs element's first attribute
	 * is stat and its value is not "ok". A reply with no such element counts as a success.
	 */
	public boolean ChkXMLResult(String sXMLReponseData) {
		boolean bResult = true;
		
		try
		{
			// Counts parser events, not elements, so whitespace text and end tags also advance it.
			// Once it passes two while the result is still true, the next start tag that has
			// attributes ends the scan. Only stat on the first element or two is checked. Example:
			// a reply whose root is ice stat="ok" has START_TAG ice at count 1, is checked, and a
			// later tag with attributes seen at count 3 breaks the loop.
			int iWhileCounter = 0;
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
	        // With namespaces on, getName returns the local name without any prefix, so a prefixed
	        // ice or mxs tag still matches the comparisons below.
	        factory.setNamespaceAware(true);
	        XmlPullParser xpp = factory.newPullParser();
	        // A null reply makes the StringReader constructor throw, which the catch below turns
	        // into a false result.
	        xpp.setInput(new StringReader (sXMLReponseData));
	        int eventType = xpp.getEventType();
	        String sChild, sParent, sChild_Value;
	        // Only start tags with attributes are looked at. Each one is read as its element name
	        // plus its first attribute's name and value.
	        while (eventType != XmlPullParser.END_DOCUMENT) 
		    {
		        // Tags without attributes are never compared, so an ice or mxs element with no
		        // stat attribute has no effect on the result.
		        if (eventType == XmlPullParser.START_TAG && xpp.getAttributeCount() > 0) 
		        {
		        	sParent = xpp.getName();
		        	sChild = xpp.getAttributeName(0);
		        	// Looks the value up by the first attribute's name with no namespace, which
		        	// gives the value of that same first attribute.
		        	sChild_Value = xpp.getAttributeValue(null, xpp.getAttributeName(0));
		        	// Once a failure is recorded, the loop stops checking the counter and keeps
		        	// scanning for an err element whose first attribute is named ref. If none
		        	// appears, the loop runs to the end of the document.
		        	if (bResult == false) {
			        	if (sParent.compareTo("err") == 0) {
				        	if (sChild.compareTo("ref") == 0) {
				        		// With exactly two attributes, the second attribute's value
				        		// becomes the message shown to the user. Any other count gives the
				        		// fixed fallback text.
				        		if (xpp.getAttributeCount() == 2) {
				        			GlobalResources.r_sSrvResError = xpp.getAttributeValue(null, xpp.getAttributeName(1));
				        		}
				        		else {
				        			GlobalResources.r_sSrvResError = "Incorrect login credentials";
				        		}
				        		// Ends the scan at the first matching err element, so only that
				        		// element's message is kept.
				        		break;
				        	}
			        	}
		        	}
		        	
		        	//Check if fetched XML is valid one
		        	else if (iWhileCounter > 2) {
		        		break;	//No Need to execute complete while loop
		        	}
		        	
		        	// The stat check is the same for ice and mxs. Any value other than exactly
		        	// "ok", compared case-sensitively, marks the reply as failed.
		        	if (sParent.compareTo("ice") == 0) {
				        if (sChild.compareTo("stat") == 0) {
				        	if (sChild_Value.compareTo("ok") != 0) {
				        		bResult = false;
				        	}
				        }
		        	}
		        	else if (sParent.compareTo("mxs") == 0) {
				        if (sChild.compareTo("stat") == 0) {
				        	if (sChild_Value.compareTo("ok") != 0) {
				        		bResult = false;
				        	}
				        }
		        	}
		        }
		        // next can throw on malformed XML. The catch below then reports failure, even if
		        // the elements read so far said ok.
		        eventType = xpp.next();
		        iWhileCounter++;
		    }
		}
		catch (Exception ex) {
			// A reply that does not parse counts as a failure.
			System.out.println("Error(ChkXMLResult): " + ex.toString());
			bResult = false;
		}
		return bResult;
	}
	
	/**
	 * Rebuilds all stored data from the reply file. Any exception during parsing or storing is
	 * printed and stops the remaining steps. Because the wipe runs before the parse, a reply that
	 * cannot be read leaves the tables emptied and nothing new stored.
	 */
	public void ParseAndStore2DB(Context context) {
		// Both resets happen before the new connection is opened. DeleteDBData closes its own
		// connection, and ClearGetResources touches only GlobalResources.
		DeleteDBData();
		ClearGetResources();
		
		// Every Store helper below writes through this connection, so it must be open before the
		// walk calls Store2DB.
		ObjBrasaRelDB = new DB_Open_BrasaRelDB();
		ObjBrasaRelDB.OpenDB();
		
		// Must be set before the walk, because Store2DB reads it when a DI or OPT key arrives.
		XMLContext = context;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	        DocumentBuilder builder = factory.newDocumentBuilder();
	        // getIStream returns null when the file is missing or cannot be opened.
	        // DocumentBuilder.parse then throws on the null stream, and the catch below ends the
	        // method without storing anything.
	        Document dom = builder.parse(getIStream("SrvResponse.xml"));
	        Element root = dom.getDocumentElement();
	        // The wildcard returns every descendant of the root in document order, each element
	        // before its children. The grouping below relies on this, because a record's starting
	        // key has to be seen before the refs that follow it.
	        NodeList AllNodes = root.getElementsByTagName("*");
	        
	        // Each array below is sized by the count of its parent element. This is what lets the
	        // record counters index into it: a record only starts inside such an element.
	        NodeList CallNodes = root.getElementsByTagName("callcontact");
	        String sCallData = null;
	        int iCall = 0;
	        // Marks whether the first record has begun. The first cc key fills slot 0 without
	        // moving the index, and every later cc key moves to the next slot.
	        boolean bCallFirst = false;
	        if (CallNodes.getLength() > 0) {
	        	CallArray = new String[CallNodes.getLength()];
	        }
	        
	        NodeList CommuNodes = root.getElementsByTagName("communique");
	        String sCommuniqueData = null;
	        int iCommu = 0;
	        boolean bCommuFirst = false;
	        if (CommuNodes.getLength() > 0) {
	        	CommuArray = new String[CommuNodes.getLength()];
	        }
	        
	        String sCurrentNode, sParentNode;
	        
	        //Add for Essential
	        NodeList EssNumberNodes = root.getElementsByTagName("ENGroup");
	        String sEssNumberData = null;
	        int iEssNumberCounter = 0;
	        boolean bEssNumberFirst = false;
	        String[] EssNumberArray = null;
	        if (EssNumberNodes.getLength() > 0) {
	        	EssNumberArray = new String[EssNumberNodes.getLength()];
	        }
	        
	        //Add for Accessories
	        NodeList AEntryNodes = root.getElementsByTagName("AxsGroup");
	        String sAEntryData = null;
	        int iAEntryCounter = 0;
	        boolean bAEntryFirst = false;
	        String[] AEntryArray = null;
	        if (AEntryNodes.getLength() > 0) {
	        	AEntryArray = new String[AEntryNodes.getLength()];
	        }
	        
	        //Add Causes
	        NodeList SponsorCauseNodes = root.getElementsByTagName("SponsorCause");
	        NodeList SponsorContriNodes = root.getElementsByTagName("SponsorContribution");
	        NodeList CauseNodes = root.getElementsByTagName("CauseEntry");
	        int iCauseCounter = 0;
	        boolean bCauseFirst = false;
	        String sCauseData = null;
	        String sCauseContriData = null;
	        String[] CauseArray = null;
	        // CauseEntry and SponsorCause records share one counter and one array, so the array
	        // needs room for both counts together.
	        int iTotalLen = CauseNodes.getLength() + SponsorCauseNodes.getLength();
	        if (iTotalLen > 0) {
	        	CauseArray = new String[iTotalLen];
	        }
	        
	        // Writes a flag to the Sponsor table as soon as any SponsorCause element exists,
	        // before any cause data is read.
	        if (SponsorCauseNodes.getLength() > 0)  {
	        	//Update to notify DB user had sponsor Cause-Entry
	        	ObjBrasaRelDB.Add2Table("Sponsor", "NF", "1");
	        }
	        String[] CauseContriArray = null;
	        // Indexed with the same cause counter as CauseArray, so each contribution string sits
	        // in the slot of the cause record being built when it appears.
	        if (SponsorContriNodes.getLength() > 0) {
	        	CauseContriArray = new String[SponsorContriNodes.getLength()];
	        }
	        
	        for (int i = 0; i < AllNodes.getLength(); i++) {
	        	String sKey, sValue;
	        	
	        	// Only the direct parent decides the branch. A ref nested one level deeper under
	        	// another element is ignored.
	        	sParentNode = AllNodes.item(i).getParentNode().getNodeName();
	        	sCurrentNode = AllNodes.item(i).getNodeName();
	        	
	        	// Only the first attribute of an ice ref is read, and blank values are not passed
	        	// to Store2DB, so a key with an empty value keeps whatever the fresh tables hold.
	        	if (sParentNode.compareTo("ice") == 0 && sCurrentNode.compareTo("ref") == 0) {
	        		if (AllNodes.item(i).hasAttributes()) {
	        			sKey = AllNodes.item(i).getAttributes().item(0).getNodeName();
	        			sValue = AllNodes.item(i).getAttributes().item(0).getNodeValue().toString();
	        			if (sKey != null && sValue != null && sValue.trim().length() > 0) {
	        				Store2DB(sKey, sValue, 1);
	        			}
	        			System.out.println("sKey: "+sKey);
	        		}
	        	}
	        	else if (sParentNode.compareTo("callcontact") == 0 && sCurrentNode.compareTo("ref") == 0) {
	        		if (AllNodes.item(i).hasAttributes()) {
	        			sKey = AllNodes.item(i).getAttributes().item(0).getNodeName();
	        			sValue = AllNodes.item(i).getAttributes().item(0).getNodeValue().toString();
	        			
	        			// A cc key, in any case, starts a new record. Example with keys cc, rr,
	        			// cc, ss: slot 0 becomes "cc=v1", then "cc=v1" + separator + "rr=v2", and
	        			// slot 1 becomes "cc=v3" + separator + "ss=v4".
	        			if (sKey.compareToIgnoreCase("cc") == 0) {
		        			sCallData = null;
		        			if (bCallFirst == true) {
		        				iCall++;
		        			}
		        			else {
		        				bCallFirst = true;
		        			}
	        			}
	        			// Blank values are skipped, but the current slot is still rewritten below
	        			// with the string built so far.
	        			if (sKey != null && sValue != null && sValue.trim().length() > 0) {
			        			if (sCallData == null) {
			        				sCallData = sKey + "=" + sValue;
			        			}
			        			else {
			        				sCallData = sCallData + GlobalResources.sSeprator + sKey + "=" + sValue;
			        			}
	        			}
		        		// The slot is overwritten after every ref, so when the record ends it
		        		// holds the full joined string. The array is never null here, because this
		        		// branch needs a callcontact parent, and that means at least one such
		        		// element was counted.
		        		CallArray[iCall] = sCallData;
	        		}
	        	}
	        	else if (sParentNode.compareTo("communique") == 0 && sCurrentNode.compareTo("ref") == 0) {
	        		if (AllNodes.item(i).hasAttributes()) {
	        			sKey = AllNodes.item(i).getAttributes().item(0).getNodeName();
	        			sValue = AllNodes.item(i).getAttributes().item(0).getNodeValue().toString();
	        			
	        			// Communique records start at an aa key, in any case, and otherwise build
	        			// exactly like callcontact records.
	        			if (sKey.compareToIgnoreCase("aa") == 0) {
		        			sCommuniqueData = null;
		        			if (bCommuFirst == true) {
		        				iCommu++;
		        			}
		        			else {
		        				bCommuFirst = true;
		        			}
	        			}
	        			if (sKey != null && sValue != null && sValue.trim().length() > 0) {
		        			if (sCommuniqueData == null) {
		        				sCommuniqueData = sKey + "=" + sValue;
		        			}
		        			else {
		        				sCommuniqueData = sCommuniqueData + GlobalResources.sSeprator + sKey + "=" + sValue;
		        			}
	        			}
		        		CommuArray[iCommu] = sCommuniqueData;
	        		}
	        	}
	        	//Add for Essential
	        	else if (sParentNode.compareToIgnoreCase("ENGroup") == 0 && sCurrentNode.compareTo("ref") == 0) {
	        			sKey = AllNodes.item(i).getAttributes().item(0).getNodeName();
	        			sValue = AllNodes.item(i).getAttributes().item(0).getNodeValue().toString();
	        			
	        			// A LIST key, in any case, starts a new essential record in the next slot.
	        			if (sKey.compareToIgnoreCase("LIST") == 0) {
	        				sEssNumberData = null;
		        			if (bEssNumberFirst == true) {
		        				iEssNumberCounter++;
		        			}
		        			else {
		        				bEssNumberFirst = true;
		        			}
	        			}
	        			if (sKey != null && sValue != null && sValue.trim().length() > 0) {
	        				if (sEssNumberData == null) {
	        					sEssNumberData = sKey + "=" + sValue;
		        			}
		        			else {
		        				sEssNumberData = sEssNumberData + GlobalResources.sSeprator + sKey + "=" + sValue;
		        			}
	        			}
	        			// EssNumberArray is non-null here because an ENGroup parent means at least
	        			// one ENGroup element was counted.
	        			EssNumberArray[iEssNumberCounter] = sEssNumberData;
	        	}
	        	//Add for Accessories
	        	else if (sParentNode.compareToIgnoreCase("AxsGroup") == 0 && sCurrentNode.compareTo("ref") == 0) {
        			// Same as the essential branch: the first attribute is read without checking
        			// that one exists.
        			sKey = AllNodes.item(i).getAttributes().item(0).getNodeName();
        			sValue = AllNodes.item(i).getAttributes().item(0).getNodeValue().toString();
        			
        			// A LIST key starts a new accessory record.
        			if (sKey.compareToIgnoreCase("LIST") == 0) {
        				sAEntryData = null;
	        			if (bAEntryFirst == true) {
	        				iAEntryCounter++;
	        			}
	        			else {
	        				bAEntryFirst = true;
	        			}
        			}
        			if (sKey != null && sValue != null && sValue.trim().length() > 0) {
        				if (sAEntryData == null) {
        					sAEntryData = sKey + "=" + sValue;
	        			}
	        			else {
	        				sAEntryData = sAEntryData + GlobalResources.sSeprator + sKey + "=" + sValue;
	        			}
        			}
        			// AEntryArray is non-null here for the same reason as EssNumberArray above.
        			AEntryArray[iAEntryCounter] = sAEntryData;
	        	}
	        	else if (sParentNode.compareToIgnoreCase("CauseEntry") == 0 || 
	        			 sParentNode.compareToIgnoreCase("SponsorCause") == 0 || 
	        			 sParentNode.compareToIgnoreCase("SponsorContribution") == 0) {
	        			if (sCurrentNode.compareTo("ref") == 0) {
			        		sKey = AllNodes.item(i).getAttributes().item(0).getNodeName();
			    			sValue = AllNodes.item(i).getAttributes().item(0).getNodeValue().toString();
			    			// In a CauseEntry, a CauseID key starts a new record. Unlike the other
			    			// groups, blank values are appended too, as an empty right side.
			    			if (sParentNode.compareToIgnoreCase("CauseEntry") == 0) {
			        			if (sKey.compareToIgnoreCase("CauseID") == 0) {
			    					sCauseData = null;
			    					if (bCauseFirst == true) {
			    						iCauseCounter++;
			    					}
			    					else {
			    						bCauseFirst = true;
			    					}
			    				}
			        			
			        			if (sCauseData == null) {
	        						sCauseData = sKey + "=" + sValue;
		        				}
		        				else {
		        					sCauseData = sCauseData + GlobalResources.sSeprator + sKey + "=" + sValue;
		        				}
						        		
			        			CauseArray[iCauseCounter] = sCauseData;
			        		}
			    			//Sponsor
			    			else if (sParentNode.compareToIgnoreCase("SponsorCause") == 0) {
			    				// A SponsorCauseID key starts a new record and also clears the
			    				// contribution string, so contributions never carry over from an
			    				// earlier sponsor cause.
			    				if (sKey.compareToIgnoreCase("SponsorCauseID") == 0) {
			        				sCauseData = null;
			        				sCauseContriData = null;
			    					if (bCauseFirst == true) {
			    						iCauseCounter++;
			    					}
			    					else {
			    						bCauseFirst = true;
			    					}
			    				}
			        			
			        			if (sCauseData == null) {
	        						sCauseData = sKey + "=" + sValue;
		        				}
		        				else {
		        					sCauseData = sCauseData + GlobalResources.sSeprator + sKey + "=" + sValue;
		        				}
			        			CauseArray[iCauseCounter] = sCauseData;
			    			}
			    			
			    			else if (sParentNode.compareToIgnoreCase("SponsorContribution") == 0) {
			    				// Contribution refs build their own string, written into
			    				// CauseContriArray at the current cause slot rather than into
			    				// CauseArray.
			    				if (sCauseContriData == null) {
	        						sCauseContriData = sKey + "=" + sValue;
	        					}
	        					else {
	        						sCauseContriData = sCauseContriData + GlobalResources.sSeprator + sKey + "=" + sValue;
	        					}
			    				CauseContriArray[iCauseCounter] = sCauseContriData;
			    			}
			        	}
			    		else if (sCurrentNode.compareToIgnoreCase("SponsorContribution") == 0 && sCauseContriData != null) {
			    			sCauseContriData = sCauseContriData + ";";
			    		}
	        	}
	        }
	        
	        // These two run after the walk because Store2DB fills the N, R, P, C, T and S fields
	        // during it. StoreRegiDate2DB also writes RD last, so any RD from the reply is
	        // replaced by today's date.
	        StoreRegiDate2DB();
	        StoreEC2DB();
	        // The check uses the string of the last record built, not the array. When it passes,
	        // StoreCustomData writes every slot of CallArray.
	        if (sCallData != null) {
	        	StoreCustomData(1);
	        }
	        if (sCommuniqueData != null) {
	        	StoreCustomData(2);
	        }
	        //Store Essential Data
	        if (EssNumberArray != null) {
	        	StoreEssentialData(EssNumberArray);
	        }
	        
	        //Store Accessories Data
	        if (AEntryArray != null) {
	        	StoreAccessories(AEntryArray);
	        }
	        
	        //Store Cause Data
	        if (CauseArray != null) {
	        	// CauseContriArray may be null here. StoreCauseData then treats every slot as a
	        	// plain cause entry.
	        	StoreCauseData(CauseArray, CauseContriArray);
	        }
	        
	        ObjBrasaRelDB.CloseDB();
		}
		catch (Exception ex) {
			System.out.println("Error(ParseAndStore2DB): " + ex.toString());
		}
		finally {
			// Also runs when the walk throws, so the connection opened above is released on that
			// path as well.
			ObjBrasaRelDB.CloseDB();
		}
	}
	
	/**
	 * Only type 1 is handled; any other type does nothing. Keys match case-insensitively. Exact
	 * keys are tried first, then the first-letter groups O, S, G, H and I. ChkStatus records
	 * whether any branch claimed the key, and only an unclaimed key reaches the N, R, P, C, T
	 * fallback at the end. Example: "N3" matches no exact key, and N is not a group letter, so N3
	 * is set if still null. "S3" is claimed by the S group and overwrites S3.
	 */
	private void Store2DB(String sKey, String sValue, int iType) {
		String TblName;
		int ChkStatus = 0;
		
		switch (iType) {
			case 1:
				if (ChkStatus == 0) {
			        // The device id goes to three places: the General table, a global value and
			        // the DeviceID preference.
			        if (sKey.compareToIgnoreCase("DI") == 0) {
			        	ObjBrasaRelDB.Add2Table("General", "DI", sValue);
			        	//Store DeviceID to Global Variable
			        	GlobalResources.r_sDeviceID = sValue;
			        	ChkStatus = 1;
			        	
			        	//Store DeviceID to Pref
			        	BrasaRelPref = PreferenceManager.getDefaultSharedPreferences(XMLContext);
			        	SharedPreferences.Editor edit = BrasaRelPref.edit();
			        	edit.putString("DeviceID", sValue);
			        	// commit writes synchronously, so the preference is saved before the walk
			        	// continues.
			        	edit.commit();
			        }
			        //BU
			        else if (sKey.compareToIgnoreCase("BU") == 0) {
			        	ObjBrasaRelDB.Add2Table("General", "BU", sValue);
			        	ChkStatus = 1;
			        }
			        //AA
			        else if (sKey.compareToIgnoreCase("AA") == 0) {
			        	ObjBrasaRelDB.Add2Table("Health", "AA", sValue);
			        	ChkStatus = 1;
			        }
			        //AV
			        else if (sKey.compareToIgnoreCase("AV") == 0) {
			        	ObjBrasaRelDB.Add2Table("Health", "AV", sValue);
			        	ChkStatus = 1;
			        }
			        //PH
			        else if (sKey.compareToIgnoreCase("PH") == 0) {
			        	ObjBrasaRelDB.Add2Table("General", "PH", sValue);
			        	ChkStatus = 1;
			        }
			        //PW
			        else if (sKey.compareToIgnoreCase("PW") == 0) {
			        	ObjBrasaRelDB.Add2Table("General", "PW", sValue);
			        	ChkStatus = 1;
			        }
			        //RD
			        else if (sKey.compareToIgnoreCase("RD") == 0) {
			        	ObjBrasaRelDB.Add2Table("General", "RD", sValue);
			        	ChkStatus = 1;
			        }
			        //A1
			        else if (sKey.compareToIgnoreCase("A1") == 0) {
			        	ObjBrasaRelDB.Add2Table("Human", "A1", sValue);
			        	ChkStatus = 1;
			        }
			        //A2
			        else if (sKey.compareToIgnoreCase("A2") == 0) {
			        	ObjBrasaRelDB.Add2Table("Human", "A2", sValue);
			        	ChkStatus = 1;
			        }
			        //UI
			        else if (sKey.compareToIgnoreCase("UI") == 0) {
			        	if (sValue != "") {
			        		ObjBrasaRelDB.Add2Table("Human", "UI", sValue);
			        		ChkStatus = 1;
			        		GlobalResources.r_sUImgUrl = sValue;
			        	}
			        }
			        
			        //O (Owner)   Start with O
			        if (sKey.substring(0, 1).compareToIgnoreCase("o") == 0) {
			        	ChkStatus = 1;
			        	TblName = "Owner";
			        	if (sKey.compareToIgnoreCase("OPT") == 0) {
			        		// OPT is only saved as the MyPrefUrl preference and is not written to
			        		// the Owner table.
			        		BrasaRelPref = PreferenceManager.getDefaultSharedPreferences(XMLContext);
				        	SharedPreferences.Editor edit = BrasaRelPref.edit();
				        	edit.putString("MyPrefUrl", sValue);
				        	edit.commit();
			        	}
			        	else if (sKey.compareToIgnoreCase("OU") == 0) {
			        		ObjBrasaRelDB.Add2Table(TblName, "OU", sValue);
			        	}
			        	else if (sKey.compareToIgnoreCase("ON") == 0) {
			        		ObjBrasaRelDB.Add2Table(TblName, "ON", sValue);
			        	}
			        	else if (sKey.compareToIgnoreCase("OI") == 0) {
			        		ObjBrasaRelDB.Add2Table(TblName, "OI", sValue);
			        	}
			        	else if (sKey.compareToIgnoreCase("OP") == 0) {
			        		ObjBrasaRelDB.Add2Table(TblName, "OP", sValue);
			        	}
			        	else if (sKey.compareToIgnoreCase("OT") == 0) {
			        		ObjBrasaRelDB.Add2Table(TblName, "OT", sValue);
			        	}
			        	else if (sKey.compareToIgnoreCase("OA") == 0) {
			        		ObjBrasaRelDB.Add2Table(TblName, "OA", sValue);
			        	}
			        	else if (sKey.compareToIgnoreCase("OF") == 0) {
			        		ObjBrasaRelDB.Add2Table(TblName, "OF", sValue);
			        	}
			        	else if (sKey.compareToIgnoreCase("OL") == 0) {
			        		ObjBrasaRelDB.Add2Table(TblName, "OL", sValue);
			        	}
			        	else if (sKey.compareToIgnoreCase("OV") == 0) {
			        		ObjBrasaRelDB.Add2Table(TblName, "OV", sValue);
			        	}
			        }
			        //S   (Sponsor) Start with S.
			        if (sKey.substring(0, 1).compareToIgnoreCase("S") == 0) {
			        	ChkStatus = 1;
			        	TblName = "Sponsor";
			        	if (sKey.compareToIgnoreCase("SU") == 0) {
			        		ObjBrasaRelDB.Add2Table(TblName, "SU", sValue);
			        	}
			        	else if (sKey.compareToIgnoreCase("SN") == 0) {
			        		ObjBrasaRelDB.Add2Table(TblName, "SN", sValue);
			        	}
			        	else if (sKey.compareToIgnoreCase("SI") == 0) {
			        		ObjBrasaRelDB.Add2Table(TblName, "SI", sValue);
			        	}
			        	else if (sKey.compareToIgnoreCase("SP") == 0) {
			        		ObjBrasaRelDB.Add2Table(TblName, "SP", sValue);
			        	}
			        	else if (sKey.compareToIgnoreCase("ST") == 0) {
			        		ObjBrasaRelDB.Add2Table(TblName, "ST", sValue);
			        	}
			        	else if (sKey.compareToIgnoreCase("SX") == 0) {
			        		//First filed as numbers of days add that in to current calender date
			        		Calendar rightNow = Calendar.getInstance();
			        		// The value is a number of days added to the current date. Example:
			        		// "30" gives the date thirty days from today, formatted by GetCalDate
			        		// mode 1. A non-numeric value throws NumberFormatException, which ends
			        		// the whole walk through the catch in ParseAndStore2DB.
			        		rightNow.add(Calendar.DATE, Integer.parseInt(sValue));
			        		
			        		//Then store the resulting date to database
			        		ObjBrasaRelDB.Add2Table(TblName, "SX", UseMyUtility.GetCalDate(rightNow, 1));
			        	}
			        	else if (sKey.compareToIgnoreCase("SA") == 0) {
			        		ObjBrasaRelDB.Add2Table(TblName, "SA", sValue);
			        	}
			        	else if (sKey.compareToIgnoreCase("SF") == 0) {
			        		ObjBrasaRelDB.Add2Table(TblName, "SF", sValue);
			        	}
			        	else if (sKey.compareToIgnoreCase("SL") == 0) {
			        		ObjBrasaRelDB.Add2Table(TblName, "SL", sValue);
			        	}
			        	else if (sKey.compareToIgnoreCase("SV") == 0) {
			        		ObjBrasaRelDB.Add2Table(TblName, "SV", sValue);
			        	}
			        	else if (sKey.compareToIgnoreCase("S0") == 0) {
			        		// The S0 to S6 keys are kept in fields rather than the Sponsor table.
			        		// StoreEC2DB later uses them as contact data.
			        		S0 = sValue;
			        	}
			        	else if (sKey.compareToIgnoreCase("S1") == 0) {
			        		S1 = sValue;
			        	}
			        	else if (sKey.compareToIgnoreCase("S2") == 0) {
			        		S2 = sValue;
			        	}
			        	else if (sKey.compareToIgnoreCase("S3") == 0) {
			        		S3 = sValue;
			        	}
			        	else if (sKey.compareToIgnoreCase("S4") == 0) {
			        		S4 = sValue;
			        	}
			        	else if (sKey.compareToIgnoreCase("S5") == 0) {
			        		S5 = sValue;
			        	}
			        	else if (sKey.compareToIgnoreCase("S6") == 0) {
			        		S6 = sValue;
			        	}
			        }
			        //G   (Human)   Start with G
			        if (sKey.substring(0, 1).compareToIgnoreCase("G") == 0) {
			        	TblName = "Human";
			        	ChkStatus = 1;
			        	if (sKey.compareToIgnoreCase("GN") == 0) {
			        		ObjBrasaRelDB.Add2Table(TblName, "GN", sValue);
			        	}
			        	else if (sKey.compareToIgnoreCase("GE") == 0) {
			        		ObjBrasaRelDB.Add2Table(TblName, "GE", sValue);
			        	}
			        	else if (sKey.compareToIgnoreCase("GB") == 0) {
			        		ObjBrasaRelDB.Add2Table(TblName, "GB", sValue);
			        	}
			        	else if (sKey.compareToIgnoreCase("GG") == 0) {
			        		ObjBrasaRelDB.Add2Table(TblName, "GG", sValue);
			        	}
			        	else if (sKey.compareToIgnoreCase("GW") == 0) {
			        		ObjBrasaRelDB.Add2Table(TblName, "GW", sValue);
			        	}
			        	else if (sKey.compareToIgnoreCase("GC") == 0) {
			        		ObjBrasaRelDB.Add2Table(TblName, "GC", sValue);
			        	}
			        	else if (sKey.compareToIgnoreCase("GS") == 0) {
			        		ObjBrasaRelDB.Add2Table(TblName, "GS", sValue);
			        	}
			        	else if (sKey.compareToIgnoreCase("GZ") == 0) {
			        		ObjBrasaRelDB.Add2Table(TblName, "GZ", sValue);
			        	}
			        	else if (sKey.compareToIgnoreCase("GY") == 0) {
			        		ObjBrasaRelDB.Add2Table(TblName, "GY", sValue);
			        	}
			        	else if (sKey.compareToIgnoreCase("GH") == 0) {
			        		ObjBrasaRelDB.Add2Table(TblName, "GH", sValue);
			        	}
			        	else if (sKey.compareToIgnoreCase("GD") == 0) {
			        		ObjBrasaRelDB.Add2Table(TblName, "GD", sValue);
			        	}
			        }
			        //H  (Health)  Start with H
			        if (sKey.substring(0, 1).compareToIgnoreCase("H") == 0) {
			        	TblName = "Health";
			        	ChkStatus = 1;
			        	if (sKey.compareToIgnoreCase("HT") == 0) {
			        		ObjBrasaRelDB.Add2Table(TblName, "HT", sValue);
			        	}
			        	else if (sKey.compareToIgnoreCase("HP") == 0) {
			        		ObjBrasaRelDB.Add2Table(TblName, "HP", sValue);
			        	}
			        	else if (sKey.compareToIgnoreCase("HB") == 0) {
			        		ObjBrasaRelDB.Add2Table(TblName, "HB", sValue);
			        	}
			        	else if (sKey.compareToIgnoreCase("HN") == 0) {
			        		ObjBrasaRelDB.Add2Table(TblName, "HN", sValue);
			        	}
			        	else if (sKey.compareToIgnoreCase("HE") == 0) {
			        		ObjBrasaRelDB.Add2Table(TblName, "HE", sValue);
			        	}
			        	else if (sKey.compareToIgnoreCase("HL") == 0) {
			        		ObjBrasaRelDB.Add2Table(TblName, "HL", sValue);
			        	}
			        	else if (sKey.compareToIgnoreCase("HC") == 0) {
			        		ObjBrasaRelDB.Add2Table(TblName, "HC", sValue);
			        	}
			        	else if (sKey.compareToIgnoreCase("HD") == 0) {
			        		ObjBrasaRelDB.Add2Table(TblName, "HD", sValue);
			        	}
			        	else if (sKey.compareToIgnoreCase("HO") == 0) {
			        		ObjBrasaRelDB.Add2Table(TblName, "HO", sValue);
			        	}
			        	else if (sKey.compareToIgnoreCase("HF") == 0) {
			        		ObjBrasaRelDB.Add2Table(TblName, "HF", sValue);
			        	}
			        	else if (sKey.compareToIgnoreCase("HA") == 0) {
			        		ObjBrasaRelDB.Add2Table(TblName, "HA", sValue);
			        	}
			        	else if (sKey.compareToIgnoreCase("HM") == 0) {
			        		ObjBrasaRelDB.Add2Table(TblName, "HM", sValue);
			        	}
			        	else if (sKey.compareToIgnoreCase("HH") == 0) {
			        		ObjBrasaRelDB.Add2Table(TblName, "HH", sValue);
			        	}
			        }
			        //I  Insurance  Start with I
			        if (sKey.substring(0, 1).compareToIgnoreCase("I") == 0) {
			        	ChkStatus = 1;
			        	TblName = "Insurance";
			        	if (sKey.compareToIgnoreCase("IN") == 0) {
			        		ObjBrasaRelDB.Add2Table(TblName, "IN", sValue);
			        	}
			        	else if (sKey.compareToIgnoreCase("IR") == 0) {
			        		ObjBrasaRelDB.Add2Table(TblName, "IR", sValue);
			        	}
			        	else if (sKey.compareToIgnoreCase("IT") == 0) {
			        		sValue = "";
			        		if (sValue != null && sValue.trim().length() > 0) {
			        			ObjBrasaRelDB.Add2Table(TblName, "IT", sValue);
			        		}
			        	}
			        	else if (sKey.compareToIgnoreCase("IA") == 0) {
			        		ObjBrasaRelDB.Add2Table(TblName, "IA", sValue);
			        	}
			        	else if (sKey.compareToIgnoreCase("IP") == 0) {
			        		ObjBrasaRelDB.Add2Table(TblName, "IP", sValue);
			        	}
			        	else if (sKey.compareToIgnoreCase("IE") == 0) {
			        		sValue = "";
			        		if (sValue.trim().length() > 2) {
			        			ObjBrasaRelDB.Add2Table(TblName, "IE", sValue);
			        		}
			        	}
			        }
					
					// Reached only by keys no earlier branch claimed. The null checks make the
					// first occurrence of each key win.
					if (ChkStatus == 0) {
						if (sKey.compareToIgnoreCase("N0") == 0) {
		        			if (N0 == null)
		        				N0 = sValue;
		        		}
		        		else if (sKey.compareToIgnoreCase("R0") == 0) {
		        			if (R0 == null)
		        				R0 = sValue;
		        		}
		        		else if (sKey.compareToIgnoreCase("P0") == 0) {
		        			if (P0 == null)
		        				P0 = sValue;
		        		}
		        		else if (sKey.compareToIgnoreCase("C0") == 0) {
		        			if (C0 == null)
		        				C0 = sValue;
		        		}
		        		else if (sKey.compareToIgnoreCase("T0") == 0) {
		        			if (T0 == null)
		        				T0 = sValue;
		        		}
		        		else if (sKey.compareToIgnoreCase("N1") == 0) {
		        			if (N1 == null)
	        					N1 = sValue;
		        		}
		        		else if (sKey.compareToIgnoreCase("R1") == 0) {
		        			if (R1 == null)
		        				R1 = sValue;
		        		}
		        		else if (sKey.compareToIgnoreCase("P1") == 0) {
		        			if (P1 == null)
		        				P1 = sValue;
		        		}
		        		else if (sKey.compareToIgnoreCase("C1") == 0) {
		        			if (C1 == null)
		        				C1 = sValue;
		        		}
		        		else if (sKey.compareToIgnoreCase("T1") == 0) {
		        			if (T1 == null)
		        				T1 = sValue;
		        		}
		        		else if (sKey.compareToIgnoreCase("N2") == 0) {
		        			if (N2 == null)
		        				N2 = sValue;
		        		}
		        		else if (sKey.compareToIgnoreCase("R2") == 0) {
		        			if (R2 == null)
		        				R2 = sValue;
		        		}
		        		else if (sKey.compareToIgnoreCase("P2") == 0) {
		        			if (P2 == null)
		        				P2 = sValue;
		        		}
		        		else if (sKey.compareToIgnoreCase("C2") == 0) {
		        			if (C2 == null)
		        				C2 = sValue;
		        		}
		        		else if (sKey.compareToIgnoreCase("T2") == 0) {
		        			if (T2 == null)
		        				T2 = sValue;
		        		}
		        		else if (sKey.compareToIgnoreCase("N3") == 0) {
		        			if (N3 == null)
		        				N3 = sValue;
		        		}
		        		else if (sKey.compareToIgnoreCase("R3") == 0) {
		        			if (R3 == null)
		        				R3 = sValue;
		        		}
		        		else if (sKey.compareToIgnoreCase("P3") == 0) {
		        			if (P3 == null)
		        				P3 = sValue;
		        		}
		        		else if (sKey.compareToIgnoreCase("C3") == 0) {
		        			if (C3 == null)
		        				C3 = sValue;
		        		}
		        		else if (sKey.compareToIgnoreCase("T3") == 0) {
		        			if (T3 == null)
		        				T3 = sValue;
		        		}
		        		else if (sKey.compareToIgnoreCase("N4") == 0) {
		        			if (N4 == null)
		        				N4 = sValue;
		        		}
		        		else if (sKey.compareToIgnoreCase("R4") == 0) {
		        			if (R4 == null)
		        				R4 = sValue;
		        		}
		        		else if (sKey.compareToIgnoreCase("P4") == 0) {
		        			if (P4 == null)
		        				P4 = sValue;
		        		}
		        		else if (sKey.compareToIgnoreCase("C4") == 0) {
		        			if (C4 == null)
		        				C4 = sValue;
		        		}
		        		else if (sKey.compareToIgnoreCase("T4") == 0) {
		        			if (T4 == null)
		        				T4 = sValue;
		        		}
		        		else if (sKey.compareToIgnoreCase("N5") == 0) {
		        			if (N5 == null)
		        				N5 = sValue;
		        		}
		        		else if (sKey.compareToIgnoreCase("R5") == 0) {
		        			if (R5 == null)
		        				R5 = sValue;
		        		}
		        		else if (sKey.compareToIgnoreCase("P5") == 0) {
		        			if (P5 == null)
		        				P5 = sValue;
		        		}
		        		else if (sKey.compareToIgnoreCase("C5") == 0) {
		        			if (C5 == null)
		        				C5 = sValue;
		        		}
		        		else if (sKey.compareToIgnoreCase("T5") == 0) {
		        			if (T5 == null)
		        				T5 = sValue;
		        		}
		        		else if (sKey.compareToIgnoreCase("N6") == 0) {
		        			if (N6 == null)
		        				N6 = sValue;
		        		}
		        		else if (sKey.compareToIgnoreCase("R6") == 0) {
		        			if (R6 == null)
		        				R6 = sValue;
		        		}
		        		else if (sKey.compareToIgnoreCase("P6") == 0) {
		        			if (P6 == null)
		        				P6 = sValue;
		        		}
		        		else if (sKey.compareToIgnoreCase("C6") == 0) {
		        			if (C6 == null)
		        				C6 = sValue;
		        		}
		        		else if (sKey.compareToIgnoreCase("T6") == 0) {
		        			if (T6 == null)
		        				T6 = sValue;
		        		}
					}
				}
				break;
		}
	}
	
	//Store CallContact and Communique Data
	private void StoreCustomData(int iKey) {
		//Store CallContact Record Here
		try {
			// Turns the joined record strings into rows. Type 1 writes call contacts, type 2
			// writes communiques, and any other type does nothing. An exception, such as a null
			// slot left when an element never got a non-blank ref, is logged, and the remaining
			// records of that call are skipped.
			switch (iKey) {
				case 1:
					if (CallArray != null) {
						// The flag is set as soon as the array exists, before any row is written.
						GlobalResources.r_bHasCustomCall = true;
						for (int i = 0; i < CallArray.length; i++) {
							// String.split treats the separator as a regular expression, and the
							// same rule applies to every split on GlobalResources.sSeprator below.
							String[] sArray = CallArray[i].split(GlobalResources.sSeprator);
							if (sArray.length > 0) {
								String sCC = null, sRR = null, sSS = null, sXD = null;
								for (int j = 0; j < sArray.length; j++) {
									// Only pairs that split into exactly two parts are used. "cc="
									// gives one part because split drops trailing empty strings,
									// and a value containing "=" gives three, so both pairs are
									// skipped.
									String[] sKeyValue = sArray[j].split("=");
									if (sKeyValue.length == 2) {
										if (sKeyValue[0].compareToIgnoreCase("cc")==0) {
											sCC = sKeyValue[1];
										}
										else if (sKeyValue[0].compareToIgnoreCase("rr")==0) {
											sRR = sKeyValue[1];
										}
										else if (sKeyValue[0].compareToIgnoreCase("ss")==0) {
											sSS = sKeyValue[1];
										}
										else if (sKeyValue[0].compareToIgnoreCase("xd")==0) {
											sXD = sKeyValue[1];
										}
									}
								}
								
								// Keys missing from the record are passed as null.
								ObjBrasaRelDB.AddCallContacts(sCC, sRR, sSS, sXD);
							}
						}
					}
					break;
				case 2:
					if (CommuArray != null) {
						GlobalResources.r_bHasCustomCommu = true;
						for (int i = 0; i < CommuArray.length; i++) {
							String[] sArray = CommuArray[i].split(GlobalResources.sSeprator);
							if (sArray.length > 0) {
								String sAA = null, sLL = null, sXD = null;
								for (int j = 0; j < sArray.length; j++) {
									String[] sKeyValue = sArray[j].split("=");
									if (sKeyValue.length == 2) {
										if (sKeyValue[0].compareToIgnoreCase("aa")==0) {
											sAA = sKeyValue[1];
										}
										else if (sKeyValue[0].compareToIgnoreCase("ll")==0) {
											sLL = sKeyValue[1];
										}
										else if (sKeyValue[0].compareToIgnoreCase("xd")==0) {
											sXD = sKeyValue[1];
										}
									}
								}
								// Every ll value is also collected in r_CustomCommu, joined with
								// the separator in record order.
								if (sLL != null) {
									if (GlobalResources.r_CustomCommu == null) {
										GlobalResources.r_CustomCommu = sLL;
									}
									else {
										GlobalResources.r_CustomCommu = GlobalResources.r_CustomCommu + GlobalResources.sSeprator + sLL;
									}
								}
								ObjBrasaRelDB.AddCommunique(sAA, sLL, sXD);
							}
						}
					}
					break;
			}
		}
		catch (Exception ex) {
			Log.d("Store Data: " + iKey, ex.toString());
		}
	}
	
	//Store Essential Data
	private void StoreEssentialData(String[] sDataArray) {
		// Each slot is one essential record. A slot whose string has no usable pairs still
		// produces a row, with all fields null.
		if (sDataArray.length > 0) {
			for (int i = 0; i < sDataArray.length; i++) {
				String[] sArray = sDataArray[i].split(GlobalResources.sSeprator);
				if (sArray.length > 0) {
					String slist = null, ssecname = null, sname = null, sicon = null, sfone = null, sxtra = null, sXD = null;
					for (int j = 0; j < sArray.length; j++) {
						String[] sKeyValue = sArray[j].split("=");
						if (sKeyValue.length == 2) {
							// The list key fills slist, sect fills the section name and expd fills
							// the expiry argument.
							if (sKeyValue[0].compareToIgnoreCase("list") == 0) {
								slist = sKeyValue[1];
								
							}
							else if (sKeyValue[0].compareToIgnoreCase("sect") == 0) {
								ssecname = sKeyValue[1];
							}
							else if (sKeyValue[0].compareToIgnoreCase("name")==0) {
								sname = sKeyValue[1];
							}
							else if (sKeyValue[0].compareToIgnoreCase("icon")==0) {
								sicon = sKeyValue[1];
							}
							else if (sKeyValue[0].compareToIgnoreCase("fone")==0) {
								sfone = sKeyValue[1];
							}
							else if (sKeyValue[0].compareToIgnoreCase("xtra")==0) {
								sxtra = sKeyValue[1];
							}
							else if (sKeyValue[0].compareToIgnoreCase("expd")==0) {
								sXD = sKeyValue[1];
							}
						}
					}
					
					//Add all extra values to result variable
					if (sxtra != null) {
						if (GlobalResources.r_EssentialXtra == null) {
							GlobalResources.r_EssentialXtra = sxtra;
						}
						else {
							GlobalResources.r_EssentialXtra = GlobalResources.r_EssentialXtra + GlobalResources.sSeprator + sxtra;
						}
					}
					
					ObjBrasaRelDB.AddEssentialNumbers(slist, ssecname, sname, sicon, sfone, sxtra, sXD);
				}
			}
		}
	}
	
	//Store Accessories Data
	private void StoreAccessories(String[] sDataArray) {
		if (sDataArray.length > 0) {
			for (int i = 0; i < sDataArray.length; i++) {
				String[] sArray = sDataArray[i].split(GlobalResources.sSeprator);
				if (sArray.length > 0) {
					// sAsect starts as the four-letter text "null", not a null reference, so a
					// record without a sect key passes that text to AddAccessories.
					String slist = null, sAname = null, sAicon = null, sAPhone = null, sAinfo = null, sAsell = null, sAExp = null, sAsect = "null";
					for (int j = 0; j < sArray.length; j++) {
						String[] sKeyValue = sArray[j].split("=");
						if (sKeyValue.length == 2) {
							if (sKeyValue[0].compareToIgnoreCase("list") == 0) {
								slist = sKeyValue[1];
							}
							else if (sKeyValue[0].compareToIgnoreCase("sect") == 0) {
								sAsect = sKeyValue[1];
							}
							else if (sKeyValue[0].compareToIgnoreCase("name")==0) {
								sAname = sKeyValue[1];
							}
							else if (sKeyValue[0].compareToIgnoreCase("icon")==0) {
								sAicon = sKeyValue[1];
							}
							else if (sKeyValue[0].compareToIgnoreCase("fone")==0) {
								sAPhone = sKeyValue[1];
							}
							else if (sKeyValue[0].compareToIgnoreCase("info")==0) {
								sAinfo = sKeyValue[1];
							}
							else if (sKeyValue[0].compareToIgnoreCase("sell")==0) {
								sAsell = sKeyValue[1];
							}
							else if (sKeyValue[0].compareToIgnoreCase("expd")==0) {
								sAExp = sKeyValue[1];
							}
						}
					}
					
					// Apart from the section, any key the record lacks is passed as null.
					ObjBrasaRelDB.AddAccessories(slist, sAsect, sAname, sAicon, sAPhone, sAinfo, sAsell, sAExp);
				}
			}
		}
	}
	
	//Escape single quotes so a value can be placed inside an SQL string literal
	private static String EscapeSqlValue(String sValue) {
		// Null turns into the text null. Callers wrap every result in quotes, so such a column
		// stores the string 'null', not SQL NULL.
		if (sValue == null) {
			return "null";
		}
		// Doubling each single quote keeps the value inside its quoted literal. Example: it's
		// becomes it''s.
		return sValue.replace("'", "''");
	}
	
	//Store Cause and Sponsor Cause data with their contributions
	private void StoreCauseData(String[] sCauseDataArray, String[] CauseContriDataArray) {
		try {
			// With contributions present, slot 0 is read as a sponsor cause with the
			// Sponsor-prefixed keys and all other slots as plain cause entries. Without
			// contributions, every slot is read as a plain cause.
			boolean bHasContri = false;
			if (CauseContriDataArray != null)
				bHasContri = true;
			
			if (sCauseDataArray != null) {
				if (sCauseDataArray.length > 0) {
					for (int i = 0; i < sCauseDataArray.length; i++) {
						String[] sArray = sCauseDataArray[i].split(GlobalResources.sSeprator);
						if (sArray.length > 0) {
							String scauseid = null, scname = null, sclogo = null, scsortpos = null;
							String scdesc = null, scimage = null, sclink = null, scphone = null;
							String sselstatus = null;
							
							for (int j = 0; j < sArray.length; j++) {
								String[] sKeyValue = sArray[j].split("=");
									if (i==0 && bHasContri) {	//means sponsor company
										if (sKeyValue.length == 2) {
											if (sKeyValue[0].compareToIgnoreCase("SponsorCauseID") == 0) {
												scauseid = sKeyValue[1];
											}
											else if (sKeyValue[0].compareToIgnoreCase("SponsorCName") == 0) {
												scname = sKeyValue[1];
											}
											else if (sKeyValue[0].compareToIgnoreCase("SponsorCLogo") == 0) {
												sclogo = sKeyValue[1];
											}
											else if (sKeyValue[0].compareToIgnoreCase("SponsorCDesc") == 0) {
												scdesc = sKeyValue[1];
											}
											else if (sKeyValue[0].compareToIgnoreCase("SponsorCImage") == 0) {
												scimage = sKeyValue[1];
											}
											else if (sKeyValue[0].compareToIgnoreCase("SponsorCLink") == 0) {
												sclink = sKeyValue[1];
											}
											else if (sKeyValue[0].compareToIgnoreCase("SponsorCPhone") == 0) {
												scphone = sKeyValue[1];
											}
											else if (sKeyValue[0].compareToIgnoreCase("SponsorCPref") == 0) {
												sselstatus = sKeyValue[1];
											}
											else if (sKeyValue[0].compareToIgnoreCase("SponsorCSortPos") == 0) {
												scsortpos = sKeyValue[1];
											}
										}
									}
									else {
										if (sKeyValue.length == 2) {
											if (sKeyValue[0].compareToIgnoreCase("CauseID") == 0) {
												scauseid = sKeyValue[1];
											}
											else if (sKeyValue[0].compareToIgnoreCase("CName") == 0) {
												scname = sKeyValue[1];
											}
											else if (sKeyValue[0].compareToIgnoreCase("CLogo") == 0) {
												sclogo = sKeyValue[1];
											}
											else if (sKeyValue[0].compareToIgnoreCase("CSortPos") == 0) {
												scsortpos = sKeyValue[1];
											}
										}
									}
							}
							// Set once, from the first record that runs this step. Plain cause
							// records never assign scimage, so they can only set it to null.
							if (GlobalResources.r_MyCauseImages == null) {
								GlobalResources.r_MyCauseImages = scimage;
							}
							
							Cursor myCursor = null;
							boolean bRecExist = false;
							String sQuery;
							if (i==0 && bHasContri) {	//means sponsor company
								//First add Cause information
								myCursor = ObjBrasaRelDB.ExecRawQuery("Select Count(*) from MyCause where causeid="+ Integer.valueOf(scauseid));
								if (myCursor.getCount() > 0 ) {
									if (myCursor.getInt(0) > 0) {
										bRecExist = true;
									}
								}
								myCursor.close();
								
								// A cause id that already exists in MyCause is not inserted again,
								// and then its contributions are not stored either.
								if (bRecExist == false) {
									sQuery = "INSERT INTO MyCause(causeid, cname, clogo, cdesc, cimage, clink, cphone, bselstatus, csortpos) Values(";
									sQuery = sQuery + Integer.valueOf(scauseid) + ", '" + EscapeSqlValue(scname) + "', '" + EscapeSqlValue(sclogo) + "', '" + EscapeSqlValue(scdesc) + "', ";
									sQuery = sQuery + "'" + EscapeSqlValue(scimage) + "', " + "'" + EscapeSqlValue(sclink) + "', '" + EscapeSqlValue(scphone) + "', '" + EscapeSqlValue(sselstatus) + "', '";
									sQuery = sQuery +  EscapeSqlValue(scsortpos) + "')";
									ObjBrasaRelDB.ExecRawQuery(sQuery).close();
									
									//Store CauseContribution Array to DB
									int icid = 0;
									// The largest cid serves only as a check that MyCause holds at
									// least one row before contributions are added.
									myCursor = ObjBrasaRelDB.ExecRawQuery("Select Max(cid) from MyCause");
									if (myCursor.getCount() > 0) {
										icid = myCursor.getInt(0);
									}
									myCursor.close();
									
									if (icid > 0) {
										// A ";" means several contributions were joined by the
										// walk. Splitting on ";" followed by the separator gives
										// one string per contribution. Both Sponsor-prefixed and
										// plain key names are accepted.
										if (CauseContriDataArray[i].contains(";") == true) {	//Check is multi-contribution available
											String[] sMultiContriArray = CauseContriDataArray[i].split(";" + GlobalResources.sSeprator);
											
											for (int mci = 0; mci < sMultiContriArray.length; mci++) {
												String[] sTempArray = sMultiContriArray[mci].split(GlobalResources.sSeprator);
												String sCSCode = null, sCKeyWord = null, sCDonate = null, sCMultiple = null, sCProvider = null;
												for (int j = 0; j < sTempArray.length; j++) {
														String[] sKeyValue = sTempArray[j].split("="); 
														if (sKeyValue.length == 2) {
															if (sKeyValue[0].compareToIgnoreCase("SponsorCSCode") == 0 ||
																sKeyValue[0].compareToIgnoreCase("CSCode") == 0) {
																sCSCode = sKeyValue[1];
															}
															else if (sKeyValue[0].compareToIgnoreCase("SponsorCKeyWord") == 0 ||
																 	 sKeyValue[0].compareToIgnoreCase("CKeyWord") == 0) {
																sCKeyWord = sKeyValue[1];
															}
															else if (sKeyValue[0].compareToIgnoreCase("SponsorCDonate") == 0 ||
																     sKeyValue[0].compareToIgnoreCase("CDonate") == 0) {
																sCDonate = sKeyValue[1];
															}
															else if (sKeyValue[0].compareToIgnoreCase("SponsorCMultiple") == 0 ||
																	 sKeyValue[0].compareToIgnoreCase("CMultiple") == 0) {
																sCMultiple = sKeyValue[1];
															}
															else if (sKeyValue[0].compareToIgnoreCase("SponsorCProvider") == 0 ||
																     sKeyValue[0].compareToIgnoreCase("CProvider") == 0) {
																sCProvider = sKeyValue[1];
															}
														}
												}
												//Add them to DB
												sQuery = "INSERT INTO MyCauseContri(cid, cscode, ckeyword, cdonate, cmultiple, cprovider) Values(";
												// The cid column receives the numeric cause id
												// parsed above.
												sQuery = sQuery + Integer.valueOf(scauseid) + ", '" + EscapeSqlValue(sCSCode) + "', '" + EscapeSqlValue(sCKeyWord) + "', ";
												sQuery = sQuery + "'" + EscapeSqlValue(sCDonate) + "', '" + EscapeSqlValue(sCMultiple) + "', '" + EscapeSqlValue(sCProvider) + "')";
												ObjBrasaRelDB.ExecRawQuery(sQuery);
											}
										}
										else {
											// With a single contribution, the whole slot string is
											// parsed as one record.
											String[] sTempArray = CauseContriDataArray[i].split(GlobalResources.sSeprator);
											String sCSCode = null, sCKeyWord = null, sCDonate = null, sCMultiple = null, sCProvider = null;
											for (int j = 0; j < sTempArray.length; j++) {
													String[] sKeyValue = sTempArray[j].split("="); 
													if (sKeyValue.length == 2) {
														if (sKeyValue[0].compareToIgnoreCase("SponsorCSCode") == 0 ||
															sKeyValue[0].compareToIgnoreCase("CSCode") == 0) {
															sCSCode = sKeyValue[1];
														}
														else if (sKeyValue[0].compareToIgnoreCase("SponsorCKeyWord") == 0 ||
															 	 sKeyValue[0].compareToIgnoreCase("CKeyWord") == 0) {
															sCKeyWord = sKeyValue[1];
														}
														else if (sKeyValue[0].compareToIgnoreCase("SponsorCDonate") == 0 ||
															     sKeyValue[0].compareToIgnoreCase("CDonate") == 0) {
															sCDonate = sKeyValue[1];
														}
														else if (sKeyValue[0].compareToIgnoreCase("SponsorCMultiple") == 0 ||
																 sKeyValue[0].compareToIgnoreCase("CMultiple") == 0) {
															sCMultiple = sKeyValue[1];
														}
														else if (sKeyValue[0].compareToIgnoreCase("SponsorCProvider") == 0 ||
															     sKeyValue[0].compareToIgnoreCase("CProvider") == 0) {
															sCProvider = sKeyValue[1];
														}
													}
											}
											//Add them to DB
											sQuery = "INSERT INTO MyCauseContri(cid, cscode, ckeyword, cdonate, cmultiple, cprovider) Values(";
											sQuery = sQuery + Integer.valueOf(scauseid) + ", '" + EscapeSqlValue(sCSCode) + "', '" + EscapeSqlValue(sCKeyWord) + "', ";
											sQuery = sQuery + "'" + EscapeSqlValue(sCDonate) + "', '" + EscapeSqlValue(sCMultiple) + "', '" + EscapeSqlValue(sCProvider) + "')";
											ObjBrasaRelDB.ExecRawQuery(sQuery).close();
										}
									}
								}
							}
							else {
								// Plain cause entries get the same existence check, then an insert
								// of only id, name, logo and sort position, with bselstatus fixed
								// at '0'.
								myCursor = ObjBrasaRelDB.ExecRawQuery("Select Count(*) from MyCause where causeid="+ Integer.valueOf(scauseid));
								if (myCursor.getCount() > 0 ) {
									if (myCursor.getInt(0) > 0) {
										bRecExist = true;
									}
								}
								myCursor.close();
								
								if (bRecExist == false) {
									sQuery = "INSERT INTO MyCause(causeid, cname, clogo, bselstatus, csortpos) Values(";
									sQuery = sQuery + Integer.valueOf(scauseid) + ", '" + EscapeSqlValue(scname) + "', '" + EscapeSqlValue(sclogo) + "', '0', '" + EscapeSqlValue(scsortpos) + "')";
									ObjBrasaRelDB.ExecRawQuery(sQuery).close();
								}
							}
						}
					}
				}
			}
		}
		catch (Exception ex) {
			System.out.println("Error :" + ex.toString());
		}
	}
	
	/**
	 * Writes two timestamps to General. ND is the current time formatted as month-day-year, time
	 * and zone, and RD is today's date from GetCalDate mode 1.
	 */
	private void StoreRegiDate2DB() {
		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy hh:mm:ss zzz");
		Date CurrentTime = new Date();
		ObjBrasaRelDB.Add2Table("General", "ND", formatter.format(CurrentTime));
		
		Calendar rightNow = Calendar.getInstance();
		// Runs after the walk, so it replaces any RD value the reply stored through Store2DB.
		ObjBrasaRelDB.Add2Table("General", "RD", UseMyUtility.GetCalDate(rightNow, 1));
	}
	
	/**
	 * Writes up to seven emergency contact rows, one per index from 0 to 6. An index is written
	 * only when its N field is non-blank, while its other fields may be null. Example: with only
	 * N0 and N2 set, two rows are added and index 1 is skipped.
	 */
	private void StoreEC2DB() {
		if (N0 != null && N0.trim().length() > 0)
			ObjBrasaRelDB.Add2EContacts(N0, R0, P0, S0, C0, T0);
		if (N1 != null && N1.trim().length() > 0)
			ObjBrasaRelDB.Add2EContacts(N1, R1, P1, S1, C1, T1);
		if (N2 != null && N2.trim().length() > 0)
			ObjBrasaRelDB.Add2EContacts(N2, R2, P2, S2, C2, T2);
		if (N3 != null && N3.trim().length() > 0)
			ObjBrasaRelDB.Add2EContacts(N3, R3, P3, S3, C3, T3);
		if (N4 != null && N4.trim().length() > 0)
			ObjBrasaRelDB.Add2EContacts(N4, R4, P4, S4, C4, T4);
		if (N5 != null && N5.trim().length() > 0)
			ObjBrasaRelDB.Add2EContacts(N5, R5, P5, S5, C5, T5);
		if (N6 != null && N6.trim().length() > 0)
			ObjBrasaRelDB.Add2EContacts(N6, R6, P6, S6, C6, T6);
	}
	
	/**
	 * Returns a stream only when UseMyUtility reports the named file as existing. The URL is built
	 * by prefixing r_sFilePathHeader to the name. A missing file or an IOException, including a
	 * malformed URL, gives null.
	 */
	private InputStream getIStream(String url) {
		  try {
			  if (UseMyUtility.ChkFileExists(url) == true) {
			      URL aURL = new URL(GlobalResources.r_sFilePathHeader + url);
			      URLConnection conn = aURL.openConnection();
			      conn.connect();
			      return conn.getInputStream();
			  }
		  } catch (IOException e) {
		      System.out.println("Error getting bitmap");
		  }
		  return null;
	}
	
	/**
	 * Clears every table this class fills, along with the files they point to. The paths are read
	 * from General (FC key), ESectionsEntry and MyCause before those tables are emptied, because
	 * afterwards the paths are gone. Any exception is printed and ends the remaining steps.
	 */
	private void DeleteDBData() {
		try {
			// A local connection that hides the field, opened and closed within this method.
			DB_Open_BrasaRelDB ObjBrasaRelDB = new DB_Open_BrasaRelDB();
			ObjBrasaRelDB.OpenDB();
			Cursor mCursor = ObjBrasaRelDB.ExecRawQuery("Select sValue from General where sKey='FC'");
			
			if (mCursor.getCount() > 0) {
				mCursor.moveToFirst();
				// Walks the rows by count, deleting the file named in the first column of each
				// row.
				for (int i = 0; i < mCursor.getCount(); i++) {
					UseMyUtility.DeleteFile(mCursor.getString(0));
					mCursor.moveToNext();
				}
			}
			mCursor.close();
			
			//Delete E SectionsImages
			mCursor = ObjBrasaRelDB.ExecRawQuery("Select esxtra from ESectionsEntry");
			if (mCursor.getCount() > 0) {
				mCursor.moveToFirst();
				for (int i = 0; i < mCursor.getCount(); i++) {
					UseMyUtility.DeleteFile(mCursor.getString(0));
					mCursor.moveToNext();
				}
			}
			mCursor.close();
			
			mCursor = ObjBrasaRelDB.ExecRawQuery("Select cimage from MyCause");
			if (mCursor.getCount() > 0) {
				mCursor.moveToFirst();
				for (int i = 0; i < mCursor.getCount(); i++) {
					UseMyUtility.DeleteFile(mCursor.getString(0));
					mCursor.moveToNext();
				}
			}
			mCursor.close();
			
			// Every table is emptied by a raw query, and the returned cursor is closed right away.
			ObjBrasaRelDB.ExecRawQuery("Delete from Human").close();
			ObjBrasaRelDB.ExecRawQuery("Delete from General").close();
			ObjBrasaRelDB.ExecRawQuery("Delete from Health").close();
			ObjBrasaRelDB.ExecRawQuery("Delete from EContacts").close();
			ObjBrasaRelDB.ExecRawQuery("Delete from Insurance").close();
			ObjBrasaRelDB.ExecRawQuery("Delete from Owner").close();
			
			ObjBrasaRelDB.ExecRawQuery("Delete from Sponsor").close();
			ObjBrasaRelDB.ExecRawQuery("Delete from SponsorCalls").close();
			ObjBrasaRelDB.ExecRawQuery("Delete from SponsorLinks").close();
			
			ObjBrasaRelDB.ExecRawQuery("Delete from EAlerts").close();
			ObjBrasaRelDB.ExecRawQuery("Delete from ESectionsEntry").close();
			
			ObjBrasaRelDB.ExecRawQuery("Delete from MyCause").close();
			ObjBrasaRelDB.ExecRawQuery("Delete from MyCauseContri").close();
			ObjBrasaRelDB.ExecRawQuery("Delete from ICEinfo_Alert").close();
			ObjBrasaRelDB.ExecRawQuery("Delete from Accessories").close();
			
			
			//Finally Close Db
			ObjBrasaRelDB.CloseDB();
			
			//Delete stored files
			UseMyUtility.DeleteFile("SrvResponse.XML");
			UseMyUtility.DeleteFile("current_new.gif");
			
			// File.delete removes a directory only when it is empty, so a directory that still
			// holds files stays in place.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				File sddir = new File(GlobalResources.r_sSDCardPath);
				if (sddir.exists()) {
					sddir.delete();
				}
			}
			
		} catch (Exception ex) {
			System.out.println("Error (DeleteDBData): " + ex.toString());
		}
	}
	
	/**
	 * Resets the global values that describe the last reply, so nothing from an earlier reply
	 * survives into the new parse. Strings become null and flags become false.
	 */
	private void ClearGetResources() {
		GlobalResources.r_sSponsorFullName = null;
		GlobalResources.r_sSponsorName = null;
		GlobalResources.r_sSponsorImg = null;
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
	
		// Only the reference is dropped; this method does not close the cursor.
		GlobalResources.r_ECursor = null;
		
		GlobalResources.r_sAllergy = null;
		GlobalResources.r_sMedi = null;
		GlobalResources.r_sHistory = null;
		
		GlobalResources.r_bSponsorExpire = false;
		GlobalResources.r_bBrasaRelLock = false;
		
		GlobalResources.r_ArrEAlerts = null;
		
		GlobalResources.r_bHasCustomCall = false;
		GlobalResources.r_bHasCustomCommu = false;
		GlobalResources.r_bCauseListChange = false;
		GlobalResources.r_HasNotiAlerts = false;
		GlobalResources.r_bICETestMsg = false;
		GlobalResources.r_sShowNotifications_Type = null;
		GlobalResources.r_bIsNonProfit = false;
	}
}
