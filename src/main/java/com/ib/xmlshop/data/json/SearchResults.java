/*
 * Names a list of SearchResult as its own class, keeping the element type at runtime.
 */
package com.ib.xmlshop.data.json;

import java.util.ArrayList;

public class SearchResults extends ArrayList<SearchResult> {

}
