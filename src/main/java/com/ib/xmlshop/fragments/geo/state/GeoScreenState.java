package com.ib.xmlshop.fragments.geo.state;

import com.ib.xmlshop.data.model.UserLocation;

/**
 * Mutable holder that pairs a LocationState with the UserLocation it describes. Both fields start
 * null and are set independently.
 */
public class GeoScreenState {
    private LocationState state;
    private UserLocation address;

    public LocationState getState() {
        return state;
    }

    public void setState(LocationState state) {
        this.state = state;
    }

    public UserLocation getAddress() {
        return address;
    }

    public void setAddress(UserLocation address) {
        this.address = address;
    }
}
