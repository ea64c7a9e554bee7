/*
 * Payload adding recOfferId to the id passed to BaseEventData.
 */
package com.ib.xmlshop.analitics

class ViewRecommendedEvent(offerId: String, var recOfferId: String) :
        BaseEventData(offerId)
