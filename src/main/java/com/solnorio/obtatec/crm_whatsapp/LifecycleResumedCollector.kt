/*
 * Watches lifecycle state emissions and, on each RESUMED, launches a scroll of the contact list to
 * its first item in the given scope.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.foundation.lazy.LazyListState
import androidx.lifecycle.Lifecycle

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class LifecycleResumedCollector(
    private val scope: CoroutineScope,
    private val listStateContactos: LazyListState,
) : FlowCollector<Lifecycle.State> {
    override suspend fun emit(state: Lifecycle.State) {
        // Other states are ignored, and launching lets emit return without waiting for the scroll.
        if (state == Lifecycle.State.RESUMED) scope.launch {
            scrollContactosAlInicio(listStateContactos)
        }
    }
}
