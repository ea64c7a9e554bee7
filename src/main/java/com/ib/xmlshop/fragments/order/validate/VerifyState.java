/*
 * The four states a ValidationResult can hold, starting at LOADING.
 */
package com.ib.xmlshop.fragments.order.validate;

public enum VerifyState {
    LOADING,
    ERROR,
    VERIFIED,
    CHANGED
}
