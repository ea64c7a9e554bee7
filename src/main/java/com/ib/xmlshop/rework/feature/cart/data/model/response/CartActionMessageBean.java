package com.ib.xmlshop.rework.feature.cart.data.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of "action_message": the outcome of the requested action. Only the status "success"
 * counts as success.
 */
public class CartActionMessageBean {

    @SerializedName("status")
    private String status;

    @SerializedName("message")
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
