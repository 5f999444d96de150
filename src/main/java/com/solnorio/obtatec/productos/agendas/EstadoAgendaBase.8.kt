/*
 * Holds the settings for building an agenda document. The sealed base declares the shared cover
 * text, colours, page format and decoration choices. Its only subtype here, Inicial, adds on/off
 * flags and page or copy counts for optional modules. The required properties are read-only, while
 * the trailing attendance, directory, incident, meeting and notes settings are mutable with
 * defaults, so callers may leave them out when constructing an Inicial and change them later.
 */
package com.solnorio.obtatec.productos.agendas

/**
 * Subclasses can only be declared in this package and module, so a when over this type can be
 * checked as exhaustive by the compiler.
 */
sealed class EstadoAgendaBase {
    abstract val tituloDocumento: String
    abstract val nombreDocente: String
    abstract val institucion: String
    abstract val anioEscolar: String
    /**
     * Colours are kept as plain strings and nothing here checks the hex format, so whatever reads
     * them must parse them and handle bad values.
     */
    abstract val colorTemaHex: String
    abstract val colorSecundarioHex: String
    abstract val colorTerciarioHex: String
    /**
     * Sheet size and orientation are independent values, so any consumer that works out page
     * dimensions must combine both.
     */
    abstract val tamanoHoja: TamanoHoja
    abstract val orientacion: OrientacionHoja
    abstract val colorTextoPrincipalHex: String
    abstract val colorTextoSecundarioHex: String
    abstract val colorTextoPortadaHex: String
    /**
     * This is nullable, so a state may carry no background image.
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
     * This is a bare Float with no range check here, so zero or negative sizes pass through
     * unchanged.
     */
    abstract val sizeMarcoDoodle: Float
    abstract val fuenteTitulos: FuenteTituloAgenda

    /**
     * As a data class, equals, hashCode and copy include the mutable trailing vars. Changing one
     * after the object is placed in a hash-based collection changes its hash. The count fields,
     * such as copiasPlanSemanal or paginasNotas, are plain Ints with no lower bound enforced here.
     */
    data class Inicial(
        override val tituloDocumento: String,
        override val nombreDocente: String,
        override val institucion: String,
        override val anioEscolar: String,
        override val colorTemaHex: String,
        override val colorSecundarioHex: String,
        override val colorTerciarioHex: String,
        override val tamanoHoja: TamanoHoja,
        override val orientacion: OrientacionHoja,
        override val colorTextoPrincipalHex: String,
        override val colorTextoSecundarioHex: String,
        override val colorTextoPortadaHex: String,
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
        override val fuenteTitulos: FuenteTituloAgenda,
        val modeloInicial: ModeloAgendaInicial,
        // INICIAL — Identificación del archivo
        val nivelGrado: String,
        val modalidadAgenda: String,
        // INICIAL — Módulos opcionales
        val incluirDatosPersonales: Boolean,
        val incluirDiagnosticoIntegral: Boolean,
        val incluirComiteAula: Boolean,
        val incluirCalendario: Boolean,
        val incluirEfemerides: Boolean,
        val incluirRutinaDiariaInicial: Boolean,
        val incluirHorario: Boolean,
        val incluirCumpleanos: Boolean,
        val incluirControlAntropometrico: Boolean,
        val incluirEstadisticas: Boolean,
        val incluirMatricesCheckmark: Boolean,
        val copiasMatricesCheckmark: Int,
        val incluirMatrizDiagnosticoMedico: Boolean,
        val incluirMatrizEscritura: Boolean,
        val incluirMatrizLectura: Boolean,
        val incluirMatrizMatematicas: Boolean,
        val incluirMatrizPsicomotricidad: Boolean,
        val incluirDiagnosticoMomentos: Boolean,
        val momentosDiagnostico: Int,
        val incluirProyectoAprendizaje: Boolean,
        val proyectosPorAno: Int,
        val incluirPlanificadores: Boolean,
        val incluirPlanMensual: Boolean,
        val incluirPlanSemanal: Boolean,
        val copiasPlanSemanal: Int,
        val incluirPlanEspaciosInicial: Boolean,
        val paginasPlanEspacios: Int,
        val incluirPlanDiariaInicial: Boolean,
        val paginasPlanDiaria: Int,
        val incluirEvaluaciones: Boolean,
        val incluirTablaIndicadoresInicial: Boolean,
        val copiasTablaIndicadores: Int,
        val incluirRegistrosObservacion: Boolean,
        val paginasObservacion: Int,
        val incluirFichaSeguimientoEspecial: Boolean,
        val paginasSeguimientoEspecial: Int,

        // CLÁSICO — Control de Asistencias
        var incluirAsistencias: Boolean = false,
        var gruposAsistencia: Int = 2,

        // CLÁSICO — Dir de padres y estud.
        var incluirDirectorios: Boolean = false,
        var paginasDirectorio: Int = 1,

        // CLÁSICO — Incidencias de los est.
        var incluirIncidencias: Boolean = false,
        var paginasIncidencias: Int = 1,

        // CLÁSICO — Registro de reuniones
        var incluirReuniones: Boolean = false,
        var paginasReuniones: Int = 1,

        // CLÁSICO — Notas
        var incluirNotas: Boolean = false,
        var paginasNotas: Int = 1
    ) : EstadoAgendaBase()

}
