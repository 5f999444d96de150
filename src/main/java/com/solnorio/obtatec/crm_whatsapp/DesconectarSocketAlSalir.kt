/*
 * Effect cleanup that disconnects the current CrmSocket, if any, when the owning effect is
 * disposed.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import com.solnorio.obtatec.CrmSocket

class DesconectarSocketAlSalir(val socketInstance: MutableState<CrmSocket?>) : DisposableEffectResult {

    override fun dispose() {

        socketInstance.value?.desconectar()

    }

}
