package com.ixrevan.sns.core.presentation.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

internal abstract class BaseViewModel : ViewModel() {

    interface Event

    /**
     * Buffered, so an event fired before the screen starts collecting is not lost.
     */
    private val eventChannel = Channel<Event>(Channel.UNLIMITED)

    /**
     * receiveAsFlow: each event reaches only one collector, and only once.
     */
    val events: Flow<Event> = eventChannel.receiveAsFlow()

    open fun fireEvent(event: Event) {
        // On an unlimited channel trySend fails only once the channel is closed; the result is
        // ignored.
        eventChannel.trySend(event)
    }

    /**
     * Called once by the screen; not from init, since viewModelScope runs on
     * Dispatchers.Main.immediate and would reach a subclass's onPrepare before its fields exist.
     */
    fun prepare() {
        viewModelScope.launch { onPrepare() }
    }

    protected open suspend fun onPrepare() {
    }
}
