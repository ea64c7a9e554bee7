/*
 * Stand-in for anko-coroutines' org.jetbrains.anko.coroutines.experimental.POOL
 * (library not served by any reachable registry). Written from this project's callers.
 */
package org.jetbrains.anko.coroutines.experimental

import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher

private val poolThreadCount = AtomicInteger()

/**
 * Background dispatcher for short blocking jobs (database and HTTP calls), used as
 * `GlobalScope.async(POOL) { .. }`. Two threads per processor; daemon threads, so they never keep
 * the process alive.
 */
val POOL: CoroutineDispatcher = Executors.newFixedThreadPool(
    2 * Runtime.getRuntime().availableProcessors(),
    ThreadFactory { runnable ->
        Thread(runnable, "POOL-" + poolThreadCount.incrementAndGet()).apply { isDaemon = true }
    }
).asCoroutineDispatcher()
