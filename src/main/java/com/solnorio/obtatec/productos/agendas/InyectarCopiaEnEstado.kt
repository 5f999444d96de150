package com.solnorio.obtatec.productos.agendas

import androidx.compose.runtime.MutableState

/**
 * Inyecta el texto copiado del portapapeles en el estado de la agenda y entrega el resultado
 * a [onInyectarEstado]; si no se obtiene estado, no se entrega nada.
 *
 * Con [bloquearOtrosAnios]: el estado inyectado conserva el año escolar del estado actual.
 */
suspend fun inyectarCopiaEnEstado(
    textoPortapapeles: String,
    estado: EstadoAgendaBase,
    bloquearOtrosAnios: Boolean,
    onInyectarEstado: (EstadoAgendaBase) -> Unit,
    inyectandoCopy: MutableState<Boolean>
) {
    inyectandoCopy.value = true
    val inyectado = inyectarCopyEnEstado(textoPortapapeles, estado, bloquearOtrosAnios)

    if (inyectado != null) {
        val resultado = if (bloquearOtrosAnios) {
            // Each subtype has its own copy(), so every variant is listed; a new variant must be
            // added here for this when to compile.
            when (inyectado) {
                is EstadoAgendaBase.Primaria -> inyectado.copy(
                    anioEscolar = estado.anioEscolar
                )
                is EstadoAgendaBase.Bachiller -> inyectado.copy(
                    anioEscolar = estado.anioEscolar
                )
                is EstadoAgendaBase.Inicial -> inyectado.copy(
                    anioEscolar = estado.anioEscolar
                )
            }
        } else inyectado

        onInyectarEstado(resultado)
    }
    // Reset also when injection returned null, so that outcome still clears the in-progress flag.
    inyectandoCopy.value = false
}

/**
 * Lee el texto copiado como líneas «Etiqueta: valor» con las etiquetas del formulario (título,
 * docente o profesor, institución, año escolar, nivel / grado, especialidad, profesor guía) y
 * devuelve el estado con esos datos; sin ninguna etiqueta reconocida devuelve null.
 * Con [bloquearOtrosAnios] la línea del año escolar no se lee.
 */
internal fun inyectarCopyEnEstado(
    texto: String,
    estado: EstadoAgendaBase,
    bloquearOtrosAnios: Boolean
): EstadoAgendaBase? {
    val datos = mutableMapOf<String, String>()
    texto.lines().forEach { linea ->
        val separador = linea.indexOf(':')
        if (separador <= 0) return@forEach
        val valor = linea.substring(separador + 1).trim()
        if (valor.isEmpty()) return@forEach
        // Etiqueta sin tildes y en minúsculas: «Año Escolar» se lee como «ano escolar».
        val etiqueta = java.text.Normalizer.normalize(linea.substring(0, separador), java.text.Normalizer.Form.NFD)
            .replace(Regex("\\p{M}"), "").lowercase().trim()
        val palabras = etiqueta.split(Regex("[^a-z]+"))
        val campo = when {
            "titulo" in palabras -> "titulo"
            "guia" in palabras -> "guia"
            "especialidad" in palabras || "area" in palabras -> "especialidad"
            "institucion" in palabras || "escuela" in palabras || "colegio" in palabras || "liceo" in palabras -> "institucion"
            "ano" in palabras || "periodo" in palabras -> if (bloquearOtrosAnios) null else "anio"
            "nivel" in palabras || "grado" in palabras -> "nivel"
            "docente" in palabras || "profesional" in palabras || "profesor" in palabras || "nombre" in palabras -> "docente"
            else -> null
        }
        if (campo != null) datos[campo] = valor
    }
    if (datos.isEmpty()) return null

    val titulo = datos["titulo"] ?: estado.tituloDocumento
    val docente = datos["docente"] ?: estado.nombreDocente
    val institucion = datos["institucion"] ?: estado.institucion
    val anio = datos["anio"] ?: estado.anioEscolar
    return when (estado) {
        is EstadoAgendaBase.Primaria -> estado.copy(
            tituloDocumento = titulo, nombreDocente = docente, institucion = institucion, anioEscolar = anio,
            nivelGrado = datos["nivel"] ?: estado.nivelGrado
        )
        is EstadoAgendaBase.Bachiller -> estado.copy(
            tituloDocumento = titulo, nombreDocente = docente, institucion = institucion, anioEscolar = anio,
            nivelGrado = datos["nivel"] ?: estado.nivelGrado,
            especialidadDocente = datos["especialidad"] ?: estado.especialidadDocente,
            profesorGuiaSeccion = datos["guia"] ?: estado.profesorGuiaSeccion
        )
        is EstadoAgendaBase.Inicial -> estado.copy(
            tituloDocumento = titulo, nombreDocente = docente, institucion = institucion, anioEscolar = anio,
            nivelGrado = datos["nivel"] ?: estado.nivelGrado
        )
    }
}
