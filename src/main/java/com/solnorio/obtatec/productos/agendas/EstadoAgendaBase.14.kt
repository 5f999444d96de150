/*
 * Holds the settings used to build an agenda document: text fields, colours stored as hex strings,
 * sheet size and orientation, optional Base64 background images, drawing paths, and the chosen
 * pattern, cover background, frame and title font. Primaria redeclares every base property as a
 * constructor parameter and adds section toggles plus page, copy and group counts. It is a plain
 * class, so its hand-written equals and hashCode are what make two instances with the same
 * settings compare equal. Every property is a var, so changing a Primaria that is already stored
 * as a key in a hash-based set or map moves its hash and makes it hard to find.
 */
package com.solnorio.obtatec.productos.agendas

/**
 * Being sealed, every direct subclass must sit in this package and module, so a `when` over
 * EstadoAgendaBase can be exhaustive without an else branch.
 */
sealed class EstadoAgendaBase {
    /**
     * These base initialisers run before a subclass constructor, but Primaria overrides each
     * property, so its reads never see these values; Primaria's own parameter defaults repeat them
     * and must be changed together.
     */
    open var tituloDocumento: String = ""
    open var nombreDocente: String = ""
    open var institucion: String = ""
    open var anioEscolar: String = ""
    /**
     * Colours are kept as raw strings; nothing here checks that they are valid hex, so the code
     * that reads them must cope with bad input.
     */
    open var colorTemaHex: String = "#000000"
    open var colorSecundarioHex: String = "#000000"

    open var colorTerciarioHex: String = "#000000"

    /**
     * Sheet size and orientation are separate, so the same size can be laid out portrait or
     * landscape.
     */
    open var tamanoHoja: TamanoHoja = TamanoHoja.A4
    open var orientacion: OrientacionHoja = OrientacionHoja.VERTICAL

    /**
     * Colores de texto configurables por el usuario.
     * - colorTextoPrincipalHex: texto general (cuerpo, títulos de sección). Default: #2D3748 (gris oscuro)
     * - colorTextoSecundarioHex: texto de meses, mini-calendarios, subtítulos. Default: #718096 (gris medio)
     * - colorTextoPortadaHex: texto sobre el área cromática en la portada. Default: #FFFFFF (blanco)
     */
    open var colorTextoPrincipalHex: String = "#2D3748"
    open var colorTextoSecundarioHex: String = "#718096"
    open var colorTextoPortadaHex: String = "#FFFFFF"


    /**
     * Both background images may be null; equals and hashCode accept null on either side.
     */
    open var imagenFondoBase64: String? = null
    open var imagenFondo2Base64: String? = null

    /**
     * Paths for the two drawings, nullable like the images; each is paired with the colour field
     * of the same number below.
     */
    open var draw1Path: String? = null
    open var draw2Path: String? = null

    open var colorDraw1Hex: String = "#000000"
    open var colorDraw2Hex: String = "#000000"


    /**
     * The enum defaults here match the Primaria constructor defaults; keep both in step when
     * changing one.
     */
    open var tipoPatron: TipoPatronDoodle = TipoPatronDoodle.MANUAL_CUSTOM

    open var tipoFondoPortada: TipoFondoPortada = TipoFondoPortada.FOTO_MODERNA

    open var tipoMarco: TipoMarcoAgenda = TipoMarcoAgenda.BANNER_SUPERIOR

    /**
     * Float frame size; Primaria compares it with compareTo rather than `!=`, so -0f and 0f count
     * as different values and NaN counts as equal to NaN.
     */
    open var sizeMarcoDoodle: Float = 40f

    /**
     * Fuente tipográfica global para los títulos (sección, mes, días, eventos).
     */
    open var fuenteTitulos: FuenteTituloAgenda =
        FuenteTituloAgenda.OSWALD_SUPERANCHA

    /**
     * Estado para la Agenda Anual del Docente de **Primaria**.
     */
    class Primaria(
        override var tituloDocumento: String = "",
        override var nombreDocente: String = "",
        override var institucion: String = "",
        override var anioEscolar: String = "",
        override var colorTemaHex: String = "#000000",
        override var colorSecundarioHex: String = "#000000",
        override var colorTerciarioHex: String = "#000000",
        override var tamanoHoja: TamanoHoja = TamanoHoja.A4,
        override var orientacion: OrientacionHoja = OrientacionHoja.VERTICAL,
        var nivelGrado: String = "",
        override var colorTextoPrincipalHex: String = "#2D3748",
        override var colorTextoSecundarioHex: String = "#718096",
        override var colorTextoPortadaHex: String = "#FFFFFF",

        var incluirDatosPersonales: Boolean = true,

        var incluirCalendario: Boolean = true,
        var incluirEfemerides: Boolean = true,
        var incluirHorario: Boolean = true,
        var incluirCumpleanos: Boolean = true,
        var incluirNotas: Boolean = true,
        var paginasNotas: Int = 10,

        var incluirReuniones: Boolean = true,
        var paginasReuniones: Int = 10,

        var incluirPlanificadores: Boolean = true,
        var incluirPlanDiaria: Boolean = true,
        var paginasPlanDiaria: Int = 10,
        var incluirPlanMensual: Boolean = true,
        var incluirPlanSemanal: Boolean = true,
        var copiasPlanSemanal: Int = 4,

        var incluirEvaluaciones: Boolean = true,
        var incluirEvalPrimariaLiterales: Boolean = true,
        var copiasEvalPrimaria: Int = 1,
        var incluirEstadisticas: Boolean = true,
        var incluirAsistencias: Boolean = true,
        var gruposAsistencia: Int = 1,

        var incluirDirectorios: Boolean = true,
        var paginasDirectorio: Int = 10,
        var incluirIncidencias: Boolean = true,
        var paginasIncidencias: Int = 8,

        var incluirDiagnostico: Boolean = true,
        var incluirProyectoAprendizaje: Boolean = true,
        var proyectosPorAno: Int = 3,
        var incluirControlAntropometrico: Boolean = true,
        var incluirComiteAula: Boolean = true,

        /** Modalidad de la agenda. Default PDF. */
        var modalidadAgenda: String = "PDF",

        override var imagenFondoBase64: String? = null,
        override var imagenFondo2Base64: String? = null,
        override var draw1Path: String? = null,
        override var draw2Path: String? = null,
        override var colorDraw1Hex: String = "#000000",
        override var colorDraw2Hex: String = "#000000",
        override var tipoPatron: TipoPatronDoodle = TipoPatronDoodle.MANUAL_CUSTOM,
        override var tipoFondoPortada: TipoFondoPortada = TipoFondoPortada.FOTO_MODERNA,
        override var tipoMarco: TipoMarcoAgenda = TipoMarcoAgenda.BANNER_SUPERIOR,
        override var sizeMarcoDoodle: Float = 40f,
        override var fuenteTitulos: FuenteTituloAgenda = FuenteTituloAgenda.OSWALD_SUPERANCHA
    ) : EstadoAgendaBase() {

        // Folds every property into one Int with the usual multiply-by-31 step, in the same order
        // that equals checks them. Any property added to the constructor must be added here and in
        // equals: a property hashed but not compared lets equal objects get different hashes.
        override fun hashCode(): Int {
            // Intermediate products overflow Int and wrap silently; that is expected and harmless
            // for a hash.
            var result = tituloDocumento.hashCode()
            result = 31 * result + nombreDocente.hashCode()
            result = 31 * result + institucion.hashCode()
            result = 31 * result + anioEscolar.hashCode()
            result = 31 * result + colorTemaHex.hashCode()
            result = 31 * result + colorSecundarioHex.hashCode()
            result = 31 * result + colorTerciarioHex.hashCode()
            // Enum hashCode is identity-based on the JVM, so this value is stable within one run
            // but should not be saved or compared across processes.
            result = 31 * result + tamanoHoja.hashCode()
            result = 31 * result + orientacion.hashCode()
            result = 31 * result + nivelGrado.hashCode()
            result = 31 * result + colorTextoPrincipalHex.hashCode()
            result = 31 * result + colorTextoSecundarioHex.hashCode()
            result = 31 * result + colorTextoPortadaHex.hashCode()
            // On the JVM a Boolean hashes to 1231 when true and 1237 when false, so flipping one
            // toggle always changes the running value.
            result = 31 * result + incluirDatosPersonales.hashCode()
            result = 31 * result + incluirCalendario.hashCode()
            result = 31 * result + incluirEfemerides.hashCode()
            result = 31 * result + incluirHorario.hashCode()
            result = 31 * result + incluirCumpleanos.hashCode()
            result = 31 * result + incluirNotas.hashCode()
            // An Int hashes to itself, e.g. the default of 10 notes pages adds exactly 10 after
            // the multiply.
            result = 31 * result + paginasNotas.hashCode()
            result = 31 * result + incluirReuniones.hashCode()
            result = 31 * result + paginasReuniones.hashCode()
            result = 31 * result + incluirPlanificadores.hashCode()
            result = 31 * result + incluirPlanDiaria.hashCode()
            result = 31 * result + paginasPlanDiaria.hashCode()
            result = 31 * result + incluirPlanMensual.hashCode()
            result = 31 * result + incluirPlanSemanal.hashCode()
            result = 31 * result + copiasPlanSemanal.hashCode()
            result = 31 * result + incluirEvaluaciones.hashCode()
            result = 31 * result + incluirEvalPrimariaLiterales.hashCode()
            result = 31 * result + copiasEvalPrimaria.hashCode()
            result = 31 * result + incluirEstadisticas.hashCode()
            result = 31 * result + incluirAsistencias.hashCode()
            result = 31 * result + gruposAsistencia.hashCode()
            result = 31 * result + incluirDirectorios.hashCode()
            result = 31 * result + paginasDirectorio.hashCode()
            result = 31 * result + incluirIncidencias.hashCode()
            result = 31 * result + paginasIncidencias.hashCode()
            result = 31 * result + incluirDiagnostico.hashCode()
            result = 31 * result + incluirProyectoAprendizaje.hashCode()
            result = 31 * result + proyectosPorAno.hashCode()
            result = 31 * result + incluirControlAntropometrico.hashCode()
            result = 31 * result + incluirComiteAula.hashCode()
            result = 31 * result + modalidadAgenda.hashCode()
            // Kotlin's hashCode on a nullable value returns 0 for null, so a missing image needs
            // no separate branch.
            result = 31 * result + (imagenFondoBase64.hashCode() )
            result = 31 * result + (imagenFondo2Base64.hashCode() )
            result = 31 * result + (draw1Path.hashCode() )
            result = 31 * result + (draw2Path.hashCode() )
            result = 31 * result + colorDraw1Hex.hashCode()
            result = 31 * result + colorDraw2Hex.hashCode()
            result = 31 * result + tipoPatron.hashCode()
            result = 31 * result + tipoFondoPortada.hashCode()
            result = 31 * result + tipoMarco.hashCode()
            // Float hashCode works from the float's bits, so it matches the compareTo test in
            // equals: -0f and 0f hash differently and all NaNs hash alike.
            result = 31 * result + sizeMarcoDoodle.hashCode()
            result = 31 * result + fuenteTitulos.hashCode()
            return result
        }

        // Value equality across every property, stopping at the first one that differs.
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // Primaria is final, so this check means only another Primaria can be equal; any other
            // EstadoAgendaBase subclass is never equal to it.
            if (other !is Primaria) return false

            if (tituloDocumento != other.tituloDocumento) return false
            if (nombreDocente != other.nombreDocente) return false
            if (institucion != other.institucion) return false
            if (anioEscolar != other.anioEscolar) return false
            if (colorTemaHex != other.colorTemaHex) return false
            if (colorSecundarioHex != other.colorSecundarioHex) return false
            if (colorTerciarioHex != other.colorTerciarioHex) return false
            if (tamanoHoja != other.tamanoHoja) return false
            if (orientacion != other.orientacion) return false
            if (nivelGrado != other.nivelGrado) return false
            if (colorTextoPrincipalHex != other.colorTextoPrincipalHex) return false
            if (colorTextoSecundarioHex != other.colorTextoSecundarioHex) return false
            if (colorTextoPortadaHex != other.colorTextoPortadaHex) return false
            if (incluirDatosPersonales != other.incluirDatosPersonales) return false
            if (incluirCalendario != other.incluirCalendario) return false
            if (incluirEfemerides != other.incluirEfemerides) return false
            if (incluirHorario != other.incluirHorario) return false
            if (incluirCumpleanos != other.incluirCumpleanos) return false
            if (incluirNotas != other.incluirNotas) return false
            if (paginasNotas != other.paginasNotas) return false
            if (incluirReuniones != other.incluirReuniones) return false
            if (paginasReuniones != other.paginasReuniones) return false
            if (incluirPlanificadores != other.incluirPlanificadores) return false
            if (incluirPlanDiaria != other.incluirPlanDiaria) return false
            if (paginasPlanDiaria != other.paginasPlanDiaria) return false
            if (incluirPlanMensual != other.incluirPlanMensual) return false
            if (incluirPlanSemanal != other.incluirPlanSemanal) return false
            if (copiasPlanSemanal != other.copiasPlanSemanal) return false
            if (incluirEvaluaciones != other.incluirEvaluaciones) return false
            if (incluirEvalPrimariaLiterales != other.incluirEvalPrimariaLiterales) return false
            if (copiasEvalPrimaria != other.copiasEvalPrimaria) return false
            if (incluirEstadisticas != other.incluirEstadisticas) return false
            if (incluirAsistencias != other.incluirAsistencias) return false
            if (gruposAsistencia != other.gruposAsistencia) return false
            if (incluirDirectorios != other.incluirDirectorios) return false
            if (paginasDirectorio != other.paginasDirectorio) return false
            if (incluirIncidencias != other.incluirIncidencias) return false
            if (paginasIncidencias != other.paginasIncidencias) return false
            if (incluirDiagnostico != other.incluirDiagnostico) return false
            if (incluirProyectoAprendizaje != other.incluirProyectoAprendizaje) return false
            if (proyectosPorAno != other.proyectosPorAno) return false
            if (incluirControlAntropometrico != other.incluirControlAntropometrico) return false
            if (incluirComiteAula != other.incluirComiteAula) return false
            if (modalidadAgenda != other.modalidadAgenda) return false
            // `!=` on nullable strings is null-safe: two nulls are equal, while null and any
            // string are not.
            if (imagenFondoBase64 != other.imagenFondoBase64) return false
            if (imagenFondo2Base64 != other.imagenFondo2Base64) return false
            if (draw1Path != other.draw1Path) return false
            if (draw2Path != other.draw2Path) return false
            if (colorDraw1Hex != other.colorDraw1Hex) return false
            if (colorDraw2Hex != other.colorDraw2Hex) return false
            if (tipoPatron != other.tipoPatron) return false
            if (tipoFondoPortada != other.tipoFondoPortada) return false
            if (tipoMarco != other.tipoMarco) return false
            // compareTo is used here instead of `!=` to keep equals consistent with the Float
            // hashCode above.
            if (sizeMarcoDoodle.compareTo(other.sizeMarcoDoodle) != 0) return false
            if (fuenteTitulos != other.fuenteTitulos) return false

            // Reached only when every property has matched.
            return true
        }

    }

}
