/*
 * Pairs a verification state, starting at LOADING, with the offer changes found.
 */
package com.ib.xmlshop.fragments.order.validate;

import java.util.List;

public class ValidationResult {
    public VerifyState state = VerifyState.LOADING;
    public List<OfferChange> changes;
}
