/*
 * Holds the editable settings for one teacher agenda: texts, hex colour strings, sheet size and
 * orientation, optional Base64 background images, optional drawing paths, and the pattern, cover,
 * frame and title-font choices. The sealed base declares the shared settings as open mutable
 * properties. Each variant overrides those properties in its own constructor and adds the section
 * flags and counts that apply to it. Every property is a var, so callers change this state in
 * place.
 */
package com.solnorio.obtatec.productos.agendas

/**
 * Every property is open and overridden by Primaria, so reads and writes through an
 * EstadoAgendaBase reference reach Primaria's own property. The values passed up to this
 * constructor only fill the base's backing fields. Colours are kept as plain strings with no
 * parsing here, so their format is left to whatever code reads them.
 */
sealed class EstadoAgendaBase(
    open var tituloDocumento: String,
    open var nombreDocente: String,
    open var institucion: String,
    open var anioEscolar: String,
    open var colorTemaHex: String,
    open var colorSecundarioHex: String,
    open var colorTerciarioHex: String,
    open var tamanoHoja: TamanoHoja,
    open var orientacion: OrientacionHoja,
    open var colorTextoPrincipalHex: String,
    open var colorTextoSecundarioHex: String,
    open var colorTextoPortadaHex: String,
    open var imagenFondoBase64: String?,
    open var imagenFondo2Base64: String?,
    open var draw1Path: String?,
    open var draw2Path: String?,
    open var colorDraw1Hex: String,
    open var colorDraw2Hex: String,
    open var tipoPatron: TipoPatronDoodle,
    open var tipoFondoPortada: TipoFondoPortada,
    open var tipoMarco: TipoMarcoAgenda,
    open var sizeMarcoDoodle: Float,
    open var fuenteTitulos: FuenteTituloAgenda
) {

    /**
     * The defaults describe a full agenda: every incluir flag starts true, and every page, copy,
     * group and project count starts at 1. Images and drawing paths start null. The counts are
     * plain Int values with no bounds, so 0 or -1 is stored as given. colorDraw1Hex and
     * colorTemaHex both default to "#12A19A" but are separate properties, so changing colorTemaHex
     * to "#000000" leaves the doodle colour at "#12A19A".
     */
    class Primaria(
        override var tituloDocumento: String = "AGENDA DOCENTE", override var nombreDocente: String = "",
        override var institucion: String = "", override var anioEscolar: String = "2026-2027",
        override var colorTemaHex: String = "#12A19A",      // CURSOS: Verde Principal
        override var colorSecundarioHex: String = "#F8A72B", // CURSOS: Naranja
        override var colorTerciarioHex: String = "#0F172A",  // CURSOS: Azul Noche
        override var tamanoHoja: TamanoHoja = TamanoHoja.CARTA,
        override var orientacion: OrientacionHoja = OrientacionHoja.VERTICAL, var nivelGrado: String = "Primaria",
        override var colorTextoPrincipalHex: String = "#FFFFFF", override var colorTextoSecundarioHex: String = "#FFFFFF",
        override var colorTextoPortadaHex: String = "#1E293B",
        var incluirDatosPersonales: Boolean = true, var incluirCalendario: Boolean = true,
        var incluirEfemerides: Boolean = true, var incluirHorario: Boolean = true, var incluirCumpleanos: Boolean = true,
        var incluirNotas: Boolean = true, var paginasNotas: Int = 1,
        var incluirReuniones: Boolean = true, var paginasReuniones: Int = 1,
        var incluirPlanificadores: Boolean = true,
        var incluirPlanDiaria: Boolean = true, var paginasPlanDiaria: Int = 1,
        var incluirPlanMensual: Boolean = true,
        var incluirPlanSemanal: Boolean = true, var copiasPlanSemanal: Int = 1, var incluirEvaluaciones: Boolean = true,
        var incluirEvalPrimariaLiterales: Boolean = true, var copiasEvalPrimaria: Int = 1,
        var incluirEstadisticas: Boolean = true,
        var incluirAsistencias: Boolean = true, var gruposAsistencia: Int = 1,
        var incluirDirectorios: Boolean = true, var paginasDirectorio: Int = 1,
        var incluirIncidencias: Boolean = true, var paginasIncidencias: Int = 1,
        var incluirDiagnostico: Boolean = true,
        var incluirProyectoAprendizaje: Boolean = true, var proyectosPorAno: Int = 1,
        var incluirControlAntropometrico: Boolean = true,
        var incluirComiteAula: Boolean = true,
        var modalidadAgenda: String = "Individual",
        override var imagenFondoBase64: String? = null, override var imagenFondo2Base64: String? = null,
        override var draw1Path: String? = null, override var draw2Path: String? = null,
        override var colorDraw1Hex: String = "#12A19A", // CURSOS: Doodle Verde Principal
        override var colorDraw2Hex: String = "#F8A72B", // CURSOS: Doodle Naranja
        override var tipoPatron: TipoPatronDoodle = TipoPatronDoodle.NINGUNO,
        override var tipoFondoPortada: TipoFondoPortada = TipoFondoPortada.CIRCULOS_BURBUJAS,
        override var tipoMarco: TipoMarcoAgenda = TipoMarcoAgenda.DOBLE_LINEA_CURVA,
        override var sizeMarcoDoodle: Float = 22f, override var fuenteTitulos: FuenteTituloAgenda = FuenteTituloAgenda.PANTON
    ) : EstadoAgendaBase(
        tituloDocumento, nombreDocente, institucion, anioEscolar, colorTemaHex, colorSecundarioHex, colorTerciarioHex,
        tamanoHoja, orientacion, colorTextoPrincipalHex, colorTextoSecundarioHex, colorTextoPortadaHex,
        imagenFondoBase64, imagenFondo2Base64, draw1Path, draw2Path, colorDraw1Hex, colorDraw2Hex, tipoPatron,
        tipoFondoPortada, tipoMarco, sizeMarcoDoodle, fuenteTitulos
    )
}
