/*
 * Holds one event's type, millisecond timestamp and optional payload before storage.
 */
package com.ib.xmlshop.analitics

data class AnalitycEvent(val type: EventType,
                         val datetime: Long,
                         val data: BaseEventData? = null)
