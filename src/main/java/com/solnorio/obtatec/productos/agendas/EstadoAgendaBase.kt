/*
 * Holds the editable settings of a teacher's planner as one sealed base type with three data-class
 * variants: Inicial, Primaria and Bachiller. Each variant carries the shared identity and style
 * values plus its own include flags and copy or page counts. Each variant overrides every shared
 * property with its own default and passes it up to the base positionally. Style changes that must
 * work for any variant go through actualizarEstiloBase, which keeps the variant and its
 * level-specific fields. All properties are var, so in-place assignment also works; it changes
 * that instance's equals and hashCode instead of producing a new object.
 */
package com.solnorio.obtatec.productos.agendas

import androidx.compose.runtime.internal.StabilityInferred

/**
 * Colours are kept as hex strings and images as Base64 text or null, and nothing here parses or
 * validates them, so a malformed value is stored as given. Because each variant overrides these
 * constructor properties, the base still keeps its own backing fields. Every read and write goes
 * virtually through the variant's override, so later assignments land in the variant's field.
 */
@StabilityInferred(parameters = 0)
sealed class EstadoAgendaBase(
    open var tituloDocumento: String,
    open var nombreDocente: String,
    open var institucion: String,
    open var anioEscolar: String,

    // Base de Identidad Corporativa
    open var colorTemaHex: String,
    open var colorSecundarioHex: String,
    open var colorTerciarioHex: String,
    open var tamanoHoja: TamanoHoja,
    open var orientacion: OrientacionHoja,
    
    // Configuracion de Colores de Texto Personalizados
    open var colorTextoPrincipalHex: String = "#FFFFFF", // Blanco por defecto
    open var colorTextoSecundarioHex: String = "#FFFFFF", // Blanco por defecto
    open var colorTextoPortadaHex: String = "#1E293B", // Color carbon/noche por defecto

    // Imagenes de fondo opcionales
    open var imagenFondoBase64: String? = null,
    open var imagenFondo2Base64: String? = null,
    
    // Dibujos opcionales y sus colores
    open var draw1Path: String? = null,
    open var draw2Path: String? = null,
    open var colorDraw1Hex: String = "#12A19A", // Color base 1 (Teal Turquesa)
    open var colorDraw2Hex: String = "#F8A72B", // Color base 2 (Ambar calido)
    
    // Patron, fondo de portada, marco y fuente
    open var tipoPatron: TipoPatronDoodle = TipoPatronDoodle.NINGUNO,
    open var tipoFondoPortada: TipoFondoPortada = TipoFondoPortada.CIRCULOS_BURBUJAS,
    open var tipoMarco: TipoMarcoAgenda = TipoMarcoAgenda.DOBLE_LINEA_CURVA,
    open var sizeMarcoDoodle: Float = 22f,
    open var fuenteTitulos: FuenteTituloAgenda = FuenteTituloAgenda.PANTON
) {
    /** Devuelve una copia del subtipo actual con los valores de estilo compartidos actualizados */
    fun actualizarEstiloBase(
        colorTemaHex: String = this.colorTemaHex,
        colorSecundarioHex: String = this.colorSecundarioHex,
        colorTerciarioHex: String = this.colorTerciarioHex,
        tamanoHoja: TamanoHoja = this.tamanoHoja,
        orientacion: OrientacionHoja = this.orientacion,
        colorTextoPrincipalHex: String = this.colorTextoPrincipalHex,
        colorTextoSecundarioHex: String = this.colorTextoSecundarioHex,
        colorTextoPortadaHex: String = this.colorTextoPortadaHex,
        imagenFondoBase64: String? = this.imagenFondoBase64,
        imagenFondo2Base64: String? = this.imagenFondo2Base64,
        draw1Path: String? = this.draw1Path,
        draw2Path: String? = this.draw2Path,
        colorDraw1Hex: String = this.colorDraw1Hex,
        colorDraw2Hex: String = this.colorDraw2Hex,
        tipoPatron: TipoPatronDoodle = this.tipoPatron,
        tipoFondoPortada: TipoFondoPortada = this.tipoFondoPortada,
        tipoMarco: com.solnorio.obtatec.productos.agendas.TipoMarcoAgenda = this.tipoMarco,
        sizeMarcoDoodle: Float = this.sizeMarcoDoodle,
        fuenteTitulos: FuenteTituloAgenda = this.fuenteTitulos
    ): EstadoAgendaBase {
        // This when is exhaustive only because the class is sealed, so adding a fourth variant
        // stops compilation until a branch is added here. Each branch calls that variant's copy,
        // which returns a new object of the same type and carries over every field not named,
        // including listaSecciones by reference. Example: Primaria(paginasNotas =
        // 3).actualizarEstiloBase(colorTemaHex = "#000000") gives a Primaria with the new theme
        // colour and paginasNotas still 3. The other 18 style values are read from this through
        // the parameter defaults. The title, teacher, institution and school year are not
        // parameters, so they always pass through unchanged.
        return when (this) {
            is Inicial -> copy(
                colorTemaHex = colorTemaHex,
                colorSecundarioHex = colorSecundarioHex,
                colorTerciarioHex = colorTerciarioHex,
                tamanoHoja = tamanoHoja,
                orientacion = orientacion,
                colorTextoPrincipalHex = colorTextoPrincipalHex,
                colorTextoSecundarioHex = colorTextoSecundarioHex,
                colorTextoPortadaHex = colorTextoPortadaHex,
                imagenFondoBase64 = imagenFondoBase64,
                imagenFondo2Base64 = imagenFondo2Base64,
                draw1Path = draw1Path,
                draw2Path = draw2Path,
                colorDraw1Hex = colorDraw1Hex,
                colorDraw2Hex = colorDraw2Hex,
                tipoPatron = tipoPatron,
                tipoFondoPortada = tipoFondoPortada,
                tipoMarco = tipoMarco,
                sizeMarcoDoodle = sizeMarcoDoodle,
                fuenteTitulos = fuenteTitulos
            )
            is Primaria -> copy(
                colorTemaHex = colorTemaHex,
                colorSecundarioHex = colorSecundarioHex,
                colorTerciarioHex = colorTerciarioHex,
                tamanoHoja = tamanoHoja,
                orientacion = orientacion,
                colorTextoPrincipalHex = colorTextoPrincipalHex,
                colorTextoSecundarioHex = colorTextoSecundarioHex,
                colorTextoPortadaHex = colorTextoPortadaHex,
                imagenFondoBase64 = imagenFondoBase64,
                imagenFondo2Base64 = imagenFondo2Base64,
                draw1Path = draw1Path,
                draw2Path = draw2Path,
                colorDraw1Hex = colorDraw1Hex,
                colorDraw2Hex = colorDraw2Hex,
                tipoPatron = tipoPatron,
                tipoFondoPortada = tipoFondoPortada,
                tipoMarco = tipoMarco,
                sizeMarcoDoodle = sizeMarcoDoodle,
                fuenteTitulos = fuenteTitulos
            )
            is Bachiller -> copy(
                colorTemaHex = colorTemaHex,
                colorSecundarioHex = colorSecundarioHex,
                colorTerciarioHex = colorTerciarioHex,
                tamanoHoja = tamanoHoja,
                orientacion = orientacion,
                colorTextoPrincipalHex = colorTextoPrincipalHex,
                colorTextoSecundarioHex = colorTextoSecundarioHex,
                colorTextoPortadaHex = colorTextoPortadaHex,
                imagenFondoBase64 = imagenFondoBase64,
                imagenFondo2Base64 = imagenFondo2Base64,
                draw1Path = draw1Path,
                draw2Path = draw2Path,
                colorDraw1Hex = colorDraw1Hex,
                colorDraw2Hex = colorDraw2Hex,
                tipoPatron = tipoPatron,
                tipoFondoPortada = tipoFondoPortada,
                tipoMarco = tipoMarco,
                sizeMarcoDoodle = sizeMarcoDoodle,
                fuenteTitulos = fuenteTitulos
            )
        }
    }

    /**
     * Secondary-level variant whose defaults differ from the others: a blue theme (#1E88E5), a
     * POLIGONOS_MODERNOS cover and white cover text. DOCUMENTOS pairs include flags with copy
     * counts, and PLANTILLA DE AGENDA pairs them with page counts. With the defaults, 3
     * momentosEvaluacion times 5 evaluacionesPorMomento gives 15 evaluations. cantidadSecciones
     * starts at 4 while listaSecciones starts empty, and nothing here links the two or rejects
     * zero or negative counts. The 23 shared values are forwarded in the base constructor's exact
     * order; since most are Strings, swapping two would still compile.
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

    /**
     * Early-childhood variant with a pink theme (#E91E63), a longer default title, and
     * modeloInicial starting at INTEGRAL_AMBOS. Group switches such as incluirMatricesCheckmark,
     * incluirPlanificadores and incluirEvaluaciones sit beside the item switches of their group.
     * All are stored as independent booleans, so turning a group off leaves its item flags and
     * counts unchanged. Defaults run larger than Primaria's, for example copiasPlanSemanal 4 and
     * paginasPlanDiaria 5 against 1 each, and no count is range-checked here. Here the shared
     * style fields come before the level fields, unlike in Bachiller and Primaria, so positional
     * construction differs per variant.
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

    /**
     * Every parameter has a default, so `Primaria()` yields a complete ready-to-render state. As a
     * data class, edits go through `copy()` and equality covers every field. Counts such as `paginasNotas` or `gruposAsistencia`,
     * hex colour strings, and free-text `nivelGrado` or `modalidadAgenda` are stored as given,
     * with no range or format check here.
     */
    data class Primaria(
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
