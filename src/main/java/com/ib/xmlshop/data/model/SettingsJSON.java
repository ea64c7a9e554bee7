/*
 * Stores one block of JSON text as a database row with an auto-increment id. Only getters are
 * exposed.
 */
package com.ib.xmlshop.data.model;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class SettingsJSON extends BaseModel {

    Long id;
    String JSON;

    public Long getId() {
        return id;
    }

    public String getJSON() {
        return JSON;
    }
}
