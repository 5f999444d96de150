/*
 * Renders one certificate card in a lazy list. The index picks a CertificadoGenerado from items,
 * and whether its id is in seleccionados decides the card's scale, its tint and whether the action
 * buttons are shown. Taps, long presses and button presses go to helper objects built here, such
 * as CertificadoSeleccionClick, CertificadoEnviarCorreo, CertificadoDescargarPdf,
 * CertificadoAbrirPdfAccion and CertificadoMenuContenido. Each helper gets the MutableState
 * holders passed to the constructor. The card keeps no state of its own except the open flag of
 * its dropdown menu, so state is shared with the caller only through those holders.
 */
package com.solnorio.obtatec

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope

/**
 * Row content for a lazy list, called from the list's item lambda; it renders the card for items[index] and
 * reports actions only through the MutableState holders it is given.
 */
class PantallaCertificadosItem(
    private val items: List<CertificadoGenerado>,
    private val turquesa: Color,
    private val modoSeleccion: Boolean,
    private val seleccionados: MutableState<Set<String>>,
    private val colorTexto: Color,
    private val pantonBlackCaps: FontFamily,
    private val dorado: Color,
    private val gestorArchivos: GestorArchivosLocales,
    private val scope: CoroutineScope,
    private val uriHandler: UriHandler,
    private val claveGmailUsuario: MutableState<String>,
    private val mostrarAlertaSinClaveCorreo: MutableState<Boolean>,
    private val certificadosAdjuntosCorreo: MutableState<List<CertificadoGenerado>>,
    private val mostrarModalCorreoCertificado: MutableState<Boolean>,
    private val userBusinessName: MutableState<String>,
    private val mensajeToast: MutableState<String>,
    private val tipoColorToast: MutableState<String>,
    private val mostrarToast: MutableState<Boolean>,
    private val colorTarjeta: Color,
    private val colorBorde: Color,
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
    private val pestanaActiva: MutableState<Int>,
    private val editCorreo: MutableState<String>,
    private val editPaisSeleccionado: MutableState<Pais>,
    private val editTelefono: MutableState<String>,
    private val editErrorEmail: MutableState<Boolean>,
    private val certAEditar: MutableState<CertificadoGenerado?>,
    private val certABorrar: MutableState<CertificadoGenerado?>
) {

    // The operator lets an instance be called like a function for each row, with the row's index;
    // invoke must run inside composition, since it uses remember and animation state.
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        // The index must lie within items; an index past the end throws IndexOutOfBoundsException,
        // so the list's item count has to match items.size.
        val cert = items[index]

        // Selection is matched by cert.id alone, so two certificates with the same id would both
        // look selected at once.
        val estaSeleccionado = seleccionados.value.contains(cert.id)

        // Animates between 1.0 and 1.02 over 200 ms; for example, a 300 dp wide card is drawn
        // about 306 dp wide when selected, and its layout size does not change.
        val escala by animateFloatAsState(targetValue = if (estaSeleccionado) 1.02f else 1f, animationSpec = tween(200, easing = FastOutSlowInEasing))
        // The bottom padding comes before scale, so the 14 dp gap between cards is not scaled; the
        // 35% turquoise tint is added only while the card is selected.
        val contenedorInterno = Modifier.fillMaxWidth().padding(bottom = 14.dp).scale(escala)
            .estiloTarjeta(14.dp)
            .then(if(estaSeleccionado) Modifier.background(turquesa.copy(alpha = 0.35f)) else Modifier)

        // The click modifier sits before padding(16.dp), so the whole card, padding included,
        // takes touches; the click handler's remember keys include estaSeleccionado, so it is
        // rebuilt with the current selection whenever that flips.
        Column(modifier = contenedorInterno.combinedClickable(
            onLongClick = remember(modoSeleccion, cert) { CertificadoSeleccionLongClick(modoSeleccion, cert, seleccionados) },
            onClick = remember(modoSeleccion, estaSeleccionado, cert) { CertificadoSeleccionClick(modoSeleccion, estaSeleccionado, cert, seleccionados) }
        ).padding(16.dp)) {
            // The text column has weight(1f), so it takes whatever width the buttons on the right
            // leave over, and long names wrap instead of pushing the buttons off the card.
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                Column(modifier = Modifier.weight(1f).padding(end = 8.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                        Text(text = cert.nombrecliente, color = colorTexto, fontSize = 16.sp, fontFamily = pantonBlackCaps)
                        Spacer(modifier = Modifier.width(8.dp))
                        // The badge is turquoise when the certificate has a local file and gold
                        // otherwise, each with a 16% alpha background behind full-colour text.
                        Box(modifier = Modifier.clip(RoundedCornerShape(6.dp)).background(if (cert.tieneArchivoLocal) turquesa.copy(alpha = 0.16f) else dorado.copy(alpha = 0.16f)).padding(horizontal = 6.dp, vertical = 2.dp)) {
                            Text(text = if (cert.tieneArchivoLocal) "LOCAL PDF" else "NUBE", color = if (cert.tieneArchivoLocal) turquesa else dorado, fontSize = 8.sp, fontFamily = pantonBlackCaps)
                        }
                    }
                    // The ID prefix is left out when the cedula is blank or the literal "N/A"; for
                    // example, cedula "123" and course "Python" give "C.I: 123 • Curso: Python",
                    // while a blank cedula gives "Curso: Python".
                    val textoCI = if (cert.cedula.isNotBlank() && cert.cedula != "N/A") "C.I: ${cert.cedula} • " else ""
                    Text(text = "$textoCI" + "Curso: ${cert.curso}", color = colorTexto.copy(alpha = 0.7f), fontSize = 13.sp, modifier = Modifier.padding(top = 4.dp))
                }

                // While a card is selected, its mail, download and options buttons are not
                // composed, so a selected card shows only its text and the bottom row.
                if (!estaSeleccionado) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                        IconButton(onClick = remember(cert) { CertificadoEnviarCorreo(cert, claveGmailUsuario, mostrarAlertaSinClaveCorreo, certificadosAdjuntosCorreo, mostrarModalCorreoCertificado) }, modifier = Modifier.size(32.dp), content = IconoCorreo(dorado))
                        Spacer(modifier = Modifier.width(4.dp))
                        // The download button appears only for a non-blank pdfUrl; the spacer
                        // after it is still emitted, so the options button keeps its 4 dp gap
                        // either way.
                        if (cert.pdfUrl.isNotBlank()) {
                            IconButton(onClick = remember(cert, gestorArchivos, scope, uriHandler) { CertificadoDescargarPdf(cert, gestorArchivos, uriHandler, userBusinessName, scope, mensajeToast, tipoColorToast, mostrarToast) }, modifier = Modifier.size(32.dp), content = iconoDescargaNube)
                        }
                        Spacer(modifier = Modifier.width(4.dp))

                        // This open flag belongs to this row's composition position and is not
                        // keyed by cert, so it holds for whichever certificate is shown at that
                        // position.
                        val mostrarOpciones = remember { mutableStateOf(false) }
                        Box(contentAlignment = Alignment.TopStart) {
                            // remember has no keys here, so the toggle object is built once and
                            // keeps pointing at the same mostrarOpciones holder.
                            IconButton(onClick = remember { AlternarOpciones(mostrarOpciones) }, modifier = Modifier.size(32.dp), content = IconoMas(colorTexto))

                            // The menu content is built with mostrarOpciones and the form and edit
                            // holders, then invoked with the DropdownMenu's ColumnScope receiver
                            // through (this).
                            DropdownMenu(
                                expanded = mostrarOpciones.value,
                                onDismissRequest = remember { CerrarOpciones(mostrarOpciones) },
                                modifier = Modifier.background(colorTarjeta).border(0.5.dp, colorBorde, RoundedCornerShape(8.dp)),
                                content = { CertificadoMenuContenido(cert, scope, dorado, colorTexto, mostrarOpciones, inputNombre, inputCedula, inputCurso, inputCorreo, inputFecha, colorPrimarioCertHex, colorOscuroCertHex, estiloPlantillaCert, isCertifierExpired, mostrarModalExpirado, inputEmprendimiento, userBusinessName, pestanaActiva, editCorreo, editPaisSeleccionado, editTelefono, editErrorEmail, certAEditar, certABorrar)(this) }
                            )
                        }
                    }
                }
            }

            Spacer(modifier = Modifier.height(12.dp))
            // The bottom row pairs the PDF action on the left with the date on the right through
            // SpaceBetween.
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                // Clipping comes before clickable, so the press ripple stays inside the 8 dp
                // rounded corners; the padding comes after, so it is part of the tap area.
                Row(modifier = Modifier.clip(RoundedCornerShape(8.dp)).clickable(
                    onClick = remember(cert, gestorArchivos, scope, uriHandler) { CertificadoAbrirPdfAccion(cert, gestorArchivos, uriHandler, scope, mensajeToast, tipoColorToast, mostrarToast) }
                ).padding(horizontal = 4.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(imageVector = Icons.Default.PictureAsPdf, contentDescription = null, tint = Color(0xFFE53935), modifier = Modifier.size(19.dp))
                    Spacer(modifier = Modifier.width(8.dp))
                    // The label follows tieneArchivoLocal, matching the LOCAL PDF or NUBE badge
                    // shown above it.
                    Text(text = if (cert.tieneArchivoLocal) "Abrir PDF Local" else "Visualizar Certificado (Nube)", color = Color(0xFF1E88E5), fontSize = 13.sp, fontWeight = FontWeight.Bold)
                }
                // The date is shown exactly as stored in cert.fecha, in text at 45% alpha.
                Text(text = cert.fecha, color = colorTexto.copy(alpha = 0.45f), fontSize = 11.sp, fontFamily = pantonBlackCaps)
            }
        }
    }
}
