/*
 * Concrete ArrayList of DisplayItem, giving a non-generic type for a list of display blocks.
 */
package com.ib.xmlshop.data.json;

import java.util.ArrayList;

public class ExtraDisplay extends ArrayList<DisplayItem> {

}
