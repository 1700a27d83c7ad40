/*
 * Builds one list row in code from a Custom_EContactsRes. A numbered label always sits at the
 * left, and the object's hint decides what else appears. With no hint, the row shows the name, the
 * relation beneath it and two icons at the right. With a hint, it shows only that text beside the
 * number. Child views are positioned by RelativeLayout rules that point at each other through
 * fixed ids, so ids and rules must change together. The whole build runs inside one try, so a
 * failing getter leaves the row empty.
 */
package net.brasarel.brasarel;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class EContacts_List_AdapterView extends RelativeLayout {

	public EContacts_List_AdapterView(Context context, Custom_EContactsRes objEContact) {
		super(context);

		// Any exception is only printed, for example a null name or relation reaching toString().
		// MainToolsLayout is attached to this view as the final step, so a failure leaves this
		// view with no children.
		try
		{
			TextView lblNumber = new TextView(context);
			TextView lblName = new TextView(context);
			TextView lblHint = new TextView(context);
			TextView lblRelation = new TextView(context);
			ImageView ImgPhone = new ImageView(context);
			ImageView ImgMsg = new ImageView(context);
			RelativeLayout MainToolsLayout = new RelativeLayout(context);
			

			//********** Inflate Main Layout for Tool objects
							
			MainToolsLayout.setPadding(0, 8, 0, 4);
			// The full width is what lets ALIGN_PARENT_RIGHT put the phone icon at the row's right
			// edge.
			MainToolsLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
						

			//***********Inflate Label Number View***************			    		
			RelativeLayout.LayoutParams lblParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT); 
			lblParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);   
			lblNumber.setLayoutParams(lblParam);
			lblNumber.setPadding(9, 9, 7, 9);    		
			lblNumber.setTextColor(Color.BLACK);
			lblNumber.setTextSize(15);
			// Id 1001 is the anchor for the name, relation and hint labels, which all use RIGHT_OF
			// 1001. Ids only need to be unique among this row's siblings, so every row can reuse
			// them.
			lblNumber.setId(1001);		
			// An index of 3 renders as "3.".
			lblNumber.setText(objEContact.getIndex() + ".");
	    	
			// A null hint selects the full contact layout with name, relation and icons. Any
			// non-null hint selects the layout that shows only the hint.
			if (objEContact.getHint() == null){
			
			//***********Inflate Label Name View***************			    		
			lblName.setText(objEContact.getContactName().toString());
			RelativeLayout.LayoutParams paramlblName = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    	
			paramlblName.addRule(RelativeLayout.RIGHT_OF, 1001);   
			lblName.setLayoutParams(paramlblName);
			lblName.setTextColor(Color.BLACK);
			lblName.setGravity(Gravity.TOP);
			lblName.setTextSize(15);
			lblName.setId(1002);
					    	
			
			//***********Inflate Label Relation View***************
			lblRelation.setText(objEContact.getContactRelation().toString());
			RelativeLayout.LayoutParams paramlblRelation = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);	
			paramlblRelation.addRule(RelativeLayout.RIGHT_OF, 1001);
			// The two rules stack the relation under the name (id 1002) while keeping it in the
			// same column, right of the number.
			paramlblRelation.addRule(RelativeLayout.BELOW, 1002);
			
			lblRelation.setLayoutParams(paramlblRelation);
			lblRelation.setTextColor(Color.DKGRAY);
			lblRelation.setTextSize(13);
			lblRelation.setGravity(Gravity.BOTTOM);
			lblRelation.setId(1003);
	    				    	
	    	
    	    		   
			//*****************Inflate Image Msg View***************		    		
    		if (objEContact.getSMSImg()){
    			ImgMsg.setImageResource(R.drawable.text);
    		}else{
    			ImgMsg.setImageResource(1);
    		}
    			    		
			RelativeLayout.LayoutParams ImgMsgParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Anchored LEFT_OF the phone icon's id 1005, so the message icon sits just left of it.
			// RelativeLayout resolves the rule at layout time even though the phone icon is
			// configured afterwards.
			ImgMsgParam.addRule(RelativeLayout.LEFT_OF, 1005);
			ImgMsg.setLayoutParams(ImgMsgParam);
			ImgMsg.setPadding(5, 5, 10, 5);
    		   
			//******************Inflate Image Phone View***************
			
			if (objEContact.getPhoneImg()){
				ImgPhone.setImageResource(R.drawable.call);				
			}else{
				ImgPhone.setImageResource(1);
			}
	    	
	    	RelativeLayout.LayoutParams ImgPhoneParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    	ImgPhoneParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    	ImgPhone.setPadding(0, 5, 10, 5);
	    	ImgPhone.setLayoutParams(ImgPhoneParam);
	    	ImgPhone.setId(1005);
	    	
	    			    	
	    	// lblNumber is added after both branches. Its id only has to exist among the siblings
	    	// when layout runs, so adding the anchor after the views that reference it still
	    	// works.
	    	MainToolsLayout.addView(lblName);
	    	MainToolsLayout.addView(lblRelation);
	    	MainToolsLayout.addView(ImgMsg);
	    	MainToolsLayout.addView(ImgPhone);
	    	
			}else{ 
				
				RelativeLayout.LayoutParams paramlblHint = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT); 
				paramlblHint.addRule(RelativeLayout.RIGHT_OF, 1001);   
				lblHint.setLayoutParams(paramlblHint);
				lblHint.setPadding(0, 9, 0, 9);
				lblHint.setText(objEContact.getHint().toString());
				lblHint.setTextSize(14);
				// Row index 5 draws both the hint and its number in red. Every other index keeps
				// black text.
				if (objEContact.getIndex() == 5){
	    			lblHint.setTextColor(Color.RED);
	    			lblNumber.setTextColor(Color.RED);
	    		}else{
				lblHint.setTextColor(Color.BLACK);
	    		}
	    	
				MainToolsLayout.addView(lblHint);
			}			
			MainToolsLayout.addView(lblNumber);
			addView(MainToolsLayout);
		} catch (Exception ex) {
			System.out.println("Error:(AView) " + ex.toString());
		}

	}

}
