/*
 * Plain pair of a display name and a link string, both public and null until set.
 */
package com.ib.xmlshop.data.json;

public class GroupingLink {
	
	public String name;
	public String link;

}
