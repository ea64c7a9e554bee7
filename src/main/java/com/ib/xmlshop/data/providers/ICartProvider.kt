/*
 * Contract for cart access: look up one offer's cart entry, list cart offers, save an offer.
 */
package com.ib.xmlshop.data.providers

import com.ib.xmlshop.data.model.CartOfferObj
import com.ib.xmlshop.data.model.IdCart

interface ICartProvider {
    fun getOfferInCartById(offerId: String): IdCart

    val offersInCart: List<CartOfferObj>?

    fun saveOfferInCart(offerId: String, params: String, price: Double)
}
