package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// ==========================================
// EMISIÓN LOCAL DE CERTIFICADOS: datos pegados, vencimiento del módulo y PDF en la carpeta de la app
// ==========================================

// Muestra el toast de la pantalla y lo oculta a los 3 s
fun lanzarToast(
    scope: CoroutineScope,
    mensajeToast: MutableState<String>,
    tipoColorToast: MutableState<String>,
    mostrarToast: MutableState<Boolean>,
    mensaje: String,
    tipoColor: String
) {
    mensajeToast.value = mensaje
    tipoColorToast.value = tipoColor
    mostrarToast.value = true
    scope.launch {
        delay(3000)
        // Un toast más nuevo con otro texto sigue visible
        if (mensajeToast.value == mensaje) mostrarToast.value = false
    }
}

private val regexCorreo = Regex("[^\\s,;|<>]+@[^\\s,;|<>]+\\.[^\\s,;|<>]+")
private val regexCedula = Regex("^[VEJPGvejpg]\\s*-?\\s*[\\d.]{5,12}$|^\\d{1,3}(\\.\\d{3}){1,2}$|^\\d{6,9}$")
private val regexTelefono = Regex("^\\+?[\\d\\s()-]{10,18}$")

// Una línea por estudiante; los datos de la línea van separados por coma, punto y coma, tabulador
// o "|". Se reconocen el correo, el teléfono y la cédula; el primer texto restante es el nombre y
// el segundo, el curso. Las líneas sin nombre se omiten.
fun analizarDatosEstudiantes(texto: String): List<DatosAnalizadosEstudiante> =
    texto.lines().mapNotNull { linea ->
        val partes = linea.split(',', ';', '\t', '|').map { it.trim() }.filter { it.isNotBlank() }
        var correo: String? = null
        var cedula: String? = null
        var telefono: String? = null
        val textos = mutableListOf<String>()
        partes.forEach { parte ->
            when {
                correo == null && regexCorreo.matches(parte) -> correo = parte
                cedula == null && regexCedula.matches(parte) -> cedula = parte.uppercase().replace(" ", "")
                telefono == null && regexTelefono.matches(parte) -> telefono = parte.filter { it.isDigit() || it == '+' }
                else -> textos.add(parte)
            }
        }
        val nombre = textos.getOrNull(0) ?: return@mapNotNull null
        DatosAnalizadosEstudiante(nombre = nombre, cedula = cedula, telefono = telefono, correo = correo, curso = textos.getOrNull(1))
    }

// Un PDF por estudiante con el diseño dado (nombre y curso que falten salen del diseño), guardado en la
// carpeta de la app y anotado en el índice local y en la nube. Devuelve los certificados emitidos,
// del más nuevo al más viejo; un PDF que no se pudo escribir se omite.
suspend fun emitirCertificadosLocales(
    email: String,
    gestorArchivos: GestorArchivosLocales,
    diseno: EstadoDisenoCertificado,
    estudiantes: List<DatosAnalizadosEstudiante>
): List<CertificadoGenerado> {
    val emitidos = mutableListOf<CertificadoGenerado>()
    estudiantes.forEachIndexed { i, est ->
        // Una cédula sin números (el "V-" del formulario, o ninguna en la lista) no se imprime
        val cedula = est.cedula ?: ""
        val estado = diseno.copy(
            nombreEstudiante = est.nombre ?: diseno.nombreEstudiante,
            cedulaEstudiante = cedula,
            incluirCedula = diseno.incluirCedula && cedula.any { it.isDigit() },
            nombreCurso = est.curso ?: diseno.nombreCurso,
            fechaEmision = diseno.fechaEmision.ifBlank { obtenerFechaActualFormatada() }
        )
        val bytes = generarBytesPdf(estado) ?: return@forEachIndexed
        val nombreArchivo = GestorBaseDatosLocalCertificados.generarNombrePdfUnico(estado.nombreEstudiante, estado.nombreCurso, gestorArchivos)
        if (!gestorArchivos.guardarArchivo(nombreArchivo, bytes)) return@forEachIndexed
        val ahora = obtenerTiempoActualMillis()
        val id = "cert_local_${ahora}_$i"
        val cert = CertificadoGenerado(
            id = id,
            nombrecliente = estado.nombreEstudiante.trim(),
            cedula = if (estado.incluirCedula) estado.cedulaEstudiante.trim() else "",
            curso = estado.nombreCurso.trim(),
            correo = est.correo.orEmpty(),
            telefono = est.telefono.orEmpty(),
            fecha = estado.fechaEmision,
            pdfUrl = gestorArchivos.obtenerRutaAbsoluta(nombreArchivo),
            timestamp = ahora,
            esLocal = true,
            colorPrimarioHex = estado.colorPrimarioHex,
            colorOscuroHex = estado.colorOscuroHex,
            estiloFormas = estado.estiloPlantilla.id
        )
        emitirYGuardarCertificadoPdfLocal(email, gestorArchivos, cert, id)
        emitidos.add(0, cert)
    }
    return emitidos
}
