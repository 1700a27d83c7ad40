/*
 * Handles the SMS_RECEIVED broadcast: it joins the message parts, classifies the text by its
 * leading kind and, for a recognised kind, replaces the single stored message. Errors while
 * reading the broadcast are logged. Errors while storing go to the SD-card error log, and the
 * database is closed either way.
 */
package net.brasarel.brasarel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

/**
 * Stores an incoming BrasaRel SMS in General for Util_ChkSMSType: row ICESMS holds the kind, char
 * 127, then the data; row SMSFrom holds the sender. "[BrasaRel]", "[ICEtest]" and "[ICEinfo]"
 * messages keep their whole text as data; "ICElock <password>" and "ICEnote <password> <text>"
 * keep the words after the kind. Other messages are left alone.
 */
public class SMSReceiver extends BroadcastReceiver {

	static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
	
	static final String[] sHeaderKinds = {"BrasaRel", "ICEtest", "ICEinfo"};
	static final String[] sCommandKinds = {"ICElock", "ICEnote"};
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Any other action, or none, returns before the extras are read.
		if (intent.getAction() == null || !intent.getAction().equals(SMS_RECEIVED))
			return;
		
		try {
			Bundle bundle = intent.getExtras();
			if (bundle == null)
				return;
			
			Object[] pdus = (Object[]) bundle.get("pdus");
			if (pdus == null)
				return;
			
			// A long message comes in several parts; their texts are joined in order.
			String sFormat = bundle.getString("format");
			String sFrom = null;
			String sBody = "";
			for (int i = 0; i < pdus.length; i++) {
				SmsMessage msg = SmsMessage.createFromPdu((byte[]) pdus[i], sFormat);
				// Every part carries the sender, so the last part's address is the one kept.
				sFrom = msg.getOriginatingAddress();
				sBody += msg.getMessageBody();
			}
			
			String sKind = null;
			String sData = null;
			// Header kinds need the bracketed tag at the very start. "[ICEtest] hi" gives kind
			// ICEtest with the whole text as data, while "hi [ICEtest]" matches nothing.
			for (int i = 0; i < sHeaderKinds.length; i++) {
				if (sBody.startsWith("[" + sHeaderKinds[i] + "]")) {
					sKind = sHeaderKinds[i];
					sData = sBody;
				}
			}
			// Commands are tested after the headers and must be followed by a space. "ICElock"
			// alone is therefore not stored, while "ICElock  1234 " gives data "1234" after the
			// trim.
			for (int i = 0; i < sCommandKinds.length; i++) {
				if (sBody.startsWith(sCommandKinds[i] + " ")) {
					sKind = sCommandKinds[i];
					sData = sBody.substring(sCommandKinds[i].length()).trim();
				}
			}
			
			if (sKind != null)
				StoreSMS(sKind, sData, sFrom);
		}
		catch (Exception ex) {
			Log.e("SMSReceiver", ex.toString());
		}
	}
	
	private void StoreSMS(String sKind, String sData, String sFrom) {
		DB_Open_BrasaRelDB ObjBrasaRelDB = new DB_Open_BrasaRelDB();
		try {
			ObjBrasaRelDB.OpenDB();
			// Only the latest message is kept
			ObjBrasaRelDB.ChkAndDelete("General", "ICESMS");
			ObjBrasaRelDB.ChkAndDelete("General", "SMSFrom");
			
			ObjBrasaRelDB.Add2Table("General", "ICESMS", sKind + GlobalResources.sSeprator + sData);
			// A null sender leaves SMSFrom absent, since both rows were deleted above.
			if (sFrom != null)
				ObjBrasaRelDB.Add2Table("General", "SMSFrom", sFrom);
		}
		catch (Exception ex) {
			UseMyUtility.Dump2SDCard("Error.LOG", true, "SMSReceiver", ex.toString());
		}
		finally {
			ObjBrasaRelDB.CloseDB();
		}
	}
}
