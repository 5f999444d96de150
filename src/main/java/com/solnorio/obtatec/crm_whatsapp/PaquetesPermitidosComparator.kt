/*
 * Orders packages so that those whose id is in the allowed list sort first, and leaves packages
 * with equal status tied.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.snapshots.SnapshotStateList

import com.solnorio.obtatec.PaqueteItem

class PaquetesPermitidosComparator(
    private val paquetesPermitidosIA: SnapshotStateList<String>
) : Comparator<PaqueteItem> {

    override fun compare(a: PaqueteItem, b: PaqueteItem): Int {
        val aAutorizado = paquetesPermitidosIA.contains(a.id)
        val bAutorizado = paquetesPermitidosIA.contains(b.id)

        // When b is allowed and a is not, true.compareTo(false) is 1, so b moves ahead of a.
        return if (aAutorizado == bAutorizado) 0 else bAutorizado.compareTo(aAutorizado)
    }
}
