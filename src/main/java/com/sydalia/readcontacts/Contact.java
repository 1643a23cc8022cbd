package com.sydalia.readcontacts;

public class Contact {
	

    private String name;
    private String phoneNumber;

    public String getContactName() {
        return name;
    }

    public void setContactName(String fieldName) {
        this.name = fieldName;
    }

    public void setPhoneNumber(String pn){
    	this.phoneNumber = pn;
    }
    
    public String getPhoneNumber(){
    	return this.phoneNumber;
    }

}
