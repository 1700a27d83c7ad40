/*
 * Edits or creates one emergency-contact row in the EContacts table through a form screen.
 * onCreate reads an "Index" extra into iEConID; a positive value loads the stored row through
 * ReadAndUpdateUI, otherwise the country fields are prefilled from GlobalResources or a United
 * States/+1 default. The country picker and the device-contact picker both report back through
 * onActivityResult, which fills the form fields. Save runs ChkValidate, then either executes an
 * UPDATE built from escaped field text or calls Add2EContacts. Delete asks through ErrorDialog
 * before DeleteContact runs, and both paths set result 1 and finish. The phone is stored as code
 * and number joined by a dot, which ReadAndUpdateUI splits again.
 */
package net.brasarel.brasarel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Contacts;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

public class A_Wiz_EContact_Details extends Activity {

	/* Intent Constants */
    private static final int CONTACT_PICKER_RESULT = 1001;
    /**
     * Request code kept distinct from CONTACT_PICKER_RESULT so that onActivityResult can tell the
     * two pickers apart.
     */
    private final static int PICK_REQUEST_Country = 1; // Request Country Code

    /**
     * Static, so the value is shared by every instance of this screen; a value of zero or below
     * selects the new-contact path. When the launching intent carries no extras, whatever value is
     * already held stays in place.
     */
    private static int iEConID = -1;
    /**
     * Holds "M" or "L" and is written to the egender column on save.
     */
    private static String sPhoneNumType = null;

    private DB_Open_BrasaRelDB ObjBrasaRelDB;
    /**
     * Holds the raw ephone value while ReadAndUpdateUI splits it; the save handler and the contact
     * picker declare their own local sTemp, which hides this field.
     */
    private static String sTemp = null;
	private RadioButton RBMobile;
	private RadioButton RBLandLine;

	/**
	 * Choices offered by ShowRelationList; the index of the tapped item maps directly into this
	 * array.
	 */
	final String[] RShipList = { 
				 "Aunt", "Brother", "Boy-friend", "Brother-in-law", "Clergy",
				 "Daughter", "Doctor", "Fiance", "Fiancée", "Friend",
				 "Girl-friend", "Home", "Nurse", "Parent", "Sister", "Son",
				 "Spouse", "Sister-in-law", "Teacher", "Uncle"};


	private EditText txtCName = null;
	private EditText txtRelation = null;
	private EditText txtCountry = null;
	private EditText txtCCode = null;
	private EditText txtPhone = null;

	private Button btnSave = null;
	private Button btnCancle = null;
	private Button btnDelete = null;

	private CheckBox ChkNotify = null;

	private String sTAG = "A_Wiz_EContact_Details";
	private ImageView imgAddContact = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.wiz_contact_details);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); // To Hide soft keyboard on entry

		try {
			Bundle bIntent = getIntent().getExtras();

			if (bIntent != null) {
				// Bundle.getInt returns 0 when "Index" is absent, so a bundle without that key
				// also leads to the new-contact path.
				iEConID = bIntent.getInt("Index");
			}

            Log.d(sTAG, "Index: " + iEConID);

            txtCName = (EditText) findViewById(R.id.txt_econtacts_name);

            txtRelation = (EditText) findViewById(R.id.txt_econtacts_relation);
            txtRelation.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ShowRelationList();
                }
            });


            txtCountry = (EditText) findViewById(R.id.txt_econtacts_country);
            txtCountry.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Sends iFrom 2 and the current country name to LA_Country. The choice comes
                    // back through GlobalResources fields rather than through the result intent.
                    Intent i = new Intent(A_Wiz_EContact_Details.this, LA_Country.class);
                    i.putExtra("iFrom", 2);
                    i.putExtra("CName", txtCountry.getText().toString());
                    startActivityForResult(i, PICK_REQUEST_Country);
                }
            });

            txtCCode = (EditText) findViewById(R.id.txt_econtacts_ccid);
            txtPhone = (EditText) findViewById(R.id.txt_econtacts_phone);

            RBMobile = (RadioButton) findViewById(R.id.RadioButtonMobile);
            RBMobile.setOnClickListener(RBOnClickListener);

            RBLandLine = (RadioButton) findViewById(R.id.RadioButtonLandline);
            RBLandLine.setOnClickListener(RBOnClickListener);

            ChkNotify = (CheckBox) findViewById(R.id.Chk_econtacts_Notify);

            imgAddContact = (ImageView) findViewById(R.id.ImgAddContacts);
            imgAddContact.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Picks from the legacy Contacts.Phones provider; the URI of the chosen phone
                    // row arrives in onActivityResult.
                    Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
                            Contacts.Phones.CONTENT_URI);
                    startActivityForResult(contactPickerIntent, CONTACT_PICKER_RESULT);
                }
            });
			
			//Save action
			btnSave = (Button)findViewById(R.id.btn_contact_detail_save);
			btnSave.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// On failure ChkValidate has already shown its own dialog, so this handler
					// simply does nothing more.
					boolean bValid = ChkValidate();
					try
					{
						//DB Section
						if (bValid == true) {
							ObjBrasaRelDB = new DB_Open_BrasaRelDB();
							ObjBrasaRelDB.OpenDB();

							// The notify flag is stored as the string "0" or "1".
							String sNotify = "0";
							if (ChkNotify.isChecked()) sNotify = "1";
                            // Phone type is recomputed from the radio buttons at save time. The
                            // click listener may never have run, because setChecked calls made
                            // while loading or picking do not fire it.
                            if (RBMobile.isChecked()) {
                                sPhoneNumType = "M";
                                ChkNotify.setEnabled(true);
                            }
                            else {
                                sPhoneNumType = "L";
                                ChkNotify.setEnabled(false);
                            }
							if (iEConID>0) {
								// Each free-text value goes through EscapeSql, so a name like
								// O'Brien becomes O''Brien inside the literal. ephone is code,
								// dot, number; for example "+1" and "5551234" give "+1.5551234".
								String sTemp = "UPDATE EContacts SET ename='" + EscapeSql(txtCName.getText().toString()) + "', erelation='" + EscapeSql(txtRelation.getText().toString()) + "', ephone='" + EscapeSql(txtCCode.getText().toString()) + "." + EscapeSql(txtPhone.getText().toString()) + "', esms='" + sNotify + "', ecountry='" + EscapeSql(txtCountry.getText().toString()) + "', egender='" + String.valueOf(sPhoneNumType) + "' WHERE _id=" + iEConID;
							 	// The returned cursor is closed at once, since only the
							 	// statement's effect matters here.
							 	Cursor eCursor = ObjBrasaRelDB.ExecRawQuery(sTemp);
								eCursor.close();
							}
							else {
								// Receives unescaped text in the same order as the UPDATE's
								// columns: name, relation, phone, notify flag, country, type.
								ObjBrasaRelDB.Add2EContacts(txtCName.getText().toString(), txtRelation.getText().toString(), txtCCode.getText().toString() + "." + txtPhone.getText().toString(), sNotify, txtCountry.getText().toString(), String.valueOf(sPhoneNumType));
							}
							ObjBrasaRelDB.CloseDB();
							// Result 1 tells the caller the contact data changed; Cancel finishes
							// without setting a result.
							setResult(1);
							Terminate();
						}
					}
					catch (Exception ex)
					{
						
					}
				}
			});
			
			//Cancle action	
			btnCancle = (Button)findViewById(R.id.btn_contact_detail_cancel);
			btnCancle.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Terminate();	
				}
			});
			
			//Delete action	
			btnDelete = (Button)findViewById(R.id.btn_contact_detail_delete);
			btnDelete.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ErrorDialog("BrasaRel","Delete contact?",true);	
				}
			});
			

            if (iEConID>0) {  // if Edit existing
				ReadAndUpdateUI();
			}
			else
			{
                txtCountry.setText(GlobalResources.r_sCountryName);
                GetCountryData ObjGetCountryData = new GetCountryData();
                // Uses the global country and looks up its dialing code, prefixed with "+". When
                // no global country is set, it falls back to United States and +1.
                if (GlobalResources.r_sCountryName != null) {
                    txtCountry.setText(GlobalResources.r_sCountryName);
                    txtCCode.setText("+" + ObjGetCountryData.ReadCountryCode(txtCountry.getText().toString()));
                }
                else {
                    txtCountry.setText("United States");
                    txtCCode.setText("+1");
                }
            }
            // Moves focus to the Save button so that no text field takes focus on entry.
            btnSave.requestFocus();
		}
		catch (Exception ex)
		{
			Log.d(sTAG, "Error: " + ex.toString());
		}
	}

	@Override
    public void onActivityResult(int ireqCode, int resultCode, Intent data) {
        // resultCode is not checked. The country case depends only on both GlobalResources temp
        // values being non-null, and it clears them after use so that a later pick cannot reapply
        // stale values.
        switch (ireqCode) {
            case PICK_REQUEST_Country:
                if (GlobalResources.r_sTempCountry != null && GlobalResources.r_sTempCCode != null) {
                    txtCountry.setText(GlobalResources.r_sTempCountry);
                    txtCCode.setText(GlobalResources.r_sTempCCode);
                    GlobalResources.r_sTempCountry = null;
                    GlobalResources.r_sTempCCode = null;
                }
                break;
			
			case CONTACT_PICKER_RESULT:
                // Picker was cancelled
                if (data == null || data.getData() == null)
                    break;

                Uri PhoneData = data.getData();

                // managedQuery ties the cursor to this activity's lifecycle, which is why it is
                // not closed here.
                Cursor pCoursor = managedQuery(PhoneData, null,
                        null, null, null);

                if (pCoursor.getCount() > 0) {
                    pCoursor.moveToFirst();

                    txtCName.setText(pCoursor.getString(pCoursor
                            .getColumnIndex(Contacts.Phones.NAME)));


                    String sPhoneNum = pCoursor.getString(pCoursor
                            .getColumnIndex(Contacts.Phones.NUMBER));

                    // Removes every space before the prefix check, so "+1 555-123-4567" becomes
                    // "+1555-123-4567".
                    String sTemp = sPhoneNum.trim().replace(" ", "");
                    Log.d(sTAG, "Phone: " + sTemp);

                    // Country Code Removal from Phone Number
                    int iLenOfCCode =  txtCCode.getText().toString().length();
                    // When the number starts with the current code text, that prefix is cut off.
                    // With code "+1", "+1555-123-4567" becomes "555-123-4567", and the punctuation
                    // removal on the next line gives "5551234567". The length test keeps substring
                    // in range for numbers shorter than the code.
                    if (sTemp.length() >= iLenOfCCode && (txtCCode.getText().toString()).compareToIgnoreCase(sTemp.substring(0,iLenOfCCode))==0)
                        sTemp = sTemp.substring(iLenOfCCode);
                    sTemp = sTemp.replace("(","").replace(")","").replace(".","").replace("-","");
                    Log.d(sTAG, "Phone: " + sTemp);


                    txtPhone.setText(sTemp);

                    // Per the inline comments, TYPE "1" sets landline and clears notify, and TYPE
                    // "2" sets mobile. Any other type leaves the radio buttons as they are.
                    if (pCoursor.getString(pCoursor.getColumnIndex(Contacts.Phones.TYPE)).compareTo("1") == 0) {  //Landline
                        RBLandLine.setChecked(true);
                        ChkNotify.setChecked(false);
                    }
                    else if (pCoursor.getString(pCoursor.getColumnIndex(Contacts.Phones.TYPE)).compareTo("2") == 0) {  //Mobile
                        RBMobile.setChecked(true);
                    }
                }
                break;
        }
    }

	/**
	 * Closes the screen with finish(). It is called by both Save and Cancel, and by the confirmed
	 * delete.
	 */
	private void Terminate()	
	{
		finish();
	}

	// Doubles single quotes so text can be placed inside a quoted SQL literal
	private static String EscapeSql(String sValue)
	{
		// Doubles each single quote, so the text "it's" becomes "it''s".
		return sValue.replace("'", "''");
	}
	
	/**
	 * Checks fields in a fixed order and shows a dialog only for the first failure. Lengths are
	 * measured after trim, so text made only of spaces counts as empty. Any exception is logged
	 * and returns false.
	 */
	private boolean ChkValidate()
	{		
		boolean bResult = false;
        try
        {
            if (txtCName.getText().toString().trim().length()<1)
                ErrorDialog("Oops...","Please provide Name!",false);
            else if (txtRelation.getText().toString().trim().length()<1)
                ErrorDialog("Oops...","Define relationship with the contact",false);
            else if (txtPhone.getText().toString().trim().length()<1)
                ErrorDialog("Oops...","Please provide Phone!",false);
            else if (RBMobile.isChecked()==false & RBLandLine.isChecked()==false)
                ErrorDialog("Oops...","Please select Landline or Mobile!",false);
            else
                bResult=true;

        }
        catch (Exception ex)
        {
            Log.d("ShowEContacts", "Error: " + ex.toString());
            bResult = false;
        }
		
		return bResult;
	}	


	private void ReadAndUpdateUI() {
		try
		{	
			if (iEConID>0) {
				ObjBrasaRelDB = new DB_Open_BrasaRelDB();
				ObjBrasaRelDB.OpenDB();

                // The columns that follow are read by position: 1 name, 2 relation, 3 phone, 4
                // notify flag, 5 country and 6 type, with position 0 taken to be _id.
                Cursor eCursor = ObjBrasaRelDB.ExecRawQuery("SELECT * FROM EContacts WHERE _id=" + iEConID);
                if (eCursor.getCount()>0) {
                    eCursor.moveToFirst();
                    //Read and Show Contact details
                    txtCName.setText(eCursor.getString(1));
                    txtRelation.setText(eCursor.getString(2));
                    sTemp = eCursor.getString(3);
                    if (sTemp != null) {
                        // Splits at the first dot, so "+1.5551234" gives "+1" and "5551234". Text
                        // without a dot makes substring throw, and the outer catch then logs the
                        // error and leaves the remaining fields unfilled.
                        txtCCode.setText(sTemp.substring(0, sTemp.indexOf(".")));
                        txtPhone.setText(sTemp.substring(sTemp.indexOf(".")+1));
                    }

                    if (eCursor.getString(4).compareToIgnoreCase("1") == 0)
                        ChkNotify.setChecked(true);
                    else
                        ChkNotify.setChecked(false);

                    txtCountry.setText(eCursor.getString(5));

                    // Any type other than "M", compared case-insensitively, is treated as landline
                    // and disables the notify checkbox.
                    if (eCursor.getString(6).compareToIgnoreCase("M") == 0)
                        RBMobile.setChecked(true);
                    else {
                        RBLandLine.setChecked(true);
                        ChkNotify.setEnabled(false);
                    }
                }
                eCursor.close();
                ObjBrasaRelDB.CloseDB();
             }
         }
		catch (Exception ex)
		{
	            Log.d("Error: (ReadAndUpload)", ex.toString());
		}
	}

    private void DeleteContact() {
        try
        {
            ObjBrasaRelDB = new DB_Open_BrasaRelDB();
            ObjBrasaRelDB.OpenDB();

            // Removes the row whose _id equals the current iEConID.
            Cursor eCursor = ObjBrasaRelDB.ExecRawQuery("Delete FROM EContacts WHERE _id=" + iEConID);
            eCursor.close();
            ObjBrasaRelDB.CloseDB();
        }
        catch (Exception ex)
        {
            Log.d("Error: (DeleteContact)", ex.toString());
        }
    }
		
	/**
	 * With b4Delete, shows Yes/No, and only Yes deletes the contact and closes the screen.
	 * Otherwise it shows a single OK button that just dismisses the dialog.
	 */
	private void ErrorDialog(String sDialogTitle, String sMessage, boolean b4Delete) {
		try
		{
			AlertDialog.Builder buildDialogAlert = new AlertDialog.Builder(this);
			buildDialogAlert.setIcon(R.drawable.alert_dialog_icon);
			buildDialogAlert.setTitle(sDialogTitle);
			buildDialogAlert.setMessage(sMessage);
			if (b4Delete) {
				// Only Yes deletes, then sets result 1 and closes the screen.
				buildDialogAlert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                	DeleteContact();
	                    setResult(1);
	                    Terminate();
	                }
	            });
				// A null listener means No just dismisses the dialog.
				buildDialogAlert.setNegativeButton("No", null);
			}
			else {
				buildDialogAlert.setPositiveButton(android.R.string.ok, null);
			}
	        buildDialogAlert.show();
		}
		catch (Exception ex)
		{
			System.out.println("ErrorDialog: " + ex.toString());
		}
	}
	
    private void ShowRelationList() 
    {
    	AlertDialog.Builder ab = new AlertDialog.Builder(this);
    	ab.setTitle("Select Relationship");
    	// Item 0 is always pre-selected, whatever the field already holds. Tapping any item writes
    	// its text into the relation field and dismisses the dialog.
    	ab.setSingleChoiceItems(RShipList, 0, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int whichButton) {
    			txtRelation.setText(RShipList[whichButton]);
    			dialog.dismiss();
    		}
    	});
    	ab.show();
    }
     
    /**
     * Shared by both radio buttons; it reads the checked state after the click, so notify is
     * enabled only while Mobile is selected.
     */
    View.OnClickListener RBOnClickListener
    = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
         // Perform action on clicks, depending on whether it's now checked
         if (RBMobile.isChecked()) {
        	 sPhoneNumType = "M";
        	 ChkNotify.setEnabled(true);
         }
         else {
        	 sPhoneNumType = "L";
        	 ChkNotify.setEnabled(false);
         }
    	}
    };



}
