package com.solnorio.obtatec.productos.agendas

// Diseño de las páginas a partir del estilo guardado en el estado de la agenda; lo que el estado
// no guarda (márgenes, radios, colores de línea y de texto oscuro) queda con sus valores por defecto.
fun construirConfigBaseDesdeEstado(estado: EstadoAgendaBase): ConfigDisenoAgenda {
    return ConfigDisenoAgenda(
        colorPrimarioHex = estado.colorTemaHex,
        colorSecundarioHex = estado.colorSecundarioHex,
        colorTerciarioHex = estado.colorTerciarioHex,
        colorTextoPrincipalHex = estado.colorTextoPrincipalHex,
        colorTextoSecundarioHex = estado.colorTextoSecundarioHex,
        colorTextoPortadaHex = estado.colorTextoPortadaHex,
        imagenFondoBase64 = estado.imagenFondoBase64,
        imagenFondo2Base64 = estado.imagenFondo2Base64,
        draw1Path = estado.draw1Path,
        draw2Path = estado.draw2Path,
        colorDraw1Hex = estado.colorDraw1Hex,
        colorDraw2Hex = estado.colorDraw2Hex,
        tipoPatron = estado.tipoPatron,
        tipoFondoPortada = estado.tipoFondoPortada,
        tipoMarco = estado.tipoMarco,
        sizeMarcoDoodle = estado.sizeMarcoDoodle,
        fuenteTitulos = estado.fuenteTitulos
    )
}
