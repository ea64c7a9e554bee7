/*
 * Holds a single boolean answer, which stays true unless it is set.
 */
package com.ib.xmlshop.data.json;

public class LeaseCheck {
	
	public boolean answer = true;

}
