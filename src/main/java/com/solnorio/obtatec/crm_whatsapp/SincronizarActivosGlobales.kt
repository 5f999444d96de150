/*
 * Copies five flags from Ref.BooleanRef holders into the matching global Compose states. Each
 * state is written only when its value differs from the new one.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState

import kotlin.jvm.internal.Ref

suspend fun sincronizarActivosGlobales(
    newBot: Ref.BooleanRef,
    newDif: Ref.BooleanRef,
    newRec: Ref.BooleanRef,
    newMen: Ref.BooleanRef,
    newIa: Ref.BooleanRef,
    botGlobalActivo: MutableState<Boolean>,
    difusionesGlobalActivo: MutableState<Boolean>,
    recordatoriosGlobalActivo: MutableState<Boolean>,
    menusGlobalActivo: MutableState<Boolean>,
    iaGlobalActivo: MutableState<Boolean>,
) {
    // Each flag is paired with the Ref of the same prefix. For example, if newDif is true and
    // difusionesGlobalActivo is false, only that state is set to true.
    if (botGlobalActivo.value != newBot.element) botGlobalActivo.value = newBot.element
    if (difusionesGlobalActivo.value !=
        newDif.element
    ) {
        difusionesGlobalActivo.value =
            newDif.element
    }
    if (recordatoriosGlobalActivo.value != newRec.element) recordatoriosGlobalActivo.value = newRec.element
    if (menusGlobalActivo.value != newMen.element) menusGlobalActivo.value = newMen.element
    if (iaGlobalActivo.value != newIa.element) iaGlobalActivo.value = newIa.element
}
