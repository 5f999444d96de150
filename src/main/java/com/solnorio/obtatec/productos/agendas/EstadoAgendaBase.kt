package com.solnorio.obtatec.productos.agendas

import androidx.compose.runtime.internal.StabilityInferred

/**
 * Every subtype shares these document and style fields, all open var, so each one can override
 * them. Any field a subtype does not pass to this constructor takes the default written here. For
 * example, the cover text is "#1E293B", draw colour 1 is "#12A19A" and the doodle frame size is
 * 22f. The colours are kept as hex strings such as "#FFFFFF", not parsed colour values.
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
        // The when is exhaustive over the sealed subtypes, so adding a new subtype will not
        // compile until it gets a branch here. Each branch calls that subtype's own data-class
        // copy. The result therefore keeps its concrete type and its level-specific fields, such
        // as nivelGrado, especialidadDocente and profesorGuiaSeccion in Bachiller. The title,
        // teacher, institution and school year are not parameters, so they are always carried over
        // unchanged. Every parameter defaults to the current value, so a call passes only what
        // changes. For example, actualizarEstiloBase(sizeMarcoDoodle = 30f) returns a new instance
        // equal to this one except for the frame size. The receiver's vars are not reassigned
        // here.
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

    /** Nivel Bachiller: datos del documento junto con grado, especialidad y profesor guia */
    @StabilityInferred(parameters = 0)
    data class Bachiller(
        override var tituloDocumento: String,
        override var nombreDocente: String,
        override var institucion: String,
        override var anioEscolar: String,
        override var colorTemaHex: String,
        override var colorSecundarioHex: String,
        override var colorTerciarioHex: String,
        override var tamanoHoja: TamanoHoja,
        override var orientacion: OrientacionHoja,
        var nivelGrado: String,
        var especialidadDocente: String,
        var profesorGuiaSeccion: String,
        override var colorTextoPrincipalHex: String,
    ) : EstadoAgendaBase(
        tituloDocumento, nombreDocente, institucion, anioEscolar, colorTemaHex, colorSecundarioHex, colorTerciarioHex, tamanoHoja, orientacion, colorTextoPrincipalHex
    )

}
