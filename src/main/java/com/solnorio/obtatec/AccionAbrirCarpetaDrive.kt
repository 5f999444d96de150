package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.UriHandler

class AccionAbrirCarpetaDrive(
    private val esCarpeta: Boolean,
    private val item: DriveItem,
    private val uriHandler: UriHandler,
    private val historialCarpetas: MutableState<List<String>>,
    private val idCarpetaActual: MutableState<String>,
    private val buscadorDrive: MutableState<String>,
    private val filtroDriveSeleccionado: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        ReproductorSonidos.reproducirClick()
        if (esCarpeta) {
            // The current folder is pushed before it is replaced, so the history ends with the new
            // folder's parent.
            historialCarpetas.value = historialCarpetas.value + idCarpetaActual.value
            idCarpetaActual.value = item.id
            // The search text and filter are reset, so the new folder starts unfiltered.
            buscadorDrive.value = ""
            filtroDriveSeleccionado.value = "Todos"
        } else {
            // A failure to open the file link is ignored.
            try {
                uriHandler.openUri(item.webViewLink)
            } catch (e: Exception) {
            }
        }
    }
}
