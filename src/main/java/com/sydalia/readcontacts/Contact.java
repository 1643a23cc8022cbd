/*
 * Plain holder for one contact's display name and phone number, filled by ContactReadActivity and
 * shown by ContactAdapter.
 */
package com.sydalia.readcontacts;

public class Contact {
	

    private String name;
    private String phoneNumber;

    public String getContactName() {
        return name;
    }

    public void setContactName(String name) {
        this.name = name;
    }

    public void setPhoneNumber(String phoneNumber){
    	this.phoneNumber = phoneNumber;
    }
    
    public String getPhoneNumber(){
    	return this.phoneNumber;
    }

}
