/*
 * Request body for a promo code: the String constructor sets bonusCode, the Boolean one sets
 * clear, and the other field stays null.
 */
package com.ib.xmlshop.rework.feature.promocode.data.model;

/**
 * Promo code in Request object
 */

public class PromoCodeRequest {
    private String bonusCode = null;
    private Boolean clear = null;

    public PromoCodeRequest(String bonusCode) {
        this.bonusCode = bonusCode;
    }

    public PromoCodeRequest(Boolean bonusCode) {
        this.clear = bonusCode;
    }

    public String getBonusCode() {
        return bonusCode;
    }

    public Boolean getClear() {
        return clear;
    }
}
