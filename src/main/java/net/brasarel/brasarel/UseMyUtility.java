/*
 * Static helpers for files kept under GlobalResources.r_sFilesPath, for date strings in "day month
 * year" form, for network checks, for an appending log on external storage, and for a full local
 * reset of the app. DownloadHomeWorkPlan builds on the others: it uses GetFileName to name a
 * downloaded image, CreateByteFile to store it and CreateTextFile to store the rewritten page.
 * ChkExpireDate and DateDiff_In_Days both rely on GetCalMonth to turn a 1-based month into a
 * Calendar month. KillBrasaRel deletes stored files, clears tables and preferences, and then calls
 * ClearResources to reset the shared GlobalResources fields. Most methods catch their own
 * exceptions and print or log them, so callers get a default result rather than an exception.
 */
package net.brasarel.brasarel;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * All members used elsewhere are static; the only instance method is GetSMSPrefixID.
 */
public class UseMyUtility 
{

	/**
	 * Shared by every GetFileExt call in cases 0 and 2; it holds the path segments from the most
	 * recent split.
	 */
	static String[] sExt = null;
	
	/**
	 * The name is joined to r_sFilesPath as it is, so it must be a bare file name or a path
	 * relative to that folder.
	 */
	public static boolean ChkFileExists(String sFileName)
	{    
		String sDir = GlobalResources.r_sFilesPath + sFileName;
		File fexist = new File(sDir);
	    return fexist.exists();
	}
	
	/**
	 * Nothing happens when the file is missing, and the boolean result of delete() is ignored.
	 */
	public static void DeleteFile(String sFileName)
	{
		String sDir = GlobalResources.r_sFilesPath + sFileName;
		File fexist = new File(sDir);
		if( fexist.exists() )
			fexist.delete();
	}
	
	public static String GetFileName(String sOriginal)
	{
		String sResult = null;
		
		try
		{
			if(sOriginal.contains("/"))
			{
				// split drops trailing empty strings, so "a/b/" yields "b" rather than an empty
				// name.
				String[] sFileName = sOriginal.split("/");
				sResult = sFileName[sFileName.length-1].toString();
			}
		}
		catch (Exception ex)
		{
			Log.e("UseMyUtility","GetFileName: " + ex.toString());
		}
		
		return sResult;
	}
	
	/**
	 * iFType chooses the rule: 0 takes the last path segment and keeps the dot, 1 uses the whole
	 * string and keeps the dot, 2 takes the last path segment and drops the dot. Any other value,
	 * or no match, returns null.
	 */
	public static String GetFileExt(String sFileName, int iFType)
	{
		String sResult = null;
		
		switch (iFType)
		{
		case 0:
			if(sFileName.contains("/"))
			{
				sExt = sFileName.split("/");
				String s = sExt[sExt.length-1].toString();
				
				// The first dot is used, so "a/photo.tar.gz" gives ".tar.gz". Because the test is
				// > 0, a segment that starts with a dot, such as ".cfg", gives null.
				int iDotIndex = s.indexOf(".");
				if( iDotIndex > 0  )
				    sResult  = s.substring(iDotIndex);
			}
			break;
		case 1:
			// Without path splitting, the first dot anywhere counts, so "photo.jpg" gives ".jpg".
			int iDotIndex = sFileName.indexOf(".");
			if( iDotIndex > 0  )
			    sResult  = sFileName.substring(iDotIndex);
			break;
		case 2:
			if(sFileName.contains("/"))
			{
				sExt = sFileName.split("/");
				String s = sExt[sExt.length-1].toString();
				
				
				// Unlike case 0, a leading dot is accepted here, so "a/.cfg" gives "cfg".
				if( s.contains("."))
				{
					int iIndex = s.indexOf(".");
					sResult = s.substring(iIndex+1);
				}
			}
			break;
		default:
			break;	
		}
		
		return sResult;
	}
	
	/**
	 * Returns null when the connection or read throws an IOException, and also when BitmapFactory
	 * cannot decode the bytes.
	 */
	public static Bitmap GetImageBitmap(String url) 
	{
	        Bitmap bm = null;
	        try 
	        {
	                URL aURL = new URL(url);
	                URLConnection conn = aURL.openConnection();
	                conn.connect();
	                InputStream is = conn.getInputStream();
	                BufferedInputStream bis = new BufferedInputStream(is);
	                bm = BitmapFactory.decodeStream(bis);
	                bis.close();
	                is.close();
	        } 
	        catch (IOException e) 
	        {
	                Log.e("", "Error getting bitmap", e);
	        }
	        return bm;
	}
	
	/**
	 * Formats 1 and 2 use the same pattern. Format 3 gives the month as a short name, and format 4
	 * puts that month name before the day.
	 */
	public static String GetCalDate(Calendar calendar, int iFormat)
	{
		SimpleDateFormat sdf = null;
		switch (iFormat) 
		{
			case 1:
				sdf = new SimpleDateFormat("dd MM yyyy");
				break;
			case 2:
				sdf = new SimpleDateFormat("dd MM yyyy");
				break;
			case 3:
				sdf = new SimpleDateFormat("dd MMM yyyy");
				break;
			case 4:
				sdf = new SimpleDateFormat("MMM dd yyyy");
				break;
			default:
				break;
		}
		
		return sdf.format(calendar.getTime()).toString();
	}
	
	/**
	 * Converts a 1-based month number to the 0-based value Calendar.set expects, so 12 becomes 11.
	 * Any value outside 1 to 12 returns 0, which is January.
	 */
	public static int GetCalMonth(int iMonth)
	{
		int i = 0;
		switch (iMonth) 
		{
		case 1 :
			i = 0;
			break;
		case 2 :
			i = 1;
			break;
		case 3 :
			i = 2;
			break;
		case 4 :
			i = 3;
			break;
		case 5 :
			i = 4;
			break;
		case 6 :
			i = 5;
			break;
		case 7 :
			i = 6;
			break;
		case 8 :
			i = 7;
			break;
		case 9 :
			i = 8;
			break;
		case 10 :
			i = 9;
			break;
		case 11 :
			i = 10;
			break;
		case 12 :
			i = 11;
			break;
		default:
			break;
		}
		return i;
	}

                       

    /**
     * Works only on messages longer than nine characters. It finds the first "[" and the first
     * "]", and a missing "[" leaves the start at 0.
     */
    public void GetSMSPrefixID(String sSMSData)
    {
        String sHeader = "[";
        String sFooter = "]";
        int iStartIndex = 0;
        int iEndIndex = 0;

        if( sSMSData.length() > 9 )
        {
            if( sSMSData.contains(sHeader) )
                iStartIndex  = sSMSData.indexOf(sHeader);

            if( sSMSData.contains(sFooter) )
                iEndIndex  = sSMSData.indexOf(sFooter);

            if( iEndIndex > 0 )
            {
                sSMSData.substring(iStartIndex,iEndIndex);
            }
        }
    }
    
    public static String GetTimeStamp()
	{
    	// hh is the 12-hour hour with no AM/PM marker, so the stamp is always ten digits and the
    	// same clock time in the morning and evening gives the same stamp.
    	SimpleDateFormat formatter = new SimpleDateFormat ("MMddyyhhmm");

    	//Create a date object with current time
    	Date CurrentTime = new Date();

    	return formatter.format(CurrentTime);
	}
    
    
    /**
     * Any existing file is removed first, and FileWriter creates the file again if needed. The
     * file then holds only sFileData, and errors are printed rather than thrown.
     */
    public static void CreateTextFile(String sFileData, String sFileName)
    {
    	try
    	{
    		String sDir = GlobalResources.r_sFilesPath + sFileName;
    		File newfile = new File(sDir);
    		
    		if(newfile.exists())
        	{
    			newfile.delete();
        	}
    		else
    		{
    			newfile.createNewFile();
    		}
    		
    		Writer MyFileWriter = new BufferedWriter(new FileWriter(newfile));
    		MyFileWriter.write(sFileData);
    		if (MyFileWriter != null)
    			MyFileWriter.close();
    	}
    	catch (Exception e)
    	{
    		System.out.println(e.toString());
    	}
    }
    
    /**
     * Follows the same steps as CreateTextFile, but for raw bytes. A null array throws inside the
     * try, so it is only printed and no data is written.
     */
    public static void CreateByteFile(byte[] byteData, String sFileName)
    {
    	try
    	{
    		String sDir = GlobalResources.r_sFilesPath + sFileName;
    		File file = new File(sDir);
        	if(file.exists()) 
        	{
        		file.delete();
        	}
        	else
        	{
        		file.createNewFile();
        	}
            FileOutputStream fos = new FileOutputStream(sDir);
        	fos.write(byteData);
            fos.close();
    	}
        catch(Exception e) 
        {
           System.out.println("Error: " + e.getMessage());
        }
    }
    
    // Image bytes as Cp1252 text, one character a byte. The five bytes that Cp1252 leaves
    // undefined keep their own value as the character, as Windows maps them, instead of
    // becoming replacement characters that lose the byte.
    public static String Cp1252String(byte[] byteData) throws UnsupportedEncodingException
    {
    	char[] chars = new String(byteData, "Cp1252").toCharArray();
    	for(int i = 0; i < chars.length; i++)
    	{
    		if(chars[i] == '\uFFFD')
    		{
    			// Masking with 0xFF turns a signed byte such as -127 into 129, which is the
    			// character value it must keep.
    			chars[i] = (char)(byteData[i] & 0xFF);
    		}
    	}
    	return new String(chars);
    }
    
    /**
     * Removes only leading space characters and leaves tabs and other whitespace in place. An
     * all-space string becomes empty.
     */
    public static String lTrim(String sData)
	{
    	while(sData.length() > 0 && sData.charAt(0) == ' ')
		{
    		sData = sData.substring(1);			      
		}
    	 
    	return sData;
	}

    /**
     * sExpDate must be "day month year" with a numeric 1-based month, separated by single spaces.
     * Returns true when today is on or after that date.
     */
    public static boolean ChkExpireDate(String sExpDate)
    {
    	Calendar ExpiredDate = Calendar.getInstance();
 		String sDateArray[] = sExpDate.split(" ");
 		// Only year, month and day are set, so ExpiredDate keeps the current time of day. Both
 		// calendars are then compared at nearly the same clock time, so the date alone decides the
 		// result.
 		ExpiredDate.set(Integer.valueOf(sDateArray[2]), GetCalMonth(Integer.valueOf(sDateArray[1])), Integer.valueOf(sDateArray[0]));
 		
 		Calendar rightNow = Calendar.getInstance();
 		// rightNow is created after ExpiredDate, so on the expiry date itself it is a few
 		// milliseconds later, is not before, and the method returns true.
 		rightNow.set(rightNow.getTime().getYear() + 1900, rightNow.getTime().getMonth(), rightNow.getTime().getDate());
 
 		return !rightNow.before(ExpiredDate);
    }
    
    
    /**
     * Positive once the expiry date has passed, negative before it and 0 on the day. Three days
     * past expiry gives 3. A bad date string is caught and also gives 0.
     */
    public static int DateDiff_In_Days(String sExpDate)
    {
    	long daysDiff = 0;
    	try
    	{
    		Calendar ExpiredDate = Calendar.getInstance();
        	
        	String sDateArray[] = sExpDate.split(" ");
        	
        	ExpiredDate.set(Integer.valueOf(sDateArray[2]), GetCalMonth(Integer.valueOf(sDateArray[1])), Integer.valueOf(sDateArray[0]));
        	
        	Calendar rightNow = Calendar.getInstance();
    		rightNow.set(rightNow.getTime().getYear() + 1900, rightNow.getTime().getMonth(), rightNow.getTime().getDate());
    		
    		// Long division truncates toward zero, so any part of a day left over from the
    		// millisecond difference is dropped.
    		daysDiff = (rightNow.getTimeInMillis() - ExpiredDate.getTimeInMillis())/(1000 * 60 * 60 * 24);
    		
    		System.out.println("daysDiff:" + daysDiff);
    	}
    	catch(Exception ex)
    	{
    		System.out.println("Error: " + ex.toString());
		}
    	
    	return (int)daysDiff;
    }
    
    /**
     * Defaults to true, so an exception inside the try leaves the result as connected. The
     * getSystemService call sits outside the try.
     */
    public static boolean ChkNetwork(Context cx)
    {
    	boolean bChkNetwork_Result = true;
    	ConnectivityManager mConnectivity = (ConnectivityManager) cx.getSystemService(Context.CONNECTIVITY_SERVICE);
    	
    	try
    	{
    		// Get connectivity information from the system
        	NetworkInfo info = mConnectivity.getActiveNetworkInfo();
        	// Returns false either when there is no active network or when the background data
        	// setting is off.
        	if (info == null || !mConnectivity.getBackgroundDataSetting()) 
        	{
        		bChkNetwork_Result = false;
        	}
    	}
    	catch(Exception ex)
    	{
    		System.out.println("Error(ChkNetwork): " + ex.toString());
		}
		
    	return bChkNetwork_Result;
    }
    
    /**
     * Saves the page at sHtmlPage under sFileName. Only the first <img tag is handled: its image
     * is downloaded and its src is pointed at the local copy. If anything throws, the error is
     * printed and the page is not saved.
     */
    public static void DownloadHomeWorkPlan(String sHtmlPage, String sFileName)
    {
    	try
    	{
    		if(sHtmlPage != null )
    		{
    			GetHttpConnection ObjHttpCon = new GetHttpConnection();
    	    	
    			String sPageData = ObjHttpCon.GetServerResponse(sHtmlPage);
    	    	
    			// Check image tag
    			String sImgName = null;
    			String sImageTag = null;
    			
    			if( sPageData.toLowerCase().contains("<img ") )
    			{
    				// Working from the first "<img " onward, collects every character up to the
    				// first ">".
    				String sTempData = sPageData.substring(sPageData.toLowerCase().indexOf("<img "));
    		    	
    				for(int i=0; i < sTempData.length();i++)
    				{
    				 	String sSingleChar = String.valueOf(sTempData.charAt(i));
    				 				 	
    				 	if(sSingleChar.compareTo(">") == 0)
    				 		break;
    				 	else
    				 	{
    				 		if(sImageTag == null)
    				 			sImageTag = sSingleChar;
    				 		else
    				 			sImageTag += sSingleChar;
    				 	}
    				}
    				
    				// now may be i got the image tag
    		    	System.out.println("Image Tag: " + sImageTag);
    		    	
    		    	// Case is ignored when searching, so "SRC=" matches too. The cut keeps the
    		    	// original case of the URL.
    		    	if(sImageTag.toLowerCase().contains("src="))
    		    	{
    		    		sImageTag = sImageTag.substring(sImageTag.toLowerCase().indexOf("src="));
    			    	
    			    	for(int i=0; i < sImageTag.length();i++)
        				{
        				 	String sSingleChar = String.valueOf(sImageTag.charAt(i));
        				 	    
        				 	if(sSingleChar.compareTo(" ") == 0)
        				 		break;
        				 	else
        				 	{
        				 		if(sImgName != null)
        				 			sImgName += sSingleChar;
        				 		else
        				 			sImgName = sSingleChar;
        				 	}
        				}
            			
    			    	String[] sTempArray = sImgName.split("=");
    			    	// A value that contains another "=" splits into more than two parts, and
    			    	// sImgName then keeps the whole src=... text.
    			    	if(sTempArray.length == 2)
    			    	{
    			    		sImgName = sTempArray[1];
    			    		sImgName = sImgName.substring(1, sImgName.length()-1);
    			    	}
    			    	
    			    	// now may be i got the image name
    			    	System.out.println("Image Name: " + sImgName);
    		    	}
    		    	
    		    	String sImgUrl = sImgName;
    	    	    
    		    	// The stored image takes the last path segment of its URL as its name, for
    		    	// example a.png.
    		    	String sImgFileName = GetFileName(sImgUrl);
    				
    				byte[] bytImg = ObjHttpCon.GetImageResponse(sImgUrl);
    				CreateByteFile(bytImg, sImgFileName);    				
    				
    				String sReplace = "src=" + GlobalResources.sDoubleQuotes + GlobalResources.r_sFilePathHeader + sImgFileName + GlobalResources.sDoubleQuotes;
    				
    				
    				// Matches only the exact double-quoted form src="url", so the URL must appear
    				// in the page exactly as it was extracted.
    				sPageData = sPageData.replace("src="+GlobalResources.sDoubleQuotes+ sImgUrl +GlobalResources.sDoubleQuotes, sReplace);
    			}
    		
    			CreateTextFile(sPageData, sFileName);
    		}
    	}
    	catch (Exception ex)
        {
            System.out.println("Error(DownloadHomeWorkPlan): " + ex.toString());
        }
    	
    }
    
    /**
     * Appends one entry to sFileName in r_sSDCardPath. When bNewEntry is set, a timestamped header
     * goes before it. Each entry line starts with CRLF and reads "I  key  data".
     */
    public static void Dump2SDCard(String sFileName, boolean bNewEntry, String sLineKey, String sFileData)
    {
    	try 
    	{
	    		String snewLine = "\r\n";
	    	
	    		File sddir = new File(GlobalResources.r_sSDCardPath);
	    		
	    		if(!sddir.exists())
	    				sddir.mkdir();
	    		
	    		File sdroot = Environment.getExternalStorageDirectory();
	        
	    		// Nothing is written unless the external storage root reports that it can be
	    		// written.
	    		if (sdroot.canWrite()) 
	            {
	    			// Opening the FileWriter with true appends to an existing log rather than
	    			// truncating it.
	    			FileWriter fstream = new FileWriter(GlobalResources.r_sSDCardPath + "/" + sFileName, true);
	    			BufferedWriter out = new BufferedWriter(fstream);
	    			File logfile = new File(GlobalResources.r_sSDCardPath, sFileName); 
	    			if (logfile.exists()) 
	    			{
	    				if(bNewEntry)
	    				{
	    					SimpleDateFormat formatter = new SimpleDateFormat ("MM-dd-yyyy hh:mm:ss zzz");
	    				
	    					//Create a date object with current time
	    					Date CurrentTime = new Date();
	    					String sLogHeader = "=== " + formatter.format(CurrentTime);
	    					sLogHeader += snewLine + "==================================";
	    					out.append(snewLine + snewLine + sLogHeader);
	    				}
	    					
	    				out.append(snewLine + "I  " + sLineKey + "  "+ sFileData);
	    			}
	    			else
	    			{
	    				SimpleDateFormat formatter = new SimpleDateFormat ("MM-dd-yyyy hh:mm:ss zzz");
    		    	
	    				//Create a date object with current time
	    				Date CurrentTime = new Date();
	    				String sLogHeader = "=== " + formatter.format(CurrentTime);
	    				sLogHeader += snewLine + "==================================";
	    				sLogHeader += snewLine + "I  " + sLineKey + "  "+ sFileData ;
	    				out.write(sLogHeader);
	    			}
	    			out.close();
	    		}
    	}
    	catch(Exception ex)
    	{
    		// Failures are logged to Error.LOG. The name check stops the method from calling
    		// itself without end when writing Error.LOG is what failed.
    		if (sFileName.compareTo("Error.LOG") != 0) Dump2SDCard("Error.LOG", true, "Fail ", "Dump_2_SDCard: " + ex.toString());
    	}
    }

    /**
     * The order matters. File names are read from General (key FC), ESectionsEntry and MyCause
     * before those tables are emptied, because that is where the names are stored. An exception at
     * any step skips every step after it.
     */
    public static void KillBrasaRel(Context cx)
    {
    	try
    	{
    		DB_Open_BrasaRelDB ObjBrasaRelDB = new DB_Open_BrasaRelDB();
        	ObjBrasaRelDB.OpenDB();
        	
        	// delete all files first
        	Cursor kCursor = ObjBrasaRelDB.ExecRawQuery("Select sValue from General where sKey='FC'");
        	if(kCursor.getCount() > 0)
        	{
        		kCursor.moveToFirst();
        		for(int i = 0; i < kCursor.getCount(); i++)
        		{
        			System.out.println("Delete this file: " + kCursor.getString(0));
        			DeleteFile( kCursor.getString(0) );
        			kCursor.moveToNext();
        		}
        	}
        	kCursor.close();
        	
        	// Each value in these columns is passed to DeleteFile as a name under r_sFilesPath.
        	kCursor = ObjBrasaRelDB.ExecRawQuery("Select esxtra from ESectionsEntry");
           	if(kCursor.getCount() > 0)
        	{
        		kCursor.moveToFirst();
        		for(int i = 0; i < kCursor.getCount(); i++)
        		{
        			System.out.println("Delete this file: " + kCursor.getString(0));
        			DeleteFile( kCursor.getString(0) );
        			kCursor.moveToNext();
        		}
        	}
           	kCursor.close();
           	
        	kCursor = ObjBrasaRelDB.ExecRawQuery("Select cimage from MyCause");
           	if(kCursor.getCount() > 0)
        	{
        		kCursor.moveToFirst();
        		for(int i = 0; i < kCursor.getCount(); i++)
        		{
        			System.out.println("Delete this file: " + kCursor.getString(0));
        			DeleteFile( kCursor.getString(0) );
        			kCursor.moveToNext();
        		}
        	}
           	kCursor.close();
        	
        	// clear all tables
        	ObjBrasaRelDB.ExecRawQuery("Delete from Human").close();
        	ObjBrasaRelDB.ExecRawQuery("Delete from General").close();
        	ObjBrasaRelDB.ExecRawQuery("Delete from Health").close();
        	ObjBrasaRelDB.ExecRawQuery("Delete from EContacts").close();
        	ObjBrasaRelDB.ExecRawQuery("Delete from Insurance").close();
        	ObjBrasaRelDB.ExecRawQuery("Delete from Owner").close();
        	ObjBrasaRelDB.ExecRawQuery("Delete from Sponsor").close();
        	ObjBrasaRelDB.ExecRawQuery("Delete from EAlerts").close();
        	ObjBrasaRelDB.ExecRawQuery("Delete from SponsorLinks").close();
        	ObjBrasaRelDB.ExecRawQuery("Delete from SponsorCalls").close();
        	ObjBrasaRelDB.ExecRawQuery("Delete from ESectionsEntry").close();
        	
        	ObjBrasaRelDB.ExecRawQuery("Delete from MyCause").close();
        	ObjBrasaRelDB.ExecRawQuery("Delete from MyCauseContri").close();
        	
        	ObjBrasaRelDB.ExecRawQuery("Delete from ICEinfo_Alert").close();

        		
        	ObjBrasaRelDB.CloseDB();
        	
        	// delete files
        	DeleteFile("SrvResponse.xml");
        	DeleteFile("current_new.gif");
    		
    		// clear the user preferences
        	SharedPreferences BrasaRelPref = PreferenceManager.getDefaultSharedPreferences(cx);
        	SharedPreferences.Editor edit = BrasaRelPref.edit();
        	// The preference is set to "start", but ClearResources later sets r_sWhichUI2Display
        	// to null, so the "start" value is kept only in the preference.
        	edit.putString("Display_UI", "start");
        	edit.commit();
    		
        	GlobalResources.r_sWhichUI2Display = "start";
    		
        	RemovePrefKey("BrasaRel_Secure_Profile", cx);
        	RemovePrefKey("UPhone", cx);
        	RemovePrefKey("UPwd", cx);
        	RemovePrefKey("MyPrefUrl", cx);
        	RemovePrefKey("PNetwork", cx);
        	RemovePrefKey("BrasaRel_Wiz_Status", cx);
        	RemovePrefKey("UEmail", cx);
        	RemovePrefKey("bMissingReadLoud", cx);
        	RemovePrefKey("ImageID", cx);
        	RemovePrefKey("DeviceID", cx);
        	
        	
        	// shared pref
        	RemovePrefKey("EACall", cx);
        	RemovePrefKey("EFCall", cx);
        	RemovePrefKey("EPCall", cx);
        	RemovePrefKey("Badge", cx);
        	RemovePrefKey("DeviceID", cx);
        	RemovePrefKey("InfoViewed", cx);
        	RemovePrefKey("PlugViewed", cx);
			
        	ClearResources();
    		
    		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) )
    		{
    			File sddir = new File(GlobalResources.r_sSDCardPath);
    				
    			if(sddir.exists())
    						sddir.delete();
    		}		
    	
    		// Set after ClearResources, because ClearResources sets r_bICEOff to false. Setting it
    		// any earlier would be overwritten.
    		GlobalResources.r_bICEOff = true;
        
    	}
    	catch(Exception ex)
		{
			System.out.println("Error: (A_Local_Kill" + ex.toString());
		}
    }
   
    /**
     * commit() writes to storage before it returns, with one write for each key removed. Removing
     * a key that is absent has no effect.
     */
    public static void RemovePrefKey(String sKeyName, Context cx)
    {
    	try 
    	{
    		SharedPreferences BrasaRelPref = PreferenceManager.getDefaultSharedPreferences(cx);
			SharedPreferences.Editor edit = BrasaRelPref.edit();
			edit.remove(sKeyName);
			edit.commit();
    	}
    	catch(Exception ex)
    	{
    		System.out.println("Error: (A_Local_Kill" + ex.toString());
    	}
    }
    
    /**
     * Returns the shared GlobalResources fields to their empty or default values. r_sDeviceID and
     * the three health flags get fixed strings rather than null.
     */
    public static void ClearResources()
    {
    	// reset global variables
		GlobalResources.r_sDeviceID = "0.0.0";
    	GlobalResources.r_bMove2ATab = false;
    	GlobalResources.r_sTabStatus = null;
    	GlobalResources.r_bFirstStart = false;;
    	GlobalResources.r_sSrvResError = null;
    	GlobalResources.r_sTemp = null;
    	GlobalResources.r_sWhichUI2Display = null;
    	
    	GlobalResources.r_sSponsorName = null;
    	GlobalResources.r_sSponsorFullName = null;
    	GlobalResources.r_sSponsorImg = null;
    	GlobalResources.r_sSponsorAboutUrl = null;
    	GlobalResources.r_sSponsorPhone = null;
    	GlobalResources.r_bIsNonProfit = false;
    	
    	GlobalResources.r_sUName = null;
    	GlobalResources.r_sUEmail = null;
    	GlobalResources.r_sUPwd = null;
    	GlobalResources.r_sUImgUrl = null;
    	GlobalResources.r_sCountryName = null;
    	
    	GlobalResources.r_sECallNumber = null;
    	GlobalResources.r_sAmbuCall = null;
    	GlobalResources.r_sFireCall = null;
    	GlobalResources.r_sPoliceCall = null;
    	
    	GlobalResources.r_sHealthInfo = null;
    	GlobalResources.r_sODonor = "0";
    	GlobalResources.r_sHAid = "0";
    	GlobalResources.r_sCLens = "0";
    	GlobalResources.r_sInsurancePro = null;
    	GlobalResources.r_sInsuranceRef = null;
    	
    	GlobalResources.r_sAddress1 = null;
    	GlobalResources.r_sAddress2 = null;
    	GlobalResources.r_sCity = null;
    	GlobalResources.r_sState = null;
    	GlobalResources.r_sZip = null;
    	GlobalResources.r_sHPhone = null;
    	GlobalResources.r_sWPhone = null;
    	
    	GlobalResources.r_sBType = null;
    	GlobalResources.r_sBPressure = null;
    	GlobalResources.r_sDiabetes = null;
    	GlobalResources.r_sHeart = null;
    	GlobalResources.r_sAsthma = null;
    	GlobalResources.r_sDialysis = null;
    	GlobalResources.r_sOther = null;
    	GlobalResources.r_sAllergy = null;
    	GlobalResources.r_sMedi = null;
    	GlobalResources.r_sHistory = null;
    	
    	// Only the references are dropped here; the cursors they pointed to are not closed by this
    	// method.
    	GlobalResources.r_ECursor = null;
    	GlobalResources.r_LECursor = null;
    	
    	GlobalResources.r_bSponsorExpire = false;
    	GlobalResources.r_bBrasaRelLock = false;
    	GlobalResources.r_sNote4lock = null;
    	
    	GlobalResources.r_sICESMSData = null;
    	GlobalResources.r_sICESMSFor = null;
    	GlobalResources.r_sSMSSender = null;
    	GlobalResources.r_bChkPwd = false;
    	
    	GlobalResources.r_bICEOff = false;
    	
    	GlobalResources.r_bHasHPlan = false;
    	GlobalResources.r_bHasWPlan = false;
    	
    	GlobalResources.r_sLockFilter = null;
    	GlobalResources.r_sKillFilter = null;
    	
    	GlobalResources.r_bHasAlerts = false;
    	GlobalResources.r_ArrEAlerts = null;
		GlobalResources.r_ArrESender = null;
		GlobalResources.r_ArrEID = null;
		GlobalResources.r_ArrEDate = null;
		GlobalResources.r_bEditModeData = false;
		GlobalResources.r_bSendSMSNofity = false;
		GlobalResources.r_bTestSMS = false;
		
		GlobalResources.r_bHasCustomCall = false;
      	           
    	GlobalResources.r_bHasCustomCommu = false;
		GlobalResources.r_CustomCommu = null;
		GlobalResources.r_EssentialXtra = null;
		
		GlobalResources.r_HasMyCause = false;
		GlobalResources.r_MyCauseImages = null;
		GlobalResources.r_bCauseListChange = false;
		
		GlobalResources.r_bICETestMsg = false;
		
		GlobalResources.r_HasNotiAlerts = false;
		GlobalResources.r_sShowNotifications_Type = null;
		
		GlobalResources.r_iForgotPwd = 0;
		GlobalResources.r_bForgotPwd = false;
		GlobalResources.r_iWidth = 0;
		GlobalResources.r_iHeight = 0;
		
		GlobalResources.r_sTempCountry = null;
		GlobalResources.r_sTempCCode = null;
		GlobalResources.r_iPushNotification = 0;
		
		GlobalResources.r_sUserImagePath = null;
		
		GlobalResources.r_bChange_UserImage = false;
		
		GlobalResources.r_bWizard_Changes = false;
    	
    }
    
}
