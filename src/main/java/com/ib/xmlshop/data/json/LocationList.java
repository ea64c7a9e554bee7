/*
 * Concrete ArrayList of UserLocation, giving a non-generic type for a list of locations.
 */
package com.ib.xmlshop.data.json;

import com.ib.xmlshop.data.model.UserLocation;

import java.util.ArrayList;

public class LocationList extends ArrayList<UserLocation>{

}
