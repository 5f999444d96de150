/*
 * Stores an already sorted list of Drive items in Compose state, then switches the loading flag
 * off.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState

import com.solnorio.obtatec.DriveItem

fun actualizarDriveItems(driveItemsLocales: MutableState<List<DriveItem>>, listaOrdenada: List<DriveItem>, cargandoDrive: MutableState<Boolean>) {
    driveItemsLocales.value = listaOrdenada
    cargandoDrive.value = false
}
