package com.ib.xmlshop.rework.feature.cartinformer.domain.model;

/**
 * What the cart badges show: the cart's total sum and its number of lines.
 */
public class CartInformerState {

    private final double total;
    private final int count;

    public CartInformerState(double total, int count) {
        this.total = total;
        this.count = count;
    }

    public double getTotal() {
        return total;
    }

    public int getCount() {
        return count;
    }
}
