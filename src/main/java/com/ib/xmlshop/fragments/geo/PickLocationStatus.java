package com.ib.xmlshop.fragments.geo;

/**
 * Names the two list screens the location flow can switch to.
 */
public enum PickLocationStatus {
    PICK_COUNTRY, PICK_CITY
}
