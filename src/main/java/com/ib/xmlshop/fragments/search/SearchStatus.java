/*
 * An enum with no constants; the lone semicolon ends an empty list.
 */
package com.ib.xmlshop.fragments.search;

public enum SearchStatus {
    ;
}
