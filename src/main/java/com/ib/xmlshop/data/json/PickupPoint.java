/*
 * Stores one pickup point as a DBFlow model and can also be serialized. save always writes the row
 * under id 1, and getSavedPickupLocation reads the row with id 1, so the two together act as a
 * single saved slot that each save replaces. reset deletes every row of the table, after which the
 * saved slot is empty again. Apart from the id, the fields are public strings with plain getters
 * and setters.
 */
package com.ib.xmlshop.data.json;

import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.io.Serializable;

public class PickupPoint extends BaseModel implements Serializable {

    /**
     * Kept private and overwritten by save, so a value set through setId does not survive a save.
     */
    private int id;
    public String Name;
    public String Code;
    public String PostalCode;
    public String WorkTime;
    public String FullAddress;
    public String AddressComment;
    public String Phone;
    public String Email;
    public String Type;
    public String MetroStation;
    public String deliveryId;

    public String getDeliveryId() {
        return deliveryId;
    }

    public void setDeliveryId(final String deliveryId) {
        this.deliveryId = deliveryId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public String getPostalCode() {
        return PostalCode;
    }

    public void setPostalCode(String postalCode) {
        PostalCode = postalCode;
    }

    public String getWorkTime() {
        return WorkTime;
    }

    public void setWorkTime(String workTime) {
        WorkTime = workTime;
    }

    public String getFullAddress() {
        return FullAddress;
    }

    public void setFullAddress(String fullAddress) {
        FullAddress = fullAddress;
    }

    public String getAddressComment() {
        return AddressComment;
    }

    public void setAddressComment(String addressComment) {
        AddressComment = addressComment;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getMetroStation() {
        return MetroStation;
    }

    public void setMetroStation(String metroStation) {
        MetroStation = metroStation;
    }

    /**
     * Reads the slot that save writes; querySingle gives null when no row has id 1, for example
     * straight after reset.
     */
    public static PickupPoint getSavedPickupLocation() {

        return new Select()
                .from(PickupPoint.class)
                .where(Condition.column("id").eq(1))
                .querySingle();
    }

    /**
     * Removes all rows, not just id 1.
     */
    public static void reset() {
        Delete.table(PickupPoint.class);
    }

    @Override
    public void save() {
        // Setting id 1 before every save makes a second save update the same row instead of adding
        // one; the caller's object also gets id 1 as a side effect.
        setId(1);
        super.save();
    }
}
