package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.snapshots.SnapshotStateList

import com.solnorio.obtatec.MaterialItem

class MaterialesPermitidosComparator(
    private val materialesPermitidosIA: SnapshotStateList<String>
) : Comparator<MaterialItem> {

    /**
     * Allowed ids sort first. Equal status returns 0, so a stable sort keeps the existing order
     * within each group.
     */
    override fun compare(a: MaterialItem, b: MaterialItem): Int {
        val aAutorizado = materialesPermitidosIA.contains(a.id)
        val bAutorizado = materialesPermitidosIA.contains(b.id)

        return if (aAutorizado == bAutorizado) {
            0
        } else {
            // Invertimos para que los autorizados (true) se traten como "menores" y suban al inicio
            bAutorizado.compareTo(aAutorizado)
        }
    }
}
