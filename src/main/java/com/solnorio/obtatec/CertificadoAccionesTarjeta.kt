/*
 * Click handlers for a certificate card are written as classes implementing () -> Unit. Each one
 * captures the MutableState values it changes, so the card can pass an instance straight to
 * onClick. The handlers compute almost nothing themselves: they fill or flip screen state (the
 * selection set, modal flags, form fields, the certificate to edit or delete) and the screen
 * reacts to those changes. Most play the click sound first, and the three menu actions close the
 * options menu before doing anything else. Only the download handler does I/O; it runs in a
 * coroutine and reports its outcome through lanzarToast. Small factories return the composable
 * icons and menu rows.
 */
package com.solnorio.obtatec

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudDownload
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsBytes
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// ==========================================
// ACCIONES E ÍCONOS DE LA TARJETA DE UN CERTIFICADO (PantallaCertificadosItem y su menú)
// ==========================================

// Mantener pulsado empieza la selección con este certificado; ya en selección, lo marca o desmarca
class CertificadoSeleccionLongClick(
    private val modoSeleccion: Boolean,
    private val cert: CertificadoGenerado,
    private val seleccionados: MutableState<Set<String>>
) : () -> Unit {
    /**
     * modoSeleccion is the value captured when this handler was built. Outside selection mode, the
     * set is replaced with just this id, which starts selection with one item. In selection mode,
     * the id is toggled.
     */
    override fun invoke() {
        ReproductorSonidos.reproducirClick()
        seleccionados.value = when {
            !modoSeleccion -> setOf(cert.id)
            // Set minus and plus return new sets, so assigning the result changes the state's
            // value and Compose sees the update.
            cert.id in seleccionados.value -> seleccionados.value - cert.id
            else -> seleccionados.value + cert.id
        }
    }
}

// Fuera del modo selección el toque en la tarjeta no hace nada (el PDF se abre en su propia zona)
class CertificadoSeleccionClick(
    private val modoSeleccion: Boolean,
    private val estaSeleccionado: Boolean,
    private val cert: CertificadoGenerado,
    private val seleccionados: MutableState<Set<String>>
) : () -> Unit {
    /**
     * Both flags are the values from when the handler was built. The card must build a new handler
     * whenever the selection changes, or the toggle acts on an outdated state.
     */
    override fun invoke() {
        if (!modoSeleccion) return
        ReproductorSonidos.reproducirClick()
        // The decision uses the captured estaSeleccionado flag, not a fresh lookup in the set,
        // unlike the long-click handler.
        seleccionados.value = if (estaSeleccionado) seleccionados.value - cert.id else seleccionados.value + cert.id
    }
}

// Sin Clave de Aplicación de Gmail no se puede enviar: se avisa en vez de abrir el modal de correo
class CertificadoEnviarCorreo(
    private val cert: CertificadoGenerado,
    private val claveGmailUsuario: MutableState<String>,
    private val mostrarAlertaSinClaveCorreo: MutableState<Boolean>,
    private val certificadosAdjuntosCorreo: MutableState<List<CertificadoGenerado>>,
    private val mostrarModalCorreoCertificado: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        ReproductorSonidos.reproducirClick()
        // isBlank treats an empty key and a whitespace-only key the same way, so both show the
        // alert.
        if (claveGmailUsuario.value.isBlank()) {
            mostrarAlertaSinClaveCorreo.value = true
            return
        }
        // The attachment list is replaced, not appended to, so the mail modal opens with only this
        // certificate.
        certificadosAdjuntosCorreo.value = listOf(cert)
        mostrarModalCorreoCertificado.value = true
    }
}

/**
 * This returns a composable lambda rather than being composable itself, so the caller picks the
 * tint and passes the icon as a slot.
 */
fun IconoCorreo(color: Color): @Composable () -> Unit = {
    Icon(Icons.Default.Email, contentDescription = "Enviar por correo", modifier = Modifier.size(20.dp), tint = color)
}

/**
 * Unlike the other icons, the tint here is fixed to the turquoise theme color.
 */
val iconoDescargaNube: @Composable () -> Unit = {
    Icon(Icons.Default.CloudDownload, contentDescription = "Descargar PDF", modifier = Modifier.size(20.dp), tint = ColoresLousm.turquesa)
}

// Un PDF de la nube se descarga a la carpeta de la app y se abre; uno local ya está allí: se abre su carpeta
class CertificadoDescargarPdf(
    private val cert: CertificadoGenerado,
    private val gestorArchivos: GestorArchivosLocales,
    private val uriHandler: UriHandler,
    private val userBusinessName: MutableState<String>,
    private val scope: CoroutineScope,
    private val mensajeToast: MutableState<String>,
    private val tipoColorToast: MutableState<String>,
    private val mostrarToast: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        ReproductorSonidos.reproducirClick()
        // For local certificates, pdfUrl holds an absolute file path, which is what
        // emitirCertificadosLocales stores, so the folder containing it is opened. If the path has
        // no parent, nothing happens.
        if (cert.tieneArchivoLocal) {
            File(cert.pdfUrl).parent?.let { abrirDocumentoNativo(it) }
            return
        }
        // The remote branch runs on the caller's scope. invoke returns right away, and the result
        // arrives later as a toast.
        scope.launch {
            try {
                // The whole body is read into memory through the shared ktorClient before anything
                // is written to disk.
                val bytes = ktorClient.get(cert.pdfUrl).bodyAsBytes()
                // The file name is built from the client name and the course, and kept unique
                // among the files gestorArchivos already has.
                val nombre = GestorBaseDatosLocalCertificados.generarNombrePdfUnico(cert.nombrecliente, cert.curso, gestorArchivos)
                // An empty body counts as a failure, the same as a failed write, and gives the red
                // toast. No file is opened in that case.
                if (bytes.isNotEmpty() && gestorArchivos.guardarArchivo(nombre, bytes)) {
                    abrirDocumentoNativo(gestorArchivos.obtenerRutaAbsoluta(nombre))
                    lanzarToast(scope, mensajeToast, tipoColorToast, mostrarToast, "PDF guardado en tu equipo", "verde")
                } else {
                    lanzarToast(scope, mensajeToast, tipoColorToast, mostrarToast, "No se pudo guardar el PDF", "rojo")
                }
            } catch (e: Exception) {
                // Sin descarga directa queda el enlace en el navegador
                try { uriHandler.openUri(cert.pdfUrl) } catch (_: Exception) {
                    // This runs only when the download or save failed and opening the URL in the
                    // browser also threw.
                    lanzarToast(scope, mensajeToast, tipoColorToast, mostrarToast, "No se pudo abrir el enlace del certificado", "rojo")
                }
            }
        }
    }
}

/**
 * The menu opens and closes from the same button, so each press flips the flag.
 */
class AlternarOpciones(private val mostrarOpciones: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        ReproductorSonidos.reproducirClick()
        mostrarOpciones.value = !mostrarOpciones.value
    }
}

/**
 * This closes the menu without the click sound, unlike the toggle.
 */
class CerrarOpciones(private val mostrarOpciones: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        mostrarOpciones.value = false
    }
}

fun IconoMas(color: Color): @Composable () -> Unit = {
    Icon(Icons.Default.MoreVert, contentDescription = "Opciones", modifier = Modifier.size(20.dp), tint = color)
}

// 1. Reutilizar: carga los datos y el diseño del certificado en el formulario de emisión (pestaña 0).
// Con el módulo vencido solo se muestra el aviso.
class CertificadoMenuAccion1(
    private val cert: CertificadoGenerado,
    private val mostrarOpciones: MutableState<Boolean>,
    private val inputNombre: MutableState<String>,
    private val inputCedula: MutableState<String>,
    private val inputCurso: MutableState<String>,
    private val inputCorreo: MutableState<String>,
    private val inputFecha: MutableState<String>,
    private val colorPrimarioCertHex: MutableState<String>,
    private val colorOscuroCertHex: MutableState<String>,
    private val estiloPlantillaCert: MutableState<EstiloPlantillaCertificado>,
    private val scope: CoroutineScope,
    private val isCertifierExpired: MutableState<String>,
    private val mostrarModalExpirado: MutableState<Boolean>,
    private val inputEmprendimiento: MutableState<String>,
    private val userBusinessName: MutableState<String>,
    private val pestanaActiva: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        ReproductorSonidos.reproducirClick()
        mostrarOpciones.value = false
        // The menu is closed before this check, so it closes even when the module is expired and
        // nothing gets loaded.
        if (moduloVencido(isCertifierExpired.value)) {
            mostrarModalExpirado.value = true
            return
        }
        // The copied fields are the student's data. Email and phone are not reused here, except
        // that correo fills the email field.
        inputNombre.value = cert.nombrecliente
        inputCedula.value = cert.cedula
        inputCurso.value = cert.curso
        inputCorreo.value = cert.correo
        // La nueva emisión lleva la fecha de hoy
        inputFecha.value = obtenerFechaActualFormatada()
        colorPrimarioCertHex.value = cert.colorPrimarioHex
        colorOscuroCertHex.value = cert.colorOscuroHex
        // If the stored estiloFormas matches no EstiloPlantillaCertificado id, the style currently
        // selected in the form stays as it is.
        estiloPlantillaCert.value = EstiloPlantillaCertificado.entries.firstOrNull { it.id == cert.estiloFormas } ?: estiloPlantillaCert.value
        // A blank business name leaves whatever the user already typed in the field.
        if (userBusinessName.value.isNotBlank()) inputEmprendimiento.value = userBusinessName.value
        // The tab switches only after every field is filled, so the form opens already showing
        // this certificate's data.
        pestanaActiva.value = 0
    }
}

@Composable
fun CertificadoMenuTexto1(dorado: Color, colorTexto: Color) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.Default.Refresh, contentDescription = null, modifier = Modifier.size(16.dp), tint = dorado)
        Spacer(Modifier.width(10.dp))
        Text(text = "Reutilizar Datos", color = colorTexto, fontSize = 13.sp, fontWeight = FontWeight.Bold)
    }
}

// 2. Editar el contacto: el teléfono guardado se separa en país (prefijo más largo que coincide) y número
class CertificadoMenuAccion2(
    private val cert: CertificadoGenerado,
    private val mostrarOpciones: MutableState<Boolean>,
    private val editCorreo: MutableState<String>,
    private val editPaisSeleccionado: MutableState<Pais>,
    private val editTelefono: MutableState<String>,
    private val editErrorEmail: MutableState<Boolean>,
    private val certAEditar: MutableState<CertificadoGenerado?>
) : () -> Unit {
    override fun invoke() {
        ReproductorSonidos.reproducirClick()
        mostrarOpciones.value = false
        // If no prefix matches, the country selector keeps its current value and the whole stored
        // number goes into the phone field.
        val pais = paisDeTelefono(cert.telefono)
        if (pais != null) editPaisSeleccionado.value = pais
        // For example, if both "+5" and "+58" were in the list, "+58412…" matches both; the longer
        // "+58" wins, and the field gets "412…".
        editTelefono.value = if (pais != null) cert.telefono.removePrefix(pais.prefijo) else cert.telefono
        editCorreo.value = cert.correo
        // The email error flag is cleared so an error from an earlier edit does not show on the
        // newly loaded email.
        editErrorEmail.value = false
        // This is set last, so the edit fields already hold this certificate's values once it
        // becomes non-null.
        certAEditar.value = cert
    }
}

// País de un teléfono guardado con prefijo: el de prefijo más largo que coincide, o null
fun paisDeTelefono(telefono: String): Pais? =
    ListaPaises.todos.filter { telefono.startsWith(it.prefijo) }.maxByOrNull { it.prefijo.length }

@Composable
fun CertificadoMenuTexto2(colorTexto: Color) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.Default.Edit, contentDescription = null, modifier = Modifier.size(16.dp), tint = colorTexto)
        Spacer(Modifier.width(10.dp))
        Text(text = "Editar Contacto", color = colorTexto, fontSize = 13.sp, fontWeight = FontWeight.Bold)
    }
}

// 3. Eliminar: pide confirmación con certABorrar
class CertificadoMenuAccion3(
    private val cert: CertificadoGenerado,
    private val mostrarOpciones: MutableState<Boolean>,
    private val certABorrar: MutableState<CertificadoGenerado?>
) : () -> Unit {
    override fun invoke() {
        ReproductorSonidos.reproducirClick()
        mostrarOpciones.value = false
        // Nothing is deleted here; the handler only records which certificate the confirmation
        // refers to.
        certABorrar.value = cert
    }
}
