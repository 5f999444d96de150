/*
 * Copies five incoming feature flags into their shared Compose states, and writes each state only
 * when its value differs, so unchanged flags cause no write.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState

fun sincronizarGlobales(
    newBot: Boolean,
    newDif: Boolean,
    newRec: Boolean,
    newMen: Boolean,
    newIa: Boolean,        // 🔥 Recibimos el valor nuevo de la IA
    botGlobalActivo: MutableState<Boolean>,
    difusionesGlobalActivo: MutableState<Boolean>,
    recordatoriosGlobalActivo: MutableState<Boolean>,
    menusGlobalActivo: MutableState<Boolean>,
    iaGlobalActivo: MutableState<Boolean>
) {
    if (botGlobalActivo.value != newBot) botGlobalActivo.value = newBot
    if (difusionesGlobalActivo.value != newDif) difusionesGlobalActivo.value = newDif
    if (recordatoriosGlobalActivo.value != newRec) recordatoriosGlobalActivo.value = newRec
    if (menusGlobalActivo.value != newMen) menusGlobalActivo.value = newMen

    // The AI flag follows the same compare-then-assign rule as the other four flags.
    if (iaGlobalActivo.value != newIa) iaGlobalActivo.value = newIa
}
