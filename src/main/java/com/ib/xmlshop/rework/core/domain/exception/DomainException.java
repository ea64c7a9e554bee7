/*
 * Checked exception that can wrap another exception and builds its message from the wrapped
 * exception's class and message. With nothing wrapped, the message is an empty string rather than
 * null.
 */
package com.ib.xmlshop.rework.core.domain.exception;

public class DomainException extends Exception {

    private Exception baseException;

    public DomainException() {
    }

    public DomainException(Exception baseException) {
        this.baseException = baseException;
    }

    @Override
    public String getMessage() {
        if (baseException == null) {
            return "";
        }
        // The result reads like "class java.io.IOException caused by: timeout".
        return baseException.getClass().toString() + " caused by: " + baseException.getMessage();
    }
}
