/*
 * Stores the signed-in user's account and profile as one DBFlow row. The id is an autoincremented
 * primary key, and every other field is a plain column reached through getters and setters; some
 * fields, such as uid, the name parts, phone and address, have setters only. isLegalEntity reads
 * the saved UserTypeOfPayer rather than any column of this row, so its answer follows the payer
 * choice and not the user's own fields.
 */
package com.ib.xmlshop.data.model;

import com.ib.xmlshop.XmlShopDatabase;
import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * The signed-in user, filled from LoginRes. The table holds one row: every login truncates it
 * before saving the new user.
 */
@Table(databaseName = XmlShopDatabase.NAME)
public class User extends BaseModel {

    /**
     * The database assigns this on the first save because of autoincrement; the class offers no
     * getter or setter for it.
     */
    @Column
    @PrimaryKey(autoincrement = true)
    long id;

    /**
     * uid, the name parts, phone and the address columns below have setters only, so this class
     * writes them but never returns them.
     */
    @Column
    String uid;

    @Column
    String login;

    @Column
    String password;

    /**
     * The hash from LoginRes, sent back as cookie_md5hash.
     */
    @Column
    String token;

    @Column
    String email;

    @Column
    String firstname;

    @Column
    String lastname;

    @Column
    String secondname;

    @Column
    String phone;

    @Column
    String addressZip;

    @Column
    String addressState;

    @Column
    String addressCity;

    @Column
    String addressStreet;

    @Column
    String birthday;

    /**
     * Stored as a double, so a fractional discount such as 2.5 keeps its decimals; it stays 0
     * until setDiscount is called.
     */
    @Column
    double discount;

    /**
     * bonus and groupID are plain ints and read as 0 when they were never set.
     */
    @Column
    int bonus;

    @Column
    int groupID;

    @Column
    String groupDescription;

    /**
     * Has a setter only; it reads false until setOrdersDownloaded(true) is called and the row is
     * saved again.
     */
    @Column
    boolean ordersDownloaded;

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public void setSecondname(String secondname) {
        this.secondname = secondname;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setAddressZip(String addressZip) {
        this.addressZip = addressZip;
    }

    public void setAddressState(String addressState) {
        this.addressState = addressState;
    }

    public void setAddressCity(String addressCity) {
        this.addressCity = addressCity;
    }

    public void setAddressStreet(String addressStreet) {
        this.addressStreet = addressStreet;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public int getBonus() {
        return bonus;
    }

    public void setBonus(int bonus) {
        this.bonus = bonus;
    }

    public int getGroupID() {
        return groupID;
    }

    public void setGroupID(int groupID) {
        this.groupID = groupID;
    }

    public String getGroupDescription() {
        return groupDescription;
    }

    public void setGroupDescription(String groupDescription) {
        this.groupDescription = groupDescription;
    }

    public void setOrdersDownloaded(boolean ordersDownloaded) {
        this.ordersDownloaded = ordersDownloaded;
    }

    /**
     * A legal entity is a user whose saved payer type is the legal-entity one (PERSON_TYPE_ID 2,
     * "Юридическое лицо"). Such users see the additional price list.
     */
    public boolean isLegalEntity() {
        // getSavedPayer can return null when no payer type has been stored yet, and in that case
        // the method returns false.
        UserTypeOfPayer payer = UserTypeOfPayer.getSavedPayer();
        // The literal is the receiver of equals, so a payer whose getNAME() is null also gives
        // false. The test compares the exact name text, not an id, so any difference in spelling
        // or case gives false.
        return payer != null && "Юридическое лицо".equals(payer.getNAME());
    }
}
