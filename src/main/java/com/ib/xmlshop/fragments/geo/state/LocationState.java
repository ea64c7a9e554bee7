package com.ib.xmlshop.fragments.geo.state;

/**
 * Marks a location as selected, suggested or still in selection.
 */
public enum LocationState {
    SELECTED,
    SUGGESTED,
    IN_SELECTION
}
