/*
 * A load result that is empty, holds data, or holds an error beside any earlier data; only Success
 * counts as valid, so a Failure with stale data does not.
 */
package com.ixrevan.sns.internal.features.data.repository.dynamic

internal sealed class DataResult<T> {

    class Empty<T> : DataResult<T>()

    data class Success<T>(val data: T) : DataResult<T>()

    /**
     * Keeps the last good [data], if any, beside the [error].
     */
    data class Failure<T>(val data: T?, val error: Throwable) : DataResult<T>()

    fun getOrNull(): T? = when (this) {
        is Success -> data
        is Failure -> data
        is Empty -> null
    }

    /**
     * A Failure rethrows its error even when it still holds older data, and Empty throws
     * NoSuchElementException.
     */
    fun getOrThrow(): T = when (this) {
        is Success -> data
        is Failure -> throw error
        is Empty -> throw NoSuchElementException("No data")
    }

    fun isValid(): Boolean = this is Success

    companion object {

        fun <T> success(data: T): DataResult<T> = Success(data)

        fun <T> failure(data: T?, error: Throwable): DataResult<T> = Failure(data, error)
    }
}
