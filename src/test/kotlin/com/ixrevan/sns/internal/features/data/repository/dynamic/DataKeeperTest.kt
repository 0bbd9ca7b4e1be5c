/*
 * Exercises the repository keeper with a fetch that counts its own calls. Overlapping refreshes
 * must share one fetch, and a forced read that fails must rethrow yet keep the last data. Reads
 * must fetch only while no valid value is held. JUnit builds a new instance for each test, so the
 * counter and the keeper start fresh every time.
 */
package com.ixrevan.sns.internal.features.data.repository.dynamic

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
internal class DataKeeperTest {

    private val fetches = AtomicInteger()

    /**
     * The keeper reads this on Dispatchers.Default threads while the test thread swaps it, so each
     * new fetch body must be visible across threads.
     */
    @Volatile
    private var fetch: suspend () -> String = { "fetched" }

    private val keeper = DataKeeper<String, Unit>(
        CoroutineScope(SupervisorJob()),
        Dispatchers.Default,
        { _, _ -> fetches.incrementAndGet(); fetch() },
        "DataKeeperTest",
    )

    @Test
    fun overlappingRefreshesRunOneFetch() = runBlocking {
        val gate = CompletableDeferred<Unit>()
        fetch = { gate.await(); "fetched" }

        // UNDISPATCHED runs both refreshes on this thread until they suspend, so both are in
        // flight before the gate opens.
        val refreshes = List(2) { async(start = CoroutineStart.UNDISPATCHED) { keeper.refresh() } }
        gate.complete(Unit)
        refreshes.awaitAll()

        assertEquals(1, fetches.get())
        assertEquals("fetched", keeper.state.value.getOrThrow())
    }

    @Test
    fun failedRefreshKeepsLastDataAndRethrows() = runBlocking {
        keeper.update("last")
        fetch = { throw IOException("offline") }

        // The inner runBlocking is needed because assertThrows takes a plain function, not a
        // suspend one.
        val error = assertThrows(IOException::class.java) { runBlocking { keeper.getOrThrow(force = true) } }

        assertEquals("offline", error.message)
        assertEquals("last", keeper.state.value.getOrNull())
    }

    @Test
    fun fetchesOnlyWhenNoValidValueIsHeld() = runBlocking {
        keeper.update("held")
        assertEquals(DataResult.success("held"), keeper.getAsResult(force = false))
        keeper.refreshIfEmpty()
        assertEquals(0, fetches.get())

        keeper.clear()
        assertEquals(null, keeper.state.value.getOrNull())
        assertEquals("fetched", keeper.getOrThrow(force = false))
        assertEquals(1, fetches.get())

        fetch = { throw IOException("offline") }
        keeper.refresh()
        fetch = { "again" }
        // This makes three fetches in all: the read after clear, the failed refresh, and this
        // call, which fetches because the failure left no valid value.
        keeper.refreshIfEmpty()
        assertEquals(3, fetches.get())
        assertTrue(keeper.state.value.isValid())
    }
}
