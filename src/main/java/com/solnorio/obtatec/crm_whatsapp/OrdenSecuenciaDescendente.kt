package com.solnorio.obtatec.crm_whatsapp

import java.util.Comparator

// Ordena las plantillas de la marca de tiempo más reciente a la más antigua
class OrdenSecuenciaDescendente<T> : Comparator<PlantillaCrm> {
    /**
     * Arguments are passed as (b, a) so larger timestamps come first; any null timestamp sorts
     * last.
     */
    override fun compare(a: PlantillaCrm, b: PlantillaCrm): Int = compareValues(obtenerTimestampSecuencia(b), obtenerTimestampSecuencia(a))
}
