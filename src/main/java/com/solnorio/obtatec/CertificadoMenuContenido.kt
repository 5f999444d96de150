/*
 * Builds the three entries of a certificate's options menu. Each entry pairs a label composable
 * with a click object built from this class's states. The menu only wires that state through, and
 * the click handling itself sits in CertificadoMenuAccion1, 2 and 3. The states are shared with
 * the rest of the screen, so any writes the actions make are seen there.
 */
package com.solnorio.obtatec

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import kotlinx.coroutines.CoroutineScope

/**
 * Holds no state of its own, since every field is a reference passed in. invoke is composable, so
 * it must be called from composition, such as a DropdownMenu's content lambda.
 */
class CertificadoMenuContenido(
    private val cert: CertificadoGenerado,
    private val scope: CoroutineScope,
    private val dorado: Color,
    private val colorTexto: Color,
    private val mostrarOpciones: MutableState<Boolean>,
    private val inputNombre: MutableState<String>,
    private val inputCedula: MutableState<String>,
    private val inputCurso: MutableState<String>,
    private val inputCorreo: MutableState<String>,
    private val inputFecha: MutableState<String>,
    private val colorPrimarioCertHex: MutableState<String>,
    private val colorOscuroCertHex: MutableState<String>,
    private val estiloPlantillaCert: MutableState<EstiloPlantillaCertificado>,
    private val isCertifierExpired: MutableState<String>,
    private val mostrarModalExpirado: MutableState<Boolean>,
    private val inputEmprendimiento: MutableState<String>,
    private val userBusinessName: MutableState<String>,
    private val pestanaActiva: MutableState<Int>,
    private val editCorreo: MutableState<String>,
    private val editPaisSeleccionado: MutableState<Pais>,
    private val editTelefono: MutableState<String>,
    private val editErrorEmail: MutableState<Boolean>,
    private val certAEditar: MutableState<CertificadoGenerado?>,
    private val certABorrar: MutableState<CertificadoGenerado?>
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        // The handler is keyed on cert and scope, so it is rebuilt when either changes. The state
        // holders are not keys, so a different MutableState passed in later would not reach this
        // remembered handler until cert or scope changes.
        val onClick1 = remember(cert, scope) {
            CertificadoMenuAccion1(
                cert,
                mostrarOpciones,
                inputNombre,
                inputCedula,
                inputCurso,
                inputCorreo,
                inputFecha,
                colorPrimarioCertHex,
                colorOscuroCertHex,
                estiloPlantillaCert,
                scope,
                isCertifierExpired,
                mostrarModalExpirado,
                inputEmprendimiento,
                userBusinessName,
                pestanaActiva
            )
        }
        DropdownMenuItem(text = { CertificadoMenuTexto1(dorado, colorTexto) }, onClick = onClick1)
        // The second and third handlers are keyed on cert alone, since neither of them takes
        // scope.
        val onClick2 = remember(cert) {
            CertificadoMenuAccion2(cert, mostrarOpciones, editCorreo, editPaisSeleccionado, editTelefono, editErrorEmail, certAEditar)
        }
        DropdownMenuItem(text = { CertificadoMenuTexto2(colorTexto) }, onClick = onClick2)
        val onClick3 = remember(cert) { CertificadoMenuAccion3(cert, mostrarOpciones, certABorrar) }
        DropdownMenuItem(text = { EliminarCertificadoFila() }, onClick = onClick3)
    }
}
