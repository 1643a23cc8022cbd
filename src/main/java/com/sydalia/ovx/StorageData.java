/*
 * Plain holder for a user name and two time strings. userName and ctime are public as well as
 * behind accessors, while ftime is reached only through its getter and setter.
 */
package com.sydalia.ovx;

public class StorageData {
	
	public String userName,ctime;
	private String ftime;
	
	public StorageData(String uname, String currenttime, String futuretime)
	{
		userName = uname;
		ctime = currenttime;
		ftime = futuretime;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public String getFtime() {
		return ftime;
	}

	public void setFtime(String ftime) {
		this.ftime = ftime;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
	

}
