/*
 * Holds the editable settings for producing an agenda document: the document, teacher, institution
 * and school-year text; colors as hex strings; page size and orientation; optional Base64 images
 * and drawing paths; and enum choices for pattern, cover background, frame and title font. The
 * sealed base declares each shared setting as an open var, and each nested level class overrides
 * them all, gives them defaults and adds its own fields. Because the properties are overridden,
 * code holding an EstadoAgendaBase reads and writes the subclass's properties rather than the
 * values the base constructor received. A when over the sealed type must cover each nested level.
 */
package com.solnorio.obtatec.productos.agendas

// Shared state of the agenda settings; each school level adds its own fields on top.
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
     * Adds Bachiller-only settings on top of the shared overrides: grade and section text,
     * evaluation counts, grouping mode, the section list, and include flags paired with copy or
     * page counts. As a data class, its equals, hashCode, toString and copy cover every
     * constructor parameter, so copy(incluirNotas = false) returns a new state with one change. A
     * default Bachiller() sets every include flag to true, with copiasPlanTemasGeneradores at 3
     * and paginasNotas at 2. cantidadSecciones defaults to 4 while listaSecciones starts empty,
     * and the two are stored independently. The super call passes the shared values by position,
     * so a new shared field must go in the matching slot.
     */
    data class Bachiller(
        override var tituloDocumento: String = "AGENDA DOCENTE",
        override var nombreDocente: String = "",
        override var institucion: String = "",
        override var anioEscolar: String = "2026-2027",
        override var colorTemaHex: String = "#1E88E5",
        override var colorSecundarioHex: String = "#F8A72B",
        override var colorTerciarioHex: String = "#0F172A",
        override var tamanoHoja: TamanoHoja = TamanoHoja.CARTA,
        override var orientacion: OrientacionHoja = OrientacionHoja.VERTICAL,

        var nivelGrado: String = "Media General",
        var especialidadDocente: String = "",
        var profesorGuiaSeccion: String = "",

        override var colorTextoPrincipalHex: String = "#FFFFFF",
        override var colorTextoSecundarioHex: String = "#FFFFFF",
        override var colorTextoPortadaHex: String = "#FFFFFF",

        // FICHAS
        var incluirCargaHoraria: Boolean = true,
        var cantidadSecciones: Int = 4,
        var momentosEvaluacion: Int = 3,
        var evaluacionesPorMomento: Int = 5,

        var modoAgrupacion: ModoAgrupacionBachiller = ModoAgrupacionBachiller.POR_SECCION,
        var listaSecciones: List<AsignacionSeccionBachiller> = emptyList(),

        // DOCUMENTOS
        var incluirPlanEvaluacion: Boolean = true,
        var incluirRegistroNotasCuantitativo: Boolean = true,
        var incluirSuperacionPedagogica: Boolean = true,
        var incluirActaRevision: Boolean = true,
        var copiasActaRevision: Int = 1,
        var incluirPlanTemasGeneradores: Boolean = true,
        var copiasPlanTemasGeneradores: Int = 3,
        var incluirFichaProfesorGuia: Boolean = true,
        var copiasFichaProfesorGuia: Int = 1,
        var incluirEstadisticasLapso: Boolean = true,
        var copiasEstadisticasLapso: Int = 3,
        var incluirEscalaEstimacion: Boolean = true,
        var copiasEscalaEstimacion: Int = 2,
        var incluirListaCotejo: Boolean = true,
        var copiasListaCotejo: Int = 2,

        // PLANTILLA DE AGENDA
        var incluirDatosPersonales: Boolean = true,
        var incluirCalendario: Boolean = true,
        var incluirEfemerides: Boolean = true,
        var incluirHorario: Boolean = true,
        var incluirPlanMensual: Boolean = true,
        var incluirAsistencias: Boolean = true,
        var incluirDirectorios: Boolean = true,
        var paginasDirectorio: Int = 1,
        var incluirIncidencias: Boolean = true,
        var paginasIncidencias: Int = 1,
        var incluirReuniones: Boolean = true,
        var paginasReuniones: Int = 1,
        var incluirNotas: Boolean = true,
        var paginasNotas: Int = 2,
        var modalidadAgenda: String = "Individual",

        override var imagenFondoBase64: String? = null,
        override var imagenFondo2Base64: String? = null,
        override var draw1Path: String? = null,
        override var draw2Path: String? = null,
        override var colorDraw1Hex: String = "#1E88E5",
        override var colorDraw2Hex: String = "#F8A72B",

        override var tipoPatron: TipoPatronDoodle = TipoPatronDoodle.NINGUNO,
        override var tipoFondoPortada: TipoFondoPortada = TipoFondoPortada.POLIGONOS_MODERNOS,
        override var tipoMarco: TipoMarcoAgenda = TipoMarcoAgenda.DOBLE_LINEA_CURVA,
        override var sizeMarcoDoodle: Float = 22f,
        override var fuenteTitulos: FuenteTituloAgenda = FuenteTituloAgenda.PANTON
    ) : EstadoAgendaBase(
        tituloDocumento, nombreDocente, institucion, anioEscolar, colorTemaHex, colorSecundarioHex,
        colorTerciarioHex, tamanoHoja, orientacion, colorTextoPrincipalHex, colorTextoSecundarioHex,
        colorTextoPortadaHex, imagenFondoBase64, imagenFondo2Base64, draw1Path, draw2Path, colorDraw1Hex,
        colorDraw2Hex, tipoPatron, tipoFondoPortada, tipoMarco, sizeMarcoDoodle, fuenteTitulos
    )
}
