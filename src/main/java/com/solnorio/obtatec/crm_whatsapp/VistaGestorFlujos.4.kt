package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState
import io.ktor.util.date.getTimeMillis

// Helpers of the flow manager screen: timestamp ordering of templates, and the callbacks
// that save edited items and open their editors or panels.
// Members used here but declared elsewhere in this file:
//   private fun setMostrarModalSecuencia(estado: MutableState<Boolean>, valor: Boolean)
//   private fun getPlantillaAEditar(estado: MutableState<PlantillaCrm?>): PlantillaCrm?
//   private fun setPlantillaAEditar(estado: MutableState<PlantillaCrm?>, crm: PlantillaCrm?)
//   private fun setMostrarModalAuto(estado: MutableState<Boolean>, valor: Boolean)
//   private fun setAutomatizacionAEditar(estado: MutableState<AutomatizacionCrm?>, crm: AutomatizacionCrm?)
//   private fun setMostrarModalRecordatorio(estado: MutableState<Boolean>, valor: Boolean)
//   private fun setRecordatorioAEditar(estado: MutableState<RecordatorioCrm?>, crm: RecordatorioCrm?)
//   private fun setMostrarModalDifusion(estado: MutableState<Boolean>, valor: Boolean)
//   private fun setDifusionAEditar(estado: MutableState<DifusionGuardada?>, guardada: DifusionGuardada?)
//   private fun setMostrarAdvertenciaDifusiones(estado: MutableState<Boolean>, valor: Boolean)
//   private fun setMostrarModalMenu(estado: MutableState<Boolean>, valor: Boolean)
//   private fun setMenuAEditar(estado: MutableState<MenuCrm?>, crm: MenuCrm?)
//   private fun setPanelDerechoActivo(estado: MutableState<String>, s: String)

fun obtenerTimestampSecuencia(tpl: PlantillaCrm): Long {
    // If the stored stamp can't be read, the result falls back to the id digits and `orden` rather
    // than failing.
    val tsEditado = try {
        leerPreferenciaFlujo("ts_edit_tpl_${tpl.id}")
    } catch (e: Exception) {
        0L
    }

    // Extraemos el número de 10 a 15 dígitos en medio del texto y lo convertimos en un número real
    val match = Regex("\\d{10,15}").find(tpl.id)
    // Takes only the first run of 10 to 15 digits. An id without such a run adds 0.
    val tsCreacionId = match?.value?.toLongOrNull() ?: 0L

    // Picks the newest of three sources, so an edit stamp moves a template ahead of its creation
    // time and `orden`. For example, an id "tpl_1700000000000" with no stamp and `orden` 5 yields
    // 1700000000000.
    return maxOf(tsEditado, tsCreacionId, tpl.orden.toLong())
}

private fun ordenarPlantillasNube(
    onUpdatePlantillas: (List<PlantillaCrm>) -> Unit,
    plantillasEnNube: List<PlantillaCrm>,
    plantillaAEditar: MutableState<PlantillaCrm?>,
    nuevaLista: List<PlantillaCrm>
) {
    val ahora = getTimeMillis()

    // The item to stamp is chosen in this order: the first id not yet in the cloud list, then the
    // template being edited, then the first item that differs from every cloud entry.
    val idNuevo = nuevaLista.firstOrNull { nueva -> plantillasEnNube.none { it.id == nueva.id } }?.id
        ?: getPlantillaAEditar(plantillaAEditar)?.id
        ?: nuevaLista.firstOrNull { nueva -> plantillasEnNube.none { it == nueva } }?.id

    if (idNuevo != null) {
        // This must be stored before sorting so the touched template sorts by the new stamp. A
        // failed save is ignored and leaves the old order for that item.
        try { guardarPreferenciaFlujo("ts_edit_tpl_$idNuevo", ahora) } catch (e: Exception) {}
    }

    // Newest first. Items with equal timestamps keep their incoming order.
    val listaOrdenada = nuevaLista.sortedByDescending { obtenerTimestampSecuencia(it) }

    onUpdatePlantillas(listaOrdenada)
    // The cache and the callback receive the same sorted list.
    CacheCRM.plantillas = listaOrdenada
}

private fun menuGuardado(
    esModoDividido: Boolean,
    menuAEditar: MutableState<MenuCrm?>,
    panelDerechoActivo: MutableState<String>,
    mostrarModalMenu: MutableState<Boolean>,
    menu: MenuCrm
) {
    setMenuAEditar(menuAEditar, menu)
    // In split mode the item opens in the right panel. Otherwise it opens in a modal.
    if (esModoDividido) setPanelDerechoActivo(panelDerechoActivo, "menu") else setMostrarModalMenu(mostrarModalMenu, true)
}

private fun leerPreferenciaPorClaveOrden(key: String): Long {
    // Unlike `obtenerTimestampSecuencia`, a read failure here propagates to the caller.
    return leerPreferenciaFlujo(key)
}

private fun plantillaGuardada(
    esModoDividido: Boolean,
    plantillaAEditar: MutableState<PlantillaCrm?>,
    panelDerechoActivo: MutableState<String>,
    mostrarModalSecuencia: MutableState<Boolean>,
    tpl: PlantillaCrm
) {
    setPlantillaAEditar(plantillaAEditar, tpl)
    if (esModoDividido) setPanelDerechoActivo(panelDerechoActivo, "secuencia") else setMostrarModalSecuencia(mostrarModalSecuencia, true)
}

private fun automatizacionGuardada(
    esModoDividido: Boolean,
    automatizacionAEditar: MutableState<AutomatizacionCrm?>,
    panelDerechoActivo: MutableState<String>,
    mostrarModalAuto: MutableState<Boolean>,
    auto: AutomatizacionCrm
) {
    setAutomatizacionAEditar(automatizacionAEditar, auto)
    if (esModoDividido) setPanelDerechoActivo(panelDerechoActivo, "automatizacion") else setMostrarModalAuto(mostrarModalAuto, true)
}

private fun recordatorioGuardado(
    esModoDividido: Boolean,
    recordatorioAEditar: MutableState<RecordatorioCrm?>,
    panelDerechoActivo: MutableState<String>,
    mostrarModalRecordatorio: MutableState<Boolean>,
    rec: RecordatorioCrm
) {
    setRecordatorioAEditar(recordatorioAEditar, rec)
    if (esModoDividido) setPanelDerechoActivo(panelDerechoActivo, "recordatorio") else setMostrarModalRecordatorio(mostrarModalRecordatorio, true)
}

internal fun alGuardarDifusion(
    emailUsuario: String,
    esModoDividido: Boolean,
    difusionAEditar: MutableState<DifusionGuardada?>,
    mostrarAdvertenciaDifusiones: MutableState<Boolean>,
    panelDerechoActivo: MutableState<String>,
    mostrarModalDifusion: MutableState<Boolean>,
    dif: DifusionGuardada?
) {
    // A value of 0 means the warning was never accepted for this email.
    val advertenciaAceptada = leerPreferenciaFlujo("advertencia_dif_aceptada_$emailUsuario")
    // The item is set before branching, so it is already selected when the warning is accepted.
    setDifusionAEditar(difusionAEditar, dif)
    if (advertenciaAceptada == 0L) {
        setMostrarAdvertenciaDifusiones(mostrarAdvertenciaDifusiones, true)
    } else {
        if (esModoDividido) {
            setPanelDerechoActivo(panelDerechoActivo, "difusion")
        } else {
            setMostrarModalDifusion(mostrarModalDifusion, true)
        }
    }
}

// Uploads with the storage function's default for its last parameter.
private suspend fun subirArchivoSecuenciaA(
    contenido: ByteArray,
    nombreArchivo: String,
    mimeType: String,
    carpeta: String
) = subirArchivoSecuenciaStorage(contenido, nombreArchivo, mimeType, carpeta)

// Always yields an empty text; the arguments are ignored.
private fun nombreVacio(lista: List<String>, emoji: String, label: String) = ""

private fun leerPreferenciaPorClave(key: String): Long {
    return leerPreferenciaFlujo(key)
}

private fun guardarPreferenciaPorClave(key: String, value: Long) {
    guardarPreferenciaFlujo(key, value)
}

// Uploads with the storage function's default for its last parameter.
private suspend fun subirArchivoSecuenciaB(
    contenido: ByteArray,
    nombreArchivo: String,
    mimeType: String,
    carpeta: String
) = subirArchivoSecuenciaStorage(contenido, nombreArchivo, mimeType, carpeta)

// Always yields an empty text; the arguments are ignored.
private fun nombreVacioB(lista: List<String>, emoji: String, label: String) = ""

private fun leerPreferenciaPorClaveB(key: String): Long {
    return leerPreferenciaFlujo(key)
}

private fun guardarPreferenciaPorClaveB(key: String, value: Long) {
    guardarPreferenciaFlujo(key, value)
}

internal fun advertenciaDifusionAceptada(
    emailUsuario: String,
    esModoDividido: Boolean,
    mostrarAdvertenciaDifusiones: MutableState<Boolean>,
    panelDerechoActivo: MutableState<String>,
    mostrarModalDifusion: MutableState<Boolean>,
    noVolverAMostrar: Boolean
) {
    // With "no volver a mostrar" ticked, stores the acceptance time, which is never 0, so later
    // saves for this email skip the warning.
    if (noVolverAMostrar) guardarPreferenciaFlujo("advertencia_dif_aceptada_$emailUsuario", getTimeMillis())
    setMostrarAdvertenciaDifusiones(mostrarAdvertenciaDifusiones, false)
    if (esModoDividido) {
        setPanelDerechoActivo(panelDerechoActivo, "difusion")
    } else {
        setMostrarModalDifusion(mostrarModalDifusion, true)
    }
}
