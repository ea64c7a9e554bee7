/*
 * Concrete ArrayList of GroupingItem, giving a non-generic type for a list of them.
 */
package com.ib.xmlshop.data.json;

import java.util.ArrayList;

public class GroupingItemsList extends ArrayList<GroupingItem>{

}
