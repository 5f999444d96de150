package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Ref

fun sincronizarGlobales(
    newBot: Ref.BooleanRef,
    newDif: Ref.BooleanRef,
    newRec: Ref.BooleanRef,
    newMen: Ref.BooleanRef,
    newIa: Ref.BooleanRef,        // 🔥 Recibimos el valor nuevo de la IA
    botGlobalActivo: MutableState<Boolean>,
    difusionesGlobalActivo: MutableState<Boolean>,
    recordatoriosGlobalActivo: MutableState<Boolean>,
    menusGlobalActivo: MutableState<Boolean>,
    iaGlobalActivo: MutableState<Boolean>
) {
    // Each state is written only when its value differs, so an unchanged flag never touches its
    // state. Flags are independent, so their order does not matter.
    if (botGlobalActivo.value != newBot.element) botGlobalActivo.value = newBot.element
    if (difusionesGlobalActivo.value != newDif.element) difusionesGlobalActivo.value = newDif.element
    if (recordatoriosGlobalActivo.value != newRec.element) recordatoriosGlobalActivo.value = newRec.element
    if (menusGlobalActivo.value != newMen.element) menusGlobalActivo.value = newMen.element

    if (iaGlobalActivo.value != newIa.element) iaGlobalActivo.value = newIa.element
}
