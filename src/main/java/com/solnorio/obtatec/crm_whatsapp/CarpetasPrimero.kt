/*
 * Orders Drive items with folders first; two items of the same kind compare equal.
 */
package com.solnorio.obtatec.crm_whatsapp

import com.solnorio.obtatec.DriveItem

import kotlin.comparisons.compareValues

internal class CarpetasPrimero : Comparator<DriveItem> {
    override fun compare(a: DriveItem, b: DriveItem): Int {
        val aEsCarpeta = a.mimeType == "application/vnd.google-apps.folder"
        val bEsCarpeta = b.mimeType == "application/vnd.google-apps.folder"
        // The arguments are reversed because false sorts before true, which puts folders first.
        return compareValues(bEsCarpeta, aEsCarpeta)
    }
}
