/*
 * Cart-add payload: the id passed to BaseEventData plus quantity and price.
 */
package com.ib.xmlshop.analitics

class AddToCartEvent(id: String, var count: Int, var price: Double) :
        BaseEventData(id)
