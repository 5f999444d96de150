/*
 * Holds the full configuration of an agenda document as immutable state. The sealed base declares
 * the fields every agenda shares: identity text, a palette of hex colour strings, page size and
 * orientation, optional Base64 background images and drawing paths, and the doodle pattern, cover,
 * frame and title-font choices. Bachiller overrides all of them and adds its own section,
 * evaluation and page-inclusion settings.
 */
package com.solnorio.obtatec.productos.agendas

/**
 * Because the class is sealed, a `when` over it can be exhaustive without an else branch. Its
 * subclasses must live in the same module and package.
 */
sealed class EstadoAgendaBase {

    abstract val tituloDocumento: String
    abstract val nombreDocente: String
    abstract val institucion: String
    abstract val anioEscolar: String
    /**
     * Colours are kept as hex strings. This class neither parses nor validates them, so a
     * malformed value only surfaces wherever it is read.
     */
    abstract val colorTemaHex: String
    abstract val colorSecundarioHex: String
    abstract val colorTerciarioHex: String
    abstract val tamanoHoja: TamanoHoja
    abstract val orientacion: OrientacionHoja
    abstract val colorTextoPrincipalHex: String
    abstract val colorTextoSecundarioHex: String
    abstract val colorTextoPortadaHex: String
    /**
     * Nullable, so any reader must handle the case where no image is set.
     */
    abstract val imagenFondoBase64: String?
    abstract val imagenFondo2Base64: String?
    abstract val draw1Path: String?
    abstract val draw2Path: String?
    abstract val colorDraw1Hex: String
    abstract val colorDraw2Hex: String
    abstract val tipoPatron: TipoPatronDoodle
    abstract val tipoFondoPortada: TipoFondoPortada
    abstract val tipoMarco: TipoMarcoAgenda
    /**
     * A plain Float with no range enforced here.
     */
    abstract val sizeMarcoDoodle: Float
    abstract val fuenteTitulos: FuenteTituloAgenda

    /**
     * Being a data class, it gets equals, hashCode and copy over every constructor parameter. A
     * single option can therefore change via copy(...) while the rest stay as they are. Each
     * incluir flag pairs with a copias or paginas Int where one exists. None of those Ints is
     * checked here for zero or negative values.
     */
    data class Bachiller(
        override val tituloDocumento: String,
        override val nombreDocente: String,
        override val institucion: String,
        override val anioEscolar: String,
        override val colorTemaHex: String,
        override val colorSecundarioHex: String,
        override val colorTerciarioHex: String,
        override val tamanoHoja: TamanoHoja,
        override val orientacion: OrientacionHoja,
        val nivelGrado: String,
        val especialidadDocente: String,
        val profesorGuiaSeccion: String,
        override val colorTextoPrincipalHex: String,
        override val colorTextoSecundarioHex: String,
        override val colorTextoPortadaHex: String,
        val incluirCargaHoraria: Boolean,
        val cantidadSecciones: Int,
        val momentosEvaluacion: Int,
        val evaluacionesPorMomento: Int,
        val modoAgrupacion: ModoAgrupacionBachiller,
        val listaSecciones: List<AsignacionSeccionBachiller>,
        val incluirPlanEvaluacion: Boolean,
        val incluirRegistroNotasCuantitativo: Boolean,
        val incluirSuperacionPedagogica: Boolean,
        val incluirActaRevision: Boolean,
        val copiasActaRevision: Int,
        val incluirPlanTemasGeneradores: Boolean,
        val copiasPlanTemasGeneradores: Int,
        val incluirFichaProfesorGuia: Boolean,
        val copiasFichaProfesorGuia: Int,
        val incluirEstadisticasLapso: Boolean,
        val copiasEstadisticasLapso: Int,
        val incluirEscalaEstimacion: Boolean,
        val copiasEscalaEstimacion: Int,
        val incluirListaCotejo: Boolean,
        val copiasListaCotejo: Int,
        val incluirDatosPersonales: Boolean,
        val incluirCalendario: Boolean,
        val incluirEfemerides: Boolean,
        val incluirHorario: Boolean,
        val incluirPlanMensual: Boolean,
        val incluirAsistencias: Boolean,
        val incluirDirectorios: Boolean,
        val paginasDirectorio: Int,
        val incluirIncidencias: Boolean,
        val paginasIncidencias: Int,
        val incluirReuniones: Boolean,
        val paginasReuniones: Int,
        val incluirNotas: Boolean,
        val paginasNotas: Int,
        val modalidadAgenda: String,
        override val imagenFondoBase64: String?,
        override val imagenFondo2Base64: String?,
        override val draw1Path: String?,
        override val draw2Path: String?,
        override val colorDraw1Hex: String,
        override val colorDraw2Hex: String,
        override val tipoPatron: TipoPatronDoodle,
        override val tipoFondoPortada: TipoFondoPortada,
        override val tipoMarco: TipoMarcoAgenda,
        override val sizeMarcoDoodle: Float,
        override val fuenteTitulos: FuenteTituloAgenda
    ) : EstadoAgendaBase()
}
