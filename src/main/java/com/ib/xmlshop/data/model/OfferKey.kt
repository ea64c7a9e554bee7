/*
 * Pairs an offer id with an optional sku, compared by value.
 */
package com.ib.xmlshop.data.model

data class OfferKey(val id: String, val sku: String?)
