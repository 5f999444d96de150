/*
 * Effect cleanup that unregisters the given lifecycle observer from its owner when the effect
 * leaves.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.DisposableEffectResult

class ObservadorLifecycleDispose(

    val lifecycleOwner: androidx.lifecycle.LifecycleOwner,

    val observer: androidx.lifecycle.LifecycleEventObserver

) : DisposableEffectResult {

    override fun dispose() {

        lifecycleOwner.lifecycle.removeObserver(observer)

    }

}
