/*
 * Shows the user's causes from the local MyCause table as a list and lets a long press add a cause
 * to the user's selection or remove it. GetListItems fills the list and the position-to-id array.
 * onCreateContextMenu reads the row's status and sets the bAdd/bRemove flags that
 * onContextItemSelected and _doAfterServerResponse act on. UpdateMyCasueAtSrv sends the change to
 * the server on a worker thread; for an add, that thread also parses the returned XML into MyCause
 * and MyCauseContri and downloads the cause image. It then posts back to the UI thread to set the
 * local status and rebuild the list, and the two threads share iCauseID, SrvResponse and the flags
 * through fields.
 */
package net.brasarel.brasarel;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.AdapterView;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LA_PCauesList extends ListActivity {

	/**
	 * Progress dialog shown while a server update runs; _doAfterServerResponse dismisses it.
	 */
	ProgressDialog dialog;
	/**
	 * Cause id of the last chosen menu row, kept in a field because the posted UI callback takes
	 * no arguments.
	 */
	int iCauseID;
	/**
	 * Cause ids in list order, so index i is the id of the row at adapter position i; each
	 * GetListItems call rebuilds it.
	 */
	int[] iMyCauseIDArr                 = null;
	/**
	 * Set by onCreateContextMenu from the row's current status, so at most one of the two is true;
	 * _doAfterServerResponse resets both once the change is applied.
	 */
	boolean bAdd                        = false;
	boolean bRemove                     = false;
	/**
	 * Query string and URL-decoded reply of the last server call, written on the worker thread;
	 * ChkXML_AndReadCauseInfo parses SrvResponse.
	 */
	String SrvRequest                   = null;
	String SrvResponse                  = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.imgtext_listview_ui);
        
        // A long press on a row opens the add/remove menu built in onCreateContextMenu.
        registerForContextMenu(getListView());		
        GetListItems();
	}	
	
	// Doubles single quotes so a value can sit inside an SQL string literal
	private static String EscapeSql(String sValue) {
		if(sValue == null) {
			return null;
		}
		return sValue.replace("'", "''");
	}
	
	private void GetListItems() {
		try {			
	        ArrayList<Communique> CommuniList = new ArrayList<Communique>();	        
	        
	        DB_Open_BrasaRelDB ObjBrasaRelDB = new DB_Open_BrasaRelDB();
	        ObjBrasaRelDB.OpenDB();
	        // Selects every cause except the one whose name matches the sponsor's full name,
	        // compared trimmed and in lower case, so the sponsor's own cause never appears as a
	        // row.
	        String sQuery = "Select causeid, cname, bselstatus from MyCause where lower(cname)<>'" + EscapeSql(GlobalResources.r_sSponsorFullName.trim().toLowerCase()) + "'"; 
	        Cursor eCursor = ObjBrasaRelDB.ExecRawQuery(sQuery);
	        if(eCursor.getCount() > 0) {
	        	eCursor.moveToFirst();
	        	// Filled in cursor order, the same order in which rows go into CommuniList, which
	        	// keeps array index and list position aligned.
	        	iMyCauseIDArr = new int[eCursor.getCount()];
	        	for(int i=0; i<eCursor.getCount(); i++) {
	        		iMyCauseIDArr[i] = eCursor.getInt(0);

	        		Communique ObjCommu;
	                // A status of "0" means not selected, so the row gets the add icon; any other
	                // value gets the remove icon.
	                if(eCursor.getString(2).compareToIgnoreCase("0") == 0) {
	                	ObjCommu = new Communique(eCursor.getString(1), Communique.iAdd);
	                }
	                else {
	                	ObjCommu = new Communique(eCursor.getString(1), Communique.iLess);
	                }
	                CommuniList.add(ObjCommu);
	        		eCursor.moveToNext();
	            }
	        }
	        // With no rows the list ends up empty and iMyCauseIDArr keeps its previous value,
	        // which is null after an update.
	        eCursor.close();
	        ObjBrasaRelDB.CloseDB();
	        
			Image1_Text1_Adapter SettingsAdapter = new 
			Image1_Text1_Adapter(this, CommuniList);
			// A new adapter replaces the old one on each call, which is how _doAfterServerResponse
			// refreshes the icons after a change.
			setListAdapter(SettingsAdapter);
		} 
		catch (Exception ex) {
			// Any failure, such as a null sponsor name, is only logged and leaves the list as it
			// was.
			System.out.println("Error(GetListItems): " + ex.toString());
		} 
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		String sCauseSelStatus = null;
		try {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;			
	        DB_Open_BrasaRelDB ObjBrasaRelDB = new DB_Open_BrasaRelDB();
	        ObjBrasaRelDB.OpenDB();
	        // The status is read fresh from the table rather than from the row's icon, keyed by
	        // the id at the pressed position.
	        Cursor eCursor = ObjBrasaRelDB.ExecRawQuery("Select bselstatus from MyCause where causeid=" + iMyCauseIDArr[info.position]);
	        if(eCursor.getCount() > 0) {
	        	eCursor.moveToFirst();
	        	sCauseSelStatus = eCursor.getString(0);
	        }
	        eCursor.close();
	        ObjBrasaRelDB.CloseDB();
			
			// Change the Title 
	        if(sCauseSelStatus.compareToIgnoreCase("1") == 0) {
	        	// The shared flag is raised as soon as the menu opens, before the user picks the
	        	// item.
	        	GlobalResources.r_bCauseListChange = true;
	        	
	        	bRemove = true;
		        bAdd = false;
				menu.add(0,1,0,"Remove from My Cause"); 
	        }
	        else {
	        	GlobalResources.r_bCauseListChange = true;
	        	
	        	bAdd = true;
	        	bRemove = false;
				menu.add(0,1,0,"Add to My Cause");
	        }
		} 
		catch (Exception e) {
			System.out.println("Error: (onCreateContextMenu): " + e.toString() );
		}
	}

	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		try {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			// Stored in the field so the UI-thread callback knows which cause to update after the
			// server call.
			iCauseID = iMyCauseIDArr[info.position];
			switch (item.getItemId()) {
				case 1:
					// The flags come from onCreateContextMenu for the same long press; "1" asks
					// the server to select the cause and "0" to deselect it.
					if(bAdd) {
						// Send the cause selection to the server
						UpdateMyCasueAtSrv("1", iCauseID);
					}
					else if(bRemove) {
						// Send the cause removal to the server
						UpdateMyCasueAtSrv("0", iCauseID);
					}
					// Returns true for item 1 even when neither flag is set, in which case nothing
					// is sent.
					return true;
				default:
					return false;
			}
		} catch (Exception e) {
			System.out.println("Error: info: " + e.toString());
			return false;
		}		
	}
	private void UpdateMyCasueAtSrv(final String sCauseSelStatus, final int iCID) {
		try {
		       //Handler to post back to the UI Thread
            final Handler uiThreadCallback = new Handler();        

            //runs on the UI thread once the server call is done
            final Runnable runInUIThread = new Runnable() {
	             public void run() {            	 
	            	_doAfterServerResponse();
	            }
            };

            // The Handler above belongs to the calling UI thread, so the post at the end of run
            // executes _doAfterServerResponse there, after the request and any XML storing have
            // finished.
            Thread myThread = new Thread () {
                public void run() {
                	_doInBackgroundPostData(sCauseSelStatus, iCID);
                    uiThreadCallback.post(runInUIThread);
                }
            };
            myThread.start();

			// The dialog is assigned after the thread starts, yet still before the callback can
			// dismiss it, because that callback runs on this same UI thread and cannot start until
			// this method returns.
			dialog = ProgressDialog.show(this, "BrasaRel: Updating Cause",
                    "Working...", true);

			dialog.show();
		}
		catch(Exception ex ) {
			System.out.println("Error: " + ex.toString());
		}
	}
	/**
	 * Runs on the worker thread. Builds a GET query of the form d=<encoded device id>&c=<cause
	 * id>&s=<status>, for example c=7&s=1 to add cause 7, and keeps the decoded reply in
	 * SrvResponse.
	 */
	private void _doInBackgroundPostData(String sCauseSelStatus, int iCID) {
		GetHttpConnection ObjHttpCon  = new GetHttpConnection();
		SrvRequest                    = "d=" + UrlEnDeCode.UrlEncode(GlobalResources.r_sDeviceID)
		                                            + "&c=" + iCID + "&s=" + sCauseSelStatus;
		
		SrvResponse   = ObjHttpCon.GetServerResponse(GlobalResources.r_sCauseSelection_Url + "?" + SrvRequest);
		SrvResponse   = UrlEnDeCode.UrlDecode(SrvResponse);
		
		System.out.println("Server Response: " + SrvResponse);
		// if cause entry, chk xml an fill DB
		if(sCauseSelStatus.compareToIgnoreCase("1") == 0 ) {
			// Only an add brings cause details back; for a removal the reply is only logged.
			ChkXML_AndReadCauseInfo();
		}
	}
	/**
	 * Runs on the UI thread once the worker ends, whatever the server answered. Writes the chosen
	 * status into MyCause, clears the id array and both flags so a stale choice cannot be
	 * replayed, reloads the list and closes the dialog.
	 */
	private void _doAfterServerResponse() {		
		if(bAdd) {
			// Make changes in the MyCause Table
			UpdateMyCauseSelStatus("1", iCauseID);
			
			// Cleared so GetListItems rebuilds it; it stays null if the reloaded query has no
			// rows.
			iMyCauseIDArr = null;
			// reset the add and removed
			bAdd = false;
			bRemove = false;
		}
		else if(bRemove) {
			// Unselect the Entry in the MyCause Table
			UpdateMyCauseSelStatus("0", iCauseID);

			iMyCauseIDArr = null;
			// reset the add and removed
			bAdd = false;
			bRemove = false;
		}		
    	// Show the latest 
    	GetListItems();
    		    	
		dialog.dismiss();		
	}
	/**
	 * Reads an add reply whose root holds CauseData elements containing ref elements, with
	 * contribution refs nested in Contribution elements; each ref carries one pair in its first
	 * attribute, whose name is the key and whose value is the value.
	 */
	private void ChkXML_AndReadCauseInfo() {
		try {
			 /*
			   * Config to read an well form Xml
			   */
			  DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			  DocumentBuilder builder        = factory.newDocumentBuilder();
			  ByteArrayInputStream byteArrayIs = new ByteArrayInputStream(SrvResponse.getBytes());

			  Document doc             = builder.parse(byteArrayIs);
			  Element  root            = doc.getDocumentElement(); 
			  // Every descendant element in document order, so a cause's refs and its Contribution
			  // elements arrive in the order they appear in the reply.
			  NodeList AllNodes        = root.getElementsByTagName("*");
			  
			  String _ParentNode       = null;
			  String _CurrentNode      = null;
			  String sKey              = null;
			  String sValue            = null;
			  int iCauseCounter        = 0;
			  boolean bCauseFirst      = false;
			  String sCauseData        = null;
			  String sCauseContriData  = null;
			  String[] CauseArray      = null;
			  String[] CauseContriArray   = null;

			  
			  NodeList CauseNodes      = root.getElementsByTagName("CauseData");
  			  if(CauseNodes.getLength() > 0) {
				  // One slot per CauseData element in each array; a contribution string goes into
				  // the slot of the cause it follows.
				  CauseArray = new String[CauseNodes.getLength()];
			  }
			  
  			  if(CauseNodes.getLength() > 0) {
				  CauseContriArray = new String[CauseNodes.getLength()];
			  }
			  			  
			  // Walks the flat element list as a state machine: iCauseCounter is the current
			  // cause's slot, and sCauseData and sCauseContriData collect key=value pairs joined
			  // by GlobalResources.sSeprator.
			  for(int i=0; i<AllNodes.getLength(); i++) {
				  // Get the parent node
				  Node pNode         = AllNodes.item(i).getParentNode();
				  _ParentNode        = pNode.getNodeName();
				  _CurrentNode       = AllNodes.item(i).getNodeName();
				  
				  // is it Cause Data
				  if(_ParentNode.compareToIgnoreCase("CauseData") == 0 || _ParentNode.compareToIgnoreCase("Contribution") == 0) {
					  if(_CurrentNode.compareTo("ref") == 0) {					  
						  sKey = AllNodes.item(i).getAttributes().item(0).getNodeName();
						  sValue = AllNodes.item(i).getAttributes().item(0).getNodeValue();
						  
						  if(_ParentNode.compareToIgnoreCase("CauseData") == 0) {
								// chk key if causeid then make its value null as it will create a new line
								if(sKey.compareToIgnoreCase("CauseID")==0) {
									// A CauseID ref starts a new cause: both strings restart, and
									// the slot advances for every CauseID after the first. With
									// two causes, the first CauseID keeps slot 0 and the second
									// moves to slot 1, so each CauseData block must begin with its
									// CauseID ref for its other refs to land in its slot.
									sCauseData = null;
									sCauseContriData = null;
									
									if(bCauseFirst) {
										iCauseCounter = iCauseCounter + 1;
									}
									
									bCauseFirst = true;  // make it a flag that above assignment statement wont trigger
								}
								
								if(sCauseData == null) {
									sCauseData = sKey + "=" + sValue;
								}
								else {
									// Each ref re-stores the grown string, so the slot always
									// holds the cause's pairs so far, e.g. "CauseID=7", then
									// "CauseID=7<sep>CName=x".
									sCauseData = sCauseData + GlobalResources.sSeprator + sKey + "="  + sValue;
								}
								
								// Stored
								CauseArray[iCauseCounter] = sCauseData;
							}
						  else if(_ParentNode.compareToIgnoreCase("Contribution") == 0) { 
							if(sCauseContriData == null) {
								sCauseContriData = sKey + "=" + sValue;
							}
							else {
								sCauseContriData = sCauseContriData + GlobalResources.sSeprator + sKey + "="  + sValue;
							}
							
							// Stored
							CauseContriArray[iCauseCounter] = sCauseContriData;
						  }			
				  }
				  else if(_CurrentNode.compareToIgnoreCase("Contribution") == 0) {
					  // A further Contribution marks a new group with ";"; the first Contribution
					  // of a cause finds the string null and adds nothing. The next ref then
					  // appends the separator, giving "a=1<sep>b=2;<sep>a=3", which StoreCauseData
					  // splits on ";" plus the separator.
					  if(sCauseContriData != null)
						  sCauseContriData = sCauseContriData + ";";
				  }
				}
			  }
			  			  
			  // CauseArray stays null when the reply has no CauseData, and then nothing is stored.
			  if(CauseArray != null) {
				  StoreCauseData(CauseArray, CauseContriArray);
			  }
		}
		catch (Exception ex) {
			// A reply that is not well-formed XML lands here and leaves the tables unchanged.
			System.out.println("Error:(ChkXML_AndReadCauseInfo) " + ex.toString());
		}
	}
	/**
	 * For each cause string, overwrites the matching MyCause row with the parsed details and marks
	 * it selected, inserts one MyCauseContri row per contribution group, then downloads the cause
	 * image.
	 */
	private void StoreCauseData(String[] sCauseDataArray, String[] CauseContriDataArray) {
		try {
			if(sCauseDataArray.length > 0) {
				for(int i=0; i<sCauseDataArray.length; i++) {
					String[] sArray = null;
	    			sArray = sCauseDataArray[i].split(GlobalResources.sSeprator);
	    			if(sArray.length > 0) {
	    				String scauseid = null;
	    				String scname   = null;
	    				String sclogo   = null;
	    				String scdesc   = null;
	    				String scimage  = null;
	    				String sclink   = null;
	    				String scphone  = null;
	    				
	    				for(int j=0; j<sArray.length; j++) {
	        				// A pair that does not split into exactly two parts on "=", such as
	        				// one with an empty value or a value containing "=", is skipped and
	        				// leaves that field null.
	        				String[] sKeyValue = sArray[j].split("=");
	        				if(sKeyValue.length == 2) {
	        					if(sKeyValue[0].compareToIgnoreCase("CauseID") == 0) {
		    						scauseid = sKeyValue[1];
		    					}
	        					else if(sKeyValue[0].compareToIgnoreCase("CName") == 0) {
		    						scname = sKeyValue[1];
		    					}
	        					else if(sKeyValue[0].compareToIgnoreCase("CLogo") == 0) {
		    						sclogo = sKeyValue[1];
		    					}
	        					else if(sKeyValue[0].compareToIgnoreCase("CDesc") == 0) {
		    						scdesc = sKeyValue[1];
		    					}
	        					else if(sKeyValue[0].compareToIgnoreCase("CImage") == 0) {
		    						scimage = sKeyValue[1];
		    					}
	        					else if(sKeyValue[0].compareToIgnoreCase("CLink") == 0) {
		    						sclink = sKeyValue[1];
		    					}
	        					else if(sKeyValue[0].compareToIgnoreCase("CPhone") == 0) {
		    						scphone = sKeyValue[1];
		    					}
	        				}
	        			}
	    				
	    				// Now update in DB
	    				String sQuery =  "Update MyCause set cname='" + EscapeSql(scname) + "', clogo='" + EscapeSql(sclogo) + "', cdesc='" + EscapeSql(scdesc) + "', cimage='" + EscapeSql(scimage) + "', clink='"+ EscapeSql(sclink) + "', cphone='" + EscapeSql(scphone) + "', bselstatus='1'" + "where causeid=" + Integer.parseInt(scauseid);
	    				// The row is matched by the parsed CauseID; if that is missing or not a
	    				// number, the parseInt in the query throws and the catch ends the whole
	    				// loop, so later causes are not stored.
	    				DB_Open_BrasaRelDB ObjBrasaRelDB = new DB_Open_BrasaRelDB();
	    				
	    				ObjBrasaRelDB.OpenDB();
	    				Cursor myCursor = ObjBrasaRelDB.ExecRawQuery(sQuery);
	    		        myCursor.close();
	    		        
	    		        // Now insert the cause contributions
	    		        int icid = Integer.parseInt(scauseid);
	    		        // A ";" marks several contribution groups, split on ";" followed by the
	    		        // separator. Without one, the whole string is a single group. Each group
	    		        // becomes one MyCauseContri row for this cause; a cause without any gets none.
	    		        if(CauseContriDataArray[i] != null && CauseContriDataArray[i].contains(";")) {
	    		        	String[] sMultiContriArray = CauseContriDataArray[i].split(";" + GlobalResources.sSeprator);
	    		        	for(int mci=0; mci<sMultiContriArray.length; mci++) {
	    		        		String[] sTempArray = sMultiContriArray[mci].split(GlobalResources.sSeprator);
	    		        		String sCSCode      = null;
	    		        		String sCKeyWord    = null;
	    		        		String sCDonate     = null;
	    		        		String sCMultiple   = null;
	    		        		String sCProvider   = null;
	    		        		
	    		        		for(int j=0; j<sTempArray.length; j++) {
	    	        				String[] sKeyValue = sTempArray[j].split("=");
	    	        				if(sKeyValue.length == 2) {
	    	        					if(sKeyValue[0].compareToIgnoreCase("CSCode") == 0) {
	    	        						sCSCode = sKeyValue[1];
	    		    					}
	    	        					else if(sKeyValue[0].compareToIgnoreCase("CKeyWord") == 0) {
	    	        						sCKeyWord = sKeyValue[1];
	    		    					}
	    	        					else if(sKeyValue[0].compareToIgnoreCase("CDonate") == 0) {
	    	        						sCDonate = sKeyValue[1];
	    		    					}
	    	        					else if(sKeyValue[0].compareToIgnoreCase("CMultiple") == 0) {
	    	        						sCMultiple = sKeyValue[1];
	    		    					}
	    	        					else if(sKeyValue[0].compareToIgnoreCase("CProvider") == 0) {
	    	        						sCProvider = sKeyValue[1];
	    		    					}
	    	        				}
	    		        		}
	    		        		
	    		        		// A key missing from the group is written as the text null inside
	    		        		// quotes, since string concatenation turns a null value into that
	    		        		// word.
	    		        		sQuery = "INSERT INTO MyCauseContri(cid, cscode, ckeyword, cdonate, cmultiple, cprovider) Values(" + icid + ", '" + EscapeSql(sCSCode) + "', '" + EscapeSql(sCKeyWord) + "', " + "'" + EscapeSql(sCDonate) + "', '" + EscapeSql(sCMultiple) + "', '" + EscapeSql(sCProvider) + "')";
			        		    myCursor = ObjBrasaRelDB.ExecRawQuery(sQuery);
			        		    myCursor.close();	    		        		
	    		        	}
	    		        }
	    		        else if(CauseContriDataArray[i] != null) {
        		        	// A single group without ";" is parsed the same way as one entry of
        		        	// the multi-group branch.
        		        	String[] sTempArray = CauseContriDataArray[i].split(GlobalResources.sSeprator);
        		        	String sCSCode      = null;
    		        		String sCKeyWord    = null;
    		        		String sCDonate     = null;
    		        		String sCMultiple   = null;
    		        		String sCProvider   = null;

    		        		for(int j=0; j<sTempArray.length; j++) {
    	        				String[] sKeyValue = sTempArray[j].split("=");
    	        				if(sKeyValue.length == 2) {
    	        					if(sKeyValue[0].compareToIgnoreCase("CSCode") == 0) {
    	        						sCSCode = sKeyValue[1];
    		    					}
    	        					else if(sKeyValue[0].compareToIgnoreCase("CKeyWord") == 0) {
    	        						sCKeyWord = sKeyValue[1];
    		    					}
    	        					else if(sKeyValue[0].compareToIgnoreCase("CDonate") == 0) {
    	        						sCDonate = sKeyValue[1];
    		    					}
    	        					else if(sKeyValue[0].compareToIgnoreCase("CMultiple") == 0) {
    	        						sCMultiple = sKeyValue[1];
    		    					}
    	        					else if(sKeyValue[0].compareToIgnoreCase("CProvider") == 0) {
    	        						sCProvider = sKeyValue[1];
    		    					}
    	        				}
    		        		}
    		        		
    		        		sQuery = "INSERT INTO MyCauseContri(cid, cscode, ckeyword, cdonate, cmultiple, cprovider) Values(" + icid + ", '" + EscapeSql(sCSCode) + "', '" + EscapeSql(sCKeyWord) + "', " + "'" + EscapeSql(sCDonate) + "', '" + EscapeSql(sCMultiple) + "', '" + EscapeSql(sCProvider) + "')";
    		        	    myCursor = ObjBrasaRelDB.ExecRawQuery(sQuery);
    		        	    myCursor.close();	    		        		
	    		        }
	    		
	    				ObjBrasaRelDB.CloseDB();
	    				
	    				// add the image for download
	    		        GlobalResources.r_MyCauseImages = scimage;
	    		        DownloadImage();
	    			}
				}
			}
		} catch (Exception ex) {
			System.out.println("Error (StoreCauseData):" + ex.toString());
		}
		
	}
	
	/**
	 * Downloads the image named in GlobalResources.r_MyCauseImages, saves it under the name
	 * UseMyUtility.GetFileName gives, and points MyCause at the saved file.
	 */
	private void DownloadImage() {
		try {
			// Cause images
			if(GlobalResources.r_MyCauseImages != null) {
						    		
				// chk if url
				if(URLUtil.isHttpUrl(GlobalResources.r_MyCauseImages)) {				
					GetHttpConnection ObjHttpCon    = new GetHttpConnection();
					byte[] SrvResponseImage         = ObjHttpCon.GetImageResponse(GlobalResources.r_MyCauseImages);

			        // Create file
					UseMyUtility.CreateByteFile(SrvResponseImage, UseMyUtility.GetFileName(GlobalResources.r_MyCauseImages));
					// Replaces the URL in cimage with the local file name for every MyCause row
					// holding that URL; that file is what UpdateMyCauseSelStatus deletes on
					// removal.
					UpdateMyCauseEntry(GlobalResources.r_MyCauseImages, UseMyUtility.GetFileName(GlobalResources.r_MyCauseImages));
				}
			}
			
			//Make these null
			GlobalResources.r_MyCauseImages  = null;

		} catch(Exception ex) {
			System.out.println("Error: " + ex.toString());
		}
	}	
	
	/**
	 * Does nothing when either name is empty; a null name throws and is only logged.
	 */
	private void UpdateMyCauseEntry(String sOrignal, String sRename) {
		try {
			if(sOrignal.length() > 0 && sRename.length() > 0) {			
			      DB_Open_BrasaRelDB ObjBrasaRelDB = new DB_Open_BrasaRelDB();
			      ObjBrasaRelDB.OpenDB();
			      String sQuery = "Update MyCause set cimage='" + EscapeSql(sRename) + "' where cimage='" + EscapeSql(sOrignal) + "'" ;
			      System.out.println("Query: " + sQuery);
			      Cursor uCursor = ObjBrasaRelDB.ExecRawQuery(sQuery);
	      		  uCursor.close();
			      ObjBrasaRelDB.CloseDB();
			}
		}
		catch (Exception ex) {
			System.out.println("Error:(UpdateMyCauseEntry)" + ex.toString());
		}
	}
	   
	/**
	 * Sets bselstatus for one cause. For "0" it also deletes that cause's contributions and the
	 * image file named in its cimage; "1" changes only the status, because StoreCauseData has
	 * already stored the details.
	 */
	private void UpdateMyCauseSelStatus(String sCauseSelStatus, int iCID) {
		try {
			DB_Open_BrasaRelDB ObjBrasaRelDB = new DB_Open_BrasaRelDB();
			ObjBrasaRelDB.OpenDB();
			Cursor myCursor = ObjBrasaRelDB.ExecRawQuery("Update MyCause set bselstatus='" + sCauseSelStatus + "' where causeid=" + iCID);
	        myCursor.close();
			
			if(sCauseSelStatus.compareTo("0")==0) {
				// Remove the contributions of the unselected cause
		        myCursor = ObjBrasaRelDB.ExecRawQuery("Delete from MyCauseContri where cid=" + iCID);
		        myCursor.close();
		        
		        // Delete the images
		        myCursor = ObjBrasaRelDB.ExecRawQuery("Select cimage from MyCause where causeid=" + iCID);
		        if(myCursor.getCount() > 0) {
		        	myCursor.moveToFirst();
			        for(int i=0; i<myCursor.getCount(); i++) {
		        		UseMyUtility.DeleteFile(myCursor.getString(0));
			        }
		        }
		        myCursor.close();
			}
			
			ObjBrasaRelDB.CloseDB();

		} catch (Exception ex) {
			System.out.println("Error: " + ex.toString());
		}
	}
	
}
