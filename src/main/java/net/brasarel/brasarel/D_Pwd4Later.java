/*
 * A dialog that, when built with request source 1, shows the emergency SMS text and asks whether
 * to send it. Ticking the checkbox swaps the label between the real message and a test message and
 * sets GlobalResources.r_bTestSMS to match. Yes and No set GlobalResources.r_bSendSMSNofity and
 * close the dialog, so a caller learns the choice only by reading these static flags.
 */
package net.brasarel.brasarel;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.Calendar;

public class D_Pwd4Later extends Dialog {
		
	/**
	 * Any value other than 1 leaves the dialog without a content view.
	 */
	int iRequestFrom = 0;
	String sActualMsgData = null, sTestMsgData = null;
	
	public D_Pwd4Later(Context context, int iReqSource) {
		super(context);
		iRequestFrom = iReqSource;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		switch(iRequestFrom) {
		case 1:
			ShowTestSMS();
			break;
		}
	}
	
	private void ShowTestSMS(){
		this.setContentView(R.layout.test_sms_ui);
		this.setTitle("BrasaRel: Emergency");
		
		final TextView lblMsgData = (TextView) this.findViewById(R.id.lblmsg_data);
		
		// The date string needs at least three space-separated parts, or the indexing on the next
		// line throws ArrayIndexOutOfBoundsException.
		String[] sTempArr = UseMyUtility.GetCalDate(Calendar.getInstance(), 4).split(" ");
		String sDate = sTempArr[0] +" "+ sTempArr[1] +", "+ sTempArr[2];
		
		sActualMsgData = null;
		// The test box starts unticked, and so does the flag it sets
		GlobalResources.r_bTestSMS = false;
		// Kept in a field so that unticking the box can restore this text.
		sActualMsgData = GlobalResources.r_sUName +" is in a state of emergency."+
						 " (Includes time and location reference) ";
		lblMsgData.setText(sActualMsgData);
		
		CheckBox ChkTestSMS = (CheckBox) this.findViewById(R.id.ChkTestSMS);
		ChkTestSMS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton btnView, boolean isChecked) {
				if(isChecked) {
					GlobalResources.r_bTestSMS = true;
					
					sTestMsgData = null;
					sTestMsgData = GlobalResources.r_sUName +" is using BrasaRel, a mobile emergency preparedness solution,"+
								   " and has referenced you as an emergency contact."+
					               "    (http://emergency-app.example)";
					
					lblMsgData.setText(sTestMsgData);
				}else {
					GlobalResources.r_bTestSMS = false;
					
					lblMsgData.setText(sActualMsgData);
				}
			}
			
		});

		Button btnYes = (Button) this.findViewById(R.id.btnDialog_Yes);
		btnYes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Both buttons dismiss the dialog; only the flag records which one was pressed.
				GlobalResources.r_bSendSMSNofity = true;
				dismiss();
			}
		});
		
		Button btnNo = (Button) this.findViewById(R.id.btnDialog_No);
		btnNo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				GlobalResources.r_bSendSMSNofity = false;
				dismiss();
			}
		});
	}
}
