/*
 * Persists payer types in one table and uses fixed ids as slots: id 1 holds the user's saved payer
 * and id 2 the suggested one. Each save overwrites the object's id before saving, so repeated
 * saves replace the row in that slot.
 */
package com.ib.xmlshop.data.model;

import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.io.Serializable;

public class UserTypeOfPayer extends BaseModel implements Serializable {

    private int id;

    private String NAME;

    /**
     * Returns the row with id 1, or null when nothing has been saved there yet.
     */
    public static UserTypeOfPayer  getSavedPayer(){
        UserTypeOfPayer payer = new Select().from(UserTypeOfPayer.class).where(Condition.column(UserTypeOfPayer$Table.ID).eq(1)).querySingle();
        if (payer == null) {
            return null;
        }else return payer;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNAME() {
        return NAME;
    }

    public void setNAME(String NAME) {
        this.NAME = NAME;
    }

    /**
     * Changes the passed object's own id to 1 before saving, so the caller's instance now refers
     * to the saved slot.
     */
    public static void saveUserTypeofPayer(UserTypeOfPayer geo) {
        geo.setId(1);
        geo.save();
    }

    /**
     * Returns the row with id 2, or null when no suggestion is stored.
     */
    public static UserTypeOfPayer getSuggestedGeo() {
        return new Select().from(UserTypeOfPayer.class).where(Condition.column(UserTypeOfPayer$Table.ID).eq(2)).querySingle();
    }

    public static void saveSuggestedTypeOfPayer(UserTypeOfPayer geo) {
        geo.setId(2);
        geo.save();
    }
}
