/*
 * Mutable holder for the result of a promo code call: the code itself, the text to show for it,
 * and whether it is applied. The getters and setters have no checks, so either string may be null.
 */
package com.ib.xmlshop.rework.feature.promocode.domain.model;

public class PromoCodeState {

    private String promoText;

    private boolean promoApplied;

    private String code;

    /**
     * The arguments come in the order code, text, flag, which differs from the order the fields
     * are declared in.
     */
    public PromoCodeState(String code, String promoText, boolean promoApplied) {
        this.promoText = promoText;
        this.promoApplied = promoApplied;
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPromoText() {
        return promoText;
    }

    public void setPromoText(String promoText) {
        this.promoText = promoText;
    }

    public boolean isPromoApplied() {
        return promoApplied;
    }

    public void setPromoApplied(boolean promoApplied) {
        this.promoApplied = promoApplied;
    }
}
