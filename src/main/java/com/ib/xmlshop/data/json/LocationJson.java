/*
 * Country, region and city names, each with a matching string id; all start null.
 */
package com.ib.xmlshop.data.json;

public class LocationJson {

	public String country;
	public String country_id;
	public String region;
	public String region_id;
	public String city;
	public String city_id;

}
