/*
 * Records user actions as analytics events and uploads them in batches. Each register method
 * stamps the current time, picks an EventType and an optional payload, and hands the result to
 * saveEvent. saveEvent turns the payload into JSON and writes an Event row from a background
 * coroutine on POOL. sendEvents later reads every stored row, wraps the rows with the Firebase
 * token in a RemoteEvent, and posts them as one JSON request to the URL from SettingsProvider.
 * Rows are deleted only after a successful response, so a failed upload is retried on the next
 * call; an empty URL wipes the table instead.
 */
package com.ib.xmlshop.analitics

import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson
import com.ib.xmlshop.data.model.Event
import com.ib.xmlshop.data.providers.SettingsProvider
import com.ib.xmlshop.rework.feature.order.presentation.ui.fragment.OrderFragment
import com.raizlabs.android.dbflow.sql.language.Delete
import com.raizlabs.android.dbflow.sql.language.Select
import java.io.IOException
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.jetbrains.anko.coroutines.experimental.POOL
import timber.log.Timber

class AnaliticManager {

    /**
     * Read once when the manager is built; sendEvents fetches the token again at send time.
     */
    private val token = FirebaseInstanceId.getInstance().token

    fun registerAddToFavoritesEvent(offerId: String) {
        val event = AnalitycEvent(
                type = EventType.ADD_TO_FAVORITES,
                datetime = System.currentTimeMillis(),
                data = BaseEventData(offerId = offerId)
        )
        saveEvent(event)
    }

    fun registerRemoveFromFavoritesEvent(offerId: String) {
        val event = AnalitycEvent(
                type = EventType.REMOVE_FROM_FAVORITES,
                datetime = System.currentTimeMillis(),
                data = BaseEventData(offerId = offerId)
        )
        saveEvent(event)
    }

    /**
     * Count and price travel in the AddToCartEvent payload next to the offer id.
     */
    fun registerAddToCartEvent(offerId: String, count: Int, price: Double) {
        val event = AnalitycEvent(
                type = EventType.ADD_TO_CART,
                datetime = System.currentTimeMillis(),
                data = AddToCartEvent(offerId, count, price)
        )
        saveEvent(event)
    }

    fun registerRemoveFromCartEvent(offerId: String) {
        val event = AnalitycEvent(
                type = EventType.REMOVE_FROM_CART,
                datetime = System.currentTimeMillis(),
                data = BaseEventData(offerId = offerId)
        )
        saveEvent(event)
    }

    fun registerViewOfferEvent(offerId: String) {
        val event = AnalitycEvent(
                type = EventType.VIEW_OFFER,
                datetime = System.currentTimeMillis(),
                data = BaseEventData(offerId)
        )
        saveEvent(event)
    }

    fun registerViewRecommendedOfferEvent(offerId: String, recOfferId: String) {
        val event = AnalitycEvent(
                type = EventType.VIEW_RECOMMENDED,
                datetime = System.currentTimeMillis(),
                data = ViewRecommendedEvent(offerId = offerId, recOfferId = recOfferId)
        )
        saveEvent(event)
    }

    /**
     * The payload holds only the id, so what kind of id it is follows from the event type.
     */
    fun registerViewNewsEvent(newsId: String) {
        val event = AnalitycEvent(
                type = EventType.VIEW_NEWS,
                datetime = System.currentTimeMillis(),
                data = BaseEventData(newsId)
        )
        saveEvent(event)
    }

    fun registerViewArticleEvent(articleId: String) {
        val event = AnalitycEvent(
                type = EventType.VIEW_ARTICLE,
                datetime = System.currentTimeMillis(),
                data = BaseEventData(articleId)
        )
        saveEvent(event)
    }

    fun registerViewCategory(categoryId: String) {
        val event = AnalitycEvent(
                type = EventType.VIEW_CATEGORY,
                datetime = System.currentTimeMillis(),
                data = BaseEventData(categoryId)
        )
        saveEvent(event)
    }

    /**
     * No payload: data stays null, and saveEvent stores the JSON text "null" for it.
     */
    fun registerViewCart() {
        val event = AnalitycEvent(
                type = EventType.VIEW_CART,
                datetime = System.currentTimeMillis()
        )
        saveEvent(event)
    }

    fun registerViewOrder() {
        val event = AnalitycEvent(
                type = EventType.VIEW_ORDER,
                datetime = System.currentTimeMillis()
        )
        saveEvent(event)
    }

    /**
     * SearchEvent passes a null id to its base, so only the query and the result count are stored.
     */
    fun registerSearch(query: String, result: Int) {
        val event = AnalitycEvent(
                type = EventType.SEARCH,
                datetime = System.currentTimeMillis(),
                data = SearchEvent(query = query, result = result)
        )
        saveEvent(event)
    }

    fun registerShare(offerId: String) {
        val event = AnalitycEvent(
                type = EventType.SHARE,
                datetime = System.currentTimeMillis(),
                data = BaseEventData(offerId = offerId)
        )
        saveEvent(event)
    }

    fun registerCall(offerId: String) {
        val event = AnalitycEvent(
                type = EventType.CALL,
                datetime = System.currentTimeMillis(),
                data = BaseEventData(offerId = offerId)
        )
        saveEvent(event)
    }

    /**
     * Uploads all stored events in one blocking request. OkHttp's execute runs on the caller's
     * thread, so Android does not allow this method to be called from the main thread.
     */
    fun sendEvents() {
        val settingsProvider = SettingsProvider.getInstance()
        val urlEvent = settingsProvider.urlEvent
        // Without an event URL the stored events are discarded rather than kept, so the table does
        // not keep growing.
        if (urlEvent.isEmpty()) {
            clearEvents()
            return
        }
        val token = FirebaseInstanceId.getInstance().token
        // There is no limit, so every pending row goes into the single request.
        val events = Select().
                from(Event::class.java).queryList()
        if (events.isEmpty()) {
            return
        }
        val eventsJson = RemoteEvent(token, events)
        val client = OkHttpClient.Builder()
                .build()
        val request = Request.Builder()
                .url(SettingsProvider.getInstance().urlEvent)
                .post(RequestBody.create(OrderFragment.JSON, Gson().toJson(eventsJson)))
                .build()
        try {
            val response = client.newCall(request).execute()
            if (response.isSuccessful) {
                // Reading the body to the end consumes it and releases the connection.
                response.body()!!.string()
                // Only the rows loaded above are deleted, so events saved while the request was in
                // flight stay for the next upload.
                events.forEach { it.delete() }
            } else {
                // On an error status the rows are kept and sent again on the next call.
                response.close()
            }
        } catch (throwable: Throwable) {
            Timber.e(throwable)
        }
    }

    private fun sendEvent(event: AnalitycEvent) {
        val client = OkHttpClient.Builder()
                .build()
        val request = Request.Builder()
                .url(SettingsProvider.getInstance().urlEvent)
                .post(RequestBody.create(OrderFragment.JSON, Gson().toJson(event)))
                .build()
        GlobalScope.async(POOL, CoroutineStart.DEFAULT) {
            try {
                val response = client.newCall(request).execute()
                if (response.isSuccessful) {
                    response.body()!!.string()
                }
            } catch (e: IOException) {
                Timber.e(e)
            }
        }
    }

    /**
     * Fire and forget: the Deferred is dropped, so callers neither wait for the write nor see an
     * exception thrown inside it.
     */
    private fun saveEvent(event: AnalitycEvent) {
        GlobalScope.async(POOL, CoroutineStart.DEFAULT) {
            Timber.v("try save event")
            // Only the payload is turned into JSON; type and datetime become separate columns of
            // the Event row.
            val dataJson = Gson().toJson(event.data)
            Event(type = event.type, datetime = event.datetime, data = dataJson).save()
        }
    }

    /**
     * Runs in the background, so sendEvents returns before the table is actually emptied.
     */
    private fun clearEvents() {
        GlobalScope.async(POOL, CoroutineStart.DEFAULT) {
            Delete.table(Event::class.java)
        }
    }
}
