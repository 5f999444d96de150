/*
 * Holds the editable settings of an agenda document as a sealed hierarchy. The base class declares
 * the shared properties: title data, colors, page setup, backgrounds, drawings, frame and title
 * font. Each subclass must store all of them. The one subclass shown, Inicial, takes every shared
 * value through its constructor. It adds a model choice, a grade and modality, and flags and
 * counts that decide which sections are included and how many pages or copies they get. Since
 * every property is a var, the state can be changed in place as well as through copy.
 */
package com.solnorio.obtatec.productos.agendas

/**
 * Because the class is sealed, its subclasses must sit in this package and module, so a when over
 * the state can be exhaustive without an else branch.
 */
sealed class EstadoAgendaBase {
    /**
     * None of these properties has a default at this level, so each subclass has to store all of
     * them.
     */
    abstract var tituloDocumento: String
    abstract var nombreDocente: String
    abstract var institucion: String
    abstract var anioEscolar: String
    /**
     * Colors are kept as plain strings, and nothing here checks their format, so any parsing falls
     * to the code that reads the state.
     */
    abstract var colorTemaHex: String
    abstract var colorSecundarioHex: String
    abstract var colorTerciarioHex: String

    /**
     * Page size and orientation are stored separately, so either can change without the other.
     */
    abstract var tamanoHoja: TamanoHoja
    abstract var orientacion: OrientacionHoja
    abstract var colorTextoPrincipalHex: String
    abstract var colorTextoSecundarioHex: String
    abstract var colorTextoPortadaHex: String

    /**
     * These four are the only nullable properties in the hierarchy, so null is a legal value that
     * readers must handle.
     */
    abstract var imagenFondoBase64: String?
    abstract var imagenFondo2Base64: String?
    abstract var draw1Path: String?
    abstract var draw2Path: String?

    abstract var colorDraw1Hex: String
    abstract var colorDraw2Hex: String
    abstract var tipoPatron: TipoPatronDoodle
    abstract var tipoFondoPortada: TipoFondoPortada
    abstract var tipoMarco: TipoMarcoAgenda
    /**
     * This is the only Float property, and no range is enforced, so zero or negative sizes pass
     * through unchecked.
     */
    abstract var sizeMarcoDoodle: Float
    abstract var fuenteTitulos: FuenteTituloAgenda

    /**
     * As a data class, equals, hashCode and copy use every constructor parameter, including the
     * section flags and the Int counts, which are also unchecked. Because they are vars, changing
     * one changes the hash code of an instance already stored in a hash-based collection.
     */
    data class Inicial(
        override var tituloDocumento: String,
        override var nombreDocente: String,
        override var institucion: String,
        override var anioEscolar: String,
        override var colorTemaHex: String,
        override var colorSecundarioHex: String,
        override var colorTerciarioHex: String,
        override var tamanoHoja: TamanoHoja,
        override var orientacion: OrientacionHoja,
        override var colorTextoPrincipalHex: String,
        override var colorTextoSecundarioHex: String,
        override var colorTextoPortadaHex: String,
        override var imagenFondoBase64: String?,
        override var imagenFondo2Base64: String?,
        override var draw1Path: String?,
        override var draw2Path: String?,
        override var colorDraw1Hex: String,
        override var colorDraw2Hex: String,
        override var tipoPatron: TipoPatronDoodle,
        override var tipoFondoPortada: TipoFondoPortada,
        override var tipoMarco: TipoMarcoAgenda,
        override var sizeMarcoDoodle: Float,
        override var fuenteTitulos: FuenteTituloAgenda,
        var modeloInicial: ModeloAgendaInicial,
        var nivelGrado: String,
        var modalidadAgenda: String,
        
        // Secciones Modelo Inicial
        var incluirDatosPersonales: Boolean,
        var incluirDiagnosticoIntegral: Boolean,
        var incluirComiteAula: Boolean,
        var incluirCalendario: Boolean,
        var incluirEfemerides: Boolean,
        var incluirRutinaDiariaInicial: Boolean,
        var incluirHorario: Boolean,
        var incluirCumpleanos: Boolean,
        var incluirControlAntropometrico: Boolean,
        var incluirEstadisticas: Boolean,
        
        var incluirMatricesCheckmark: Boolean,
        var copiasMatricesCheckmark: Int,
        var incluirMatrizDiagnosticoMedico: Boolean,
        var incluirMatrizEscritura: Boolean,
        var incluirMatrizLectura: Boolean,
        var incluirMatrizMatematicas: Boolean,
        var incluirMatrizPsicomotricidad: Boolean,
        var incluirDiagnosticoMomentos: Boolean,
        var momentosDiagnostico: Int,
        var incluirProyectoAprendizaje: Boolean,
        var proyectosPorAno: Int,
        var incluirPlanificadores: Boolean,
        var incluirPlanMensual: Boolean,
        var incluirPlanSemanal: Boolean,
        var copiasPlanSemanal: Int,
        var incluirPlanEspaciosInicial: Boolean,
        var paginasPlanEspacios: Int,
        var incluirPlanDiariaInicial: Boolean,
        var paginasPlanDiaria: Int,
        var incluirEvaluaciones: Boolean,
        var incluirTablaIndicadoresInicial: Boolean,
        var copiasTablaIndicadores: Int,
        var incluirRegistrosObservacion: Boolean,
        var paginasObservacion: Int,
        var incluirFichaSeguimientoEspecial: Boolean,
        var paginasSeguimientoEspecial: Int
    ) : EstadoAgendaBase()
}
