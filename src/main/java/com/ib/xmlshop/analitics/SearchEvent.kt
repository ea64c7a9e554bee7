/*
 * Search payload with the query text and the result count, and no id.
 */
package com.ib.xmlshop.analitics

class SearchEvent(val query: String, val result: Int) :
        BaseEventData(null)
