/*
 * User group with a numeric ID and a name, referenced from LoginRes; setName and getName access
 * the NAME field.
 */
package com.ib.xmlshop.data.json;

public class GroupRes {
	int ID;
	String NAME;
	
	public void setID(int iD) {
		ID = iD;
	}
	public int getID() {
		return ID;
	}
	public void setName(String name) {
		NAME = name;
	}
	public String getName() {
		return NAME;
	}
}
