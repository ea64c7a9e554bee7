/*
 * Serializable pair of an event string and an image string for a banner.
 */
package com.ib.xmlshop.data.json;

import java.io.Serializable;

public class EventBanner implements Serializable{
	
	public String event;
	public String image;

}
