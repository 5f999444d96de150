/*
 * Holds the editable settings for a printable agenda as a sealed hierarchy. The base class
 * declares the shared cover, colour, page-size and decoration fields. Two data-class variants
 * override every one of those fields as constructor properties and add their own section switches
 * and page or copy counts. Every field is a mutable var, so an instance can be edited in place or
 * rebuilt through the data-class copy. Inicial replaces the generated equals and hashCode with
 * hand-written ones over its fields, while Primaria keeps the generated pair.
 */
package com.solnorio.obtatec.productos.agendas

/**
 * Both subclasses override all twenty-three open properties declared here, and their constructor
 * defaults repeat these values. A changed default therefore has to be changed in three places, or
 * the base and the variants will disagree. Each open var with an initializer also keeps its own
 * backing field in the base, separate from the override's field.
 */
sealed class EstadoAgendaBase {
    /**
     * Reading any of these properties through an EstadoAgendaBase reference dispatches to the
     * subclass override. Code that holds only the base type therefore sees the values of the
     * concrete variant, not these initializers.
     */
    open var tituloDocumento: String = ""
    open var nombreDocente: String = ""
    open var institucion: String = ""
    open var anioEscolar: String = ""
    /**
     * Every colour default is a '#' followed by six hex digits, stored as plain text. Nothing in
     * this class checks that format, so any string can be assigned and kept.
     */
    open var colorTemaHex: String = "#4A5258"
    open var colorSecundarioHex: String = "#9CA3AF"
    open var colorTerciarioHex: String = "#E5E7EB"
    /**
     * Page size and orientation are enum values, so only the constants those enums define can be
     * stored here.
     */
    open var tamanoHoja: TamanoHoja = TamanoHoja.LETTER
    open var orientacion: OrientacionHoja = OrientacionHoja.VERTICAL
    
    /**
     * The text colours are kept apart from the theme colours, though the main and cover text
     * defaults match colorTemaHex.
     */
    open var colorTextoPrincipalHex: String = "#4A5258"
    open var colorTextoSecundarioHex: String = "#D1D5DB"
    open var colorTextoPortadaHex: String = "#4A5258"
    
    /**
     * A null here means no image is set. In Inicial's equals, two nulls count as equal, and in its
     * hashCode a null contributes 0.
     */
    open var imagenFondoBase64: String? = null
    open var imagenFondo2Base64: String? = null
    /**
     * The draw paths are nullable like the images, and each has its own colour below that defaults
     * to the theme colour.
     */
    open var draw1Path: String? = null
    open var draw2Path: String? = null
    open var colorDraw1Hex: String = "#4A5258"
    open var colorDraw2Hex: String = "#4A5258"

    /**
     * The pattern, cover background, frame and title font default to one enum constant each. A
     * fresh instance of either variant starts with SIN_DOODLE, IMAGEN_1, RELLENO_TRANSPARENTE and
     * MODERNA.
     */
    open var tipoPatron: TipoPatronDoodle = TipoPatronDoodle.SIN_DOODLE
    open var tipoFondoPortada: TipoFondoPortada = TipoFondoPortada.IMAGEN_1
    open var tipoMarco: TipoMarcoAgenda = TipoMarcoAgenda.RELLENO_TRANSPARENTE
    /**
     * This is a plain Float with no range enforced here, so values outside 0 to 1, negative values
     * or NaN are stored as given.
     */
    open var sizeMarcoDoodle: Float = 0.5f
    open var fuenteTitulos: FuenteTituloAgenda = FuenteTituloAgenda.MODERNA

    /**
     * This is the variant with the largest set of switches. Because it is a data class, copy,
     * toString and the componentN functions still come from its constructor. The equals and
     * hashCode below replace the generated ones, so a new constructor property must be added to
     * both by hand, or comparisons and hashing will ignore it.
     */
    data class Inicial(
        override var tituloDocumento: String = "",
        override var nombreDocente: String = "",
        override var institucion: String = "",
        override var anioEscolar: String = "",
        override var colorTemaHex: String = "#4A5258",
        override var colorSecundarioHex: String = "#9CA3AF",
        override var colorTerciarioHex: String = "#E5E7EB",
        override var tamanoHoja: TamanoHoja = TamanoHoja.LETTER,
        override var orientacion: OrientacionHoja = OrientacionHoja.VERTICAL,
        override var colorTextoPrincipalHex: String = "#4A5258",
        override var colorTextoSecundarioHex: String = "#D1D5DB",
        override var colorTextoPortadaHex: String = "#4A5258",
        override var imagenFondoBase64: String? = null,
        override var imagenFondo2Base64: String? = null,
        override var draw1Path: String? = null,
        override var draw2Path: String? = null,
        override var colorDraw1Hex: String = "#4A5258",
        override var colorDraw2Hex: String = "#4A5258",
        override var tipoPatron: TipoPatronDoodle = TipoPatronDoodle.SIN_DOODLE,
        override var tipoFondoPortada: TipoFondoPortada = TipoFondoPortada.IMAGEN_1,
        override var tipoMarco: TipoMarcoAgenda = TipoMarcoAgenda.RELLENO_TRANSPARENTE,
        override var sizeMarcoDoodle: Float = 0.5f,
        override var fuenteTitulos: FuenteTituloAgenda = FuenteTituloAgenda.MODERNA,
        var modeloInicial: ModeloAgendaInicial = ModeloAgendaInicial.DEFAULT,
        var nivelGrado: String = "",
        var modalidadAgenda: String = "",
        
        // --- INTERRUPTORES INICIAL ---
        var incluirDatosPersonales: Boolean = true,
        var incluirDiagnosticoIntegral: Boolean = false,
        var incluirComiteAula: Boolean = false,
        var incluirCalendario: Boolean = true,
        var incluirEfemerides: Boolean = false,
        var incluirRutinaDiariaInicial: Boolean = false,
        var incluirHorario: Boolean = false,
        var incluirCumpleanos: Boolean = false,
        var incluirControlAntropometrico: Boolean = false,
        var incluirEstadisticas: Boolean = false,
        
        var incluirMatricesCheckmark: Boolean = false,
        var copiasMatricesCheckmark: Int = 1,
        
        var incluirMatrizDiagnosticoMedico: Boolean = false,
        var incluirMatrizEscritura: Boolean = false,
        var incluirMatrizLectura: Boolean = false,
        var incluirMatrizMatematicas: Boolean = false,
        var incluirMatrizPsicomotricidad: Boolean = false,
        
        var incluirDiagnosticoMomentos: Boolean = false,
        var momentosDiagnostico: Int = 3,
        
        var incluirProyectoAprendizaje: Boolean = false,
        var proyectosPorAno: Int = 3,
        
        var incluirPlanificadores: Boolean = false,
        var incluirPlanMensual: Boolean = false,
        var incluirPlanSemanal: Boolean = true,
        var copiasPlanSemanal: Int = 4,
        var incluirPlanEspaciosInicial: Boolean = false,
        var paginasPlanEspacios: Int = 2,
        var incluirPlanDiariaInicial: Boolean = true,
        var paginasPlanDiaria: Int = 2,
        
        var incluirEvaluaciones: Boolean = true,
        var incluirTablaIndicadoresInicial: Boolean = true,
        var copiasTablaIndicadores: Int = 1,
        var incluirRegistrosObservacion: Boolean = false,
        var paginasObservacion: Int = 4,
        var incluirFichaSeguimientoEspecial: Boolean = true,
        var paginasSeguimientoEspecial: Int = 2,
        
        var incluirAsistencias: Boolean = true,
        var gruposAsistencia: Int = 2,
        
        var incluirDirectorios: Boolean = false,
        var paginasDirectorio: Int = 2,
        var incluirIncidencias: Boolean = false,
        var paginasIncidencias: Int = 3,
        var incluirReuniones: Boolean = false,
        var paginasReuniones: Int = 2,
        var incluirNotas: Boolean = true,
        var paginasNotas: Int = 3
    ) : EstadoAgendaBase() {

        // Folds every field in declaration order with the multiply-by-31-then-add step, letting
        // Int arithmetic wrap on overflow. For two fields whose hashes are 1 and 2, the result is
        // 31*1+2 = 33. Across this many fields the value overflows many times, which is normal.
        // Because every field is a var, changing any of them after an instance is used as a hash
        // key changes its hash.
        override fun hashCode(): Int {
            var result = tituloDocumento.hashCode()
            result = 31 * result + nombreDocente.hashCode()
            result = 31 * result + institucion.hashCode()
            result = 31 * result + anioEscolar.hashCode()
            result = 31 * result + colorTemaHex.hashCode()
            result = 31 * result + colorSecundarioHex.hashCode()
            result = 31 * result + colorTerciarioHex.hashCode()
            result = 31 * result + tamanoHoja.hashCode()
            result = 31 * result + orientacion.hashCode()
            result = 31 * result + colorTextoPrincipalHex.hashCode()
            result = 31 * result + colorTextoSecundarioHex.hashCode()
            result = 31 * result + colorTextoPortadaHex.hashCode()
            // The four nullable fields contribute 0 when null. The Base64 strings can be long, but
            // on the JVM a String caches its own hash after the first call.
            result = 31 * result + (imagenFondoBase64?.hashCode() ?: 0)
            result = 31 * result + (imagenFondo2Base64?.hashCode() ?: 0)
            result = 31 * result + (draw1Path?.hashCode() ?: 0)
            result = 31 * result + (draw2Path?.hashCode() ?: 0)
            result = 31 * result + colorDraw1Hex.hashCode()
            result = 31 * result + colorDraw2Hex.hashCode()
            result = 31 * result + tipoPatron.hashCode()
            result = 31 * result + tipoFondoPortada.hashCode()
            result = 31 * result + tipoMarco.hashCode()
            // Float.hashCode is built from the float's bit pattern. So 0.0f and -0.0f hash
            // differently, and every NaN with the same bits hashes alike, which matches the
            // compareTo test in equals.
            result = 31 * result + sizeMarcoDoodle.hashCode()
            result = 31 * result + fuenteTitulos.hashCode()
            // From here on come the fields that exist only in Inicial, beginning with the model,
            // grade and modality.
            result = 31 * result + modeloInicial.hashCode()
            result = 31 * result + nivelGrado.hashCode()
            result = 31 * result + modalidadAgenda.hashCode()
            // On the JVM a Boolean hashes to 1231 when true and 1237 when false, so each switch
            // changes the result even though it has only two values.
            result = 31 * result + incluirDatosPersonales.hashCode()
            result = 31 * result + incluirDiagnosticoIntegral.hashCode()
            result = 31 * result + incluirComiteAula.hashCode()
            result = 31 * result + incluirCalendario.hashCode()
            result = 31 * result + incluirEfemerides.hashCode()
            result = 31 * result + incluirRutinaDiariaInicial.hashCode()
            result = 31 * result + incluirHorario.hashCode()
            result = 31 * result + incluirCumpleanos.hashCode()
            result = 31 * result + incluirControlAntropometrico.hashCode()
            result = 31 * result + incluirEstadisticas.hashCode()
            result = 31 * result + incluirMatricesCheckmark.hashCode()
            // An Int hashes to its own value, so copiasMatricesCheckmark = 1 adds exactly 1 at
            // this step.
            result = 31 * result + copiasMatricesCheckmark.hashCode()
            result = 31 * result + incluirMatrizDiagnosticoMedico.hashCode()
            result = 31 * result + incluirMatrizEscritura.hashCode()
            result = 31 * result + incluirMatrizLectura.hashCode()
            result = 31 * result + incluirMatrizMatematicas.hashCode()
            result = 31 * result + incluirMatrizPsicomotricidad.hashCode()
            result = 31 * result + incluirDiagnosticoMomentos.hashCode()
            // momentosDiagnostico defaults to 3. Counts like this one are plain Ints with no
            // bounds here, so zero or negative values are stored, hashed and compared like any
            // other value.
            result = 31 * result + momentosDiagnostico.hashCode()
            result = 31 * result + incluirProyectoAprendizaje.hashCode()
            result = 31 * result + proyectosPorAno.hashCode()
            result = 31 * result + incluirPlanificadores.hashCode()
            result = 31 * result + incluirPlanMensual.hashCode()
            result = 31 * result + incluirPlanSemanal.hashCode()
            // The number of weekly-plan copies is hashed whether or not incluirPlanSemanal is
            // true. Two instances that differ only in this count therefore still hash differently.
            result = 31 * result + copiasPlanSemanal.hashCode()
            result = 31 * result + incluirPlanEspaciosInicial.hashCode()
            result = 31 * result + paginasPlanEspacios.hashCode()
            result = 31 * result + incluirPlanDiariaInicial.hashCode()
            result = 31 * result + paginasPlanDiaria.hashCode()
            result = 31 * result + incluirEvaluaciones.hashCode()
            result = 31 * result + incluirTablaIndicadoresInicial.hashCode()
            result = 31 * result + copiasTablaIndicadores.hashCode()
            result = 31 * result + incluirRegistrosObservacion.hashCode()
            result = 31 * result + paginasObservacion.hashCode()
            result = 31 * result + incluirFichaSeguimientoEspecial.hashCode()
            result = 31 * result + paginasSeguimientoEspecial.hashCode()
            result = 31 * result + incluirAsistencias.hashCode()
            result = 31 * result + gruposAsistencia.hashCode()
            result = 31 * result + incluirDirectorios.hashCode()
            result = 31 * result + paginasDirectorio.hashCode()
            result = 31 * result + incluirIncidencias.hashCode()
            result = 31 * result + paginasIncidencias.hashCode()
            result = 31 * result + incluirReuniones.hashCode()
            result = 31 * result + paginasReuniones.hashCode()
            result = 31 * result + incluirNotas.hashCode()
            // paginasNotas is the last constructor property, so the fold ends here. Any field
            // added after it has to be appended in both this method and equals.
            result = 31 * result + paginasNotas.hashCode()
            return result
        }

        // Checks identity first, then returns false at the first field that differs. The order of
        // checks does not affect the answer, only how soon a mismatch stops the comparison.
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // This test rejects null and any Primaria instance. An Inicial is never equal to a
            // Primaria, even when all their shared fields match.
            if (other !is Inicial) return false
            if (tituloDocumento != other.tituloDocumento) return false
            if (nombreDocente != other.nombreDocente) return false
            if (institucion != other.institucion) return false
            if (anioEscolar != other.anioEscolar) return false
            if (colorTemaHex != other.colorTemaHex) return false
            if (colorSecundarioHex != other.colorSecundarioHex) return false
            if (colorTerciarioHex != other.colorTerciarioHex) return false
            if (tamanoHoja != other.tamanoHoja) return false
            if (orientacion != other.orientacion) return false
            if (colorTextoPrincipalHex != other.colorTextoPrincipalHex) return false
            if (colorTextoSecundarioHex != other.colorTextoSecundarioHex) return false
            if (colorTextoPortadaHex != other.colorTextoPortadaHex) return false
            // The possibly long Base64 strings are compared in full only when every earlier field
            // has already matched.
            if (imagenFondoBase64 != other.imagenFondoBase64) return false
            if (imagenFondo2Base64 != other.imagenFondo2Base64) return false
            if (draw1Path != other.draw1Path) return false
            if (draw2Path != other.draw2Path) return false
            if (colorDraw1Hex != other.colorDraw1Hex) return false
            if (colorDraw2Hex != other.colorDraw2Hex) return false
            if (tipoPatron != other.tipoPatron) return false
            if (tipoFondoPortada != other.tipoFondoPortada) return false
            if (tipoMarco != other.tipoMarco) return false
            // compareTo is used instead of ==, which on a Float follows IEEE rules. This way two
            // NaN values count as equal, and 0.0f and -0.0f count as different. That keeps equals
            // reflexive and consistent with the bit-based hash, so equal objects always hash
            // alike.
            if (sizeMarcoDoodle.compareTo(other.sizeMarcoDoodle) != 0) return false
            if (fuenteTitulos != other.fuenteTitulos) return false
            // modeloInicial exists only on Inicial, so it is compared only after the shared fields
            // have matched.
            if (modeloInicial != other.modeloInicial) return false
            if (nivelGrado != other.nivelGrado) return false
            if (modalidadAgenda != other.modalidadAgenda) return false
            if (incluirDatosPersonales != other.incluirDatosPersonales) return false
            if (incluirDiagnosticoIntegral != other.incluirDiagnosticoIntegral) return false
            if (incluirComiteAula != other.incluirComiteAula) return false
            if (incluirCalendario != other.incluirCalendario) return false
            if (incluirEfemerides != other.incluirEfemerides) return false
            if (incluirRutinaDiariaInicial != other.incluirRutinaDiariaInicial) return false
            if (incluirHorario != other.incluirHorario) return false
            if (incluirCumpleanos != other.incluirCumpleanos) return false
            if (incluirControlAntropometrico != other.incluirControlAntropometrico) return false
            if (incluirEstadisticas != other.incluirEstadisticas) return false
            if (incluirMatricesCheckmark != other.incluirMatricesCheckmark) return false
            // Copy and page counts are compared even when their matching include switch is false.
            // Two instances that differ only in an unused count are therefore not equal.
            if (copiasMatricesCheckmark != other.copiasMatricesCheckmark) return false
            if (incluirMatrizDiagnosticoMedico != other.incluirMatrizDiagnosticoMedico) return false
            if (incluirMatrizEscritura != other.incluirMatrizEscritura) return false
            if (incluirMatrizLectura != other.incluirMatrizLectura) return false
            if (incluirMatrizMatematicas != other.incluirMatrizMatematicas) return false
            if (incluirMatrizPsicomotricidad != other.incluirMatrizPsicomotricidad) return false
            if (incluirDiagnosticoMomentos != other.incluirDiagnosticoMomentos) return false
            if (momentosDiagnostico != other.momentosDiagnostico) return false
            if (incluirProyectoAprendizaje != other.incluirProyectoAprendizaje) return false
            if (proyectosPorAno != other.proyectosPorAno) return false
            if (incluirPlanificadores != other.incluirPlanificadores) return false
            if (incluirPlanMensual != other.incluirPlanMensual) return false
            if (incluirPlanSemanal != other.incluirPlanSemanal) return false
            if (copiasPlanSemanal != other.copiasPlanSemanal) return false
            if (incluirPlanEspaciosInicial != other.incluirPlanEspaciosInicial) return false
            if (paginasPlanEspacios != other.paginasPlanEspacios) return false
            if (incluirPlanDiariaInicial != other.incluirPlanDiariaInicial) return false
            if (paginasPlanDiaria != other.paginasPlanDiaria) return false
            if (incluirEvaluaciones != other.incluirEvaluaciones) return false
            if (incluirTablaIndicadoresInicial != other.incluirTablaIndicadoresInicial) return false
            if (copiasTablaIndicadores != other.copiasTablaIndicadores) return false
            if (incluirRegistrosObservacion != other.incluirRegistrosObservacion) return false
            if (paginasObservacion != other.paginasObservacion) return false
            if (incluirFichaSeguimientoEspecial != other.incluirFichaSeguimientoEspecial) return false
            if (paginasSeguimientoEspecial != other.paginasSeguimientoEspecial) return false
            if (incluirAsistencias != other.incluirAsistencias) return false
            if (gruposAsistencia != other.gruposAsistencia) return false
            if (incluirDirectorios != other.incluirDirectorios) return false
            if (paginasDirectorio != other.paginasDirectorio) return false
            if (incluirIncidencias != other.incluirIncidencias) return false
            if (paginasIncidencias != other.paginasIncidencias) return false
            if (incluirReuniones != other.incluirReuniones) return false
            if (paginasReuniones != other.paginasReuniones) return false
            if (incluirNotas != other.incluirNotas) return false
            if (paginasNotas != other.paginasNotas) return false
            // Reaching this line means every one of the compared fields matched, which is the same
            // set the hashCode above folds in.
            return true
        }
    }

    /**
     * This variant keeps the equals, hashCode, toString, copy and componentN functions generated
     * from its constructor, so a newly added property joins all of them on its own. nivelGrado
     * sits between orientacion and colorTextoPrincipalHex, so positional arguments and component
     * numbering follow this order, not the base's. modalidadAgenda defaults to "Anual" here, but
     * to an empty string in Inicial. Its page and copy counts have no bounds enforced here, and
     * copy duplicates field values without copying anything they refer to.
     */
    data class Primaria(
        override var tituloDocumento: String = "",
        override var nombreDocente: String = "",
        override var institucion: String = "",
        override var anioEscolar: String = "",
        override var colorTemaHex: String = "#4A5258",
        override var colorSecundarioHex: String = "#9CA3AF",
        override var colorTerciarioHex: String = "#E5E7EB",
        override var tamanoHoja: TamanoHoja = TamanoHoja.LETTER,
        override var orientacion: OrientacionHoja = OrientacionHoja.VERTICAL,
        var nivelGrado: String = "",
        override var colorTextoPrincipalHex: String = "#4A5258",
        override var colorTextoSecundarioHex: String = "#D1D5DB",
        override var colorTextoPortadaHex: String = "#4A5258",

        // --- INTERRUPTORES PRIMARIA ---
        var incluirDatosPersonales: Boolean = true,
        var incluirCalendario: Boolean = true,
        var incluirEfemerides: Boolean = false,
        var incluirHorario: Boolean = false,
        var incluirCumpleanos: Boolean = false,
        var incluirNotas: Boolean = true,
        var paginasNotas: Int = 3,
        var incluirReuniones: Boolean = false,
        var paginasReuniones: Int = 2,
        var incluirPlanificadores: Boolean = true,
        var incluirPlanDiaria: Boolean = true,
        var paginasPlanDiaria: Int = 2,
        var incluirPlanMensual: Boolean = false,
        var incluirPlanSemanal: Boolean = true,
        var copiasPlanSemanal: Int = 4,
        var incluirEvaluaciones: Boolean = true,
        var incluirEvalPrimariaLiterales: Boolean = true,
        var copiasEvalPrimaria: Int = 1,
        var incluirEstadisticas: Boolean = false,
        var incluirAsistencias: Boolean = true,
        var gruposAsistencia: Int = 2,
        var incluirDirectorios: Boolean = false,
        var paginasDirectorio: Int = 2,
        var incluirIncidencias: Boolean = false,
        var paginasIncidencias: Int = 3,

        // --- INTERRUPTORES DE CONTROL DE MATRICES INSERTAS (PRIMARIA) ---
        var incluirDiagnostico: Boolean = false,
        var incluirProyectoAprendizaje: Boolean = false,
        var proyectosPorAno: Int = 3,
        var incluirControlAntropometrico: Boolean = false,
        var incluirComiteAula: Boolean = false,

        var modalidadAgenda: String = "Anual",
        override var imagenFondoBase64: String? = null,
        override var imagenFondo2Base64: String? = null,
        override var draw1Path: String? = null,
        override var draw2Path: String? = null,
        override var colorDraw1Hex: String = "#4A5258",
        override var colorDraw2Hex: String = "#4A5258",
        override var tipoPatron: TipoPatronDoodle = TipoPatronDoodle.SIN_DOODLE,
        override var tipoFondoPortada: TipoFondoPortada = TipoFondoPortada.IMAGEN_1,
        override var tipoMarco: TipoMarcoAgenda = TipoMarcoAgenda.RELLENO_TRANSPARENTE,
        override var sizeMarcoDoodle: Float = 0.5f,
        override var fuenteTitulos: FuenteTituloAgenda = FuenteTituloAgenda.MODERNA
    ) : EstadoAgendaBase()
}
