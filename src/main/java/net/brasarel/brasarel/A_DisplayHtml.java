package net.brasarel.brasarel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.CharArrayWriter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class A_DisplayHtml extends Activity 
{
	final String mimeType = "text/html";
	final String encoding = "utf-8";
	public WebView wv;
	/**
	 * Mode code 1 to 13 chosen by the caller; without extras it stays 0, and any value outside the
	 * switch loads no page.
	 */
	public int iHtmlFor;
	/**
	 * Position in the first-aid (mode 2) or disaster (mode 3) list; an index with no case leaves
	 * the WebView empty.
	 */
	public int iListvalue;
	public String sHtmlPageName;
	ProgressDialog dialog;
	public String sTemp;
	private String sSponsorPhone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_ui);
		
		try
		{
			Bundle extras = getIntent().getExtras(); 
			if (extras != null)
			{
				iHtmlFor = extras.getInt("KeyiHtmlFor");
				if(iHtmlFor == 1)
				{
				     sSponsorPhone = extras.getString("KeySPhone");
				}
				if(iHtmlFor == 2 || iHtmlFor == 3)
				{
			 		iListvalue = extras.getInt("KeyiListID");
			 	}
				if(iHtmlFor == 8)
			 	{
			 		sHtmlPageName = extras.getString("KeysHPage");
			 	}
				if(iHtmlFor == 9)
			 	{
			 		// Mode 9 takes its page name from the KeySPhone extra, the key mode 1 uses for
			 		// the phone number, not from KeysHPage.
			 		sHtmlPageName = extras.getString("KeySPhone");
			 		Log.d("Html page: ", sHtmlPageName);
			 	}
			}
			
			switch(iHtmlFor)
			{
				case 1:    //----------------About us & Sponsor Information
					// A null sponsor name gives the generic title; AS_ShowHtmlPage makes the same
					// null test to pick its page.
					if(GlobalResources.r_sSponsorName == null)
					{
						setTitle("About BrasaRel");
					}
					else
					{
						setTitle("BrasaRel Sponsor: " + GlobalResources.r_sSponsorName);
					}
					AS_ShowHtmlPage();
					break;
					
				case 2:    //----------------------First Aid List
					setTitle("BrasaRel: First Aid");
					Get_FAid_HtmlPageName();
					break;
					
				case 3:    //----------------------Disaster Recovery List
					setTitle("BrasaRel: Disaster Recovery");
					Get_Di_HtmlPageName();
					break;
					
				case 4:
					//--------------Home Emergency Plan
					setTitle("BrasaRel: Home Emergency Plan");
					ShowHomePlan();
					break;
					
				case 5:
					//--------------Work Emergency Plan
					setTitle("BrasaRel: Work Emergency Plan");
					ShowWorkPlan();
					break;
				case 6:
					//--------------Notification Plan
					setTitle("BrasaRel: Emergency Notification");
					ShowSMSNotify();
					break;
				case 7:
					//--------------Help FAQ
					setTitle("BrasaRel: Help: FAQ");
					Dis_HtmlPage("faq.htm");
				    break;
				// Modes 8 and 9 both render a saved file; they differ only in which extra supplied
				// sHtmlPageName.
				case 8:
					setTitle("BrasaRel");
					ShowHtmlFromFiles(sHtmlPageName);
					break;
				case 9:
					setTitle("BrasaRel");
					ShowHtmlFromFiles(sHtmlPageName);
					break;
				case 10:
					setTitle("BrasaRel: Get A Plan");
					Dis_HtmlPage("getakit.htm");
				    break;
				case 11:
					setTitle("BrasaRel: Make A Plan");
					Dis_HtmlPage("makeaplan.htm");
				    break;
				case 12:
					setTitle("BrasaRel: Be Informed");
					Dis_HtmlPage("beinformed.htm");
				    break;
				case 13:
					setTitle("BrasaRel: About BrasaRel");
					Dis_HtmlPage("disclaimer.htm");
				    break;
			}
			
		}
		catch(Exception ex)
		{
			Log.d("About ", ex.toString());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		//----call to sponsor menu only when About Sponsor
		if(iHtmlFor == 1)
		{
			// Only mode 1 gets the item; its id 1 is the one case onOptionsItemSelected handles.
			menu.add(0, 1, 0, "Call").setIcon(android.R.drawable.ic_menu_call);
		}		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// True only for item 1, so any other item is reported as unhandled.
		boolean bResult = false;
		switch(item.getItemId())
		{
			case 1:
				try
				{
					// Dials sSponsorPhone straight away with ACTION_CALL; exceptions such as a
					// denied call permission are logged and the item still reports handled.
					Intent intent = new Intent(Intent.ACTION_CALL);
				    intent.setData(Uri.parse("tel:" + sSponsorPhone));
				    startActivity(intent);
					
				}catch (Exception e) {
					Log.i("Call Sponsor: ", e.toString());
				}
				bResult =true;
				
		}
		return bResult;
	}
	
	/**
	 * Maps the disaster list index to an asset page, with titles in alphabetical order; for
	 * example index 4 gives the Flood Survival title and flood.htm.
	 */
	private void Get_Di_HtmlPageName()
	{
	    switch(iListvalue)
	    {
			case 0:
				setTitle("BrasaRel: Biological Attack");
				Dis_HtmlPage("biological.htm");
				break;
			case 1:
				setTitle("BrasaRel: Earthquake Survival");
				Dis_HtmlPage("earthquake.htm");
				break;
			case 2:
				setTitle("BrasaRel: Explosion Survival");
				Dis_HtmlPage("explosion.htm");
				break;
			case 3:
				setTitle("BrasaRel: Fire Survival");
				Dis_HtmlPage("fire.htm");
				break;
			case 4:
				setTitle("BrasaRel: Flood Survival");
				Dis_HtmlPage("flood.htm");
				break;
			case 5:
				setTitle("BrasaRel: Hazardous Material Incident");
				Dis_HtmlPage("hazard.htm");
				break;
			case 6:
				setTitle("BrasaRel: Heat Emergency");
				Dis_HtmlPage("heat.htm");
				break;
			case 7:
				setTitle("BrasaRel: Household Chemical Emergency");
				Dis_HtmlPage("chemical.htm");
				break;
			case 8:
				setTitle("BrasaRel: Hurricane Survival");
				Dis_HtmlPage("hurricane.htm");
				break;
			case 9:
				setTitle("BrasaRel: Landslide Survival");
				Dis_HtmlPage("landslide.htm");
				break;
			case 10:
				setTitle("BrasaRel: Nuclear Attack");
				Dis_HtmlPage("nuclear.htm");
				break;
			case 11:
				setTitle("BrasaRel: Radiological Dispersion Device");
				Dis_HtmlPage("radiological.htm");
				break;
			case 12:
				setTitle("BrasaRel: Thunderstorm");
				Dis_HtmlPage("thunderstorm.htm");
				break;
			case 13:
				setTitle("BrasaRel: Tornado");
				Dis_HtmlPage("tornado.htm");
				break;
			case 14:
				setTitle("BrasaRel: Tsunami");
				Dis_HtmlPage("tsunami.htm");
				break;
			case 15:
				setTitle("BrasaRel: Volcanic Eruption");
				Dis_HtmlPage("volcano.htm");
				break;
			case 16:
				setTitle("BrasaRel: Wildfire");
				Dis_HtmlPage("wildfire.htm");
				break;
			case 17:
				setTitle("BrasaRel: Winter Storm");
				Dis_HtmlPage("winterstorm.htm");
				break;
		}

	}
	
	/**
	 * A failure such as the view not being found is only logged; FA_ShowHtmlPage does the same
	 * load under a different log tag.
	 */
	private void Dis_HtmlPage(String sPageName)
	{
		try
		{
			wv = (WebView)findViewById(R.id.wv1);
			wv.loadUrl("file:///android_asset/" + sPageName);
		}
		catch(Exception ex)
		{
			Log.d("Disaster ", ex.toString());
		}	
		
	}
	
	/**
	 * Asset numbers don't follow the index: index 0 loads FA3.htm, and index 2 (CPR) loads
	 * FA1.htm, the page A_CPR_Html also shows.
	 */
	private void Get_FAid_HtmlPageName()
	{
	    switch(iListvalue)
	    {
			case 0:
				setTitle("BrasaRel: Assisting Unconscious Person");
				FA_ShowHtmlPage("FA3.htm");
				break;
			case 1:
				setTitle("BrasaRel: Cardiac Arrest & Angina");
				FA_ShowHtmlPage("FA8.htm");
				break;
			case 2:
				setTitle("BrasaRel: CPR");
				FA_ShowHtmlPage("FA1.htm");
				break;
			case 3:
				setTitle("BrasaRel: Heat-Induced illnesses");
				FA_ShowHtmlPage("FA6.htm");
				break;
			case 4:
				setTitle("BrasaRel: Prevent Choking");
				FA_ShowHtmlPage("FA5.htm");
				break;
			case 5:
				setTitle("BrasaRel: Insect Bites");
				FA_ShowHtmlPage("FA9.htm");
				break;
			case 6:
				setTitle("BrasaRel: Recovery Position");
				FA_ShowHtmlPage("FA4.htm");
				break;
			case 7:
				setTitle("BrasaRel: Treating Burns");
				FA_ShowHtmlPage("FA2.htm");
				break;
			case 8:
				setTitle("BrasaRel: Treating Allergies");
				FA_ShowHtmlPage("FA7.htm");
				break;
		}

	}
	
	private void FA_ShowHtmlPage(String sPageName)
	{
		try
		{
			wv = (WebView)findViewById(R.id.wv1);
			wv.loadUrl("file:///android_asset/" + sPageName);
		}
		catch(Exception ex)
		{
			Log.d("First Aid ", ex.toString());
		}	
		
	}	
	
	
	/**
	 * A null sponsor, or one named brasarel in any letter case, gets the bundled iceinfo.htm and a
	 * toast; any other sponsor gets its saved about page, whose file name GetFileName derives from
	 * r_sSponsorAboutUrl. For example the name BrasaRel lowercases to brasarel, compareTo returns
	 * 0 and the bundled page is used.
	 */
	private void AS_ShowHtmlPage()
	{
		boolean bShowICEPage = true;
		wv = (WebView)findViewById(R.id.wv1);
		
		try
		{
			if(GlobalResources.r_sSponsorName != null)
			{
				//---If Sponsor have information and it is not BrasaRel, show the sponsor's saved about page
				if(GlobalResources.r_sSponsorName.toLowerCase().compareTo("brasarel") != 0)
				{
					bShowICEPage = false;
					Log.i("File Dir: ", (Uri.fromFile(getFilesDir())).toString());
					String sHtmlData = ReadHtmlData(UseMyUtility.GetFileName(GlobalResources.r_sSponsorAboutUrl));
					// Uses the literal text/html, equal to mimeType, and the encoding field; the
					// base URL is what relative links and images in the saved page resolve
					// against.
					wv.loadDataWithBaseURL(GlobalResources.r_sFilePathHeader, sHtmlData,"text/html",encoding, null);
				}		
			}
			if(bShowICEPage == true)
			{
				wv.loadUrl("file:///android_asset/iceinfo.htm");
				Toast toast = Toast.makeText(this, "Enable menu for Call", 50000);
				toast.show();
			}
		}
		catch(Exception ex)
		{
			Log.i("About ", ex.toString());
		}
	}
	private void ShowHomePlan()
	{
		try
		{
			wv = (WebView)findViewById(R.id.wv1);
			
			//------If Home plan exists, show that data otherwise use default
			if(GlobalResources.r_bHasHPlan)
			{
				// r_bHasHPlan picks the saved HPlan.htm over the bundled default; if the flag is
				// set but the file is missing, ReadHtmlData returns an empty string and the view
				// shows a blank page.
				String sHtmlData = ReadHtmlData("HPlan.htm");
				wv.loadDataWithBaseURL(GlobalResources.r_sFilePathHeader, sHtmlData,"text/html",encoding, null);	
			}
			else
			{
				wv.loadUrl("file:///android_asset/homeplan.htm");
			}	
		}
		catch(Exception ex)
		{
			Log.d("First Aid ", ex.toString());
		}	
		
	}
	private void ShowWorkPlan()
	{
		try
		{
			wv = (WebView)findViewById(R.id.wv1);
			
			//------If Work plan exists, show that data otherwise use default
			if(GlobalResources.r_bHasWPlan)
			{
				// Same choice as the home plan, using r_bHasWPlan and WPlan.htm.
				String sHtmlData = ReadHtmlData("WPlan.htm");
				wv.loadDataWithBaseURL(GlobalResources.r_sFilePathHeader, sHtmlData,"text/html",encoding, null);	
			}
			else
			{
				wv.loadUrl("file:///android_asset/workplan.htm");
			}	
		}
		catch(Exception ex)
		{
			Log.d("Work Plan ", ex.toString());
		}	
		
	}
	private void ShowSMSNotify()
	{
		try
		{
			wv = (WebView)findViewById(R.id.wv1);
			
			wv.loadUrl("file:///android_asset/notifypage.htm");	
			
		}
		catch(Exception ex)
		{
			Log.d("First Aid ", ex.toString());
		}	
		
	}
	
	private void ShowHtmlFromFiles(String sPage)
	{
		try
		{
			 wv = (WebView)findViewById(R.id.wv1);
				
			// A null name, for example when the extra was absent, skips loading and leaves the
			// view blank.
			if(sPage != null)
			{
				String sHtmlData = ReadHtmlData(sPage);
		        wv.loadDataWithBaseURL(GlobalResources.r_sFilePathHeader, sHtmlData,"text/html",encoding, null);
			}	
		}
		catch(Exception ex)
		{
			Log.d("Load Work Plan: ", ex.toString());
		}	
		
	}
	/**
	 * Copies the file char by char into memory using the platform default charset; on any
	 * IOException, including a missing file, it returns what was read so far, which is empty if
	 * opening failed.
	 */
	private String ReadHtmlData(String sFileName)
	{
		CharArrayWriter bStrm = new CharArrayWriter();
		try
		{
			FileInputStream inFile = openFileInput(sFileName);
			InputStreamReader isr=new InputStreamReader(inFile);
			
			int ch;
	        while((ch = isr.read()) != -1)
	        {
	               bStrm.write(ch);
	        }
	        inFile.close();
		}
		catch (IOException e) {
			Log.i("Error: ", e.toString());
			
		}
		return bStrm.toString();
	}
}
