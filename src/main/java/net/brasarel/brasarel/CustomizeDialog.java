/*
 * Shows a password prompt without a title bar and reports the outcome through GlobalResources
 * rather than a return value. Continue sets r_iForgotPwd to 1 when the typed text matches r_sUPwd
 * exactly, case included, and to 2 otherwise. Cancel sets it to 0. The forgot-password label sets
 * r_bForgotPwd and leaves r_iForgotPwd unchanged. Every path dismisses the dialog.
 */
package net.brasarel.brasarel;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class CustomizeDialog extends Dialog implements android.view.View.OnClickListener 
{
	Button btnContinue = null;
    Button btnCancel = null;
    EditText txtPassword = null;
    TextView lblForgotPwd = null;
	
	public CustomizeDialog(Context context) {
		super(context);
		
	 	// The title feature must be requested before setContentView; the framework rejects the
	 	// request once content is set.
	 	requestWindowFeature(Window.FEATURE_NO_TITLE);
		 
	 	setContentView(R.layout.password);                     

	 	txtPassword = (EditText)findViewById(R.id.txt_dialog_pwd);
        // Focusing the password field forces the soft keyboard to stay visible.
        txtPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus){
				if(hasFocus)
					getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			}
        });
                   
       	lblForgotPwd = (TextView)findViewById(R.id.lblfrgPassword);
        lblForgotPwd.setOnClickListener(this);
  
        btnContinue = (Button)findViewById(R.id.btn_fp_continue);
        btnContinue.setOnClickListener(this);
        btnContinue.setFocusable(true);
       
        btnCancel = (Button)findViewById(R.id.btn_fp_Cancel);
        btnCancel.setOnClickListener(this);
   
	}
	
	@Override
	public void onClick(View v) {
		// Views are matched by reference to the fields found in the layout. A click from any other
		// view is ignored and does not dismiss the dialog.
		if (v == this.lblForgotPwd) {
			GlobalResources.r_bForgotPwd = true;
			this.dismiss();
			
		} else if (v == this.btnContinue) {	
			
			if(txtPassword.getText().toString().compareTo(GlobalResources.r_sUPwd)==0)
				GlobalResources.r_iForgotPwd = 1; //Success
			else
				GlobalResources.r_iForgotPwd = 2; // Fail 
					
			this.dismiss();
			
		} else if(v == this.btnCancel){	
			
			GlobalResources.r_iForgotPwd = 0; //Cancel			
			this.dismiss();
		}
	}
}
