/*
 * Concrete ArrayList of FilterJSON, giving a non-generic type for a list of filters.
 */
package com.ib.xmlshop.data.json;

import java.util.ArrayList;

public class FilterJSONList extends ArrayList<FilterJSON> {

}
