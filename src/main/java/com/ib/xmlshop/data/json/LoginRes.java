/*
 * Holds the account data returned after login: contact details, personal address parts, birthday,
 * groups, discount, bonus and a hash. Every field is a String except the group list, and each
 * accessor does nothing more than read or assign its field. The string fields start out empty,
 * while userDiscount and userBonus start at "0", so an unset discount or bonus reads as zero
 * rather than empty.
 */
package com.ib.xmlshop.data.json;

import java.util.List;

public class LoginRes {
	
	/**
	 * These empty-string defaults make the getters return "" rather than null for any field never
	 * set.
	 */
	String email = "";
	String userId = "";
	String userName = "";
	String userLastName = "";
	String userSecondName="";
	/**
	 * No default here, so getUserGroups returns null until setUserGroups is called.
	 */
	List<GroupRes> userGroups;
	String userMobile = "";
    String userPersonalZip = "";
    String userPersonalState = "";
    String userPersonalCity = "";
    String userPersonalStreet = "";
    String userBirthday = "";
	/**
	 * Discount and bonus are kept as strings, so anyone doing arithmetic with them must parse them
	 * first.
	 */
	String userDiscount = "0";
	String userBonus = "0";
	String hash = "";

	public void setEmail(String email) {
		this.email = email;
	}
	public String getEmail() {
		return email;
	}
	/**
	 * setUserID and getUserID read and write the userId field; only the case of the accessor names
	 * differs.
	 */
	public void setUserID(String userID) {
		this.userId = userID;
	}
	public String getUserID() {
		return userId;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserLastName(String userLastName) {
		this.userLastName = userLastName;
	}
	public String getUserLastName() {
		return userLastName;
	}
	
	public void setUserSecondName(String userSecondName) {
		this.userSecondName = userSecondName;
	}
	public String getUserSecondName() {
		return userSecondName;
	}
	public void setUserGroups(List<GroupRes> userGroups) {
		this.userGroups = userGroups;
	}
	public List<GroupRes> getUserGroups() {
		return userGroups;
	}

	public void setUserDiscount(String userDiscount) {
		this.userDiscount = userDiscount;
	}
	public String getUserDiscount() {
		return userDiscount;
	}
	public void setHash(String hash) {
		this.hash = hash;
	}
	public String getHash() {
		return hash;
	}

	public void setUserMobile(String userMobile) {
        this.userMobile = userMobile;
    }
	public String getUserMobile() {
        return userMobile;
    }

    public void setUserPersonalZip(String userPersonalZip) {
        this.userPersonalZip = userPersonalZip;
    }
	public String getUserPersonalZip() {
        return userPersonalZip;
    }

    public void setUserPersonalState(String userPersonalState) {
        this.userPersonalState = userPersonalState;
    }
	public String getUserPersonalState() {
        return userPersonalState;
    }

    public void setUserPersonalCity(String userPersonalCity) {
        this.userPersonalCity = userPersonalCity;
    }
	public String getUserPersonalCity() {
        return userPersonalCity;
    }

    public void setUserPersonalStreet(String userPersonalStreet) {
        this.userPersonalStreet = userPersonalStreet;
    }
	public String getUserPersonalStreet() {
        return userPersonalStreet;
    }

    public void setUserBirthday(String userBirthday) {
        this.userBirthday = userBirthday;
    }

    public String getUserBirthday(){
        return userBirthday;
    }

    public void setUserBonus(String userBonus) {
        this.userBonus = userBonus;
    }

    public String getUserBonus() {
        return userBonus;
    }
}
