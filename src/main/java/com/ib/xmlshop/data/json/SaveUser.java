/*
 * Carries a login and password together with the fields of a new user's profile: names, mobile,
 * postal address parts, birthday, and a new password with its confirmation. Every field starts as
 * an empty string, so a getter returns "" until its setter is called, and returns null only if a
 * setter was given null. The fields are package-private, so code in the same package can read or
 * write them without the accessors. Setters store the value exactly as passed: nothing is trimmed
 * or validated, and nothing here compares newUserPassword with newUserConfirmPassword.
 */
package com.ib.xmlshop.data.json;

public class SaveUser {
    String login = "";
    String password = "";
    String newUserName = "";
    String newUserLastName = "";
    String newUserSecondName = "";
    String newUserMobile = "";
    String newUserPersonalZip = "";
    String newUserPersonalState = "";
    String newUserPersonalCity = "";
    String newUserPersonalStreet = "";
    /**
     * The birthday is a plain string, and no date format is checked here.
     */
    String newUserBirthday = "";
    String newUserPassword = "";
    String newUserConfirmPassword = "";

    public void setLogin(String login) {
        this.login = login;
    }

    public String getLogin() {
        return login;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public void setNewUserName(String newUserName) {
        this.newUserName = newUserName;
    }

    public String getNewUserName() {
        return newUserName;
    }

    public void setNewUserLastName(String newUserLastName) {
        this.newUserLastName = newUserLastName;
    }

    public String getNewUserLastName() {
        return newUserLastName;
    }

    public void setNewUserSecondName(String newUserSecondName) {
        this.newUserSecondName = newUserSecondName;
    }

    public String getNewUserSecondName() {
        return newUserSecondName;
    }

    public void setNewUserMobile(String newUserMobile) {
        this.newUserMobile = newUserMobile;
    }

    public String getNewUserMobile() {
        return newUserMobile;
    }

    public void setNewUserPersonalZip(String newUserPersonalZip) {
        this.newUserPersonalZip = newUserPersonalZip;
    }

    public String getNewUserPersonalZip() {
        return newUserPersonalZip;
    }

    public void setNewUserPersonalState(String newUserPersonalState) {
        this.newUserPersonalState = newUserPersonalState;
    }

    public String getNewUserPersonalState() {
        return newUserPersonalState;
    }

    public void setNewUserPersonalCity(String newUserPersonalCity) {
        this.newUserPersonalCity = newUserPersonalCity;
    }

    public String getNewUserPersonalCity() {
        return newUserPersonalCity;
    }

    public void setNewUserPersonalStreet(String newUserPersonalStreet) {
        this.newUserPersonalStreet = newUserPersonalStreet;
    }

    public String getNewUserPersonalStreet() {
        return newUserPersonalStreet;
    }

    public void setNewUserBirthday(String newUserBirthday) {
        this.newUserBirthday = newUserBirthday;
    }

    public String getNewUserBirthday() {
        return newUserBirthday;
    }

    /**
     * Stored separately from password, so setting one never changes the other.
     */
    public void setNewUserPassword(String newUserPassword) {
        this.newUserPassword = newUserPassword;
    }

    public String getNewUserPassword() {
        return newUserPassword;
    }

    public void setNewUserConfirmPassword(String newUserConfirmPassword) {
        this.newUserConfirmPassword = newUserConfirmPassword;
    }

    public String getNewUserConfirmPassword() {
        return newUserConfirmPassword;
    }
}
