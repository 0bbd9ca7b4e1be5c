/*
 * Caches a single value of type T in a StateFlow and fills it by running the supplied fetch inside
 * the given scope and dispatcher. Readers return the cached value when they are not forced and it
 * is usable; otherwise they call refresh and read the state once it returns. refresh uses the
 * mutex only to decide whether to start a job, so concurrent callers join one running fetch
 * instead of starting several. A failed fetch keeps the previous data next to the error.
 */
package com.ixrevan.sns.internal.features.data.repository.dynamic

import com.ixrevan.sns.core.Logger
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class DataKeeper<T, P>(
    private val scope: CoroutineScope,
    private val dispatcher: CoroutineDispatcher,
    private val fetch: suspend (P?, T?) -> T,
    private val tag: String,
) {

    private val mutex = Mutex()

    private var job: Job? = null

    /**
     * Starts Empty, so the first non-forced read still triggers a fetch.
     */
    private val mutableState = MutableStateFlow<DataResult<T>>(DataResult.Empty())

    val state: StateFlow<DataResult<T>> = mutableState

    suspend fun getOrThrow(force: Boolean, param: P? = null): T {
        if (!force) {
            mutableState.value.getOrNull()?.let { return it } // getting quick result if exists
        }

        Logger.v(tag, "DataKeeper getOrThrow, need to refresh, force=$force")

        refresh(param)

        // A StateFlow's first() returns the current value at once, so this reads whatever the
        // joined job stored.
        return mutableState.first().getOrThrow()
    }

    /**
     * Refresh data if needed (e.g. if data is empty)
     */
    suspend fun refreshIfEmpty() {

        val state = mutableState.value

        if (!state.isValid()) {
            Logger.v(tag, "DataKeeper refreshIfEmpty, refreshing")
            refresh()
        } else {
            Logger.v(tag, "DataKeeper refreshIfEmpty, no need to refresh")
        }
    }

    suspend fun refresh(param: P? = null) {

        mutex.withLock {
            if (job?.isActive == true) {
                Logger.v(tag, "DataKeeper refresh: waiting for existing update job to finish")
                return@withLock // waiting for existing update
            }

            // A cancelling job is neither active nor completed, so it falls through to the else
            // branch and callers only wait for it.
            if (job == null || job?.isCompleted == true) {
                Logger.v(tag, "DataKeeper Updating ...")
                job = refreshInternal(param)
            } else {
                Logger.v(tag, "DataKeeper refresh: waiting for existing update job to finish")
            }
        }

        // Joining outside the lock lets other callers take the mutex and attach to the same job
        // meanwhile.
        job?.join()
    }

    fun update(data: T) {
        Logger.v(tag, "DataKeeper Update")
        // Only the state is set here, and a fetch still running can later overwrite it.
        mutableState.value = DataResult.success(data)
    }

    fun clear() {
        Logger.v(tag, "DataKeeper Cleared")
        mutableState.value = DataResult.Empty()
    }

    suspend fun getAsResult(force: Boolean, param: P? = null): DataResult<T> {
        if (!force) {
            val value = mutableState.value
            if (value.isValid()) {
                return value
            }
        }

        Logger.v(tag, "DataKeeper getAsResult, need to refresh, force=$force")

        refresh(param)

        return mutableState.first()
    }

    /**
     * The job belongs to the stored scope, so cancelling a caller's join does not cancel the
     * fetch.
     */
    fun refreshInternal(param: P?): Job = scope.launch(dispatcher) {
        // The previous data goes to fetch and also survives in the failure result.
        val data = mutableState.value.getOrNull()

        try {
            val newData = fetch(param, data)
            mutableState.value = DataResult.success(newData)
            Logger.v(tag, "DataKeeper Updated")
        } catch (e: Throwable) {
            Logger.e(tag, "DataKeeper Updating failed: ${e.message}")
            mutableState.value = DataResult.failure(data, e)
        }
    }
}
