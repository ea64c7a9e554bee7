/*
 * Lists the four display states a loading screen can be in.
 */
package com.ib.xmlshop.data.model;

public enum LoadingStatus {
    LOADING,
    SHOW_CONTENT,
    ERROR,
    /**
     * Loading indicator shown together with content that is already present.
     */
    LOADING_AND_CONTENT
}
