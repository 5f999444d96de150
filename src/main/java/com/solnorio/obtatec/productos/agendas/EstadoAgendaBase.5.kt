/*
 * Models the editable settings of an agenda document as a closed hierarchy. A sealed base holds
 * the cover, color, page-size and decoration properties. Two data-class variants override every
 * one of those properties and add their own content flags and counts. Each variant passes its
 * values up to the base constructor by position, so its super call must list them in the base
 * parameter order. Code holding an EstadoAgendaBase can read or assign the shared properties
 * without knowing the variant, and a `when` over the two variants shown can be exhaustive.
 */
package com.solnorio.obtatec.productos.agendas

// Stored fields shared by every agenda state; the Bachiller and Inicial variants
// keep their own fields for their specific options.
sealed class EstadoAgendaBase(
    open var tituloDocumento: String, open var nombreDocente: String, open var institucion: String, open var anioEscolar: String,
    open var colorTemaHex: String, open var colorSecundarioHex: String, open var colorTerciarioHex: String,
    open var tamanoHoja: TamanoHoja, open var orientacion: OrientacionHoja, open var colorTextoPrincipalHex: String,
    open var colorTextoSecundarioHex: String, open var colorTextoPortadaHex: String, open var imagenFondoBase64: String?,
    open var imagenFondo2Base64: String?, open var draw1Path: String?, open var draw2Path: String?,
    open var colorDraw1Hex: String, open var colorDraw2Hex: String, open var tipoPatron: TipoPatronDoodle,
    open var tipoFondoPortada: TipoFondoPortada, open var tipoMarco: TipoMarcoAgenda, open var sizeMarcoDoodle: Float, open var fuenteTitulos: FuenteTituloAgenda
) {
    /**
     * Every shared property is overridden, so reads and writes through either the base type or
     * this type go through this class's accessors and backing fields, while the base class only
     * receives the constructor values. As a data class, its equals, hashCode, toString and copy
     * cover every primary-constructor parameter, shared and specific alike. Assigning any var
     * therefore changes its equality and hash, so an instance held as a map key or set element
     * must not be mutated. Positional construction follows this list's own order, where specific
     * fields such as nivelGrado sit between shared ones, so named arguments are the reliable way
     * to build or copy it.
     */
    data class Bachiller(
        override var tituloDocumento: String, override var nombreDocente: String, override var institucion: String, override var anioEscolar: String,
        override var colorTemaHex: String, override var colorSecundarioHex: String, override var colorTerciarioHex: String, override var tamanoHoja: TamanoHoja, override var orientacion: OrientacionHoja,
        var nivelGrado: String, var especialidadDocente: String, var profesorGuiaSeccion: String,
        override var colorTextoPrincipalHex: String, override var colorTextoSecundarioHex: String, override var colorTextoPortadaHex: String,
        var incluirCargaHoraria: Boolean,
        var cantidadSecciones: Int, var momentosEvaluacion: Int, var evaluacionesPorMomento: Int,
        var modoAgrupacion: ModoAgrupacionBachiller,
        var listaSecciones: List<AsignacionSeccionBachiller>,
        var incluirPlanEvaluacion: Boolean, var incluirRegistroNotasCuantitativo: Boolean,
        var incluirSuperacionPedagogica: Boolean, var incluirActaRevision: Boolean, var copiasActaRevision: Int,
        var incluirPlanTemasGeneradores: Boolean, var copiasPlanTemasGeneradores: Int,
        var incluirFichaProfesorGuia: Boolean, var copiasFichaProfesorGuia: Int,
        var incluirEstadisticasLapso: Boolean, var copiasEstadisticasLapso: Int,
        var incluirEscalaEstimacion: Boolean, var copiasEscalaEstimacion: Int,
        var incluirListaCotejo: Boolean, var copiasListaCotejo: Int,
        var incluirDatosPersonales: Boolean, var incluirCalendario: Boolean,
        var incluirEfemerides: Boolean, var incluirHorario: Boolean, var incluirPlanMensual: Boolean,
        var incluirAsistencias: Boolean, var incluirDirectorios: Boolean, var paginasDirectorio: Int,
        var incluirIncidencias: Boolean, var paginasIncidencias: Int, var incluirReuniones: Boolean, var paginasReuniones: Int,
        var incluirNotas: Boolean, var paginasNotas: Int, var modalidadAgenda: String,
        override var imagenFondoBase64: String?, override var imagenFondo2Base64: String?, override var draw1Path: String?, override var draw2Path: String?,
        override var colorDraw1Hex: String, override var colorDraw2Hex: String, override var tipoPatron: TipoPatronDoodle, override var tipoFondoPortada: TipoFondoPortada,
        override var tipoMarco: TipoMarcoAgenda, override var sizeMarcoDoodle: Float, override var fuenteTitulos: FuenteTituloAgenda
    ) : EstadoAgendaBase(tituloDocumento, nombreDocente, institucion, anioEscolar, colorTemaHex, colorSecundarioHex, colorTerciarioHex, tamanoHoja, orientacion, colorTextoPrincipalHex, colorTextoSecundarioHex, colorTextoPortadaHex, imagenFondoBase64, imagenFondo2Base64, draw1Path, draw2Path, colorDraw1Hex, colorDraw2Hex, tipoPatron, tipoFondoPortada, tipoMarco, sizeMarcoDoodle, fuenteTitulos)

    /**
     * Uses the same override pattern as Bachiller, but here all shared parameters come first and
     * the specific ones follow fuenteTitulos. Positional argument lists for the two variants are
     * therefore not interchangeable. nivelGrado and modalidadAgenda exist in both variants yet are
     * not in the base, so code needing them must branch on the variant. Adding a shared property
     * means adding it to the base constructor, overriding it in both variants and inserting it at
     * the matching position in both super calls.
     */
    data class Inicial(
        override var tituloDocumento: String, override var nombreDocente: String, override var institucion: String, override var anioEscolar: String,
        override var colorTemaHex: String, override var colorSecundarioHex: String, override var colorTerciarioHex: String, override var tamanoHoja: TamanoHoja, override var orientacion: OrientacionHoja,
        override var colorTextoPrincipalHex: String, override var colorTextoSecundarioHex: String, override var colorTextoPortadaHex: String,
        override var imagenFondoBase64: String?, override var imagenFondo2Base64: String?, override var draw1Path: String?, override var draw2Path: String?,
        override var colorDraw1Hex: String, override var colorDraw2Hex: String, override var tipoPatron: TipoPatronDoodle, override var tipoFondoPortada: TipoFondoPortada,
        override var tipoMarco: TipoMarcoAgenda, override var sizeMarcoDoodle: Float, override var fuenteTitulos: FuenteTituloAgenda,
        var modeloInicial: ModeloAgendaInicial, var nivelGrado: String, var modalidadAgenda: String,
        var incluirDatosPersonales: Boolean, var incluirDiagnosticoIntegral: Boolean, var incluirComiteAula: Boolean, var incluirCalendario: Boolean,
        var incluirEfemerides: Boolean,
        var incluirRutinaDiariaInicial: Boolean,
        var incluirHorario: Boolean, var incluirCumpleanos: Boolean, var incluirControlAntropometrico: Boolean, var incluirEstadisticas: Boolean,
        var incluirMatricesCheckmark: Boolean,
        var copiasMatricesCheckmark: Int,
        var incluirMatrizDiagnosticoMedico: Boolean, var incluirMatrizEscritura: Boolean, var incluirMatrizLectura: Boolean,
        var incluirMatrizMatematicas: Boolean, var incluirMatrizPsicomotricidad: Boolean,
        var incluirDiagnosticoMomentos: Boolean, var momentosDiagnostico: Int,
        var incluirProyectoAprendizaje: Boolean, var proyectosPorAno: Int
    ) : EstadoAgendaBase(tituloDocumento, nombreDocente, institucion, anioEscolar, colorTemaHex, colorSecundarioHex, colorTerciarioHex, tamanoHoja, orientacion, colorTextoPrincipalHex, colorTextoSecundarioHex, colorTextoPortadaHex, imagenFondoBase64, imagenFondo2Base64, draw1Path, draw2Path, colorDraw1Hex, colorDraw2Hex, tipoPatron, tipoFondoPortada, tipoMarco, sizeMarcoDoodle, fuenteTitulos)

}
