package com.ib.xmlshop.data.model

import com.ib.xmlshop.XmlShopDatabase
import com.ib.xmlshop.analitics.EventType
import com.raizlabs.android.dbflow.annotation.Column
import com.raizlabs.android.dbflow.annotation.PrimaryKey
import com.raizlabs.android.dbflow.annotation.Table
import com.raizlabs.android.dbflow.structure.BaseModel

/**
 * One stored analytics event, posted in a batch by AnaliticManager as {type, datetime, data}.
 * type is the EventType name, datetime is epoch milliseconds, and data is the payload as JSON
 * text. The defaults give the no-argument constructor used when rows are loaded.
 */
@Table(databaseName = XmlShopDatabase.NAME)
class Event(type: EventType? = null,
            @field:Column var datetime: Long = 0,
            @field:Column var data: String? = null) : BaseModel() {

    @field:Column
    @field:PrimaryKey(autoincrement = true)
    var id: Long = 0

    @field:Column
    var type: String? = type?.name
}
