package com.ib.xmlshop.rework.feature.promocode.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to activating or clearing a promo code. A default-constructed response (used when the
 * server gave no usable reply) is unsuccessful with no message.
 */
public class PromoCodeResponse {

    @SerializedName("success")
    private boolean success;

    @SerializedName("message")
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
