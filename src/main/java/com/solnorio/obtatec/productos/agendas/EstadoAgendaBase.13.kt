/*
 * Holds the full set of choices for building a printable teacher agenda. The sealed base declares
 * what every variant shares: document text, colours, page size and orientation, background images,
 * doodle patterns, frame and title font. Primaria implements these and adds flags for which
 * sections to include, plus page or copy counts for several of them. Code that only needs the
 * shared settings can read them through the base type without knowing the variant.
 */
package com.solnorio.obtatec.productos.agendas

/**
 * Because the class is sealed, its direct subclasses are fixed at compile time, so a `when` over
 * the type can be exhaustive without an else branch.
 */
sealed class EstadoAgendaBase {
    abstract val tituloDocumento: String
    abstract val nombreDocente: String
    abstract val institucion: String
    abstract val anioEscolar: String
    /**
     * Colours are kept as hex strings and nothing here parses or checks them, so callers decide
     * and enforce the format.
     */
    abstract val colorTemaHex: String
    abstract val colorSecundarioHex: String
    abstract val colorTerciarioHex: String
    abstract val tamanoHoja: TamanoHoja
    abstract val orientacion: OrientacionHoja
    abstract val colorTextoPrincipalHex: String
    abstract val colorTextoSecundarioHex: String
    abstract val colorTextoPortadaHex: String

    // --- FONDOS, PINCELES Y MARCOS GLOBALES ---
    abstract val imagenFondoBase64: String?
    abstract val imagenFondo2Base64: String?

    abstract val draw1Path: String?
    abstract val draw2Path: String?
    abstract val colorDraw1Hex: String
    /**
     * Primaria defaults the two drawing colours to #EEEEEE and #CCCCCC when they are not given.
     */
    abstract val colorDraw2Hex: String
    /**
     * Primaria defaults to NINGUNO.
     */
    abstract val tipoPatron: TipoPatronDoodle

    abstract val tipoFondoPortada: TipoFondoPortada
    abstract val tipoMarco: TipoMarcoAgenda
    /**
     * No range is enforced here; Primaria defaults it to 3f.
     */
    abstract val sizeMarcoDoodle: Float

    abstract val fuenteTitulos: FuenteTituloAgenda

    /**
     * Each page or copy count sits beside an include flag, but the class does not link them, so a
     * count can be nonzero while its flag is false. The decoration parameters come last and have
     * defaults, so callers may omit them. Being a data class, copy(...) can change one option and
     * keep all the others.
     */
    data class Primaria(
        override val tituloDocumento: String,
        override val nombreDocente: String,
        override val institucion: String,
        override val anioEscolar: String,
        override val colorTemaHex: String, override val colorSecundarioHex: String, override val colorTerciarioHex: String,
        override val tamanoHoja: TamanoHoja, override val orientacion: OrientacionHoja, val nivelGrado: String,
        override val colorTextoPrincipalHex: String, override val colorTextoSecundarioHex: String, override val colorTextoPortadaHex: String,

        val incluirDatosPersonales: Boolean,
        val incluirCalendario: Boolean, val incluirEfemerides: Boolean, val incluirHorario: Boolean,
        val incluirCumpleanos: Boolean,
        val incluirNotas: Boolean, val paginasNotas: Int,
        val incluirReuniones: Boolean, val paginasReuniones: Int,
        val incluirPlanificadores: Boolean, val incluirPlanDiaria: Boolean, val paginasPlanDiaria: Int,
        val incluirPlanMensual: Boolean, val incluirPlanSemanal: Boolean, val copiasPlanSemanal: Int,
        val incluirEvaluaciones: Boolean, val incluirEvalPrimariaLiterales: Boolean, val copiasEvalPrimaria: Int, val incluirEstadisticas: Boolean,
        val incluirAsistencias: Boolean, val gruposAsistencia: Int,
        val incluirDirectorios: Boolean, val paginasDirectorio: Int,
        val incluirIncidencias: Boolean, val paginasIncidencias: Int,
        val incluirDiagnostico: Boolean, val incluirProyectoAprendizaje: Boolean, val proyectosPorAno: Int,
        val incluirControlAntropometrico: Boolean, val incluirComiteAula: Boolean,
        val modalidadAgenda: String,
        override val imagenFondoBase64: String? = null, override val imagenFondo2Base64: String? = null, override val draw1Path: String? = null, override val draw2Path: String? = null,
        override val colorDraw1Hex: String = "#EEEEEE", override val colorDraw2Hex: String = "#CCCCCC", override val tipoPatron: TipoPatronDoodle = TipoPatronDoodle.NINGUNO,
        override val tipoFondoPortada: TipoFondoPortada = TipoFondoPortada.LIMPIO, override val tipoMarco: TipoMarcoAgenda = TipoMarcoAgenda.NINGUNO, override val sizeMarcoDoodle: Float = 3f,
        override val fuenteTitulos: FuenteTituloAgenda = FuenteTituloAgenda.NORMAL
    ) : EstadoAgendaBase()
}
