/*
 * Click callback that deletes one local document by its name and then reloads the shared list of
 * created files.
 */
package com.solnorio.obtatec.productos

import androidx.compose.runtime.MutableState
import com.solnorio.obtatec.ArchivoCreacionLocal
import com.solnorio.obtatec.GestorArchivosLocales
import com.solnorio.obtatec.ReproductorSonidos
import com.solnorio.obtatec.listarPresentacionesCreadas

internal class BorrarDocumento(
    private val gestorArchivos: GestorArchivosLocales,
    private val archivo: ArchivoCreacionLocal,
    private val listaCreaciones: MutableState<List<ArchivoCreacionLocal>>
) : () -> Unit {
    override fun invoke() {
        ReproductorSonidos.reproducirClick()
        gestorArchivos.borrarArchivo(archivo.nombre)
        // Assigning a whole new list, after the delete, is what lets observers of this state see
        // the change.
        listaCreaciones.value = listarPresentacionesCreadas()
    }
}
