/*
 * Upload body pairing the device token, possibly null, with the stored events.
 */
package com.ib.xmlshop.analitics

import com.ib.xmlshop.data.model.Event

data class RemoteEvent(val token: String?, val events: List<Event>)
