package com.ib.xmlshop.analitics

/**
 * Payload of an analytics event, stored as JSON in Event.data. Subclasses add their own fields;
 * offerId also carries news, article and category ids.
 */
open class BaseEventData(var offerId: String?)
