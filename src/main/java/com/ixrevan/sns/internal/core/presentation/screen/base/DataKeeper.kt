/*
 * A property delegate that reads and writes one SavedStateHandle entry, so a value outlives a view
 * model rebuilt on the same handle.
 */
package com.ixrevan.sns.internal.core.presentation.screen.base

import androidx.lifecycle.SavedStateHandle
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A property kept in [savedStateHandle] under [key]; [default] while the key is absent.
 */
internal class DataKeeper<T>(
    private val savedStateHandle: SavedStateHandle,
    private val key: String,
    private val default: T,
) : ReadWriteProperty<Any?, T> {

    /**
     * contains() is checked rather than a null result, so a stored null comes back as null instead
     * of the default.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T =
        if (savedStateHandle.contains(key)) savedStateHandle.get<Any?>(key) as T else default

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        savedStateHandle[key] = value
    }
}
