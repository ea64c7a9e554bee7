/*
 * Serializable block of extra display data: content, title, type, related ids, and whether it
 * opens on load.
 */
package com.ib.xmlshop.data.json;

import java.io.Serializable;
import java.util.ArrayList;

public class DisplayItem implements Serializable{

	public String content;
	public ArrayList<String> ids;
	public String title;
	public boolean onLoadOpen;
	public String type;
}
