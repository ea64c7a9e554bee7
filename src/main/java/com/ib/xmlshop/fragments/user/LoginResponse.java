/*
 * Holds the server's reply to a login step: message, error, login and password, each starting as
 * an empty string.
 */
package com.ib.xmlshop.fragments.user;

public class LoginResponse {
    private String message;
    private String error;
    private String login;

    private String password;

    public LoginResponse() {
        message = "";
        error = "";
        login = "";
        password = "";
    }

    /**
     * True only when there is no error and some message; for example error "" with message "sent"
     * gives true, and any non-empty error gives false.
     */
    public boolean isSuccess() {
        return "".equals(error) && !"".equals(message);

    }

    public String getMessage() {
        return message;
    }

    public String getError() {
        return error;
    }


    public String getLogin() {
            return login;
        }

    public String getPassword() {
        return password;
    }

}
