/*
 * Models the editable settings of an agenda document as a sealed hierarchy. The base class
 * declares the shared identity and appearance settings as open mutable properties. Each nested
 * variant redeclares these settings in its own constructor and adds its own fields. Because the
 * class is sealed, a `when` over it can cover every nested variant, and any new variant has to
 * live in this package and module. The two Base64 images and the two draw paths are nullable, and
 * every other field needs a value at construction.
 */
package com.solnorio.obtatec.productos.agendas

// Shared state fields of the agenda; each nested state adds its own settings.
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
     * Holds the shared settings plus the choices for the initial level. Each section is a group of
     * incluir flags, and several flags are paired with an Int count of copies, pages, moments,
     * projects or groups. The constructor accepts these counts with no bounds check, so zero or
     * negative values pass through. Every shared property is overridden here and forwarded to the
     * base constructor, so reads and writes through an EstadoAgendaBase reference reach this
     * class's fields. As a data class, its equals, hashCode and copy cover the shared properties
     * too, so copy(paginasNotas = 3) keeps every other setting.
     */
    data class Inicial(
        // Compartido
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

        // Valores exclusivos
        var modeloInicial: ModeloAgendaInicial,
        var nivelGrado: String,
        var modalidadAgenda: String,

        // 1. Identificacion
        var incluirDatosPersonales: Boolean,
        var incluirDiagnosticoIntegral: Boolean,
        var incluirComiteAula: Boolean,

        // 2. Calendarios y control
        var incluirCalendario: Boolean,
        var incluirEfemerides: Boolean,
        var incluirRutinaDiariaInicial: Boolean,
        var incluirHorario: Boolean,
        var incluirCumpleanos: Boolean,
        var incluirControlAntropometrico: Boolean,
        var incluirEstadisticas: Boolean,

        // 3. Diagnostico y planificacion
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

        // 4. Planificadores
        var incluirPlanificadores: Boolean,
        var incluirPlanMensual: Boolean,
        var incluirPlanSemanal: Boolean,
        var copiasPlanSemanal: Int,
        var incluirPlanEspaciosInicial: Boolean,
        var paginasPlanEspacios: Int,
        var incluirPlanDiariaInicial: Boolean,
        var paginasPlanDiaria: Int,

        // 5. Seguimiento
        var incluirEvaluaciones: Boolean,
        var incluirTablaIndicadoresInicial: Boolean,
        var copiasTablaIndicadores: Int,
        var incluirRegistrosObservacion: Boolean,
        var paginasObservacion: Int,
        var incluirFichaSeguimientoEspecial: Boolean,
        var paginasSeguimientoEspecial: Int,

        // 6-9. Adicionales
        var incluirAsistencias: Boolean,
        var gruposAsistencia: Int,
        var incluirDirectorios: Boolean,
        var paginasDirectorio: Int,
        var incluirIncidencias: Boolean,
        var paginasIncidencias: Int,
        var incluirReuniones: Boolean,
        var paginasReuniones: Int,
        var incluirNotas: Boolean,
        var paginasNotas: Int
    ) : EstadoAgendaBase(tituloDocumento, nombreDocente, institucion, anioEscolar, colorTemaHex, colorSecundarioHex, colorTerciarioHex, tamanoHoja, orientacion, colorTextoPrincipalHex, colorTextoSecundarioHex, colorTextoPortadaHex, imagenFondoBase64, imagenFondo2Base64, draw1Path, draw2Path, colorDraw1Hex, colorDraw2Hex, tipoPatron, tipoFondoPortada, tipoMarco, sizeMarcoDoodle, fuenteTitulos)

}
