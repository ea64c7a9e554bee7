package com.ib.xmlshop.rework.feature.offerlist.domain.model;

/**
 * Outcome of one cart action: whether it succeeded, the offer's quantity in the cart afterwards
 * (0 when the offer is not in the returned cart) and the server's message, if any.
 */
public class CartOperationResult {

    private boolean success;
    private double count;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public double getCount() {
        return count;
    }

    public void setCount(double count) {
        this.count = count;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
