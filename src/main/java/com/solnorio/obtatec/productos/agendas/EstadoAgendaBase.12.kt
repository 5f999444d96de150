/*
 * Holds the editable settings of a teaching agenda as one mutable state object: general document
 * data, theme and text colours, sheet size and orientation, and cover background, drawings, frame
 * and title font. The sealed base declares every shared field as an open var with a default.
 * Primaria is a data class that redeclares each shared field as a constructor parameter with the
 * same default. It also adds a grade, toggles for each agenda section, page or copy counts, and a
 * modality string. Because the overrides are constructor parameters, Primaria's equals, hashCode
 * and copy take the shared fields into account.
 */
package com.solnorio.obtatec.productos.agendas

// Estado base de las agendas; cada nivel educativo redefine sus propios campos.
sealed class EstadoAgendaBase {
    // Datos Generales
    open var tituloDocumento: String = ""
    open var nombreDocente: String = ""
    open var institucion: String = ""
    /**
     * The school year is free text, so no format is enforced here.
     */
    open var anioEscolar: String = ""

    // Colores Base Personalizables
    open var colorTemaHex: String = "#F8E98E"
    /**
     * All hex colours are kept as plain strings; nothing in this class parses or validates them,
     * so any text is accepted until something reads it.
     */
    open var colorSecundarioHex: String = "#525252"
    open var colorTerciarioHex: String = "#EAEAEA"

    // Tamaño y orientación base
    open var tamanoHoja: TamanoHoja = TamanoHoja.LETTER
    /**
     * With tamanoHoja, the default is a vertical, letter-sized sheet.
     */
    open var orientacion: OrientacionHoja = OrientacionHoja.VERTICAL

    // Colores de Texto Editables
    open var colorTextoPrincipalHex: String = "#2D2D2D"
    open var colorTextoSecundarioHex: String = "#757575"
    /**
     * The cover text colour starts equal to the main text colour, "#2D2D2D", but the two can be
     * edited separately.
     */
    open var colorTextoPortadaHex: String = "#2D2D2D"

    // Fondos, dibujos, marco y fuente de la portada
    open var imagenFondoBase64: String? = null
    /**
     * Both background images are nullable Base64 strings; null means no image has been chosen.
     */
    open var imagenFondo2Base64: String? = null
    /**
     * Drawing paths are nullable too, so a null path means that drawing is absent.
     */
    open var draw1Path: String? = null
    open var draw2Path: String? = null
    /**
     * Default drawing colours reuse other defaults: colour 1 matches colorSecundarioHex and colour
     * 2 matches colorTextoSecundarioHex.
     */
    open var colorDraw1Hex: String = "#525252"
    open var colorDraw2Hex: String = "#757575"
    open var tipoPatron: TipoPatronDoodle = TipoPatronDoodle.GLOBAL
    open var tipoFondoPortada: TipoFondoPortada = TipoFondoPortada.COLOR_SOLIDO
    open var tipoMarco: TipoMarcoAgenda = TipoMarcoAgenda.SOLO_COLORES
    /**
     * The doodle frame size is a Float defaulting to 50f; no range is checked here.
     */
    open var sizeMarcoDoodle: Float = 50f
    /**
     * Primaria repeats every one of these defaults in its constructor, so changing a default here
     * alone does not change a new Primaria.
     */
    open var fuenteTitulos: FuenteTituloAgenda = FuenteTituloAgenda.POPPINS_MONTSERRAT

    // =======================================================
    // SECCIONES DE LA AGENDA PERSONALIZABLES
    // =======================================================

    data class Primaria(
        override var tituloDocumento: String = "",
        override var nombreDocente: String = "",
        override var institucion: String = "",
        override var anioEscolar: String = "",
        override var colorTemaHex: String = "#F8E98E",
        override var colorSecundarioHex: String = "#525252",
        override var colorTerciarioHex: String = "#EAEAEA",
        override var tamanoHoja: TamanoHoja = TamanoHoja.LETTER,
        override var orientacion: OrientacionHoja = OrientacionHoja.VERTICAL,
        var nivelGrado: String = "",
        override var colorTextoPrincipalHex: String = "#2D2D2D",
        override var colorTextoSecundarioHex: String = "#757575",
        override var colorTextoPortadaHex: String = "#2D2D2D",

        var incluirDatosPersonales: Boolean = true,
        var incluirCalendario: Boolean = true,
        var incluirEfemerides: Boolean = true,
        var incluirHorario: Boolean = true,
        var incluirCumpleanos: Boolean = true,
        var incluirNotas: Boolean = true,
        var paginasNotas: Int = 8,
        var incluirReuniones: Boolean = true,
        var paginasReuniones: Int = 4,
        var incluirPlanificadores: Boolean = true,
        var incluirPlanDiaria: Boolean = true,
        var paginasPlanDiaria: Int = 1,
        var incluirPlanMensual: Boolean = true,
        var incluirPlanSemanal: Boolean = true,
        var copiasPlanSemanal: Int = 1,
        var incluirEvaluaciones: Boolean = true,
        var incluirEvalPrimariaLiterales: Boolean = false,
        var copiasEvalPrimaria: Int = 1,
        var incluirEstadisticas: Boolean = true,
        var incluirAsistencias: Boolean = true,
        var gruposAsistencia: Int = 1,

        var incluirDirectorios: Boolean = true,
        var paginasDirectorio: Int = 1,
        var incluirIncidencias: Boolean = true,
        var paginasIncidencias: Int = 4,
        var incluirDiagnostico: Boolean = true,
        var incluirProyectoAprendizaje: Boolean = true,
        var proyectosPorAno: Int = 4,
        var incluirControlAntropometrico: Boolean = true,
        var incluirComiteAula: Boolean = true,

        var modalidadAgenda: String = "Grado Único",

        override var imagenFondoBase64: String? = null,
        override var imagenFondo2Base64: String? = null,
        override var draw1Path: String? = null,
        override var draw2Path: String? = null,
        override var colorDraw1Hex: String = "#525252",
        override var colorDraw2Hex: String = "#757575",
        override var tipoPatron: TipoPatronDoodle = TipoPatronDoodle.GLOBAL,
        override var tipoFondoPortada: TipoFondoPortada = TipoFondoPortada.COLOR_SOLIDO,
        override var tipoMarco: TipoMarcoAgenda = TipoMarcoAgenda.SOLO_COLORES,
        override var sizeMarcoDoodle: Float = 50f,
        override var fuenteTitulos: FuenteTituloAgenda = FuenteTituloAgenda.POPPINS_MONTSERRAT
    ) : EstadoAgendaBase()

}
