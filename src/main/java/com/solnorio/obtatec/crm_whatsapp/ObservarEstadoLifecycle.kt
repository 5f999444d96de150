/*
 * Collects the owner's current lifecycle state flow with LifecycleResumedCollector, so each return
 * to RESUMED scrolls the contacts to the top.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.foundation.lazy.LazyListState
import androidx.lifecycle.LifecycleOwner

import kotlinx.coroutines.CoroutineScope

suspend fun observarEstadoLifecycle(
    lifecycleOwner: LifecycleOwner,
    scope: CoroutineScope,
    listStateContactos: LazyListState,
) {
    // collect keeps suspending for as long as the flow is active, so this call returns only on
    // cancellation.
    lifecycleOwner.lifecycle.currentStateFlow.collect(
        LifecycleResumedCollector(
            scope,
            listStateContactos,
        ),
    )
}
