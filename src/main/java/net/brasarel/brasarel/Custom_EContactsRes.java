/*
 * Holds one emergency-contact entry for a list: its position, hint, name, relation, and whether
 * phone and SMS are available. The getters return the stored fields unchanged.
 */
package net.brasarel.brasarel;

public class Custom_EContactsRes {

	public int iIndex = 0;
	public String sHint = null;
	public String sName = null;	
	public String sRelation = null;
	
	// Phone and SMS
	public boolean bPhone = false;
	public boolean bSMS = false;
	
    public Custom_EContactsRes(int Index, String Hint, String Name, String Relation, boolean Phone, boolean SMS)
    {
        this.iIndex = Index;
    	this.sHint = Hint;
    	this.sName = Name;
    	this.sRelation = Relation;
    	
    	this.bPhone = Phone;
    	this.bSMS = SMS;
    }

    public int getIndex() {
        return iIndex;
    }
    
    public String getHint() {
        return sHint;
    }
    
    public String getContactName() {
        return sName;
    }

    public String getContactRelation() {
        return sRelation;
    }

    /**
     * Returns the stored phone flag, not an image.
     */
    public boolean getPhoneImg()
    {
        return bPhone;
    }
    
    /**
     * Returns the stored SMS flag, not an image.
     */
    public boolean getSMSImg()
    {
    	return bSMS;
    }
}
