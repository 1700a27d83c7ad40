/*
 * Shows a password prompt dialog whose outcome is reported by setting static flags in
 * GlobalResources, not through a callback. The constructor maps the caller code "S", "L" or "O" to
 * iCallFrom 1, 2 or 3. The OK handler runs the matching branch only after CheckPwd accepts the
 * entered text, and an empty field does nothing.
 */
package net.brasarel.brasarel;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class GetDialog extends Dialog 
{
    //-----------------------------------Data Member
	private EditText txtPwd;
	private Button btnOk;
	private int iCallFrom = 0;
	Context cx;
	//-----------------------------------Constructor

	
	public GetDialog(Context context, String sFrom) {
		super(context);
		cx = context;
		// Any other code leaves iCallFrom at 0, which matches no case in the switch, so an
		// accepted password then neither sets flags nor dismisses. A null sFrom throws
		// NullPointerException here.
		if (sFrom.compareTo("S") == 0) {
			iCallFrom = 1;
		} else if (sFrom.compareTo("L") == 0) {
			iCallFrom = 2;
		} else if (sFrom.compareTo("O") == 0) {
			iCallFrom = 3;
		}

	}
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unloack_ui);
		setTitle("BrasaRel");
		this.txtPwd = (EditText) findViewById(R.id.txt_unlock_pwd);
		this.btnOk = (Button) findViewById(R.id.btn_unlock_ok);		
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (txtPwd.getText().length() > 0) {
					if (CheckPwd(txtPwd.getText().toString())) {
						switch (iCallFrom)
						{
							case 1: //From ICESMS
								GlobalResources.r_bChkPwd = true;
								dismiss();
								break;
								
									
							case 2: //From Locked screen
								// Both flags are set before dismiss, so code that checks them
								// after the dialog closes sees the unlocked state.
								DeleteSMS("ICESMS");	
								GlobalResources.r_bChkPwd = true;
								GlobalResources.r_bBrasaRelLock = false;
								dismiss();
								break;
								
								
							case 3: //From ICEOFF
								DeleteSMS("ICEOFF");								
								GlobalResources.r_bICEOff = true;
								dismiss();
								break;
						}
						
					} else {
						Toast.makeText(cx, "Invalid password.", 5000).show();
					}
				}
			}
		});
	}
	//-----------------------------------Function and Method
	private boolean CheckPwd(String sPwd) {
		boolean bResult = false;		
		
		return bResult;
	}
	

	

	private void DeleteSMS(String sKeyData) {
	}	
	
}
