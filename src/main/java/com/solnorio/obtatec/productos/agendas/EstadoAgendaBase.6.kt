/*
 * Holds the editable settings for building a teacher's agenda document. These include the cover
 * texts, theme and text colours as hex strings, and sheet size and orientation. They also include
 * optional base64 background images and drawing paths, and the style choices for pattern, cover
 * background, frame and title font. The sealed base declares these shared appearance fields as
 * open vars. The Inicial data class overrides every one of them with defaults and adds its own
 * section toggles and page or copy counts. All fields are mutable, so holders can change a state
 * in place or build altered versions with the data class copy.
 */
package com.solnorio.obtatec.productos.agendas

/**
 * Because each parameter is an open var, an overriding subclass supplies its own getter, setter
 * and backing field. Reads and writes made through an EstadoAgendaBase reference then reach the
 * subclass value, so callers can handle the common appearance fields without knowing the concrete
 * state. Being sealed, its direct subclasses must sit in this package and module, which lets a
 * when over the type be exhaustive. The nullable image and drawing fields use null to mean none is
 * set.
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
     * Each override re-declares a base field with a default and passes it straight to the base
     * constructor, so both start from the same value. As a data class, equals, hashCode, toString
     * and copy cover every constructor parameter, meaning both the appearance overrides and the
     * section fields below. For example, copy(copiasPlanSemanal = 6) yields a state equal in all
     * else but that count. The Int counts of copies, pages, moments, projects and groups have no
     * range check here, so zero or negative values are kept as given. Each count sits beside the
     * incluir flag of its section.
     */
    data class Inicial(
        override var tituloDocumento: String = "AGENDA DOCENTE INICIAL",
        override var nombreDocente: String = "",
        override var institucion: String = "",
        override var anioEscolar: String = "2026-2027",
        override var colorTemaHex: String = "#E91E63",
        override var colorSecundarioHex: String = "#F8A72B",
        override var colorTerciarioHex: String = "#0F172A",
        override var tamanoHoja: TamanoHoja = TamanoHoja.CARTA,
        override var orientacion: OrientacionHoja = OrientacionHoja.VERTICAL,
        override var colorTextoPrincipalHex: String = "#FFFFFF",
        override var colorTextoSecundarioHex: String = "#FFFFFF",
        override var colorTextoPortadaHex: String = "#1E293B",
        override var imagenFondoBase64: String? = null,
        override var imagenFondo2Base64: String? = null,
        override var draw1Path: String? = null,
        override var draw2Path: String? = null,
        override var colorDraw1Hex: String = "#E91E63",
        override var colorDraw2Hex: String = "#F8A72B",
        override var tipoPatron: TipoPatronDoodle = TipoPatronDoodle.NINGUNO,
        override var tipoFondoPortada: TipoFondoPortada = TipoFondoPortada.CIRCULOS_BURBUJAS,
        override var tipoMarco: TipoMarcoAgenda = TipoMarcoAgenda.DOBLE_LINEA_CURVA,
        override var sizeMarcoDoodle: Float = 22f,
        override var fuenteTitulos: FuenteTituloAgenda = FuenteTituloAgenda.PANTON,

        var modeloInicial: ModeloAgendaInicial = ModeloAgendaInicial.INTEGRAL_AMBOS,
        var nivelGrado: String = "INICIAL • AULA INTEGRADA",
        var modalidadAgenda: String = "Personalizada",

        // --- BLOQUES COMUNES (1-8) ---
        var incluirDatosPersonales: Boolean = true,
        var incluirDiagnosticoIntegral: Boolean = true,
        var incluirComiteAula: Boolean = true,
        var incluirCalendario: Boolean = true,
        var incluirEfemerides: Boolean = true,
        var incluirRutinaDiariaInicial: Boolean = true,
        var incluirHorario: Boolean = true,
        var incluirCumpleanos: Boolean = true,

        // --- B9: CHECK POINTS / ANTROPOMÉTRICO ---
        var incluirControlAntropometrico: Boolean = true,
        var incluirEstadisticas: Boolean = true,

        // --- MATRICES CHECKMARK (B10) ---
        var incluirMatricesCheckmark: Boolean = true,
        var copiasMatricesCheckmark: Int = 1,
        var incluirMatrizDiagnosticoMedico: Boolean = true,
        var incluirMatrizEscritura: Boolean = true,
        var incluirMatrizLectura: Boolean = true,
        var incluirMatrizMatematicas: Boolean = true,
        var incluirMatrizPsicomotricidad: Boolean = true,

        // --- DIAGNÓSTICOS (B11/B12) ---
        var incluirDiagnosticoMomentos: Boolean = true,
        var momentosDiagnostico: Int = 3,

        // --- PROYECTOS (B13) ---
        var incluirProyectoAprendizaje: Boolean = true,
        var proyectosPorAno: Int = 3,

        // --- PLANIFICADORES (B14/B18) ---
        var incluirPlanificadores: Boolean = true,
        var incluirPlanMensual: Boolean = true,
        var incluirPlanSemanal: Boolean = true,
        var copiasPlanSemanal: Int = 4,
        var incluirPlanEspaciosInicial: Boolean = true,
        var paginasPlanEspacios: Int = 5,
        var incluirPlanDiariaInicial: Boolean = true,
        var paginasPlanDiaria: Int = 5,

        // --- EVALUACIONES (B19) ---
        var incluirEvaluaciones: Boolean = true,
        var incluirTablaIndicadoresInicial: Boolean = true,
        var copiasTablaIndicadores: Int = 3,
        var incluirRegistrosObservacion: Boolean = true,
        var paginasObservacion: Int = 3,
        var incluirFichaSeguimientoEspecial: Boolean = true,
        var paginasSeguimientoEspecial: Int = 3,

        // --- OPERATIVOS / ASISTENCIA (B20/B21/B22/B23) ---
        var incluirAsistencias: Boolean = true,
        var gruposAsistencia: Int = 1,
        var incluirDirectorios: Boolean = true,
        var paginasDirectorio: Int = 1,
        var incluirIncidencias: Boolean = true,
        var paginasIncidencias: Int = 1,
        var incluirReuniones: Boolean = true,
        var paginasReuniones: Int = 1,
        var incluirNotas: Boolean = true,
        var paginasNotas: Int = 1
    ) : EstadoAgendaBase(
        tituloDocumento, nombreDocente, institucion, anioEscolar, colorTemaHex, colorSecundarioHex,
        colorTerciarioHex, tamanoHoja, orientacion, colorTextoPrincipalHex, colorTextoSecundarioHex,
        colorTextoPortadaHex, imagenFondoBase64, imagenFondo2Base64, draw1Path, draw2Path, colorDraw1Hex,
        colorDraw2Hex, tipoPatron, tipoFondoPortada, tipoMarco, sizeMarcoDoodle, fuenteTitulos
    )
}
