/*
 * States of the login flow that LoginViewModel publishes for the screens.
 */
package com.ib.xmlshop.fragments.user;

public enum LoginState {
    SMS_LOGIN,
    SMS_CHECK,
    EMAIL_LOGIN,
    GOBACK,
    LOADING,
    LOGGED_IN,
    SOCIAL_LOGIN
}
